/*
 * Holds the node's four string settings: the organization, project, version and result-format
 * identifier. It supplies their keys and defaults and reads, writes and validates them against
 * NodeSettings. It also defines the fixed list of response mappers shared by the dialog combo box
 * and the model. The result format is stored as an identifier and resolved to a mapper only when
 * getResponseMapper is called.
 */
package com.bratavan.nodes.sentry.v0.operation.listaprojectreleasescommits;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

@SuppressWarnings("restriction")
class ListAProjectReleasesCommitsNodeSettings {

	private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";

	/**
	 * A null default makes validateSettings reject the node until a value is entered.
	 */
	private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;

	private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

	private static final String PROJECT_ID_OR_SLUG_KEY = "projectIdOrSlug";

	private static final String PROJECT_ID_OR_SLUG_DEFAULT_VALUE = null;

	private String projectIdOrSlug = PROJECT_ID_OR_SLUG_DEFAULT_VALUE;

	private static final String VERSION_KEY = "version";

	private static final String VERSION_DEFAULT_VALUE = null;

	private String version = VERSION_DEFAULT_VALUE;

	/**
	 * The first mapper runs a Jolt shift over a top-level array. For each element, dateCreated, id
	 * and message go to columns 0, 1 and 2 of the row whose index is that element's array
	 * position, which is what "#2" means. For example, element 1's id lands at rows[1][1], which
	 * is the Id column. The column order of the addBodyColumn calls must match those indexes. The
	 * second mapper returns the response body.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
    	new TransformToTableMapper.Builder()
	    	.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"*\":{\"dateCreated\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"message\":\"rows[#2][2]\"}}}]")
	    	.addBodyColumn(new DataColumnSpecCreator("Date Created", ZonedDateTimeCellFactory.TYPE).createSpec())
	    	.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
	    	.addBodyColumn(new DataColumnSpecCreator("Message", StringCell.StringCellFactory.TYPE).createSpec())
        	.build(),
        new SimpleResponseMapper.Builder()
            .withBody()
            .build()
    };

	private static final String RESULT_FORMAT_KEY = "resultFormat";

	/**
	 * A fresh instance selects the first mapper, the table transformation.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

 	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(NodeSettingsWO settings) {
		settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
		settings.addString(PROJECT_ID_OR_SLUG_KEY, projectIdOrSlug);
		settings.addString(VERSION_KEY, version);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	void loadSettingsFrom(NodeSettingsRO settings) {
		organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
		projectIdOrSlug = settings.getString(PROJECT_ID_OR_SLUG_KEY, PROJECT_ID_OR_SLUG_DEFAULT_VALUE);
		version = settings.getString(VERSION_KEY, VERSION_DEFAULT_VALUE);
		// An absent result-format key yields the identifier "raw_response", which
		// getResponseMapper then looks up like any other identifier.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Checks run in field order and stop at the first failure; an empty string counts the same as
	 * null. Only presence is checked, not whether resultFormat names a mapper in MAPPERS.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
			throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
		}
		if (projectIdOrSlug == null || projectIdOrSlug.isEmpty()) {
			throw new InvalidSettingsException("Value for “Project Id or Slug” is required.");
		}
		if (version == null || version.isEmpty()) {
			throw new InvalidSettingsException("Value for “Version” is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	String organizationIdOrSlug() {
		return organizationIdOrSlug;
	}

	void organizationIdOrSlug(String value) {
		organizationIdOrSlug = value;
	}
	String projectIdOrSlug() {
		return projectIdOrSlug;
	}

	void projectIdOrSlug(String value) {
		projectIdOrSlug = value;
	}
	String version() {
		return version;
	}

	void version(String value) {
		version = value;
	}
	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(String value) {
		resultFormat = value;
	}


    /**
     * Searches MAPPERS in order and returns the first mapper whose identifier equals the stored
     * result format. orElseThrow raises NoSuchElementException when none matches. It is called by
     * the dialog on load and by the model in configure and execute.
     */
    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
    }
}
