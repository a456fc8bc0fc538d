/*
 * Holds the member-provisioning node's options: the organization id or slug, the JSON request
 * body, and the result format identifier. The dialog and the model each own an instance and pass
 * values through KNIME settings with saveSettingsTo and loadSettingsFrom. validateSettings is the
 * gate both sides use, and getResponseMapper maps the stored identifier to one of the MAPPERS
 * instances that build the output.
 */
package com.bratavan.nodes.sentry.v0.operation.provisionaneworganizationmember;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.TransformToTableMapper;
import com.bratavan.nodes.sentry.v0.Utils;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Configuration class for the {@link ProvisionANewOrganizationMemberNodeModel}
 * node.
 * 
 */
class ProvisionANewOrganizationMemberNodeSettings {

	/** Organization Id or Slug */
	private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";

	/**
	 * There is no organization by default, so a new node fails validation until one is entered.
	 */
	private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;

	private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

	/** Body */
	private static final String BODY_KEY = "body";

	/**
	 * Loaded once at class initialization through Utils.readToString, given the name
	 * body_example.json and this class.
	 */
	private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json",
			ProvisionANewOrganizationMemberNodeSettings.class);

	/**
	 * This resource name is handed to Utils.validateJsonBySchema together with this object's
	 * class.
	 */
	private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

	private String body = BODY_DEFAULT_VALUE;

	/** Result Format */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
			new TransformToTableMapper.Builder()
					.useJoltMapping(
							"[{\"operation\":\"shift\",\"spec\":{\"active\":\"rows[0][0]\",\"schemas\":\"rows[0][1]\",\"id\":\"rows[0][2]\",\"userName\":\"rows[0][3]\",\"name\":\"rows[0][4]\",\"emails\":\"rows[0][5]\",\"meta\":\"rows[0][6]\",\"sentryOrgRole\":\"rows[0][7]\"}}]")
					.addBodyColumn(new DataColumnSpecCreator("Active", BooleanCell.BooleanCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Schemas", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("User Name", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Name", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Emails", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Meta", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Sentry Org Role", StringCell.StringCellFactory.TYPE).createSpec())
					.build(),
			new SimpleResponseMapper.Builder().withBody().build(), };

	/**
	 * In MAPPERS, the table mapper's Jolt shift places the fields of the single returned JSON
	 * object into one row, rows[0], at fixed indexes that follow the addBodyColumn order; for
	 * example, userName goes to rows[0][3] (User Name) and sentryOrgRole to rows[0][7]. The second
	 * mapper is a simple one built with withBody().
	 */
	private static final String RESULT_FORMAT_KEY = "resultFormat";

	/**
	 * The first mapper, the one-row table, is the default for new instances.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	/**
	 * Constructor.
	 */
	ProvisionANewOrganizationMemberNodeSettings() {
		// Nothing to do
	}

	/**
	 * Called from the model's or dialog's save/loadSettings() method to save the
	 * settings.
	 * 
	 * @param settings The settings object.
	 */
	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
		settings.addString(BODY_KEY, body);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	/**
	 * Called from the model's or dialog's save/loadSettings() method to load the
	 * settings.
	 *
	 * @param settings The settings object.
	 */
	void loadSettingsFrom(final NodeSettingsRO settings) {
		// Absent keys fall back to defaults, and an absent body restores the bundled example.
		organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
		body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
		// An absent format falls back to the literal "raw_response", which getResponseMapper must
		// then find among the MAPPERS identifiers.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Called from the model to validate the node's settings.
	 *
	 * @throws InvalidSettingsException
	 */
	void validateSettings() throws InvalidSettingsException {
		// Checks run in order and stop at the first failure; the body emptiness check comes before
		// the schema check, so the validator always receives text.
		if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
			throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
		}
		if (body == null || body.isEmpty()) {
			throw new InvalidSettingsException("Value for “Body” is required.");
		}
		// Well-formed JSON that violates the schema is rejected here, both on dialog save and in
		// configure.
		if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, this.getClass())) {
			throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	String organizationIdOrSlug() {
		return organizationIdOrSlug;
	}

	void organizationIdOrSlug(String value) {
		this.organizationIdOrSlug = value;
	}

	String body() {
		return body;
	}

	void body(String value) {
		this.body = value;
	}

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(String value) {
		this.resultFormat = value;
	}

	ResponseMapper getResponseMapper() {
		final String resultFormat = resultFormat();
		// Exact identifier match over MAPPERS; if nothing matches, orElseThrow raises
		// NoSuchElementException.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}
}
