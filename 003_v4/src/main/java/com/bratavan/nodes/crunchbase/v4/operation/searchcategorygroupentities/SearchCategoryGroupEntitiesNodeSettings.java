/*
 * Holds the node's two settings, the JSON request body and a result-format identifier, plus the
 * fixed list of response mappers the format is chosen from. The settings are saved as two strings
 * and loaded with defaults when keys are missing. getResponseMapper turns the format back into a
 * mapper by matching it against MAPPERS. The dialog and the model each create their own instance,
 * but MAPPERS is static, so both see the same mapper objects.
 */
package com.bratavan.nodes.crunchbase.v4.operation.searchcategorygroupentities;

import com.bratavan.nodes.crunchbase.v4.ResponseMapper;
import com.bratavan.nodes.crunchbase.v4.SimpleResponseMapper;
import com.bratavan.nodes.crunchbase.v4.TransformToTableMapper;
import com.bratavan.nodes.crunchbase.v4.Utils;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class SearchCategoryGroupEntitiesNodeSettings {

	private static final String BODY_KEY = "body";
	/**
	 * The default body is read from a resource next to this class once, when the class is loaded.
	 */
	private static final String BODY_DEFAULT_VALUE =
			Utils.readToString("body_example.json", SearchCategoryGroupEntitiesNodeSettings.class);
	private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
	private String body = BODY_DEFAULT_VALUE;
	
	/**
	 * The order matters: index 0 is the initial format and the first combo entry. The Jolt shift
	 * puts each element of "entities" into a row chosen by the element's position and a column
	 * chosen by the field; for example, entities[1].name goes to rows[1][4], the fifth body
	 * column, "Name". Columns are added in the same 0 to 6 order as the Jolt indexes. The second
	 * mapper is a SimpleResponseMapper built with the body included.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
	        	new TransformToTableMapper.Builder()
					.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"entities\":{\"*\":{\"categories\":\"rows[#2][0]\",\"created_at\":\"rows[#2][1]\",\"entity_def_id\":\"rows[#2][2]\",\"identifier\":\"rows[#2][3]\",\"name\":\"rows[#2][4]\",\"updated_at\":\"rows[#2][5]\",\"uuid\":\"rows[#2][6]\"}}}}]")
					.addBodyColumn(new DataColumnSpecCreator(
							"Categories", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator(
							"Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator(
							"Entity Def Id", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator(
							"Identifier", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator(
							"Name", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator(
							"Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator(
							"Uuid", StringCell.StringCellFactory.TYPE).createSpec())
					.build(),
			new SimpleResponseMapper.Builder().withBody()
			.build(),
	};
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	private static final String RESULT_FORMAT_DEFAULT_VALUE =
			MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
	
	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(BODY_KEY, body);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	void loadSettingsFrom(final NodeSettingsRO settings) {
		body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
		// A missing key yields the literal "raw_response", not RESULT_FORMAT_DEFAULT_VALUE;
		// getResponseMapper resolves it only if one of MAPPERS has that identifier.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	void validateSettings() throws InvalidSettingsException {
		// Only a null or empty format is rejected. An unknown identifier passes here and fails
		// later in getResponseMapper, and the body is never checked.
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException(
					"Value for “Result Format” is required.");
		}
	}

	String body() {
		return body;
	}

	void body(final String value) {
		this.body = value;
	}

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(final String value) {
		this.resultFormat = value;
	}
	
	ResponseMapper getResponseMapper() {
		final String resultFormat = resultFormat();
		// This is a linear search in which the first matching identifier wins. orElseThrow throws
		// NoSuchElementException when none match, and that exception surfaces from configure,
		// execute or the dialog's load.
		return Arrays.stream(MAPPERS)
			.filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

}
