/*
 * Holds the node's parameters, writes them to and reads them from node settings under fixed keys,
 * checks the required ones and defines the output formats on offer. The dialog and the model each
 * keep their own instance and exchange values only through saved settings. The result format is
 * stored as a mapper identifier and is resolved back to a mapper object when needed.
 */
package com.bratavan.nodes.sentry.v0.operation.listaprojectsusers;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class ListAProjectsUsersNodeSettings {
	
    private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
	/**
	 * Null until set, and validateSettings treats null and empty alike as missing.
	 */
	private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
	 private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

    private static final String PROJECT_ID_OR_SLUG_KEY = "projectIdOrSlug";
	private static final String PROJECT_ID_OR_SLUG_DEFAULT_VALUE = null;
	 private String projectIdOrSlug = PROJECT_ID_OR_SLUG_DEFAULT_VALUE;

    private static final String QUERY_KEY = "query";
	private static final String QUERY_DEFAULT_VALUE = null;
	 private String query = QUERY_DEFAULT_VALUE;

    private static final String QUERY_ENABLED_KEY = "queryEnabled";
	 /**
	  * Stored apart from the query text, so a query can be kept without being sent.
	  */
	 private boolean queryEnabled = false;
    
	/**
	 * Offered output formats. Index 0 takes each element of a JSON array and places its username
	 * and email in one row of a two-column string table. The second mapper is built with withBody
	 * and returns the response body.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
			new TransformToTableMapper.Builder()
				.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"*\":{\"username\":\"rows[#2][0]\",\"email\":\"rows[#2][1]\"}}}]")
				.addBodyColumn(new DataColumnSpecCreator("Username", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Email", StringCell.StringCellFactory.TYPE).createSpec())
				.build(),
			new SimpleResponseMapper.Builder()
				.withBody()
				.build()
	};
    private static final String RESULT_FORMAT_KEY = "resultFormat";
	/**
	 * The default is the first mapper's identifier, so a new node produces the table.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	 private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;


	void loadSettingsFrom(final NodeSettingsRO settings) {
		organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
		projectIdOrSlug = settings.getString(PROJECT_ID_OR_SLUG_KEY, PROJECT_ID_OR_SLUG_DEFAULT_VALUE);
		query = settings.getString(QUERY_KEY, QUERY_DEFAULT_VALUE);
		queryEnabled = settings.getBoolean(QUERY_ENABLED_KEY, false);
		// Missing keys fall back to the defaults above, except the result format, which falls back
		// to the identifier raw_response.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

    void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
		settings.addString(PROJECT_ID_OR_SLUG_KEY, projectIdOrSlug);
		settings.addString(QUERY_KEY, query);
		settings.addBoolean(QUERY_ENABLED_KEY, queryEnabled);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

    /**
     * Only organization, project and result format are required. The query is not checked, even
     * when it is enabled.
     */
    void validateSettings() throws InvalidSettingsException {

		if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
			throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
		}
		if (projectIdOrSlug == null || projectIdOrSlug.isEmpty()) {
			throw new InvalidSettingsException("Value for “Project Id or Slug” is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

    	String organizationIdOrSlug() {
		return organizationIdOrSlug;
	}

	void organizationIdOrSlug(final String value) {
		organizationIdOrSlug = value;
	}
    	String projectIdOrSlug() {
		return projectIdOrSlug;
	}

	void projectIdOrSlug(final String value) {
		projectIdOrSlug = value;
	}
    	String query() {
		return query;
	}

	void query(final String value) {
		query = value;
	}
    	boolean queryEnabled() {
		return queryEnabled;
	}

	void queryEnabled(final boolean value) {
		queryEnabled = value;
	}

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(final String value) {
		resultFormat = value;
	}
	
	/**
	 * Returns the first mapper whose identifier equals the stored one. With no match, orElseThrow
	 * raises NoSuchElementException, which reaches configure, execute and the dialog's load.
	 */
	ResponseMapper getResponseMapper() {
		final String resultFormat = resultFormat();
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}
	
}
