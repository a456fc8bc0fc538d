/*
 * Holds the options of the organization-releases node: an organization id or slug, an optional
 * query with its enable flag, and a result format. The dialog and the model each keep their own
 * instance and exchange values only through KNIME settings, written by saveSettingsTo and read
 * back by loadSettingsFrom under fixed keys. MAPPERS lists the two ways a response becomes output:
 * an 18-column Jolt table and a simple body mapper. resultFormat stores the chosen mapper's
 * identifier and getResponseMapper resolves it.
 */
package com.bratavan.nodes.sentry.v0.operation.listanorganizationsreleases;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * A plain mutable holder: each getter and setter pair shares its field's name, and nothing is
 * checked until validateSettings is called.
 */
class ListAnOrganizationsReleasesNodeSettings {

	private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
	private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
	private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

	/**
	 * The query text is kept even while the flag is off, so turning the flag back on restores it.
	 */
	private static final String QUERY_KEY = "query";
	private static final String QUERY_DEFAULT_VALUE = null;
	private String query = QUERY_DEFAULT_VALUE;

	private static final String QUERY_ENABLED_KEY = "queryEnabled";
	/**
	 * Off by default, and loadSettingsFrom also falls back to false, so settings without this key
	 * send no query parameter.
	 */
	private boolean queryEnabled = false;

	/**
	 * Each element of the top-level JSON array becomes one row, with #2 standing for the element's
	 * array index and rows[i][n] feeding the nth declared column. For instance, a release
	 * {"id":7,"version":"1.0"} at position 0 writes 7 to rows[0][0], the Long column Id, and "1.0"
	 * to rows[0][16], the String column Version. The 18 targets, 0 to 17, must stay in the order
	 * of the addBodyColumn calls.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"*\":{\"id\":\"rows[#2][0]\",\"authors\":\"rows[#2][1]\",\"commitCount\":\"rows[#2][2]\",\"data\":\"rows[#2][3]\",\"dateCreated\":\"rows[#2][4]\",\"dateReleased\":\"rows[#2][5]\",\"deployCount\":\"rows[#2][6]\",\"firstEvent\":\"rows[#2][7]\",\"lastCommit\":\"rows[#2][8]\",\"lastDeploy\":\"rows[#2][9]\",\"lastEvent\":\"rows[#2][10]\",\"newGroups\":\"rows[#2][11]\",\"owner\":\"rows[#2][12]\",\"projects\":\"rows[#2][13]\",\"ref\":\"rows[#2][14]\",\"shortVersion\":\"rows[#2][15]\",\"version\":\"rows[#2][16]\",\"url\":\"rows[#2][17]\"}}}]")
            .addBodyColumn(new DataColumnSpecCreator("Id", LongCell.LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Authors", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Commit Count", LongCell.LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Data", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Date Created", ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Date Released", ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Deploy Count", LongCell.LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("First Event", ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Last Commit", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Last Deploy", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Last Event", ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("New Groups", LongCell.LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Owner", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Projects", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Ref", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Short Version", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Version", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Url", StringCell.StringCellFactory.TYPE).createSpec())
            .build(),
            new SimpleResponseMapper.Builder()
            .withBody()
            .build()
    };
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	/**
	 * The table mapper is the default for a new instance.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	/**
	 * Writes all four keys, including a null id or query, so the saved settings always carry each
	 * key.
	 */
	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
		settings.addString(QUERY_KEY, query);
		settings.addBoolean(QUERY_ENABLED_KEY, queryEnabled);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	void loadSettingsFrom(final NodeSettingsRO settings) {
		organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
		query = settings.getString(QUERY_KEY, QUERY_DEFAULT_VALUE);
		queryEnabled = settings.getBoolean(QUERY_ENABLED_KEY, false);
		// Without a stored result format this reads "raw_response", not the table mapper's
		// identifier. getResponseMapper then throws unless some mapper has that identifier.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * The query is not checked, even when enabled, so an empty query is sent as an empty parameter
	 * value.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
			throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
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
	 * Searches MAPPERS in order by identifier and returns the instance itself, which lets the
	 * dialog select it in its combo box. It throws NoSuchElementException when nothing matches.
	 */
	ResponseMapper getResponseMapper() {
		final String resultFormat = resultFormat();
		return Arrays.stream(MAPPERS)
			.filter(m -> m.identifier().equals(resultFormat))
			.findFirst()
			.orElseThrow();
	}
}
