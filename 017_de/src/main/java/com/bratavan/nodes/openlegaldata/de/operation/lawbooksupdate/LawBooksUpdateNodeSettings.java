/*
 * Holds the node's four settings (id, request body, response type and result format) with their
 * defaults, and reads and writes them under fixed keys. It also defines the two response mappers
 * that both the dialog and the model use. The result format is kept as a mapper identifier string
 * and turned back into a mapper object by getResponseMapper.
 */
package com.bratavan.nodes.openlegaldata.de.operation.lawbooksupdate;

import com.bratavan.nodes.openlegaldata.de.ResponseMapper;
import com.bratavan.nodes.openlegaldata.de.SimpleResponseMapper;
import com.bratavan.nodes.openlegaldata.de.TransformToTableMapper;
import com.bratavan.nodes.openlegaldata.de.Utils;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class LawBooksUpdateNodeSettings {

    private static final String ID_KEY = "id";
    static final Integer ID_DEFAULT_VALUE = 0;
    /**
     * Null bounds give the dialog spinner no lower or upper limit.
     */
    static final Integer ID_MINIMUM_VALUE = null;
    static final Integer ID_MAXIMUM_VALUE = null;
    
    private int id = ID_DEFAULT_VALUE;
    
    private static final String BODY_KEY = "body";
    /**
     * The default body is read once, when the class loads, from the resource body_example.json
     * next to this class.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", LawBooksUpdateNodeSettings.class);
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
    
    private String body = BODY_DEFAULT_VALUE;
    
    private static final String RESPONSE_TYPE_KEY = "responseType";
    /**
     * These are the choices offered in the dialog and sent as the Accept header.
     */
    static final String[] RESPONSE_TYPE_VALUES = {
    	"application/json",
    	"application/xml"
    };
    static final String RESPONSE_TYPE_DEFAULT_VALUE = "application/json";
    
    private String responseType = RESPONSE_TYPE_DEFAULT_VALUE;

	/**
	 * The first mapper is the default result format. Its shift spec copies each field of the
	 * returned object into row 0, at the column index of the matching body column in the order
	 * they are added. For example, "slug" goes to rows[0][2], which is the "Slug" column. The
	 * second mapper returns the response body as it is.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
		new TransformToTableMapper.Builder()
			.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{"
					+ "\"id\":\"rows[0][0]\","
					+ "\"code\":\"rows[0][1]\","
					+ "\"slug\":\"rows[0][2]\","
					+ "\"title\":\"rows[0][3]\","
					+ "\"revision_date\":\"rows[0][4]\","
					+ "\"latest\":\"rows[0][5]\","
					+ "\"order\":\"rows[0][6]\"}}]")
			.addBodyColumn(new DataColumnSpecCreator("Id", LongCell.LongCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Code", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Slug", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Title", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Revision Date", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Latest", BooleanCell.BooleanCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Order", LongCell.LongCellFactory.TYPE).createSpec())
			.build(),
		new SimpleResponseMapper.Builder().withBody().build()
	};

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * Static fields are initialised in the order they appear, so MAPPERS already exists when this
     * line runs.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
    
    void saveSettingsTo(NodeSettingsWO settings) {
    	settings.addInt(ID_KEY, id);
    	settings.addString(BODY_KEY, body);
    	settings.addString(RESPONSE_TYPE_KEY, responseType);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }
    
    /**
     * Any key that is missing falls back to the value given here instead of causing an error.
     */
    void loadSettingsFrom(NodeSettingsRO settings) {
    	id = settings.getInt(ID_KEY, ID_DEFAULT_VALUE);
    	body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
    	responseType = settings.getString(RESPONSE_TYPE_KEY, "application/json");
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }
    
    /**
     * Only the result format is checked; the id and the body are accepted as they are.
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
	 * Returns the first mapper whose identifier equals the stored result format, and throws
	 * NoSuchElementException if none matches.
	 */
	ResponseMapper getResponseMapper() {
		String resultFormat = resultFormat();
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}
    
}
