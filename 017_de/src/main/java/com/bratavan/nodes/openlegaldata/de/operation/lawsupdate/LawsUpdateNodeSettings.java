/*
 * Holds the node's settings (id, JSON request body, accept type and result-format identifier) with
 * their defaults, and saves and loads them under fixed keys. The dialog and the model each keep
 * their own instance. MAPPERS lists the available table mappers; resultFormat stores only a mapper
 * identifier, which getResponseMapper resolves back to an instance by scanning MAPPERS.
 */
package com.bratavan.nodes.openlegaldata.de.operation.lawsupdate;

import com.bratavan.nodes.openlegaldata.de.ResponseMapper;
import com.bratavan.nodes.openlegaldata.de.SimpleResponseMapper;
import com.bratavan.nodes.openlegaldata.de.TransformToTableMapper;
import com.bratavan.nodes.openlegaldata.de.Utils;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class LawsUpdateNodeSettings {
  private static final String ID_KEY = "id";
  static final Integer ID_DEFAULT_VALUE = Integer.valueOf(0);
  /**
   * With null minimum and maximum, the dialog's id spinner is unbounded.
   */
  static final Integer ID_MINIMUM_VALUE = null;
  static final Integer ID_MAXIMUM_VALUE = null;
  private int id = LawsUpdateNodeSettings.ID_DEFAULT_VALUE;

  private static final String BODY_KEY = "body";
  /**
   * This is read once when the class loads, by Utils.readToString with this class as the anchor,
   * and becomes the initial body and the fallback when loading.
   */
  private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", LawsUpdateNodeSettings.class);
  private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
  private String body = LawsUpdateNodeSettings.BODY_DEFAULT_VALUE;
  
  private static final String RESPONSE_TYPE_KEY = "responseType";
  /**
   * The first entry is the default, and this order is also the order shown in the dialog combo.
   */
  static final String[] RESPONSE_TYPE_VALUES = {"application/json", "application/xml"};
  static final String RESPONSE_TYPE_DEFAULT_VALUE = RESPONSE_TYPE_VALUES[0];
  private String responseType = RESPONSE_TYPE_DEFAULT_VALUE;

  /**
   * The first mapper's Jolt shift spec copies each top-level response field into row 0 at a fixed
   * column index. For example, "title" goes to rows[0][2], which matches the third body column
   * "Title" (String). The twelve addBodyColumn calls must stay in the same order as indexes 0 to
   * 11, or values land in the wrong columns. The dialog offers each mapper only for the response
   * types it supports.
   */
  static final ResponseMapper[] MAPPERS = {
		  new TransformToTableMapper.Builder()
			.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"book\":\"rows[0][1]\",\"title\":\"rows[0][2]\",\"content\":\"rows[0][3]\",\"slug\":\"rows[0][4]\",\"created_date\":\"rows[0][5]\",\"updated_date\":\"rows[0][6]\",\"section\":\"rows[0][7]\",\"amtabk\":\"rows[0][8]\",\"kurzue\":\"rows[0][9]\",\"doknr\":\"rows[0][10]\",\"order\":\"rows[0][11]\"}}]")
			.addBodyColumn(new DataColumnSpecCreator("Id", org.knime.core.data.def.LongCell.LongCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Book", org.knime.core.data.def.LongCell.LongCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Title", org.knime.core.data.def.StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Content", org.knime.core.data.def.StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Slug", org.knime.core.data.def.StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Created Date", org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Updated Date", org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Section", org.knime.core.data.def.StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Amtabk", org.knime.core.data.def.StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Kurzue", org.knime.core.data.def.StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Doknr", org.knime.core.data.def.StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Order", org.knime.core.data.def.LongCell.LongCellFactory.TYPE).createSpec())
			.build(),
			new SimpleResponseMapper.Builder()
				.withBody()
				.build()
  };
  private static final String RESULT_FORMAT_KEY = "resultFormat";
  /**
   * The default format is the first mapper's identifier.
   */
  private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
  private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
  
  void saveSettingsTo(final NodeSettingsWO settings) {
    settings.addInt(LawsUpdateNodeSettings.ID_KEY, this.id);
    settings.addString(LawsUpdateNodeSettings.BODY_KEY, this.body);
    settings.addString(LawsUpdateNodeSettings.RESPONSE_TYPE_KEY, this.responseType);
    settings.addString(LawsUpdateNodeSettings.RESULT_FORMAT_KEY, this.resultFormat);
  }

  void loadSettingsFrom(final NodeSettingsRO settings) {
    // Each getter with a default returns that default when the key is absent, so settings missing
    // these keys still load.
    this.id = settings.getInt(LawsUpdateNodeSettings.ID_KEY, ID_DEFAULT_VALUE);
    this.body = settings.getString(LawsUpdateNodeSettings.BODY_KEY, BODY_DEFAULT_VALUE);
    this.responseType = settings.getString(LawsUpdateNodeSettings.RESPONSE_TYPE_KEY, RESPONSE_TYPE_DEFAULT_VALUE);
    // A missing key falls back to the literal "raw_response", not RESULT_FORMAT_DEFAULT_VALUE.
    // getResponseMapper then works only if some mapper has that identifier.
    this.resultFormat = settings.getString(LawsUpdateNodeSettings.RESULT_FORMAT_KEY, "raw_response");
  }

  /**
   * Only the result format is checked; id, body and response type are accepted as they are.
   */
  void validateSettings() throws InvalidSettingsException {  
    if (this.resultFormat == null || this.resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for “Result Format” is required.");
    }
  }
  
  int id() {
    return this.id;
  }

  void id(final int value) {
    this.id = value;
  }
  
  String body() {
	return this.body;
  }

  void body(final String value) {
	this.body = value;
  }
  
  String responseType() {
	return this.responseType;
  }

  void responseType(final String value) {
	this.responseType = value;
  }
  
  String resultFormat() {
	return this.resultFormat;
  }

  void resultFormat(final String value) {
	this.resultFormat = value;
  }
  
  /**
   * This scans MAPPERS in order and returns the first mapper whose identifier equals the stored
   * string. If none matches, orElseThrow throws NoSuchElementException.
   */
  ResponseMapper getResponseMapper() {
	final String resultFormat = resultFormat();
	return Arrays.stream(LawsUpdateNodeSettings.MAPPERS) //
			.filter(m -> m.identifier().equals(resultFormat)) //
			.findFirst() //
			.orElseThrow();
  }
}
