/*
 * Holds the node's four settings, with their defaults: label id, JSON request body, Accept media
 * type and result-format identifier. It reads and writes them under fixed keys. MAPPERS lists the
 * result formats: a Jolt shift that places twelve fields of the response object into one row of
 * typed columns, and a simple mapper built withBody. The dialog and the model each keep their own
 * instance, and getResponseMapper resolves the stored identifier against MAPPERS.
 */
package com.bratavan.nodes.openlegaldata.de.operation.annotationlabelsupdate;

import com.bratavan.nodes.openlegaldata.de.ResponseMapper;
import com.bratavan.nodes.openlegaldata.de.SimpleResponseMapper;
import com.bratavan.nodes.openlegaldata.de.TransformToTableMapper;
import com.bratavan.nodes.openlegaldata.de.Utils;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class AnnotationLabelsUpdateNodeSettings {

	private static final String ID_KEY = "id";
	static final Integer ID_DEFAULT_VALUE = 0;
	/**
	 * Null minimum and maximum leave the dialog's id spinner unbounded.
	 */
	static final Integer ID_MINIMUM_VALUE = null;
	static final Integer ID_MAXIMUM_VALUE = null;

	private int id = ID_DEFAULT_VALUE;

	private static final String BODY_KEY = "body";
	/**
	 * Read once, at class initialization, through Utils.readToString from the resource
	 * body_example.json relative to this class.
	 */
	private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json",
			AnnotationLabelsUpdateNodeSettings.class);
	private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

	private String body = BODY_DEFAULT_VALUE;

	private static final String RESPONSE_TYPE_KEY = "responseType";
	/**
	 * The array order is the combo-box order. The default is the first entry.
	 */
	static final String RESPONSE_TYPE_VALUES[] = { "application/json", "application/xml" };
	static final String RESPONSE_TYPE_DEFAULT_VALUE = "application/json";

	private String responseType = RESPONSE_TYPE_DEFAULT_VALUE;

	/**
	 * In the Jolt spec, each source field is shifted to rows[0][n], and n must match the position
	 * of the matching addBodyColumn call below. For example, "color" goes to rows[0][9], which is
	 * the tenth column, "Color", a string. Keep both lists in the same order when adding fields.
	 */
	static final ResponseMapper MAPPERS[] = {
			new TransformToTableMapper.Builder()
					.useJoltMapping(
							"[{  \"operation\": \"shift\",  \"spec\": {    \"id\": \"rows[0][0]\","
									+ "    \"owner\": \"rows[0][1]\"," + "    \"trusted\": \"rows[0][2]\","
									+ "    \"name\": \"rows[0][3]\"," + "    \"slug\": \"rows[0][4]\","
									+ "    \"private\": \"rows[0][5]\","
									+ "    \"many_annotations_per_label\": \"rows[0][6]\","
									+ "    \"use_marker\": \"rows[0][7]\","
									+ "    \"annotation_value_type\": \"rows[0][8]\"," + "    \"color\": \"rows[0][9]\","
									+ "    \"created_at\": \"rows[0][10]\"," + "    \"updated_at\": \"rows[0][11]\""
									+ "  }" + "}" + "]")
					.addBodyColumn(new DataColumnSpecCreator("Id", LongCell.LongCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Owner", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Trusted", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Slug", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Private", BooleanCell.BooleanCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Many Annotations Per Label", BooleanCell.BooleanCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Use Marker", BooleanCell.BooleanCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Annotation Value Type", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Color", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec()).build(),
			new SimpleResponseMapper.Builder()
					.withBody()
					.build(), };

	private static final String RESULT_FORMAT_KEY = "resultFormat";
	/**
	 * A new settings object defaults to the first mapper, the Jolt table mapper.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	/**
	 * The keys here must match the ones read in loadSettingsFrom. The values are written without
	 * any checks.
	 */
	void saveSettingsTo(NodeSettingsWO settings) {
		settings.addInt(ID_KEY, id);
		settings.addString(BODY_KEY, body);
		settings.addString(RESPONSE_TYPE_KEY, responseType);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	/**
	 * Each missing key yields its default. For the result format that default is the literal
	 * identifier "raw_response" rather than RESULT_FORMAT_DEFAULT_VALUE.
	 */
	void loadSettingsFrom(NodeSettingsRO settings) {
		id = settings.getInt(ID_KEY, ID_DEFAULT_VALUE);
		body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
		responseType = settings.getString(RESPONSE_TYPE_KEY, RESPONSE_TYPE_DEFAULT_VALUE);
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Only the result format is checked. Null or empty fails, while the id, body and response type
	 * are accepted as they are.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
		}
	}

	int id() {
		return id;
	}

	void id(int value) {
		this.id = value;
	}

	String body() {
		return body;
	}

	void body(String value) {
		this.body = value;
	}

	String responseType() {
		return responseType;
	}

	void responseType(String value) {
		this.responseType = value;
	}

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(String value) {
		this.resultFormat = value;
	}

	/**
	 * Linear search that returns the first mapper whose identifier equals resultFormat. If there
	 * is no match, including when resultFormat is null, orElseThrow throws NoSuchElementException.
	 */
	ResponseMapper getResponseMapper() {
		final String finalResultFormat = resultFormat();
		return Arrays.stream(MAPPERS)
				.filter(m -> m.identifier().equals(finalResultFormat))
				.findFirst()
				.orElseThrow();
	}
}
