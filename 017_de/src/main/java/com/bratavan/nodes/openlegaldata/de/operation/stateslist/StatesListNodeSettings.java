/*
 * Holds the node's options, their defaults and their persistence keys, and is used by both the
 * dialog and the model. Each optional request parameter has a value and an enabled flag, and the
 * model sends only those whose flag is set. MAPPERS lists the available result formats; only the
 * chosen mapper's identifier is stored, and getResponseMapper resolves it back. saveSettingsTo and
 * loadSettingsFrom write and read the same eight keys, and loading falls back to defaults for
 * missing keys.
 */
package com.bratavan.nodes.openlegaldata.de.operation.stateslist;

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

class StatesListNodeSettings {

  private static final String COUNTRY_ID_KEY = "countryId";
  private static final String COUNTRY_ID_DEFAULT_VALUE = null;
  private String countryId = COUNTRY_ID_DEFAULT_VALUE;

  private static final String COUNTRY_ID_ENABLED_KEY = "countryIdEnabled";
  private boolean countryIdEnabled = false;

  private static final String LIMIT_KEY = "limit";
  static final Integer LIMIT_DEFAULT_VALUE = 0;
  /**
   * The null bounds are passed straight into the dialog's SpinnerNumberModel, so the limit spinner
   * has no minimum or maximum.
   */
  static final Integer LIMIT_MINIMUM_VALUE = null;
  static final Integer LIMIT_MAXIMUM_VALUE = null;
  private int limit = LIMIT_DEFAULT_VALUE;

  private static final String LIMIT_ENABLED_KEY = "limitEnabled";
  private boolean limitEnabled = false;

  private static final String OFFSET_KEY = "offset";
  static final Integer OFFSET_DEFAULT_VALUE = 0;
  static final Integer OFFSET_MINIMUM_VALUE = null;
  static final Integer OFFSET_MAXIMUM_VALUE = null;
  private int offset = OFFSET_DEFAULT_VALUE;

  private static final String OFFSET_ENABLED_KEY = "offsetEnabled";
  private boolean offsetEnabled = false;


  private static final String RESPONSE_TYPE_KEY = "responseType";
  /**
   * The first entry is the default, and each value is sent as-is as the HTTP accept header.
   */
  static final String[] RESPONSE_TYPE_VALUES = {
      "application/json",
      "application/xml"
  };
  static final String RESPONSE_TYPE_DEFAULT_VALUE = RESPONSE_TYPE_VALUES[0];
  private String responseType = RESPONSE_TYPE_DEFAULT_VALUE;

  /**
   * Order matters because MAPPERS[0] supplies the default result format. The first mapper's Jolt
   * shift turns each element of the response's results array into a row indexed by its array
   * position (#2). It places id, name, country and slug at positions 0 to 3, matching the four
   * body columns added in the same order.
   */
  static final ResponseMapper[] MAPPERS = {
      new TransformToTableMapper.Builder()
          .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"results\":{\"*\":{\"id\":\"rows[#2][0]\",\"name\":\"rows[#2][1]\",\"country\":\"rows[#2][2]\",\"slug\":\"rows[#2][3]\"}}}}]")
          .addBodyColumn(new DataColumnSpecCreator("Id", LongCell.LongCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Country", LongCell.LongCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Slug", StringCell.StringCellFactory.TYPE).createSpec())
          .build(),
      new SimpleResponseMapper.Builder()
          .withBody()
          .build()
  };
  private static final String RESULT_FORMAT_KEY = "resultFormat";
  private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
  private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

  void saveSettingsTo(NodeSettingsWO settings) {
    settings.addString(COUNTRY_ID_KEY, countryId);
    settings.addBoolean(COUNTRY_ID_ENABLED_KEY, countryIdEnabled);
    settings.addInt(LIMIT_KEY, limit);
    settings.addBoolean(LIMIT_ENABLED_KEY, limitEnabled);
    settings.addInt(OFFSET_KEY, offset);
    settings.addBoolean(OFFSET_ENABLED_KEY, offsetEnabled);
    settings.addString(RESPONSE_TYPE_KEY, responseType);
    settings.addString(RESULT_FORMAT_KEY, resultFormat);
  }

  void loadSettingsFrom(NodeSettingsRO settings) {
    countryId = settings.getString(COUNTRY_ID_KEY, COUNTRY_ID_DEFAULT_VALUE);
    countryIdEnabled = settings.getBoolean(COUNTRY_ID_ENABLED_KEY, false);
    limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
    limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);
    offset = settings.getInt(OFFSET_KEY, OFFSET_DEFAULT_VALUE);
    offsetEnabled = settings.getBoolean(OFFSET_ENABLED_KEY, false);
    responseType = settings.getString(RESPONSE_TYPE_KEY, RESPONSE_TYPE_DEFAULT_VALUE);
    // A missing result-format key falls back to the literal "raw_response", not to
    // RESULT_FORMAT_DEFAULT_VALUE. getResponseMapper then needs a mapper with that identifier.
    resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
  }

  /**
   * Only the result format is checked; every other option is accepted as stored.
   */
  void validateSettings() throws InvalidSettingsException {
    if(resultFormat == null || resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for “Result Format” is required.");
    }
  }

  String countryId() {
    return countryId;
  }
  void countryId(String value) {
    countryId = value;
  }
  boolean countryIdEnabled() {
    return countryIdEnabled;
  }
  void countryIdEnabled(boolean value) {
    countryIdEnabled = value;
  }
  int limit() {
    return limit;
  }
  void limit(int value) {
    limit = value;
  }
  boolean limitEnabled() {
    return limitEnabled;
  }
  void limitEnabled(boolean value) {
    limitEnabled = value;
  }
  int offset() {
    return offset;
  }
  void offset(int value) {
    offset = value;
  }
  boolean offsetEnabled() {
    return offsetEnabled;
  }
  void offsetEnabled(boolean value) {
    offsetEnabled = value;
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
   * Returns the first MAPPERS entry whose identifier equals the stored one. With no match,
   * orElseThrow raises NoSuchElementException, which surfaces from configure, execute or the
   * dialog's load.
   */
  ResponseMapper getResponseMapper() {
    String resultFormat = resultFormat();
    return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
  }
}
