/*
 * Holds the node's two settings, the JSON request body and the result format identifier, plus the
 * fixed list of response mappers that the format picks from. The dialog and the model each keep
 * their own instance. Both move values in and out through saveSettingsTo and loadSettingsFrom
 * under the keys "body" and "resultFormat". getResponseMapper turns the stored identifier back
 * into a mapper by looking it up in MAPPERS.
 */
package com.bratavan.nodes.crunchbase.v4.operation.searchlocationentities;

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

class SearchLocationEntitiesNodeSettings {

	private static final String BODY_KEY = "body";
	/**
	 * Read once, when the class is initialised, from the resource body_example.json next to this
	 * class; new settings start from it, and so do loaded settings that lack the body key.
	 */
	private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", SearchLocationEntitiesNodeSettings.class);
	private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
	private String body = BODY_DEFAULT_VALUE;

	/**
	 * The first mapper reshapes the response with a Jolt shift. Each element of the "entities"
	 * array becomes one row through rows[#2], and each field's index picks its column, so the
	 * column list must stay in the order of indices 0 to 14. For example, "name" at index 8 fills
	 * the ninth column, "Name". The timestamps become date-time cells, and nested values become
	 * JSON cells. The second mapper is built with the body only.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
      new TransformToTableMapper.Builder()
      .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"entities\":{\"*\":{\"country_code\":\"rows[#2][0]\",\"country_code_ext\":\"rows[#2][1]\",\"created_at\":\"rows[#2][2]\",\"entity_def_id\":\"rows[#2][3]\",\"facet_ids\":\"rows[#2][4]\",\"groups\":\"rows[#2][5]\",\"identifier\":\"rows[#2][6]\",\"locations\":\"rows[#2][7]\",\"name\":\"rows[#2][8]\",\"permalink\":\"rows[#2][9]\",\"permalink_aliases\":\"rows[#2][10]\",\"region_code\":\"rows[#2][11]\",\"short_description\":\"rows[#2][12]\",\"updated_at\":\"rows[#2][13]\",\"uuid\":\"rows[#2][14]\"}}}}]")
      .addBodyColumn(new DataColumnSpecCreator("Country Code", StringCell.StringCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Country Code Ext", StringCell.StringCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Entity Def Id", StringCell.StringCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Facet Ids", JSONCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Groups", JSONCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Identifier", JSONCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Locations", JSONCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Permalink", StringCell.StringCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Permalink Aliases", JSONCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Region Code", StringCell.StringCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Short Description", StringCell.StringCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Uuid", StringCell.StringCellFactory.TYPE).createSpec())
      .build(),
      new SimpleResponseMapper.Builder().withBody().build()
  };

  private static final String RESULT_FORMAT_KEY = "resultFormat";
  /**
   * New settings default to the table-shaping mapper, the first in the array.
   */
  private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
  private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(BODY_KEY, body);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	void loadSettingsFrom(final NodeSettingsRO settings) {
		// Both reads take a fallback, so a key missing from stored settings raises no exception.
		body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	void validateSettings() throws InvalidSettingsException {
		// Only the format is checked; the body may be empty or not JSON at all.
		if ((resultFormat == null) || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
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

	/**
	 * Returns the first mapper whose identifier equals the stored one. orElseThrow raises
	 * NoSuchElementException when none matches, and neither configure nor the dialog catches it.
	 */
	ResponseMapper getResponseMapper() {
		final String resultFormat = resultFormat();
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

}
