/*
 * Holds the settings of a node driven by a numeric id: the id, the Accept media type, and the
 * identifier of the mapper that turns the HTTP response into a table. Values arrive through the
 * setters or loadSettingsFrom and are persisted by saveSettingsTo under fixed string keys.
 * getResponseMapper resolves the stored identifier against MAPPERS, so a stored string must equal
 * the identifier of one of those mappers.
 */
package com.bratavan.nodes.openlegaldata.de.operation.courtsread;

import com.bratavan.nodes.openlegaldata.de.ResponseMapper;
import com.bratavan.nodes.openlegaldata.de.SimpleResponseMapper;
import com.bratavan.nodes.openlegaldata.de.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class CourtsReadNodeSettings {
	
	private static final String ID_KEY = "id";
	/**
	 * The Integer default is unboxed both into the int field and into getInt's fallback; minimum
	 * and maximum are null, so no bound on the id is declared here.
	 */
	static final Integer ID_DEFAULT_VALUE = 0;
	static final Integer ID_MINIMUM_VALUE = null;
	static final Integer ID_MAXIMUM_VALUE = null;
	private int id = ID_DEFAULT_VALUE;
	
	private static final String RESPONSE_TYPE_KEY = "responseType";
	/**
	 * Order matters: index 0 becomes the default response type.
	 */
	static final String[] RESPONSE_TYPE_VALUES = {"application/json", "application/xml"};
	static final String RESPONSE_TYPE_DEFAULT_VALUE = RESPONSE_TYPE_VALUES[0];
	private String responseType = RESPONSE_TYPE_DEFAULT_VALUE;
	
	/**
	 * Two result formats: a table mapper and a mapper that returns only the raw body. The Jolt
	 * shift spec moves each top-level field of the response object to a fixed column of a single
	 * row, and the column index must match the order of the addBodyColumn calls. For example,
	 * "court_type" goes to rows[0][2], the third column "Court Type"; the seventeen fields fill
	 * indices 0 to 16.
	 */
	static final ResponseMapper[] MAPPERS = {
			new TransformToTableMapper.Builder()
			.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"name\":\"rows[0][1]\",\"court_type\":\"rows[0][2]\",\"city\":\"rows[0][3]\",\"state\":\"rows[0][4]\",\"code\":\"rows[0][5]\",\"slug\":\"rows[0][6]\",\"description\":\"rows[0][7]\",\"image\":\"rows[0][8]\",\"homepage\":\"rows[0][9]\",\"street_address\":\"rows[0][10]\",\"postal_code\":\"rows[0][11]\",\"address_locality\":\"rows[0][12]\",\"telephone\":\"rows[0][13]\",\"fax_number\":\"rows[0][14]\",\"jurisdiction\":\"rows[0][15]\",\"level_of_appeal\":\"rows[0][16]\"}}]")
			.addBodyColumn(new DataColumnSpecCreator("Id", LongCell.LongCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Court Type", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("City", LongCell.LongCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("State", LongCell.LongCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Code", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Slug", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Description", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Image", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Homepage", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Street Address", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Postal Code", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Address Locality", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Telephone", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Fax Number", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Jurisdiction", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Level of Appeal", StringCell.StringCellFactory.TYPE).createSpec())
			.build(),
			new SimpleResponseMapper.Builder().withBody().build()
			};
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	/**
	 * The default is the table mapper's identifier, so a fresh instance yields typed columns
	 * rather than raw text.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
	
	/**
	 * loadSettingsFrom reads these same keys, so renaming a key stops earlier saved values from
	 * loading.
	 */
	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addInt(ID_KEY, id);
		settings.addString(RESPONSE_TYPE_KEY, responseType);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	/**
	 * Each value falls back to a default when its key is absent. For resultFormat the fallback is
	 * the literal "raw_response", not RESULT_FORMAT_DEFAULT_VALUE, so it selects whichever mapper
	 * carries that identifier.
	 */
	void loadSettingsFrom(final NodeSettingsRO settings) {
		id = settings.getInt(ID_KEY, ID_DEFAULT_VALUE);
		responseType = settings.getString(RESPONSE_TYPE_KEY, RESPONSE_TYPE_DEFAULT_VALUE);
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Only resultFormat is checked. A non-empty identifier that matches no mapper passes here and
	 * fails later in getResponseMapper.
	 */
	void validateSettings() throws InvalidSettingsException {
	    // a valid resultFormat setting is required, otherwise we cannot return a table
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
	 * Linear search over MAPPERS by identifier; the first match wins, and orElseThrow raises
	 * NoSuchElementException when none matches.
	 */
	ResponseMapper getResponseMapper() {
		String resultFormat = resultFormat();
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();		
	}
}
