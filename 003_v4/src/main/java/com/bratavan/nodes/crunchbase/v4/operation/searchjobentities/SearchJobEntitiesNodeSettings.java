/*
 * Holds the node's two settings, the JSON request body and the result-format identifier, and reads
 * and writes them under the keys body and resultFormat. It also defines the fixed list of response
 * mappers. One mapper turns each job entity in the response into one row of sixteen typed columns,
 * and the other outputs the body. The dialog and the model each keep their own instance and
 * exchange values only through saved NodeSettings, and getResponseMapper ties a stored identifier
 * back to one of the mappers.
 */
package com.bratavan.nodes.crunchbase.v4.operation.searchjobentities;

import com.bratavan.nodes.crunchbase.v4.ResponseMapper;
import com.bratavan.nodes.crunchbase.v4.SimpleResponseMapper;
import com.bratavan.nodes.crunchbase.v4.TransformToTableMapper;
import com.bratavan.nodes.crunchbase.v4.Utils;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.DoubleCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class SearchJobEntitiesNodeSettings {
	private static final String BODY_KEY = "body";
	/**
	 * Read once from a resource next to this class when the class is initialised; it is the body
	 * used until another one is saved.
	 */
	private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", SearchJobEntitiesNodeSettings.class);
	private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
	private String body = BODY_DEFAULT_VALUE;

	/**
	 * The Jolt shift takes each element of the response's entities array and writes each named
	 * field to rows[i][k], where i is the element's index and k its column. The k values 0 to 15
	 * follow the order of the addBodyColumn calls, so title goes to index 13 and lands in the
	 * Title column. The array order also matters, because the first entry gives the default result
	 * format and the dialog lists the entries in this order.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
			new TransformToTableMapper.Builder()
					.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"entities\":{\"*\":{" +
							"\"created_at\":\"rows[#2][0]\"," +
							"\"employee_featured_order\":\"rows[#2][1]\"," +
							"\"ended_on\":\"rows[#2][2]\"," +
							"\"entity_def_id\":\"rows[#2][3]\"," +
							"\"identifier\":\"rows[#2][4]\"," +
							"\"is_current\":\"rows[#2][5]\"," +
							"\"job_type\":\"rows[#2][6]\"," +
							"\"name\":\"rows[#2][7]\"," +
							"\"organization_identifier\":\"rows[#2][8]\"," +
							"\"permalink\":\"rows[#2][9]\"," +
							"\"person_identifier\":\"rows[#2][10]\"," +
							"\"short_description\":\"rows[#2][11]\"," +
							"\"started_on\":\"rows[#2][12]\"," +
							"\"title\":\"rows[#2][13]\"," +
							"\"updated_at\":\"rows[#2][14]\"," +
							"\"uuid\":\"rows[#2][15]\"" +
							"}}}}]")
					.addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Employee Featured Order", DoubleCell.DoubleCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Ended On", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Entity Def Id", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Identifier", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Is Current", BooleanCell.BooleanCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Job Type", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Organization Identifier", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Permalink", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Person Identifier", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Short Description", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Started On", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Title", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Uuid", StringCell.StringCellFactory.TYPE).createSpec())
					.build(),
			new SimpleResponseMapper.Builder()
					.withBody()
					.build()
	};

	private static final String RESULT_FORMAT_KEY = "resultFormat";
	/**
	 * Static fields initialise in textual order, so MAPPERS must stay declared above this line or
	 * it would still be null here.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;


	void saveSettingsTo(NodeSettingsWO settings) {
		settings.addString(BODY_KEY, body);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	/**
	 * Missing keys fall back to defaults instead of throwing, so settings saved without these keys
	 * still load.
	 */
	void loadSettingsFrom(NodeSettingsRO settings) {
		this.body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
		this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Only the result format is checked, and the body is kept as it is, including an empty string.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	String body() {
		return this.body;
	}

	void body(String value) {
		this.body = value;
	}

	String resultFormat() {
		return this.resultFormat;
	}
	void resultFormat(String value) {
		this.resultFormat = value;
	}

	/**
	 * Scans MAPPERS in order and returns the first entry whose identifier equals the stored one.
	 * An identifier that matches none makes orElseThrow raise NoSuchElementException, which
	 * reaches configure, execute and the dialog's load.
	 */
	ResponseMapper getResponseMapper() {
		String resultFormat = resultFormat();
		return Arrays.stream(MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat))
				.findFirst()
				.orElseThrow();
	}
}
