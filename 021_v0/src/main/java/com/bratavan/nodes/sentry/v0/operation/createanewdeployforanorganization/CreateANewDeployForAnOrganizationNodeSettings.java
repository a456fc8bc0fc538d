/*
 * Holds the node's four string settings (organization id or slug, version, JSON body and result
 * format) and moves them to and from the platform's settings store under fixed keys. The dialog
 * and the model each own an instance. validateSettings enforces the required values and the body's
 * JSON schema, and getResponseMapper resolves the stored format identifier against the shared
 * MAPPERS list.
 */
package com.bratavan.nodes.sentry.v0.operation.createanewdeployforanorganization;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.TransformToTableMapper;
import com.bratavan.nodes.sentry.v0.Utils;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class CreateANewDeployForAnOrganizationNodeSettings {
	
	private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
	private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
	private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

	private static final String VERSION_KEY = "version";
	private static final String VERSION_DEFAULT_VALUE = null;
	private String version = VERSION_DEFAULT_VALUE;

	private static final String BODY_KEY = "body";
	/**
	 * The default body is read once, when the class loads, through Utils.readToString from the
	 * resource name body_example.json resolved with this class.
	 */
	private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", CreateANewDeployForAnOrganizationNodeSettings.class);
	private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
	private String body = BODY_DEFAULT_VALUE;

	/**
	 * Order matters: index 0 is the default format and the dialog lists the mappers in this order.
	 * The first mapper's Jolt shift moves the response fields environment, name, dateStarted,
	 * dateFinished, url and id into row 0, columns 0 to 5, which line up with the six body columns
	 * added after it, so changing one list without the other misaligns the table. The second
	 * mapper is a simple one built with withBody.
	 */
	final static ResponseMapper[] MAPPERS = new ResponseMapper[] {

			new TransformToTableMapper.Builder()
			.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"environment\":\"rows[0][0]\",\"name\":\"rows[0][1]\",\"dateStarted\":\"rows[0][2]\",\"dateFinished\":\"rows[0][3]\",\"url\":\"rows[0][4]\",\"id\":\"rows[0][5]\"}}]")
			.addBodyColumn(new DataColumnSpecCreator("Environment", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Date Started", ZonedDateTimeCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Date Finished", ZonedDateTimeCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Url", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())			.build(),
			
			new SimpleResponseMapper.Builder().withBody().build()
	};
		

	private static final String RESULT_FORMAT_KEY = "resultFormat";
	/**
	 * Derived from the first mapper so the default names an existing entry.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(final NodeSettingsWO settings) {

		settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
		settings.addString(VERSION_KEY, version);
		settings.addString(BODY_KEY, body);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	void loadSettingsFrom(final NodeSettingsRO settings) {

		organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
		version = settings.getString(VERSION_KEY, VERSION_DEFAULT_VALUE);
		body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
		// Missing keys fall back to the defaults above, except the result format, whose fallback
		// is the literal identifier raw_response; getResponseMapper finds it only if a mapper in
		// MAPPERS carries that identifier.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Checks run in a fixed order and stop at the first failure: the three text values must be
	 * non-null and non-empty, the body must then pass the schema in body_schema.json, and the
	 * result format must be non-empty. A body of only spaces passes the emptiness check and is
	 * left to the schema.
	 */
	void validateSettings() throws InvalidSettingsException {

		if (!(organizationIdOrSlug != null && !organizationIdOrSlug.isEmpty())) {

			throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
		}

		if (!(version != null && !version.isEmpty())) {

			throw new InvalidSettingsException("Value for “Version” is required.");
		}

		if (!(body != null && !body.isEmpty())) {

			throw new InvalidSettingsException("Value for “Body” is required.");
		}

		if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, getClass())) {

			throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
		}

		if (!(resultFormat != null && !resultFormat.isEmpty())) {

			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	String organizationIdOrSlug() {
		return organizationIdOrSlug;
	}

	void organizationIdOrSlug(String value) {
		organizationIdOrSlug = value;
	}

	String version() {
		return version;
	}

	void version(String value) {
		version = value;
	}

	String body() {
		return body;
	}

	void body(String value) {
		body = value;
	}

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(String value) {
		resultFormat = value;
	}

	ResponseMapper getResponseMapper() {
		String resultFormat = resultFormat();
		// Returns the first mapper whose identifier equals the stored format; when none matches,
		// orElseThrow throws NoSuchElementException.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

}
