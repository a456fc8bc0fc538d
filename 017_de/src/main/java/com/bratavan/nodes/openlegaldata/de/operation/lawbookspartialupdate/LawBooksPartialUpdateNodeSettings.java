/*
 * Holds the node's four settings: law book id, JSON request body, response media type and result
 * format identifier. It provides defaults, persists the values under fixed keys in KNIME settings,
 * and resolves the result format to one of the static response mappers. The dialog and the model
 * each create their own instance and exchange values only through saveSettingsTo and
 * loadSettingsFrom. MAPPERS also supplies the dialog's result format choices.
 */
package com.bratavan.nodes.openlegaldata.de.operation.lawbookspartialupdate;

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

class LawBooksPartialUpdateNodeSettings {
    
	private static final String ID_KEY = "id";

	static final Integer ID_DEFAULT_VALUE = 0;

	/**
	 * A null minimum and maximum leave the dialog's id spinner unbounded.
	 */
	static final Integer ID_MINIMUM_VALUE = null;

	static final Integer ID_MAXIMUM_VALUE = null;

	private int id = ID_DEFAULT_VALUE;

	private static final String BODY_KEY = "body";
	
	/**
	 * Read once, at class initialisation, from a resource next to this class.
	 */
	private static final String BODY_DEFAULT_VALUE = Utils.readToString(
			"body_example.json",
			LawBooksPartialUpdateNodeSettings.class
	);
	
	@SuppressWarnings("FieldCanBeLocal")
	private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

	private String body = BODY_DEFAULT_VALUE;

	private static final String RESPONSE_TYPE_KEY = "responseType";

	static final String[] RESPONSE_TYPE_VALUES = new String[] {
			"application/json",
			"application/xml"
	};

	/**
	 * The first entry, application/json, is the default.
	 */
	static final String RESPONSE_TYPE_DEFAULT_VALUE = RESPONSE_TYPE_VALUES[0];

	private String responseType = RESPONSE_TYPE_DEFAULT_VALUE;

	/**
	 * The first mapper's Jolt shift moves each named response field into row 0 at the column index
	 * matching the order of the addBodyColumn calls; for example, "title" goes to rows[0][3], the
	 * "Title" column. The second mapper puts the response body into the result.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
    		new TransformToTableMapper.Builder()
					.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"code\":\"rows[0][1]\",\"slug\":\"rows[0][2]\",\"title\":\"rows[0][3]\",\"revision_date\":\"rows[0][4]\",\"latest\":\"rows[0][5]\",\"order\":\"rows[0][6]\"}}]")
					.addBodyColumn(new DataColumnSpecCreator("Id", LongCell.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Code", StringCell.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Slug", StringCell.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Title", StringCell.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Revision Date", StringCell.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Latest", BooleanCell.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Order", LongCell.TYPE).createSpec())
					.build(),
            new SimpleResponseMapper.Builder()
            		.withBody()
            		.build(),
    };
	
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	
	/**
	 * By default the result format is the first mapper, the field-to-column table.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
	
    /**
     * Constructor for class LawBooksPartialUpdateNodeSettings.
     */
    LawBooksPartialUpdateNodeSettings() {
    }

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
	    // When the key is absent, the fixed identifier "raw_response" is used, and
	    // getResponseMapper must find it among the MAPPERS identifiers.
	    resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

	/**
	 * Only the result format is checked for null or empty; id, body and response type pass without
	 * checks.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (resultFormat == null || resultFormat.isEmpty())
			throw new InvalidSettingsException("Value for “Result Format” is required.");
	}

	int id() {
		return id;
	}

	void id(int id) {
		this.id = id;
	}

	String body() {
		return body;
	}

	void body(String body) {
		this.body = body;
	}

	String responseType() {
		return responseType;
	}

	void responseType(String responseType) {
		this.responseType = responseType;
	}

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(String resultFormat) {
		this.resultFormat = resultFormat;
	}

	ResponseMapper getResponseMapper() {
		String resultFormat = resultFormat();
		// The first mapper whose identifier equals the stored value wins; when none matches,
		// orElseThrow throws NoSuchElementException.
		return Arrays.stream(LawBooksPartialUpdateNodeSettings.MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat))
				.findFirst().orElseThrow();
	}
}
