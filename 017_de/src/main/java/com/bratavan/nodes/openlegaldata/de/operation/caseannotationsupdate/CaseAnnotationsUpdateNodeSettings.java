/*
 * Holds the four settings of the case annotation update (id, JSON body, response type, result
 * format) together with their keys and defaults, and saves them to and loads them from KNIME
 * settings. It also defines the response mappers that can be chosen. A result format is stored as
 * a mapper identifier and turned back into a mapper by getResponseMapper. The dialog and the model
 * each keep their own instance and share only the stored settings.
 */
package com.bratavan.nodes.openlegaldata.de.operation.caseannotationsupdate;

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

class CaseAnnotationsUpdateNodeSettings {
	
	private static final String ID_KEY = "id";
	
	static final Integer ID_DEFAULT_VALUE = 0;
	
	/**
	 * Null bounds leave the id spinner unbounded in both directions.
	 */
	static final Integer ID_MINIMUM_VALUE = null;
	
	static final Integer ID_MAXIMUM_VALUE = null;
	
	private int id = ID_DEFAULT_VALUE;
	
	private static final String BODY_KEY = "body";
	
	/**
	 * The default body is the text that Utils.readToString returns for body_example.json, read
	 * once when the class loads.
	 */
	private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json",
			CaseAnnotationsUpdateNodeSettings.class);
	
	private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
	
	private String body = BODY_DEFAULT_VALUE;
	
	private static final String RESPONSE_TYPE_KEY = "responseType";
	
	/**
	 * Each value is sent as the accept header and is also checked against each mapper's
	 * supportsResponseType.
	 */
	static final String[] RESPONSE_TYPE_VALUES = new String[] { "application/json", "application/xml" };
	
	static final String RESPONSE_TYPE_DEFAULT_VALUE = "application/json";
	
	private String responseType = RESPONSE_TYPE_DEFAULT_VALUE;
	
	/**
	 * The first mapper applies a Jolt shift that moves the seven response fields into row 0, in
	 * columns 0 to 6; that order matches the seven body columns added below. For example,
	 * "value_str" goes to column 3, "Value Str". The second mapper keeps the response body as one
	 * value.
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
	 * New settings default to the first mapper, the table transform.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
	
	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addInt(ID_KEY, id);
		settings.addString(BODY_KEY, body);
		settings.addString(RESPONSE_TYPE_KEY, responseType);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}
	
	/**
	 * Each key that is missing from the stored settings falls back to its default; a missing
	 * result format falls back to the literal identifier "raw_response".
	 */
	void loadSettingsFrom(final NodeSettingsRO settings) {
		id = settings.getInt(ID_KEY, ID_DEFAULT_VALUE);
		body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
		responseType = settings.getString(RESPONSE_TYPE_KEY, RESPONSE_TYPE_DEFAULT_VALUE);
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}
	
	void validateSettings() throws InvalidSettingsException {
		// Only the result format is checked; the id, body and response type are accepted as they
		// are.
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}
	
	int id() {
		return this.id;
	}
	
	void id(int value) {
		this.id = value;
	}
	
	String body() {
		return this.body;
	}
	
	void body(String value) {
		this.body = value;
	}
	
	String responseType() {
		return this.responseType;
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
	
	ResponseMapper getResponseMapper() {
		var resultFormat = resultFormat();
	
		// Returns the first mapper whose identifier equals the stored result format; if none
		// matches, orElseThrow throws NoSuchElementException.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}
}
