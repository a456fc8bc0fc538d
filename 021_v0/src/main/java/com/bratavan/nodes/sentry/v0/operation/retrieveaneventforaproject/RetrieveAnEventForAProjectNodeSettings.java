package com.bratavan.nodes.sentry.v0.operation.retrieveaneventforaproject;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * This class holds the settings for the RetrieveAnEventForAProjectNodeModel and
 * provides methods to save and load them to/from a NodeSettings-Object.
 *
 */
class RetrieveAnEventForAProjectNodeSettings {

	/**
	 * A null default makes a freshly created node fail validateSettings until all three path
	 * values are set.
	 */
	private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
	private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
	private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

	private static final String PROJECT_ID_OR_SLUG_KEY = "projectIdOrSlug";
	private static final String PROJECT_ID_OR_SLUG_DEFAULT_VALUE = null;
	private String projectIdOrSlug = PROJECT_ID_OR_SLUG_DEFAULT_VALUE;

	private static final String EVENT_ID_KEY = "eventId";
	private static final String EVENT_ID_DEFAULT_VALUE = null;
	private String eventId = EVENT_ID_DEFAULT_VALUE;

	/**
	 * The first mapper is the default format and the first combo box entry. The Jolt shift moves
	 * each top-level response field to rows[0][i]. Index i must match the position of the
	 * addBodyColumn call, counted from 0. For example, "size" goes to rows[0][6], the seventh
	 * column "Size" (LongCell). Indices run 0 to 25 for 26 columns, so adding, removing or
	 * reordering a column needs the spec renumbered to match.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
    		new TransformToTableMapper.Builder()
				.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"eventID\":\"rows[0][0]\",\"dist\":\"rows[0][1]\",\"userReport\":\"rows[0][2]\",\"previousEventID\":\"rows[0][3]\",\"message\":\"rows[0][4]\",\"id\":\"rows[0][5]\",\"size\":\"rows[0][6]\",\"errors\":\"rows[0][7]\",\"platform\":\"rows[0][8]\",\"nextEventID\":\"rows[0][9]\",\"type\":\"rows[0][10]\",\"metadata\":\"rows[0][11]\",\"tags\":\"rows[0][12]\",\"dateCreated\":\"rows[0][13]\",\"dateReceived\":\"rows[0][14]\",\"user\":\"rows[0][15]\",\"entries\":\"rows[0][16]\",\"packages\":\"rows[0][17]\",\"sdk\":\"rows[0][18]\",\"_meta\":\"rows[0][19]\",\"contexts\":\"rows[0][20]\",\"fingerprints\":\"rows[0][21]\",\"context\":\"rows[0][22]\",\"release\":\"rows[0][23]\",\"groupID\":\"rows[0][24]\",\"title\":\"rows[0][25]\"}}]")
				.addBodyColumn(new DataColumnSpecCreator("Event ID", StringCell.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Dist", StringCell.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("User Report", JSONCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Previous Event ID", StringCell.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Message", StringCell.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Size", LongCell.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Errors", JSONCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Platform", StringCell.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Next Event ID", StringCell.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Metadata", StringCell.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Tags", JSONCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Date Created", StringCell.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Date Received", StringCell.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("User", JSONCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Entries", JSONCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Packages", JSONCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Sdk", JSONCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Meta", JSONCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Contexts", JSONCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Fingerprints", JSONCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Context", JSONCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Release", JSONCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Group ID", StringCell.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Title", StringCell.TYPE).createSpec())
    			.build(),
    		new SimpleResponseMapper.Builder()
    			.withBody()
    			.build()
    };
	
	private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * The default is the identifier of MAPPERS[0], so reordering MAPPERS changes the default for
     * new nodes.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
	
	/**
	 * Saves current parameters to settings object.
	 * 
	 * @param settings
	 *            to save to
	 */
	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
		settings.addString(PROJECT_ID_OR_SLUG_KEY, projectIdOrSlug);
		settings.addString(EVENT_ID_KEY, eventId);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	/**
	 * Loads parameters from NodeSettings into this object.
	 * 
	 * @param settings
	 *            to load from
	 */
	void loadSettingsFrom(final NodeSettingsRO settings) {
		this.organizationIdOrSlug = settings.getString(
				ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
		this.projectIdOrSlug = settings.getString(PROJECT_ID_OR_SLUG_KEY,
				PROJECT_ID_OR_SLUG_DEFAULT_VALUE);
		this.eventId = settings.getString(EVENT_ID_KEY,
				EVENT_ID_DEFAULT_VALUE);
		// When the key is absent, the fallback is "raw_response", not RESULT_FORMAT_DEFAULT_VALUE.
		// getResponseMapper throws if this matches no identifier in MAPPERS.
		this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Validates the current parameters of this object.
	 * 
	 * @throws InvalidSettingsException
	 */
	void validateSettings() throws InvalidSettingsException {
		// Null and empty strings both count as missing. The checks run in field order, and only
		// the first missing field is reported.
		if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
			throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
		}
		if (projectIdOrSlug == null || projectIdOrSlug.isEmpty()) {
			throw new InvalidSettingsException("Value for “Project Id or Slug” is required.");
		}
		if (eventId == null || eventId.isEmpty()) {
			throw new InvalidSettingsException("Value for “Event Id” is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
		
	}

	/**
	 * Returns the current state of the parameters. Organization Id or Slug.
	 * 
	 * @return the current value
	 */
	String organizationIdOrSlug() {
		return this.organizationIdOrSlug;
	}

	/**
	 * Sets the current state of the parameter Organization Id or Slug.
	 * Organization Id or Slug.
	 * 
	 * @param value
	 *            the value to set
	 */
	void organizationIdOrSlug(final String value) {
		this.organizationIdOrSlug = value;
	}

	/**
	 * Returns the current state of the parameters. Project Id or Slug.
	 * 
	 * @return the current value
	 */
	String projectIdOrSlug() {
		return this.projectIdOrSlug;
	}

	/**
	 * Sets the current state of the parameter Project Id or Slug. Project Id or
	 * Slug.
	 * 
	 * @param value
	 *            the value to set
	 */
	void projectIdOrSlug(final String value) {
		this.projectIdOrSlug = value;
	}

	/**
	 * Returns the current state of the parameters. Event Id.
	 * 
	 * @return the current value
	 */
	String eventId() {
		return this.eventId;
	}

	/**
	 * Sets the current state of the parameter Event Id.
	 * 
	 * @param value
	 *            the value to set
	 */
	void eventId(final String value) {
		this.eventId = value;
	}

	String resultFormat() {
        return resultFormat;
	}
	
	void resultFormat(String value) {
        resultFormat = value;
	}

	/**
	 * Linear search by identifier. On duplicate identifiers the first entry wins, and no match
	 * throws NoSuchElementException.
	 */
	ResponseMapper getResponseMapper() {
		String resultFormat = resultFormat();
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

}
