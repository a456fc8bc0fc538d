/*
 * Holds the settings for the law-book creation request: the JSON request body, the Accept media
 * type, and the identifier of the result-format mapper. The dialog and the model each keep their
 * own instance and exchange values through NodeSettings via saveSettingsTo and loadSettingsFrom
 * under fixed keys. getResponseMapper turns the stored identifier back into one of MAPPERS.
 */
package com.bratavan.nodes.openlegaldata.de.operation.lawbookscreate;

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

class LawBooksCreateNodeSettings {
	
	private static final String BODY_KEY = "body";
	/**
	 * Read once at class initialisation from the resource body_example.json, located via this
	 * class.
	 */
	private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", LawBooksCreateNodeSettings.class);
	private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
	private String body = BODY_DEFAULT_VALUE;
	
	private static final String RESPONSE_TYPE_KEY = "responseType";
	/**
	 * Index 0 is the default; the dialog lists the entries in this order.
	 */
	static final String[] RESPONSE_TYPE_VALUES = {"application/json", "application/xml"};
	static final String RESPONSE_TYPE_DEFAULT_VALUE = RESPONSE_TYPE_VALUES[0];
	private String responseType = RESPONSE_TYPE_DEFAULT_VALUE;
	
	/**
	 * A table mapper and a mapper returning only the raw body. The Jolt shift spec moves seven
	 * top-level fields into one row, and each index must match the order of the addBodyColumn
	 * calls. For example, "latest" goes to rows[0][5], the sixth column "Latest", which is
	 * boolean-typed.
	 */
	static final ResponseMapper[] MAPPERS = {
			new TransformToTableMapper.Builder()
			.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"code\":\"rows[0][1]\",\"slug\":\"rows[0][2]\",\"title\":\"rows[0][3]\",\"revision_date\":\"rows[0][4]\",\"latest\":\"rows[0][5]\",\"order\":\"rows[0][6]\"}}]")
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
	 * The default is the table mapper, so a fresh instance yields typed columns.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
	
	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(BODY_KEY, body);
		settings.addString(RESPONSE_TYPE_KEY, responseType);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	/**
	 * Each value falls back when its key is absent. The resultFormat fallback is the literal
	 * "raw_response" rather than RESULT_FORMAT_DEFAULT_VALUE.
	 */
	void loadSettingsFrom(final NodeSettingsRO settings) {
		body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
		responseType = settings.getString(RESPONSE_TYPE_KEY, RESPONSE_TYPE_DEFAULT_VALUE);
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Only resultFormat is required; the body and the response type are accepted as stored.
	 */
	void validateSettings() throws InvalidSettingsException {
		// a valid resultFormat setting is required, otherwise we cannot return a table
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}        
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
	 * Returns the first mapper whose identifier equals the stored value; orElseThrow raises
	 * NoSuchElementException when none matches.
	 */
	ResponseMapper getResponseMapper() {
		String resultFormat = resultFormat();
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();		
	}
}
