/*
 * Holds the node's four settings with their defaults: case id, JSON request body, accepted
 * response type and result format. It reads and writes them under fixed keys in the node settings.
 * The dialog and the model each keep their own instance and use the accessor pair named after each
 * value. The result format is stored as a mapper identifier and resolved by getResponseMapper to
 * one of the static MAPPERS, and the same array feeds the dialog's result-format list.
 */
package com.bratavan.nodes.openlegaldata.de.operation.casespartialupdate;

import com.bratavan.nodes.openlegaldata.de.ResponseMapper;
import com.bratavan.nodes.openlegaldata.de.SimpleResponseMapper;
import com.bratavan.nodes.openlegaldata.de.TransformToTableMapper;
import com.bratavan.nodes.openlegaldata.de.Utils;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class CasesPartialUpdateNodeSettings {
	
	private static final String ID_KEY = "id";
    static final Integer ID_DEFAULT_VALUE = 0;
    /**
     * Null bounds leave the dialog spinner unbounded.
     */
    static final Integer ID_MINIMUM_VALUE = null;
    static final Integer ID_MAXIMUM_VALUE = null;
    private int id = ID_DEFAULT_VALUE;
    
    private static final String BODY_KEY = "body";
    /**
     * Read once at class initialisation through Utils.readToString, with this class as the anchor.
     * It is both the initial body and the fallback when the stored settings lack the body key.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", CasesPartialUpdateNodeSettings.class);
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
    private String body = BODY_DEFAULT_VALUE;
    
    private static final String RESPONSE_TYPE_KEY = "responseType";
    /**
     * These are also the choices shown in the dialog's response type list, in this order.
     */
    static final String[] RESPONSE_TYPE_VALUES = {"application/json","application/xml"};
    static final String RESPONSE_TYPE_DEFAULT_VALUE = "application/json";
    private String responseType = RESPONSE_TYPE_DEFAULT_VALUE;
    
	/**
	 * Holds two mappers, and index 0 is the default result format. The first uses a Jolt shift
	 * spec that moves each top-level response field into column i of row 0. Those positions follow
	 * the order of the ten body columns below, so fields and columns must stay aligned. For
	 * example, "file_number" goes to rows[0][3], the fourth column, "File Number". The second
	 * mapper is built with withBody.
	 */
	static final ResponseMapper[] MAPPERS = {
			new TransformToTableMapper.Builder()
			.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"slug\":\"rows[0][1]\",\"court\":\"rows[0][2]\",\"file_number\":\"rows[0][3]\",\"date\":\"rows[0][4]\",\"created_date\":\"rows[0][5]\",\"updated_date\":\"rows[0][6]\",\"type\":\"rows[0][7]\",\"ecli\":\"rows[0][8]\",\"content\":\"rows[0][9]\"}}]")
			.addBodyColumn(new DataColumnSpecCreator("Id", LongCell.LongCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Slug", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Court", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("File Number", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Date", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Created Date", ZonedDateTimeCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Updated Date", ZonedDateTimeCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Ecli", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Content", StringCell.StringCellFactory.TYPE).createSpec())
			.build(),
			new SimpleResponseMapper.Builder()
			.withBody()
			.build()
			};
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	/**
	 * Resolved at class initialisation from MAPPERS[0], so the default names an existing mapper.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;




	/**
	 * Saves current values to settings object.
	 *
	 * @param settings To save to.
	 */
	void saveSettingsTo(final NodeSettingsWO settings) {
		// The keys written here must match those read in loadSettingsFrom.
		settings.addInt(ID_KEY, id);

		settings.addString(BODY_KEY, body);

		settings.addString(RESPONSE_TYPE_KEY, responseType);

		settings.addString(RESULT_FORMAT_KEY, resultFormat);

	}

	/**
	 * Load accepted settings from configuration if available.
	 *
	 * @param settings To load from.
	 */
	void loadSettingsFrom(final NodeSettingsRO settings) {
		// Missing keys fall back to defaults. The result format falls back to the literal
		// "raw_response", which getResponseMapper must match against a mapper identifier.
		id = settings.getInt(ID_KEY, ID_DEFAULT_VALUE);

		body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);

		responseType = settings.getString(RESPONSE_TYPE_KEY, "application/json");

		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Validate settings, check for validity and consistency.
	 *
	 * @throws InvalidSettingsException If settings are not valid.
	 */
	void validateSettings() throws InvalidSettingsException {
		// Only the result format is checked; id, body and response type are accepted as they are.
		if (resultFormat == null || resultFormat.isEmpty())
			throw new InvalidSettingsException("Value for “Result Format” is required."); 
	}


	int id() {
		return id;
	}

	void id(int value) {
		id = value;
	}

	
	String body() {
		return body;
	}

	void body(String value) {
		body = value;
	}

	
	String responseType() {
		return responseType;
	}

	void responseType(String value) {
		responseType = value;
	}
	

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(String value) {
		resultFormat = value;
	}
	
	/**
	 * Returns the first mapper whose identifier equals the stored resultFormat; if none matches,
	 * orElseThrow throws NoSuchElementException.
	 */
	ResponseMapper getResponseMapper() {
		String resultFormat = resultFormat();
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}
}
