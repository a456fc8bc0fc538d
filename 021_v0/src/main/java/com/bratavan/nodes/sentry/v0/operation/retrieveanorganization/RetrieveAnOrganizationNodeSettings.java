/*
 * Holds two node settings, the organization id or slug and the result format, and defines the
 * response mappers the format can pick. The dialog and the model each keep their own instance.
 * Both read and write the same two string keys, require both values to be non-empty, and resolve
 * the format string to a mapper by identifier. MAPPERS has two entries: one flattens the
 * organization JSON into a single row of typed columns, and one returns the body as it is.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveanorganization;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Class holding the node settings.
 */
class RetrieveAnOrganizationNodeSettings {

	// Organization Id Or Slug of type path
	private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
	/**
	 * A null default means a fresh node fails validation until an id or slug is entered.
	 */
	private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
	private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

	// Response Mappers

	static final ResponseMapper[] MAPPERS = new ResponseMapper[]{new TransformToTableMapper.Builder()
			.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"access\":\"rows[0][0]\",\"allowSharedIssues\":\"rows[0][1]\",\"availableRoles\":\"rows[0][2]\",\"avatar\":\"rows[0][3]\",\"dataScrubber\":\"rows[0][4]\",\"dataScrubberDefaults\":\"rows[0][5]\",\"dateCreated\":\"rows[0][6]\",\"defaultRole\":\"rows[0][7]\",\"enhancedPrivacy\":\"rows[0][8]\",\"experiments\":\"rows[0][9]\",\"features\":\"rows[0][10]\",\"id\":\"rows[0][11]\",\"isDefault\":\"rows[0][12]\",\"isEarlyAdopter\":\"rows[0][13]\",\"name\":\"rows[0][14]\",\"onboardingTasks\":\"rows[0][15]\",\"openMembership\":\"rows[0][16]\",\"pendingAccessRequests\":\"rows[0][17]\",\"projects\":\"rows[0][18]\",\"quota\":\"rows[0][19]\",\"require2FA\":\"rows[0][20]\",\"safeFields\":\"rows[0][21]\",\"scrapeJavaScript\":\"rows[0][22]\",\"scrubIPAddresses\":\"rows[0][23]\",\"sensitiveFields\":\"rows[0][24]\",\"slug\":\"rows[0][25]\",\"status\":\"rows[0][26]\",\"storeCrashReports\":\"rows[0][27]\",\"teams\":\"rows[0][28]\",\"trustedRelays\":\"rows[0][29]\"}}]")
			.addBodyColumn(new DataColumnSpecCreator("Access", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Allow Shared Issues", BooleanCell.BooleanCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Available Roles", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Avatar", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Data Scrubber", BooleanCell.BooleanCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Data Scrubber Defaults", BooleanCell.BooleanCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Date Created", ZonedDateTimeCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Default Role", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Enhanced Privacy", BooleanCell.BooleanCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Experiments", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Features", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Is Default", BooleanCell.BooleanCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Is Early Adopter", BooleanCell.BooleanCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Onboarding Tasks", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Open Membership", BooleanCell.BooleanCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Pending Access Requests", LongCell.LongCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Projects", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Quota", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Require2fa", BooleanCell.BooleanCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Safe Fields", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Scrape Java Script", BooleanCell.BooleanCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Scrub IP Addresses", BooleanCell.BooleanCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Sensitive Fields", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Slug", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Status", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Store Crash Reports", LongCell.LongCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Teams", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Trusted Relays", JSONCellFactory.TYPE).createSpec())
			.build(),
			new SimpleResponseMapper.Builder()
					.withBody()
					.build()};

	// Result Format
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	/**
	 * The default format is the first mapper's identifier, the one-row table. Its Jolt shift sends
	 * each top-level response field to a fixed cell of row 0 whose index follows the order of the
	 * body columns. For example, "id" goes to rows[0][11], the twelfth column "Id", and
	 * "trustedRelays" goes to rows[0][29], the thirtieth and last. Columns are typed per field:
	 * nested objects and lists use JSON cells, flags use boolean cells, and dateCreated uses a
	 * zoned date-time cell.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	void loadSettingsFrom(final NodeSettingsRO settings) {
		// When a key is missing, the id falls back to null and the format falls back to the
		// literal "raw_response", not to RESULT_FORMAT_DEFAULT_VALUE. That format only resolves
		// later if some mapper has that identifier.
		organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	void validateSettings() throws InvalidSettingsException {
		// Only null and the empty string are rejected; an id made of spaces passes and is sent in
		// the path.
		if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
			throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
		}

		// A format string that names no mapper still passes here; it only fails when
		// getResponseMapper looks it up.
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	String organizationIdOrSlug() {
		return organizationIdOrSlug;
	}

	/**
	 * Setters store values unchecked; validateSettings is where empty values are caught.
	 */
	void organizationIdOrSlug(String value) {
		this.organizationIdOrSlug = value;
	}

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(String value) {
		this.resultFormat = value;
	}

	/**
	 * Searches MAPPERS in order for the first identifier equal to the stored format. With no
	 * match, orElseThrow raises NoSuchElementException, and a null format matches nothing.
	 */
	ResponseMapper getResponseMapper() {
		final String resultFormat = resultFormat();
		return Arrays.stream(MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat))
				.findFirst()
				.orElseThrow();
	}

}
