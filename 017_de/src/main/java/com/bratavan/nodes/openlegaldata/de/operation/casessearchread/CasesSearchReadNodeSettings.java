/*
 * Holds the node's three settings (id, response type and result format) with their defaults,
 * persistence keys and the fixed list of response mappers. The dialog and the model each keep
 * their own instance and move values through saveSettingsTo and loadSettingsFrom. The result
 * format is stored as a mapper identifier and resolved to a mapper object on demand.
 */
package com.bratavan.nodes.openlegaldata.de.operation.casessearchread;

import com.bratavan.nodes.openlegaldata.de.ResponseMapper;
import com.bratavan.nodes.openlegaldata.de.SimpleResponseMapper;
import com.bratavan.nodes.openlegaldata.de.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class CasesSearchReadNodeSettings {

	private static final String ID_KEY = "id";
	/**
	 * A null default makes an unconfigured node fail validateSettings until an id is entered.
	 */
	private static final String ID_DEFAULT_VALUE = null;
	private String id;
	private static final String RESPONSE_TYPE_KEY = "responseType";
	/**
	 * Offered in the dialog in this order; the first, JSON, is the default.
	 */
	static final String[] RESPONSE_TYPE_VALUES = { "application/json", "application/xml" };
	static final String RESPONSE_TYPE_DEFAULT_VALUE = RESPONSE_TYPE_VALUES[0];
	private String responseType;
	/**
	 * Order matters: the dialog lists the mappers in this order and the first is the default
	 * format. The first applies a Jolt shift that moves each named field of the response object
	 * into row 0 at a fixed column index, e.g. court into rows[0][5], which lines up with the
	 * sixth body column, Court. The second is a simple mapper built withBody.
	 */
	static final ResponseMapper[] MAPPERS = {
			new TransformToTableMapper.Builder()
					.useJoltMapping("[{" +
							"\"operation\":\"shift\"," +
							"\"spec\":{" +
							"\"text\":\"rows[0][0]\"," +
							"\"decision_type\":\"rows[0][1]\"," +
							"\"court_level_of_appeal\":\"rows[0][2]\"," +
							"\"date\":\"rows[0][3]\"," +
							"\"court_jurisdiction\":\"rows[0][4]\"," +
							"\"court\":\"rows[0][5]\"," +
							"\"slug\":\"rows[0][6]\"" +
							"}" +
							"}" +
							"]")
					.addBodyColumn(
							new DataColumnSpecCreator("Text", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Decision Type", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Court Level of Appeal", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Date", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Court Jurisdiction", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Court", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Slug", StringCell.StringCellFactory.TYPE).createSpec())
					.build(),
			new SimpleResponseMapper.Builder().withBody().build()
	};
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat;

	CasesSearchReadNodeSettings() {
		id = ID_DEFAULT_VALUE;
		responseType = RESPONSE_TYPE_DEFAULT_VALUE;
		resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
	}

	void saveSettingsTo(NodeSettingsWO settings) {
		settings.addString(ID_KEY, id);
		settings.addString(RESPONSE_TYPE_KEY, responseType);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	/**
	 * Absent keys fall back to defaults, except result format, which falls back to the identifier
	 * raw_response rather than to MAPPERS[0]'s identifier.
	 */
	void loadSettingsFrom(NodeSettingsRO settings) {
		id = settings.getString(ID_KEY, ID_DEFAULT_VALUE);
		responseType = settings.getString(RESPONSE_TYPE_KEY, RESPONSE_TYPE_DEFAULT_VALUE);
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Only id and result format are checked; the response type is not.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (id == null || id.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201CId\u201D is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201CResult Format\u201D is required.");
		}
	}

	String id() {
		return id;
	}

	void id(String value) {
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
	 * Linear search for the first mapper whose identifier equals the stored string; orElseThrow
	 * raises NoSuchElementException when no entry in MAPPERS matches.
	 */
	ResponseMapper getResponseMapper() {
		String resultFormat = resultFormat();
		return Arrays.stream(MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat))
				.findFirst()
				.orElseThrow();
	}

}
