/*
 * Holds the configuration of the issue request: the required issue id or key, optional query
 * values each paired with an enabled flag, and the chosen result format. saveSettingsTo stores
 * every value in the KNIME settings under its own key, and loadSettingsFrom reads them back with a
 * fallback for absent keys. validateSettings enforces the two required values. MAPPERS lists the
 * available result formats, and getResponseMapper picks the one whose identifier equals
 * resultFormat. The node model uses that mapper for both the output spec and the parsed table.
 */
package com.bratavan.nodes.jira.v3.operation.getissue;

import com.bratavan.nodes.jira.v3.ResponseMapper;
import com.bratavan.nodes.jira.v3.SimpleResponseMapper;
import com.bratavan.nodes.jira.v3.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetIssueNodeSettings {

  /**
   * This is the required path value. It defaults to null so that validateSettings rejects a node
   * that has not been configured.
   */
  private static final String ISSUE_ID_OR_KEY_KEY = "issueIdOrKey";
  private static final String ISSUE_ID_OR_KEY_DEFAULT_VALUE = null;
  private String issueIdOrKey = ISSUE_ID_OR_KEY_DEFAULT_VALUE;

  private static final String FIELDS_KEY = "fields";
  /**
   * The default is a one-element array whose only element is null, not an empty array.
   */
  private static final String[] FIELDS_DEFAULT_VALUE = new String[1];
  private String[] fields = FIELDS_DEFAULT_VALUE;

  /**
   * Each enabled flag decides whether its matching value is sent as a query parameter at all. The
   * value itself is still saved and loaded while its flag is off.
   */
  private static final String FIELDS_ENABLED_KEY = "fieldsEnabled";
  private boolean fieldsEnabled = false;

  private static final String FIELDS_BY_KEYS_KEY = "fieldsByKeys";
  /**
   * The boolean defaults are false, and the same false literal also appears in the field
   * initializer and in loadSettingsFrom. Changing a default therefore means changing all three
   * places.
   */
  private static final boolean FIELDS_BY_KEYS_DEFAULT_VALUE = false;
  private boolean fieldsByKeys = false;

  private static final String FIELDS_BY_KEYS_ENABLED_KEY = "fieldsByKeysEnabled";
  private boolean fieldsByKeysEnabled = false;

  private static final String EXPAND_KEY = "expand";
  private static final String EXPAND_DEFAULT_VALUE = null;
  private String expand = EXPAND_DEFAULT_VALUE;

  private static final String EXPAND_ENABLED_KEY = "expandEnabled";
  private boolean expandEnabled = false;

  private static final String PROPERTIES_KEY = "properties";
  private static final String[] PROPERTIES_DEFAULT_VALUE = new String[1];
  private String[] properties = PROPERTIES_DEFAULT_VALUE;

  private static final String PROPERTIES_ENABLED_KEY = "propertiesEnabled";
  private boolean propertiesEnabled = false;

  private static final String UPDATE_HISTORY_KEY = "updateHistory";
  private static final boolean UPDATE_HISTORY_DEFAULT_VALUE = false;
  private boolean updateHistory = false;

  private static final String UPDATE_HISTORY_ENABLED_KEY = "updateHistoryEnabled";
  private boolean updateHistoryEnabled = false;

  private static final String FAIL_FAST_KEY = "failFast";
  private static final boolean FAIL_FAST_DEFAULT_VALUE = false;
  private boolean failFast = false;

  private static final String FAIL_FAST_ENABLED_KEY = "failFastEnabled";
  private boolean failFastEnabled = false;

  /**
   * The first mapper uses a Jolt shift to move selected issue fields into rows[...] targets whose
   * second index is the column position. These indices follow the order of the addBodyColumn
   * calls: issuetype.name goes to 0 "Issue Type", key to 1, id to 2, parent.id to 3, and so on up
   * to labels at 15, the only JSON-typed column. Reordering the columns means changing both the
   * column list and the indices. The second mapper is built with withBody() and no column mapping.
   */
  static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
    new TransformToTableMapper.Builder()
    .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"fields\":{\"issuetype\":{\"name\":\"rows[#3][0]\"},\"parent\":{\"id\":\"rows[#3][3]\"},\"assignee\":{\"displayName\":\"rows[#3][5]\",\"accountId\":\"rows[#3][6]\"},\"reporter\":{\"displayName\":\"rows[#3][7]\",\"accountId\":\"rows[#3][8]\"},\"priority\":{\"name\":\"rows[#3][9]\"},\"status\":{\"name\":\"rows[#3][10]\"},\"resolution\":{\"name\":\"rows[#3][11]\"},\"summary\":\"rows[#3][4]\",\"created\":\"rows[#3][12]\",\"updated\":\"rows[#3][13]\",\"duedate\":\"rows[#3][14]\",\"labels\":\"rows[#3][15]\"},\"key\":\"rows[#2][1]\",\"id\":\"rows[#2][2]\"}}]")
      .addBodyColumn(new DataColumnSpecCreator("Issue Type", StringCell.StringCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Issue Key", StringCell.StringCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Issue ID", StringCell.StringCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Parent ID", StringCell.StringCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Summary", StringCell.StringCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Assignee", StringCell.StringCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Assignee ID", StringCell.StringCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Reporter", StringCell.StringCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Reporter ID", StringCell.StringCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Priority", StringCell.StringCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Status", StringCell.StringCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Resolution", StringCell.StringCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Created", StringCell.StringCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Updated", StringCell.StringCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Due Date", StringCell.StringCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Labels", JSONCellFactory.TYPE).createSpec())
      .build(),
    new SimpleResponseMapper.Builder().withBody().build()
  };
  private static final String RESULT_FORMAT_KEY = "resultFormat";
  /**
   * Static fields initialize in textual order, so MAPPERS must stay declared above this line. The
   * default format is whichever mapper comes first in MAPPERS.
   */
  private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
  private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;


  /**
   * Writes every value under its key, including disabled ones and null strings. Values are later
   * looked up by key, so the order of these calls does not matter.
   */
  void saveSettingsTo(final NodeSettingsWO settings) {
    settings.addString(ISSUE_ID_OR_KEY_KEY, issueIdOrKey);
    settings.addStringArray(FIELDS_KEY, fields);
    settings.addBoolean(FIELDS_ENABLED_KEY, fieldsEnabled);
    settings.addBoolean(FIELDS_BY_KEYS_KEY, fieldsByKeys);
    settings.addBoolean(FIELDS_BY_KEYS_ENABLED_KEY, fieldsByKeysEnabled);
    settings.addString(EXPAND_KEY, expand);
    settings.addBoolean(EXPAND_ENABLED_KEY, expandEnabled);
    settings.addStringArray(PROPERTIES_KEY, properties);
    settings.addBoolean(PROPERTIES_ENABLED_KEY, propertiesEnabled);
    settings.addBoolean(UPDATE_HISTORY_KEY, updateHistory);
    settings.addBoolean(UPDATE_HISTORY_ENABLED_KEY, updateHistoryEnabled);
    settings.addBoolean(FAIL_FAST_KEY, failFast);
    settings.addBoolean(FAIL_FAST_ENABLED_KEY, failFastEnabled);
    settings.addString(RESULT_FORMAT_KEY, resultFormat);
  }

  /**
   * Each read returns the stored value when the key exists and the given fallback otherwise, so
   * settings that lack a key still load. resultFormat falls back to the literal "raw_response"
   * rather than to RESULT_FORMAT_DEFAULT_VALUE.
   */
  void loadSettingsFrom(final NodeSettingsRO settings) {
    issueIdOrKey = settings.getString(ISSUE_ID_OR_KEY_KEY, ISSUE_ID_OR_KEY_DEFAULT_VALUE);
    fields = settings.getStringArray(FIELDS_KEY, FIELDS_DEFAULT_VALUE);
    fieldsEnabled = settings.getBoolean(FIELDS_ENABLED_KEY, false);
    fieldsByKeys = settings.getBoolean(FIELDS_BY_KEYS_KEY, false);
    fieldsByKeysEnabled = settings.getBoolean(FIELDS_BY_KEYS_ENABLED_KEY, false);
    expand = settings.getString(EXPAND_KEY, EXPAND_DEFAULT_VALUE);
    expandEnabled = settings.getBoolean(EXPAND_ENABLED_KEY, false);
    properties = settings.getStringArray(PROPERTIES_KEY, PROPERTIES_DEFAULT_VALUE);
    propertiesEnabled = settings.getBoolean(PROPERTIES_ENABLED_KEY, false);
    updateHistory = settings.getBoolean(UPDATE_HISTORY_KEY, false);
    updateHistoryEnabled = settings.getBoolean(UPDATE_HISTORY_ENABLED_KEY, false);
    failFast = settings.getBoolean(FAIL_FAST_KEY, false);
    failFastEnabled = settings.getBoolean(FAIL_FAST_ENABLED_KEY, false);
    resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
  }

  /**
   * Only the issue id or key and the result format are required, and an empty string counts as
   * missing. Optional values and their flags are not checked. A resultFormat that names no mapper
   * passes this check but fails later in getResponseMapper.
   */
  void validateSettings() throws InvalidSettingsException {
    if (issueIdOrKey == null || issueIdOrKey.isEmpty()) {
      throw new InvalidSettingsException("Value for “Issue ID or Key” is required.");
    }
    if (resultFormat == null || resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for “Result Format” is required.");
    }
  }

    /**
     * The accessors are package-private and named after their field. The no-argument form reads
     * the value, and the one-argument form replaces it without any validation.
     */
    String issueIdOrKey() {
      return issueIdOrKey;
    }

    void issueIdOrKey(String value) {
      issueIdOrKey = value;
    }


    /**
     * Array getters hand out the stored array itself, so a caller that changes its elements
     * changes these settings.
     */
    String[] fields() {
      return fields;
    }

    void fields(String[] value) {
      fields = value;
    }


    boolean fieldsEnabled() {
      return fieldsEnabled;
    }

    void fieldsEnabled(boolean value) {
      fieldsEnabled = value;
    }


    boolean fieldsByKeys() {
      return fieldsByKeys;
    }

    void fieldsByKeys(boolean value) {
      fieldsByKeys = value;
    }


    boolean fieldsByKeysEnabled() {
      return fieldsByKeysEnabled;
    }

    void fieldsByKeysEnabled(boolean value) {
      fieldsByKeysEnabled = value;
    }


    String expand() {
      return expand;
    }

    void expand(String value) {
      expand = value;
    }


    boolean expandEnabled() {
      return expandEnabled;
    }

    void expandEnabled(boolean value) {
      expandEnabled = value;
    }


    String[] properties() {
      return properties;
    }

    void properties(String[] value) {
      properties = value;
    }


    boolean propertiesEnabled() {
      return propertiesEnabled;
    }

    void propertiesEnabled(boolean value) {
      propertiesEnabled = value;
    }


    boolean updateHistory() {
      return updateHistory;
    }

    void updateHistory(boolean value) {
      updateHistory = value;
    }


    boolean updateHistoryEnabled() {
      return updateHistoryEnabled;
    }

    void updateHistoryEnabled(boolean value) {
      updateHistoryEnabled = value;
    }


    boolean failFast() {
      return failFast;
    }

    void failFast(boolean value) {
      failFast = value;
    }


    boolean failFastEnabled() {
      return failFastEnabled;
    }

    void failFastEnabled(boolean value) {
      failFastEnabled = value;
    }


    String resultFormat() {
      return resultFormat;
    }

    void resultFormat(String value) {
      resultFormat = value;
    }


  /**
   * Scans MAPPERS in order and returns the first mapper whose identifier equals resultFormat. If
   * none matches, orElseThrow throws NoSuchElementException, which propagates out of both
   * configure and execute. For example, the default resultFormat equals MAPPERS[0].identifier(),
   * so the Jolt table mapper is chosen.
   */
  ResponseMapper getResponseMapper() {
    final String resultFormat = resultFormat();
    return Arrays.stream(GetIssueNodeSettings.MAPPERS) //
    .filter(m -> m.identifier().equals(resultFormat)) //
    .findFirst() //
    .orElseThrow();
  }

  
}
