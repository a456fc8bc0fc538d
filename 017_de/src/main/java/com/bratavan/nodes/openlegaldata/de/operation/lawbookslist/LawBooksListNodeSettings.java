/*
 * Holds the node's settings: six optional query parameters, each paired with an enabled flag, plus
 * the Accept response type and the identifier of the result mapper. saveSettingsTo and
 * loadSettingsFrom write and read every field under fixed keys, so the two must use the same keys;
 * on load, a missing key falls back to a default. The static MAPPERS array offers two ways to turn
 * a response into a table, and getResponseMapper picks one by matching resultFormat against each
 * mapper's identifier.
 */
package com.bratavan.nodes.openlegaldata.de.operation.lawbookslist;

import com.bratavan.nodes.openlegaldata.de.ResponseMapper;
import com.bratavan.nodes.openlegaldata.de.SimpleResponseMapper;
import com.bratavan.nodes.openlegaldata.de.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class LawBooksListNodeSettings {

  // Initial definition of node settings

  // By default all parameters are disabled
  private static final String SLUG_KEY = "slug";
  private static final String SLUG_DEFAULT_VALUE = null;
  private String slug = SLUG_DEFAULT_VALUE;
  private static final String SLUG_ENABLED_KEY = "slugEnabled";
  /**
   * The model checks this flag before adding the slug query parameter; while false the parameter
   * is left out of the URL whatever slug holds.
   */
  private boolean slugEnabled = false;

  private static final String CODE_KEY = "code";
  private static final String CODE_DEFAULT_VALUE = null;
  private String code = CODE_DEFAULT_VALUE;
  private static final String CODE_ENABLED_KEY = "codeEnabled";
  private boolean codeEnabled = false;

  private static final String LATEST_KEY = "latest";
  private static final String LATEST_DEFAULT_VALUE = null;
  private String latest = LATEST_DEFAULT_VALUE;
  private static final String LATEST_ENABLED_KEY = "latestEnabled";
  private boolean latestEnabled = false;

  private static final String REVISION_DATE_KEY = "revisionDate";
  private static final String REVISION_DATE_DEFAULT_VALUE = null;
  private String revisionDate = REVISION_DATE_DEFAULT_VALUE;
  private static final String REVISION_DATE_ENABLED_KEY = "revisionDateEnabled";
  private boolean revisionDateEnabled = false;

  private static final String LIMIT_KEY = "limit";
  static final Integer LIMIT_DEFAULT_VALUE = 0;
  static final Integer LIMIT_MINIMUM_VALUE = null;
  static final Integer LIMIT_MAXIMUM_VALUE = null;
  /**
   * limit and offset are primitives, so they are never null and are always stored with addInt; the
   * default 0 reaches the URL only when limitEnabled is set.
   */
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
   * Allowed values for the Accept header; the default is the first entry, JSON.
   */
  static final String[] RESPONSE_TYPE_VALUES = new String[] {"application/json", "application/xml"};
  static final String RESPONSE_TYPE_DEFAULT_VALUE = "application/json";
  /**
   * Sent as the Accept header and passed to the mapper for both spec and table, so it fixes the
   * reply format the mapper must parse.
   */
  private String responseType = RESPONSE_TYPE_DEFAULT_VALUE;

  /**
   * Candidates for getResponseMapper. The first maps the JSON results array with a JOLT shift: the
   * fields of each results element are grouped into one row, at indexes 0 to 6 in the same order
   * as the seven body columns, so title lands at index 3, the Title column; changing either list
   * needs the other changed too. The second is built with withBody only. Index 0 supplies the
   * default resultFormat.
   */
  static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
      // Table output mapping (column creator)
      new TransformToTableMapper.Builder()
      // JOLT supports transformation of JSON response
      .useJoltMapping(
          "[" +
              "{\"operation\":\"shift\",\"spec\":{" +
              "\"results\":{\"*\":{" +
              "\"id\":\"rows[#2][0]\"," +
              "\"code\":\"rows[#2][1]\"," +
              "\"slug\":\"rows[#2][2]\"," +
              "\"title\":\"rows[#2][3]\"," +
              "\"revision_date\":\"rows[#2][4]\"," +
              "\"latest\":\"rows[#2][5]\"," +
              "\"order\":\"rows[#2][6]\"" +
              "}}}}" +
              "]"
      ) // Table column definition
      .addBodyColumn(new DataColumnSpecCreator("Id", LongCell.LongCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Code", StringCell.StringCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Slug", StringCell.StringCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Title", StringCell.StringCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Revision Date", StringCell.StringCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Latest", BooleanCell.BooleanCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Order", LongCell.LongCellFactory.TYPE).createSpec())
        .build(),
          
    // Generic output
      new SimpleResponseMapper.Builder()
      .withBody()
      .build()

  };

  private static final String RESULT_FORMAT_KEY = "resultFormat";
  /**
   * Resolved once when the class loads, from the identifier of the first mapper in MAPPERS.
   */
  private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
  private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

  /**
   * Every field is written, including disabled parameters, so their values survive a save and
   * reload even while unused.
   */
  void saveSettingsTo(final NodeSettingsWO settings) {
    // Write settings to KNIME settings format
    settings.addString(SLUG_KEY, slug);
    settings.addBoolean(SLUG_ENABLED_KEY, slugEnabled);
    settings.addString(CODE_KEY, code);
    settings.addBoolean(CODE_ENABLED_KEY, codeEnabled);
    settings.addString(LATEST_KEY, latest);
    settings.addBoolean(LATEST_ENABLED_KEY, latestEnabled);
    settings.addString(REVISION_DATE_KEY, revisionDate);
    settings.addBoolean(REVISION_DATE_ENABLED_KEY, revisionDateEnabled);
    settings.addInt(LIMIT_KEY, limit);
    settings.addBoolean(LIMIT_ENABLED_KEY, limitEnabled);
    settings.addInt(OFFSET_KEY, offset);
    settings.addBoolean(OFFSET_ENABLED_KEY, offsetEnabled);
    settings.addString(RESPONSE_TYPE_KEY, responseType);
    settings.addString(RESULT_FORMAT_KEY, resultFormat);
  }

  /**
   * Each read passes a default for an absent key, so settings lacking any of these keys still load
   * without an exception.
   */
  void loadSettingsFrom(final NodeSettingsRO settings) {
    // Read settings from KNIME settings format
    slug = settings.getString(SLUG_KEY, SLUG_DEFAULT_VALUE);
    slugEnabled = settings.getBoolean(SLUG_ENABLED_KEY, false);
    code = settings.getString(CODE_KEY, CODE_DEFAULT_VALUE);
    codeEnabled = settings.getBoolean(CODE_ENABLED_KEY, false);
    latest = settings.getString(LATEST_KEY, LATEST_DEFAULT_VALUE);
    latestEnabled = settings.getBoolean(LATEST_ENABLED_KEY, false);
    revisionDate = settings.getString(REVISION_DATE_KEY, REVISION_DATE_DEFAULT_VALUE);
    revisionDateEnabled = settings.getBoolean(REVISION_DATE_ENABLED_KEY, false);
    limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
    limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);
    offset = settings.getInt(OFFSET_KEY, OFFSET_DEFAULT_VALUE);
    offsetEnabled = settings.getBoolean(OFFSET_ENABLED_KEY, false);
    responseType = settings.getString(RESPONSE_TYPE_KEY, RESPONSE_TYPE_DEFAULT_VALUE);
    // When this key is absent the fallback is the literal raw_response, not
    // RESULT_FORMAT_DEFAULT_VALUE; getResponseMapper then looks for a mapper with exactly that
    // identifier.
    resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
  }

  /**
   * Only resultFormat is checked, failing on null or empty; every other field is accepted as it
   * is, and the model replaces this message with its own.
   */
  void validateSettings() throws InvalidSettingsException {
    if (resultFormat == null || resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for “Result Format” is required.");
    }
  }

  // Accessor methods to settings
  String slug() {
    return slug;
  }

  void slug(final String value) {
    slug = value;
  }

  boolean slugEnabled() {
    return slugEnabled;
  }

  void slugEnabled(final boolean value) {
    slugEnabled = value;
  }

  String code() {
    return code;
  }

  void code(final String value) {
    code = value;
  }

  boolean codeEnabled() {
    return codeEnabled;
  }

  void codeEnabled(final boolean value) {
    codeEnabled = value;
  }

  String latest() {
    return latest;
  }

  void latest(final String value) {
    latest = value;
  }

  boolean latestEnabled() {
    return latestEnabled;
  }

  void latestEnabled(final boolean value) {
    latestEnabled = value;
  }

  String revisionDate() {
    return revisionDate;
  }

  void revisionDate(final String value) {
    revisionDate = value;
  }

  boolean revisionDateEnabled() {
    return revisionDateEnabled;
  }

  void revisionDateEnabled(final boolean value) {
    revisionDateEnabled = value;
  }

  int limit() {
    return limit;
  }

  void limit(final int value) {
    limit = value;
  }

  boolean limitEnabled() {
    return limitEnabled;
  }

  void limitEnabled(final boolean value) {
    limitEnabled = value;
  }

  int offset() {
    return offset;
  }

  void offset(final int value) {
    offset = value;
  }

  boolean offsetEnabled() {
    return offsetEnabled;
  }

  void offsetEnabled(final boolean value) {
    offsetEnabled = value;
  }

  String responseType() {
    return responseType;
  }

  void responseType(final String value) {
    responseType = value;
  }

  String resultFormat() {
    return resultFormat;
  }

  void resultFormat(final String value) {
    // A value that matches no mapper's identifier makes getResponseMapper throw on the next
    // configure or execute.
    resultFormat = value;
  }

  /**
   * Streams MAPPERS in array order and returns the first whose identifier equals resultFormat;
   * with no match, including a null resultFormat, orElseThrow throws NoSuchElementException, which
   * surfaces from configure or execute.
   */
  ResponseMapper getResponseMapper() {
    // Copied into a local so the lambda below captures an effectively final value.
    final String resultFormat = resultFormat();
    return Arrays.stream(LawBooksListNodeSettings.MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst()
        .orElseThrow();
  }
}
