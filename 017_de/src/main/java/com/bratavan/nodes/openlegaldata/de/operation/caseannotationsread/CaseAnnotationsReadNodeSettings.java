/*
 * Holds the node's three settings (id, response type and result format identifier), their keys and
 * defaults, and the fixed list of result format mappers. The dialog and the model each keep their
 * own instance and exchange values only through saveSettingsTo and loadSettingsFrom.
 * getResponseMapper turns the stored identifier back into a mapper, which the model uses in
 * configure and execute and the dialog uses to preselect the format.
 */
package com.bratavan.nodes.openlegaldata.de.operation.caseannotationsread;

import com.bratavan.nodes.openlegaldata.de.ResponseMapper;
import com.bratavan.nodes.openlegaldata.de.SimpleResponseMapper;
import com.bratavan.nodes.openlegaldata.de.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class CaseAnnotationsReadNodeSettings {

	private static final String ID_KEY = "id";
	static final Integer ID_DEFAULT_VALUE = 0;
	/**
	 * Null bounds leave the dialog's spinner unlimited, so negative ids are accepted.
	 */
	static final Integer ID_MINIMUM_VALUE = null;
	static final Integer ID_MAXIMUM_VALUE = null;
	private int id = ID_DEFAULT_VALUE;
	private static final String RESPONSE_TYPE_KEY = "responseType";
	/**
	 * These are the only choices offered by the dialog; the chosen one is sent as the accept
	 * header.
	 */
	static final String[] RESPONSE_TYPE_VALUES = new String[] { "application/json", "application/xml", };
	static final String RESPONSE_TYPE_DEFAULT_VALUE = "application/json";
	private String responseType = RESPONSE_TYPE_DEFAULT_VALUE;
	/**
	 * Order matters: the first mapper supplies the default format, and the dialog lists mappers in
	 * this order. The Jolt shift moves each of seven JSON fields into row 0 at the index of the
	 * matching body column, for example "label" to rows[0][2], which is "Label". Each response
	 * therefore becomes a single row.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] { //
			new TransformToTableMapper.Builder() //
					.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"belongs_to\":\"rows[0][1]\",\"label\":\"rows[0][2]\",\"value_str\":\"rows[0][3]\",\"value_int\":\"rows[0][4]\",\"created_at\":\"rows[0][5]\",\"updated_at\":\"rows[0][6]\"}}]") //
					.addBodyColumn(new DataColumnSpecCreator("Id", LongCell.LongCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Belongs To", LongCell.LongCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Label", LongCell.LongCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Value Str", StringCell.StringCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Value Int", LongCell.LongCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec()) //
					.build(),
			new SimpleResponseMapper.Builder() //
					.withBody() //
					.build() //
	};
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	/**
	 * Computed from the first mapper so the default always names a mapper that exists.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(NodeSettingsWO settings) {
		settings.addInt(ID_KEY, id);
		settings.addString(RESPONSE_TYPE_KEY, responseType);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	void loadSettingsFrom(NodeSettingsRO settings) {
		// Use default values if no configuration has been done yet (ie. on node
		// creation)
		id = settings.getInt(ID_KEY, ID_DEFAULT_VALUE);
		responseType = settings.getString(RESPONSE_TYPE_KEY, RESPONSE_TYPE_DEFAULT_VALUE);
		// When the key is absent, the literal "raw_response" is used instead of
		// RESULT_FORMAT_DEFAULT_VALUE; getResponseMapper then succeeds only if some mapper's
		// identifier equals that string.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Only the format is checked; any id or response type string passes.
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

	ResponseMapper getResponseMapper() {
		String resultFormat = resultFormat();
		// Returns the first mapper whose identifier equals the stored one, and throws
		// NoSuchElementException when none does.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}
}
