/*
 * Holds the four node options (law id, JSON request body, accept type and result format) together
 * with their keys, defaults and persistence to KNIME settings. It also declares the response
 * mappers offered in the dialog and resolves the stored result-format identifier back to one of
 * them. The dialog and the model each own an instance and exchange values through saved settings.
 */
package com.bratavan.nodes.openlegaldata.de.operation.lawspartialupdate;

import com.bratavan.nodes.openlegaldata.de.ResponseMapper;
import com.bratavan.nodes.openlegaldata.de.SimpleResponseMapper;
import com.bratavan.nodes.openlegaldata.de.TransformToTableMapper;
import com.bratavan.nodes.openlegaldata.de.Utils;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class LawsPartialUpdateNodeSettings {
	private static final String ID_KEY = "id";
	/**
	 * A null minimum and maximum tell the dialog's spinner model to leave the id unbounded.
	 */
	static final Integer ID_DEFAULT_VALUE = 0;
	static final Integer ID_MINIMUM_VALUE = null;
	static final Integer ID_MAXIMUM_VALUE = null;
	private int id = LawsPartialUpdateNodeSettings.ID_DEFAULT_VALUE;

	private static final String BODY_KEY = "body";
	/**
	 * The default body is read once, at class initialization, from the body_example.json resource
	 * next to this class.
	 */
	private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json",
			LawsPartialUpdateNodeSettings.class);
	private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
	private String body = LawsPartialUpdateNodeSettings.BODY_DEFAULT_VALUE;

	private static final String RESPONSE_TYPE_KEY = "responseType";
	/**
	 * These are the choices listed in the dialog's response-type combo box.
	 */
	static final String[] RESPONSE_TYPE_VALUES = new String[] { "application/json", "application/xml" };
	static final String RESPONSE_TYPE_DEFAULT_VALUE = "application/json";
	private String responseType = LawsPartialUpdateNodeSettings.RESPONSE_TYPE_DEFAULT_VALUE;

	/**
	 * The first mapper's Jolt shift moves each field of the response object into row 0 at a fixed
	 * column index that matches the order of the addBodyColumn calls; for example "title" goes to
	 * rows[0][2], the "Title" string column. The second mapper builds its table from the response
	 * body.
	 */
	static final ResponseMapper[] MAPPERS = { new TransformToTableMapper.Builder()
			.useJoltMapping(
					"[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"book\":\"rows[0][1]\",\"title\":\"rows[0][2]\",\"content\":\"rows[0][3]\",\"slug\":\"rows[0][4]\",\"created_date\":\"rows[0][5]\",\"updated_date\":\"rows[0][6]\",\"section\":\"rows[0][7]\",\"amtabk\":\"rows[0][8]\",\"kurzue\":\"rows[0][9]\",\"doknr\":\"rows[0][10]\",\"order\":\"rows[0][11]\"}}]")
			.addBodyColumn(new DataColumnSpecCreator("Id", LongCell.LongCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Book", LongCell.LongCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Title", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Content", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Slug", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Created Date", ZonedDateTimeCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Updated Date", ZonedDateTimeCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Section", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Amtabk", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Kurzue", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Doknr", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Order", LongCell.LongCellFactory.TYPE).createSpec())
			.build(),
		new SimpleResponseMapper.Builder()
				.withBody().build()};
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	/**
	 * The default format is the identifier of the first, table-producing mapper.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = LawsPartialUpdateNodeSettings.MAPPERS[0].identifier();
	private String resultFormat = LawsPartialUpdateNodeSettings.RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addInt(LawsPartialUpdateNodeSettings.ID_KEY, this.id);
		settings.addString(LawsPartialUpdateNodeSettings.BODY_KEY, this.body);
		settings.addString(LawsPartialUpdateNodeSettings.RESPONSE_TYPE_KEY, this.responseType);
		settings.addString(LawsPartialUpdateNodeSettings.RESULT_FORMAT_KEY, this.resultFormat);
	}

	/**
	 * Any missing key falls back to its default, except the result format, which falls back to the
	 * literal identifier "raw_response".
	 */
	void loadSettingsFrom(final NodeSettingsRO settings) {
		this.id = settings.getInt(LawsPartialUpdateNodeSettings.ID_KEY, LawsPartialUpdateNodeSettings.ID_DEFAULT_VALUE);
		this.body = settings.getString(LawsPartialUpdateNodeSettings.BODY_KEY,
				LawsPartialUpdateNodeSettings.BODY_DEFAULT_VALUE);
		this.responseType = settings.getString(LawsPartialUpdateNodeSettings.RESPONSE_TYPE_KEY,
				LawsPartialUpdateNodeSettings.RESPONSE_TYPE_DEFAULT_VALUE);
		this.resultFormat = settings.getString(LawsPartialUpdateNodeSettings.RESULT_FORMAT_KEY,
				"raw_response");
	}

	/**
	 * Only the result format is checked; any non-null, non-empty value passes, and the id, body
	 * and response type are never checked.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (this.resultFormat != null && !this.resultFormat.isEmpty()) {
			return;
		}
		throw new InvalidSettingsException("Value for “Result Format” is required.");
	}

	int id() {
		return this.id;
	}

	void id(final int value) {
		this.id = value;
	}

	String body() {
		return this.body;
	}

	void body(final String value) {
		this.body = value;
	}

	String responseType() {
		return this.responseType;
	}

	void responseType(final String value) {
		this.responseType = value;
	}

	String resultFormat() {
		return this.resultFormat;
	}

	void resultFormat(final String value) {
		this.resultFormat = value;
	}

	/**
	 * Returns the first mapper whose identifier equals the stored result format. When none
	 * matches, the no-argument orElseThrow throws NoSuchElementException.
	 */
	ResponseMapper getResponseMapper() {
		final String resultFormat = resultFormat();
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}
}
