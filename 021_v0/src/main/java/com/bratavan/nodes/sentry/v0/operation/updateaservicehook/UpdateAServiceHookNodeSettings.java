/*
 * Holds the node's six parameters: three path ids, a JSON body, a body on/off flag and a
 * result-format identifier. It writes and reads them under fixed string keys and validates the
 * required ones. It also resolves the format identifier to one of the shared MAPPERS. The dialog
 * and the model each keep their own instance and exchange values only through NodeSettings.
 */
package com.bratavan.nodes.sentry.v0.operation.updateaservicehook;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.TransformToTableMapper;
import com.bratavan.nodes.sentry.v0.Utils;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class UpdateAServiceHookNodeSettings {
	// Organization Id or Slug
	private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
	/**
	 * The id defaults are null, so a new instance fails validateSettings until all three ids are
	 * set.
	 */
	private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
	private String organizationIdOrSlug;

	// Project Id or Slug
	private static final String PROJECT_ID_OR_SLUG_KEY = "projectIdOrSlug";
	private static final String PROJECT_ID_OR_SLUG_DEFAULT_VALUE = null;
	private String projectIdOrSlug;

	// Hook Id
	private static final String HOOK_ID_KEY = "hookId";
	private static final String HOOK_ID_DEFAULT_VALUE = null;
	private String hookId;

	// Body
	private static final String BODY_KEY = "body";
	/**
	 * The default body is read from a resource next to this class once, when the class loads. Each
	 * new instance starts with that text.
	 */
	private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", UpdateAServiceHookNodeSettings.class);
	private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
	private String body;

	// bodyEnabled
	private static final String BODY_ENABLED_KEY = "bodyEnabled";
	/**
	 * Only this field initializer sets the default. The constructor leaves it untouched, so a new
	 * instance has the body switched off.
	 */
	private boolean bodyEnabled = false;

	// Result Format
	static final ResponseMapper MAPPERS[] = {
		new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"dateCreated\":\"rows[0][0]\",\"events\":\"rows[0][1]\",\"id\":\"rows[0][2]\",\"secret\":\"rows[0][3]\",\"status\":\"rows[0][4]\",\"url\":\"rows[0][5]\"}}]")
            .addBodyColumn(new DataColumnSpecCreator("Date Created", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Events", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Secret", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Status", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Url", StringCell.StringCellFactory.TYPE).createSpec())
            .build(),
        new SimpleResponseMapper.Builder()
            .withBody()
            .build()
		};
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	/**
	 * The default is the first mapper. Its Jolt shift moves dateCreated, events, id, secret,
	 * status and url into row 0, columns 0 to 5, the same order as its six body columns. The
	 * second mapper is a SimpleResponseMapper built with withBody(). The array order also sets the
	 * order of the dialog's combo.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat;

	/**
	 * Fills every field except bodyEnabled with the defaults above.
	 */
	UpdateAServiceHookNodeSettings() {
		this.organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;
		this.projectIdOrSlug = PROJECT_ID_OR_SLUG_DEFAULT_VALUE;
		this.hookId = HOOK_ID_DEFAULT_VALUE;
		this.body = BODY_DEFAULT_VALUE;
		this.resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
	}

	/**
	 * Every value is written, including null ids and a body that is switched off, so a load after
	 * a save restores exactly the same state.
	 */
	void saveSettingsTo(final NodeSettingsWO settings) {
		// Organization Id or Slug
		settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, this.organizationIdOrSlug);

		// Project Id or Slug
		settings.addString(PROJECT_ID_OR_SLUG_KEY, this.projectIdOrSlug);

		// Hook Id
		settings.addString(HOOK_ID_KEY, this.hookId);

		// Body
		settings.addString(BODY_KEY, this.body);

		// bodyEnabled
		settings.addBoolean(BODY_ENABLED_KEY, this.bodyEnabled);

		// Result Format
		settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
	}

	/**
	 * Each missing key falls back to a default. Ids fall back to null, the body to the bundled
	 * example and bodyEnabled to false. A missing resultFormat falls back to the literal
	 * "raw_response", not to RESULT_FORMAT_DEFAULT_VALUE.
	 */
	void loadSettingsFrom(final NodeSettingsRO settings) {
		// Organization Id or Slug
		this.organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);

		// Project Id or Slug
		this.projectIdOrSlug = settings.getString(PROJECT_ID_OR_SLUG_KEY, PROJECT_ID_OR_SLUG_DEFAULT_VALUE);

		// Hook Id
		this.hookId = settings.getString(HOOK_ID_KEY, HOOK_ID_DEFAULT_VALUE);

		// Body
		this.body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);

		// bodyEnabled
		this.bodyEnabled = settings.getBoolean(BODY_ENABLED_KEY, false);

		// Result Format
		this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Checks run in field order, and the first failing field decides the message. body and
	 * bodyEnabled are not checked, so an enabled empty body passes.
	 */
	void validateSettings() throws InvalidSettingsException {
		// Organization Id or Slug
		if (this.organizationIdOrSlug == null || this.organizationIdOrSlug.isEmpty()) {
			throw new InvalidSettingsException(
				"Value for “Organization Id or Slug” is required.");
		}
		// Project Id or Slug
		if (this.projectIdOrSlug == null || this.projectIdOrSlug.isEmpty()) {
			throw new InvalidSettingsException(
				"Value for “Project Id or Slug” is required.");
		}
		// Hook Id
		if (this.hookId == null || this.hookId.isEmpty()) {
			throw new InvalidSettingsException(
				"Value for “Hook Id” is required.");
		}
		// Result Format
		if (this.resultFormat == null || this.resultFormat.isEmpty()) {
			throw new InvalidSettingsException(
				"Value for “Result Format” is required.");
		}
	}

	String organizationIdOrSlug() {
		return this.organizationIdOrSlug;
	}

	void organizationIdOrSlug(final String value) {
		this.organizationIdOrSlug = value;
	}

	String projectIdOrSlug() {
		return this.projectIdOrSlug;
	}

	void projectIdOrSlug(final String value) {
		this.projectIdOrSlug = value;
	}

	String hookId() {
		return this.hookId;
	}

	void hookId(final String value) {
		this.hookId = value;
	}

	String body() {
		return this.body;
	}

	void body(final String value) {
		this.body = value;
	}

	boolean bodyEnabled() {
		return this.bodyEnabled;
	}

	void bodyEnabled(final boolean value) {
		this.bodyEnabled = value;
	}

	String resultFormat() {
		return this.resultFormat;
	}

	void resultFormat(final String value) {
		this.resultFormat = value;
	}

	/**
	 * Searches MAPPERS in order and returns the first mapper whose identifier equals resultFormat.
	 * If none matches, orElseThrow throws NoSuchElementException, which reaches the caller,
	 * whether that is configure, execute or the dialog's load.
	 */
	ResponseMapper getResponseMapper() {
		final String resultFormat = resultFormat();
		return Arrays.stream(MAPPERS)
			.filter((m) -> m.identifier().equals(resultFormat))
			.findFirst()
			.orElseThrow();
	}
}
