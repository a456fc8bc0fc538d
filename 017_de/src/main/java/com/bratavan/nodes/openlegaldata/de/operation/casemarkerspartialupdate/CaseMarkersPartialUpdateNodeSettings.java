/*
 * Holds the node's four persisted values: id, JSON body, response type and result format. It also
 * holds their keys and defaults, and the fixed list of response mappers that the result format
 * identifier selects from. The dialog and the model each keep their own instance and exchange
 * values only through NodeSettings via saveSettingsTo and loadSettingsFrom. getResponseMapper
 * resolves the stored identifier back to a mapper object.
 */
package com.bratavan.nodes.openlegaldata.de.operation.casemarkerspartialupdate;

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

/**
 * This class holds the settings of CaseMarkersPartialUpdate.
 * Partial update CaseMarkers
 *
 */
class CaseMarkersPartialUpdateNodeSettings {

    private static final String ID_KEY = "id";
    static final Integer ID_DEFAULT_VALUE = 0;
    /**
     * Null bounds leave the dialog's id spinner unbounded in both directions.
     */
    static final Integer ID_MINIMUM_VALUE = null;
    static final Integer ID_MAXIMUM_VALUE = null;
    private int id = ID_DEFAULT_VALUE;

    private static final String BODY_KEY = "body";
    /**
     * The default body is read from a resource located relative to this class when the class is
     * loaded.
     */
    private static final String BODY_DEFAULT_VALUE =
    		Utils.readToString("body_example.json", CaseMarkersPartialUpdateNodeSettings.class);
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
    private String body = BODY_DEFAULT_VALUE;

    private static final String RESPONSE_TYPE_KEY = "responseType";
    static final String[] RESPONSE_TYPE_VALUES = { "application/json", "application/xml" };
    static final String RESPONSE_TYPE_DEFAULT_VALUE = "application/json";
    private String responseType = RESPONSE_TYPE_DEFAULT_VALUE;

    /**
     * The order matters: index 0 provides the default result format. The first mapper's Jolt shift
     * copies each top-level response field into one cell of a single row, and the column index
     * matches the addBodyColumn order; for example, "value_str" goes to rows[0][3], which is the
     * string column "Value Str". The second mapper is built with withBody.
     */
    static final ResponseMapper[] MAPPERS = {
    		new TransformToTableMapper.Builder()
    			.useJoltMapping("[" +
    			  "{" +
    			    "\"operation\":\"shift\"," +
    			    "\"spec\":{" +
    			      "\"id\":\"rows[0][0]\"," +
    			      "\"belongs_to\":\"rows[0][1]\"," +
    			      "\"label\":\"rows[0][2]\"," +
    			      "\"value_str\":\"rows[0][3]\"," +
    			      "\"value_int\":\"rows[0][4]\"," +
    			      "\"created_at\":\"rows[0][5]\"," +
    			      "\"updated_at\":\"rows[0][6]\"," +
    			      "\"start\":\"rows[0][7]\"," +
    			      "\"end\":\"rows[0][8]\"" +
    			    "}" +
    			  "}" +
    			"]")
    			.addBodyColumn(new DataColumnSpecCreator("Id", LongCell.LongCellFactory.TYPE).createSpec())
.addBodyColumn(new DataColumnSpecCreator("Belongs To", LongCell.LongCellFactory.TYPE).createSpec())
.addBodyColumn(new DataColumnSpecCreator("Label", LongCell.LongCellFactory.TYPE).createSpec())
.addBodyColumn(new DataColumnSpecCreator("Value Str", StringCell.StringCellFactory.TYPE).createSpec())
.addBodyColumn(new DataColumnSpecCreator("Value Int", LongCell.LongCellFactory.TYPE).createSpec())
.addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
.addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())
.addBodyColumn(new DataColumnSpecCreator("Start", LongCell.LongCellFactory.TYPE).createSpec())
.addBodyColumn(new DataColumnSpecCreator("End", LongCell.LongCellFactory.TYPE).createSpec())
    			.build(),
    		new SimpleResponseMapper.Builder()
    			.withBody()
    			.build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * The default result format is the identifier of the first mapper in MAPPERS.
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
		// Each getter falls back when its key is absent, so settings lacking a key still load
		// without throwing.
		id = settings.getInt(ID_KEY, ID_DEFAULT_VALUE);
		body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
		responseType = settings.getString(RESPONSE_TYPE_KEY, RESPONSE_TYPE_DEFAULT_VALUE);
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");

    }


    /**
     * Only the result format is checked; null or empty is rejected, and the other fields are
     * accepted as they are.
     */
    void validateSettings() throws InvalidSettingsException {
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
    }


	int id() {
		return id;
	}


	void id(final int value) {
		id = value;
	}


	String body() {
		return body;
	}


	void body(final String value) {
		body = value;
	}


	String responseType() {
		return responseType;
	}


	void responseType(final String value) {
		responseType = value;
	}


	String resultFormat() {
		return resultFormat;
	}


	void resultFormat(final String value) {
		resultFormat = value;
	}


	ResponseMapper getResponseMapper() {
		String resultFormat = resultFormat();
		// The lookup is a linear search by identifier; if no mapper matches, orElseThrow throws
		// NoSuchElementException.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

}
