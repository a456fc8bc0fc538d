/*
 * Holds the node's three settings: user id, JSON request body and result-format identifier.
 * saveSettingsTo and loadSettingsFrom persist them under fixed keys. The body must pass a bundled
 * JSON schema. The result format is stored as a string that getResponseMapper resolves against
 * MAPPERS, the fixed mapper list the dialog also shows. The dialog and the model each keep their
 * own instance and share values only through saved settings.
 */
package com.bratavan.nodes.spotify.v1.operation.createplaylist;

import com.bratavan.nodes.spotify.v1.ResponseMapper;
import com.bratavan.nodes.spotify.v1.SimpleResponseMapper;
import com.bratavan.nodes.spotify.v1.TransformToTableMapper;
import com.bratavan.nodes.spotify.v1.Utils;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Settings for the &ldquo;<em>Create Playlist</em>&rdquo; node.
 *
 */
class CreatePlaylistNodeSettings {

	private static final String USER_ID_KEY = "userId";

	/**
	 * With a null default, a freshly created node fails validation until a user id is entered.
	 */
	private static final String USER_ID_DEFAULT_VALUE = null;

	private String userId = USER_ID_DEFAULT_VALUE;

	private static final String BODY_KEY = "body";

	/**
	 * Read once when the class loads, from the resource body_example.json located relative to this
	 * class.
	 */
	private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", CreatePlaylistNodeSettings.class);

	/**
	 * Resource name passed to the schema check in validateSettings.
	 */
	private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

	private String body = BODY_DEFAULT_VALUE;

	/**
	 * Column positions come from the Jolt shift spec, which puts each top-level response field
	 * into row 0 at a fixed index. The body columns are added in that same index order. For
	 * example, "name" goes to rows[0][7], which is the eighth column, "Name". Adding or reordering
	 * a field means changing the spec index and the column order together. The second mapper is
	 * built with withBody.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
			new TransformToTableMapper.Builder()
					.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"collaborative\":\"rows[0][0]\",\"description\":\"rows[0][1]\",\"external_urls\":\"rows[0][2]\",\"followers\":\"rows[0][3]\",\"href\":\"rows[0][4]\",\"id\":\"rows[0][5]\",\"images\":\"rows[0][6]\",\"name\":\"rows[0][7]\",\"owner\":\"rows[0][8]\",\"public\":\"rows[0][9]\",\"snapshot_id\":\"rows[0][10]\",\"tracks\":\"rows[0][11]\",\"type\":\"rows[0][12]\",\"uri\":\"rows[0][13]\"}}]")
					.addBodyColumn(new DataColumnSpecCreator("Collaborative", BooleanCell.BooleanCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Description", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("External Urls", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Followers", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Href", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Images", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Owner", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Public", BooleanCell.BooleanCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Snapshot Id", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Tracks", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Uri", StringCell.StringCellFactory.TYPE).createSpec()).build(),
			new SimpleResponseMapper.Builder().withBody().build() };

	private static final String RESULT_FORMAT_KEY = "resultFormat";

	/**
	 * The default format is the identifier of the first mapper, the table-building one.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(final NodeSettingsWO settings) {

		settings.addString(USER_ID_KEY, userId);
		settings.addString(BODY_KEY, body);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	void loadSettingsFrom(final NodeSettingsRO settings) {

		userId = settings.getString(USER_ID_KEY, USER_ID_DEFAULT_VALUE);
		body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
		// A missing key falls back to the literal "raw_response", not to
		// RESULT_FORMAT_DEFAULT_VALUE. It resolves only if some mapper in MAPPERS reports that
		// identifier.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Checks run in order and report only the first failure. The empty-body check comes before the
	 * schema check, so an empty body gets the "required" message. The result format is checked
	 * only for being present, not for naming a known mapper.
	 */
	void validateSettings() throws InvalidSettingsException {

		if (userId == null || userId.isEmpty()) {
			throw new InvalidSettingsException("Value for “User Id” is required.");
		}
		if (body == null || body.isEmpty()) {
			throw new InvalidSettingsException("Value for “Body” is required.");
		}
		if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, getClass())) {
			throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	String userId() {
		return userId;
	}

	void userId(final String value) {
		userId = value;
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
	 * Performs a linear search by identifier and returns the first match. A null or unknown
	 * identifier matches nothing, and orElseThrow then raises NoSuchElementException.
	 */
	ResponseMapper getResponseMapper() {

		final String resultFormat = resultFormat();

		return Arrays.stream(MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}
}
