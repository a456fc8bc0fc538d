/*
 * Holds the four user settings of the create-client-key node (two path values, a JSON body and a
 * result-format identifier) and persists them under fixed keys. The dialog and the model each keep
 * their own instance and exchange values only through NodeSettings, via saveSettingsTo and
 * loadSettingsFrom. validateSettings requires every value and checks the body against a bundled
 * JSON schema. getResponseMapper resolves the stored identifier to one of the shared MAPPERS.
 */
package com.bratavan.nodes.sentry.v0.operation.createanewclientkey;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.TransformToTableMapper;
import com.bratavan.nodes.sentry.v0.Utils;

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

class CreateANewClientKeyNodeSettings {

	private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";

	/**
	 * The null default keeps the field unset until it is configured, and validateSettings rejects
	 * it.
	 */
	private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;

	private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

	private static final String PROJECT_ID_OR_SLUG_KEY = "projectIdOrSlug";

	private static final String PROJECT_ID_OR_SLUG_DEFAULT_VALUE = null;

	private String projectIdOrSlug = PROJECT_ID_OR_SLUG_DEFAULT_VALUE;

	private static final String BODY_KEY = "body";

	/**
	 * Read from a resource next to this class when the class initializes. A new node starts with
	 * this example body.
	 */
	private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", CreateANewClientKeyNodeSettings.class);

	/**
	 * A resource name that Utils.validateJsonBySchema resolves relative to this class.
	 */
	private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

	private String body = BODY_DEFAULT_VALUE;

	/**
	 * The shared, ordered list of output formats. The dialog offers them in this order, and
	 * identifiers stored in settings are looked up here.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
		new TransformToTableMapper.Builder()
			.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"name\":\"rows[0][1]\",\"label\":\"rows[0][2]\",\"public\":\"rows[0][3]\",\"secret\":\"rows[0][4]\",\"projectId\":\"rows[0][5]\",\"isActive\":\"rows[0][6]\",\"rateLimit\":\"rows[0][7]\",\"dsn\":\"rows[0][8]\",\"browserSdkVersion\":\"rows[0][9]\",\"browserSdk\":\"rows[0][10]\",\"dateCreated\":\"rows[0][11]\",\"dynamicSdkLoaderOptions\":\"rows[0][12]\",\"useCase\":\"rows[0][13]\"}}]")
			.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Label", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Public", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Secret", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Project Id", LongCell.LongCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Is Active", BooleanCell.BooleanCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Rate Limit", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Dsn", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Browser Sdk Version", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Browser Sdk", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Date Created", ZonedDateTimeCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Dynamic Sdk Loader Options", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Use Case", StringCell.StringCellFactory.TYPE).createSpec())
		.build(),
		new SimpleResponseMapper.Builder().withBody().build()};

	private static final String RESULT_FORMAT_KEY = "resultFormat";

	/**
	 * New instances default to the first mapper, the column mapping.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Values are written as they are, nulls included, so an unconfigured node saves and reloads
     * its null path values.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
    	settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
    	settings.addString(PROJECT_ID_OR_SLUG_KEY, projectIdOrSlug);
		settings.addString(BODY_KEY, body);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
		organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
		projectIdOrSlug = settings.getString(PROJECT_ID_OR_SLUG_KEY, PROJECT_ID_OR_SLUG_DEFAULT_VALUE);
		body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
		// Settings without this key get the identifier "raw_response" here, not the first mapper's
		// identifier used as the field default.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Checks run in field order and stop at the first failure, so the message names only the first
     * problem found.
     */
    void validateSettings() throws InvalidSettingsException {
		if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
			throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
		}

		if (projectIdOrSlug == null || projectIdOrSlug.isEmpty()) {
			throw new InvalidSettingsException("Value for “Project Id or Slug” is required.");
		}

		if (body == null || body.isEmpty()) {
			throw new InvalidSettingsException("Value for “Body” is required.");
		} else if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, this.getClass())) {
			throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
		}

		// Only presence is checked here. An identifier that matches no mapper passes this check
		// and fails later in getResponseMapper.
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

	String body() {
		return body;
	}

	void body(final String value) {
		body = value;
	}

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(final String value) {
		resultFormat = value;
	}

	/**
	 * A linear search by identifier in which the first match wins. orElseThrow raises
	 * NoSuchElementException when no mapper has the stored identifier.
	 */
	ResponseMapper getResponseMapper() {
		final String resultFormat = resultFormat();
		return Arrays.stream(MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat))
				.findFirst()
				.orElseThrow();
	}

}
