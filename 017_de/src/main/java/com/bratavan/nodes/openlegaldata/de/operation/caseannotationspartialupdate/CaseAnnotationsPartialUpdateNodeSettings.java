/*
 * Holds the four node settings (id, JSON body, response type and result-format identifier) with
 * their defaults, and saves and loads them under fixed keys. MAPPERS lists the available result
 * formats. The first mapper reshapes a case-annotation JSON object into a one-row, seven-column
 * table through a Jolt shift, and the second is built with withBody. getResponseMapper resolves
 * the stored identifier to one of these entries.
 */
package com.bratavan.nodes.openlegaldata.de.operation.caseannotationspartialupdate;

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

class CaseAnnotationsPartialUpdateNodeSettings {
	private static final String ID_KEY = "id";
	static final Integer ID_DEFAULT_VALUE = 0;
	/**
	 * Null bounds are passed straight to SpinnerNumberModel, which treats null as no limit.
	 */
	static final Integer ID_MINIMUM_VALUE = null;
	static final Integer ID_MAXIMUM_VALUE = null;
	private int id = ID_DEFAULT_VALUE;
	
	private static final String BODY_KEY = "body";
	/**
	 * Read once, when the class is initialised, from the resource body_example.json located
	 * relative to this class.
	 */
	private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", CaseAnnotationsPartialUpdateNodeSettings.class);
	private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
	private String body = BODY_DEFAULT_VALUE;

	private static final String RESPONSE_TYPE_KEY = "responseType";
	/**
	 * This order is the order shown in the response-type combo box.
	 */
	static final String[] RESPONSE_TYPE_VALUES = new String[] { "application/json", "application/xml" };
	static final String RESPONSE_TYPE_DEFAULT_VALUE = "application/json";
	private String responseType = RESPONSE_TYPE_DEFAULT_VALUE;
	
	/**
	 * The Jolt shift copies each top-level response field to a fixed cell of row 0, for example
	 * "label" to rows[0][2]. Each index must match the position of the column added below, so
	 * "label" fills the third column, "Label".
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
			new TransformToTableMapper.Builder()
				.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"belongs_to\":\"rows[0][1]\",\"label\":\"rows[0][2]\",\"value_str\":\"rows[0][3]\",\"value_int\":\"rows[0][4]\",\"created_at\":\"rows[0][5]\",\"updated_at\":\"rows[0][6]\"}}]")
            .addBodyColumn(new DataColumnSpecCreator("Id", LongCell.LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Belongs To", LongCell.LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Label", LongCell.LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Value Str", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Value Int", LongCell.LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())
			.build(),
			new SimpleResponseMapper.Builder()
				.withBody()
				.build(),
	};
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	/**
	 * The first mapper, the table transform, is the default format for new settings.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addInt(ID_KEY, id);
		settings.addString(BODY_KEY, body);
		settings.addString(RESPONSE_TYPE_KEY, responseType);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	void loadSettingsFrom(final NodeSettingsRO settings) {
		id = settings.getInt(ID_KEY, ID_DEFAULT_VALUE);
		body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
		responseType = settings.getString(RESPONSE_TYPE_KEY, RESPONSE_TYPE_DEFAULT_VALUE);
		// When the key is missing, the identifier becomes "raw_response" rather than
		// RESULT_FORMAT_DEFAULT_VALUE.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Only the result format is checked; the id, body and response type are accepted as they are.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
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
	 * Scans MAPPERS in order and returns the first mapper whose identifier equals the stored one.
	 * orElseThrow throws NoSuchElementException when no mapper matches.
	 */
	ResponseMapper getResponseMapper() {
		final String resultFormat = this.resultFormat();
	    return Arrays.stream(CaseAnnotationsPartialUpdateNodeSettings.MAPPERS)
	            .filter(m -> m.identifier().equals(resultFormat))
	            .findFirst().orElseThrow();
	}
}
