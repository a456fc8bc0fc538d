/*
 * Holds the node's three settings, the organization id or slug, the issue id and the result-format
 * identifier, and stores them under fixed keys. It also defines the two response mappers offered
 * as result formats. The first shifts named fields of the JSON reply into one row of 26 typed
 * columns, and the second is a simple body mapper. The dialog and the model each own an instance
 * and copy values in and out with the paired getter and setter methods. The result format is
 * stored as a mapper identifier and resolved back to a mapper by getResponseMapper.
 */
package com.bratavan.nodes.sentry.v0.operation.retrievetheoldesteventforanissue;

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

class RetrieveTheOldestEventForAnIssueNodeSettings {

	/**
	 * These key strings are what saved workflows contain, so renaming one makes older settings
	 * fall back to their defaults on load rather than fail.
	 */
	private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
	/**
	 * The null defaults mean a fresh node fails validation until both ids are entered.
	 */
	private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;

	private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

	private static final String ISSUE_ID_KEY = "issueId";
	private static final String ISSUE_ID_DEFAULT_VALUE = null;

	private String issueId = ISSUE_ID_DEFAULT_VALUE;

	/**
	 * The Jolt shift spec puts each named JSON field at a column index in row 0, and the columns
	 * added below must follow that same index order. For example, "eventID" goes to rows[0][0] and
	 * becomes Event ID, and "title" goes to rows[0][25] and becomes Title. Inserting a field means
	 * renumbering every later index and adding its column at the matching position. The array
	 * order also sets the dialog's list order and the default format.
	 */
	static final ResponseMapper[] MAPPERS = {
			new TransformToTableMapper.Builder()
					.useJoltMapping(
							"[{\"operation\":\"shift\",\"spec\":{\"eventID\":\"rows[0][0]\",\"dist\":\"rows[0][1]\",\"userReport\":\"rows[0][2]\",\"previousEventID\":\"rows[0][3]\",\"message\":\"rows[0][4]\",\"id\":\"rows[0][5]\",\"size\":\"rows[0][6]\",\"errors\":\"rows[0][7]\",\"platform\":\"rows[0][8]\",\"nextEventID\":\"rows[0][9]\",\"type\":\"rows[0][10]\",\"metadata\":\"rows[0][11]\",\"tags\":\"rows[0][12]\",\"dateCreated\":\"rows[0][13]\",\"dateReceived\":\"rows[0][14]\",\"user\":\"rows[0][15]\",\"entries\":\"rows[0][16]\",\"packages\":\"rows[0][17]\",\"sdk\":\"rows[0][18]\",\"_meta\":\"rows[0][19]\",\"contexts\":\"rows[0][20]\",\"fingerprints\":\"rows[0][21]\",\"context\":\"rows[0][22]\",\"release\":\"rows[0][23]\",\"groupID\":\"rows[0][24]\",\"title\":\"rows[0][25]\"}}]")
					.addBodyColumn(
							new DataColumnSpecCreator("Event ID", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Dist", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("User Report", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Previous Event ID", StringCell.StringCellFactory.TYPE)
									.createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Message", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Size", LongCell.LongCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Errors", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Platform", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Next Event ID", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Metadata", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Tags", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Date Created", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Date Received", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("User", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Entries", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Packages", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Sdk", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Meta", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Contexts", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Fingerprints", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Context", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Release", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Group ID", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Title", StringCell.StringCellFactory.TYPE).createSpec())
					.build(),
			new SimpleResponseMapper.Builder().withBody().build()};

	private static final String RESULT_FORMAT_KEY = "resultFormat";

	/**
	 * The first mapper is the default for a new instance, so reordering MAPPERS changes what new
	 * nodes produce.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, this.organizationIdOrSlug);
		settings.addString(ISSUE_ID_KEY, this.issueId);
		settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
	}

	void loadSettingsFrom(final NodeSettingsRO settings) {
		this.organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY,
				ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
		this.issueId = settings.getString(ISSUE_ID_KEY, ISSUE_ID_DEFAULT_VALUE);

		// A missing result-format key falls back to the literal identifier raw_response, not to
		// the default above; if no mapper has that identifier, getResponseMapper throws later.
		this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Checks in a fixed order and reports only the first missing value; empty strings count as
	 * missing, but whitespace-only strings pass.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (this.organizationIdOrSlug == null || this.organizationIdOrSlug.isEmpty()) {
			throw new InvalidSettingsException(
					"Value for \u201cOrganization Id or Slug\u201d is required.");
		}

		if (this.issueId == null || this.issueId.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201cIssue Id\u201d is required.");
		}

		if (this.resultFormat == null || this.resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
		}

	}

	String organizationIdOrSlug() {
		return this.organizationIdOrSlug;
	}

	void organizationIdOrSlug(String value) {
		this.organizationIdOrSlug = value;
	}

	String issueId() {
		return this.issueId;
	}

	void issueId(String value) {
		this.issueId = value;
	}

	String resultFormat() {
		return this.resultFormat;
	}

	void resultFormat(String value) {
		this.resultFormat = value;
	}

	/**
	 * Searches MAPPERS in order by identifier and returns the shared instance itself; orElseThrow
	 * raises NoSuchElementException when nothing matches.
	 */
	ResponseMapper getResponseMapper() {
		final String resultFormat = resultFormat();
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

}
