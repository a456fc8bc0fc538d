/*
 * Holds the node's five configuration values, persists them under fixed keys, and defines the
 * available response mappers. The dialog and the model each keep their own instance and exchange
 * values only through saveSettingsTo and loadSettingsFrom. Missing keys fall back to defaults on
 * load. validateSettings requires both identifiers and a result format, while environment values
 * are never checked. getResponseMapper resolves the stored result-format identifier to one entry
 * of MAPPERS.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveamonitor;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class RetrieveAMonitorNodeSettings {
  private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";

  /**
   * No default value, so a fresh node fails validation until an organization is entered.
   */
  private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;

  private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

  private static final String MONITOR_ID_OR_SLUG_KEY = "monitorIdOrSlug";

  private static final String MONITOR_ID_OR_SLUG_DEFAULT_VALUE = null;

  private String monitorIdOrSlug = MONITOR_ID_OR_SLUG_DEFAULT_VALUE;

  private static final String ENVIRONMENT_KEY = "environment";

  /**
   * The default array has length one with a null element; it is not an empty array.
   */
  private static final String[] ENVIRONMENT_DEFAULT_VALUE = new String[1];

  private String[] environment = ENVIRONMENT_DEFAULT_VALUE;

  private static final String ENVIRONMENT_ENABLED_KEY = "environmentEnabled";

  /**
   * Off by default, so stored environment values are sent only after the user enables them.
   */
  private boolean environmentEnabled = false;

  /**
   * The order sets both the combo box order in the dialog and the default format. The first
   * mapper's shift copies each top-level field of the JSON reply into row 0, at column indexes 0
   * to 11. The body columns below are declared in the same order, so Alert Rule is column 0 and
   * Owner is column 11. Changing one list without the other misaligns columns. The second mapper
   * is built with only withBody.
   */
  static final ResponseMapper[] MAPPERS =
      new ResponseMapper[] {
        new TransformToTableMapper.Builder()
            .useJoltMapping(
                "[{\"operation\":\"shift\",\"spec\":{\"alertRule\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"name\":\"rows[0][2]\",\"slug\":\"rows[0][3]\",\"status\":\"rows[0][4]\",\"isMuted\":\"rows[0][5]\",\"type\":\"rows[0][6]\",\"config\":\"rows[0][7]\",\"dateCreated\":\"rows[0][8]\",\"project\":\"rows[0][9]\",\"environments\":\"rows[0][10]\",\"owner\":\"rows[0][11]\"}}]")
            .addBodyColumn(new DataColumnSpecCreator("Alert Rule", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(
                new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(
                new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(
                new DataColumnSpecCreator("Slug", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(
                new DataColumnSpecCreator("Status", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(
                new DataColumnSpecCreator("Is Muted", BooleanCell.BooleanCellFactory.TYPE).createSpec())
            .addBodyColumn(
                new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Config", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(
                new DataColumnSpecCreator("Date Created", ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Project", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(
                new DataColumnSpecCreator("Environments", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Owner", JSONCellFactory.TYPE).createSpec())
            .build(),
        new SimpleResponseMapper.Builder().withBody().build()
      };

  private static final String RESULT_FORMAT_KEY = "resultFormat";

  /**
   * Computed from MAPPERS, which must be declared above this line because static initializers run
   * in textual order.
   */
  private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

  private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

  void saveSettingsTo(NodeSettingsWO settings) {
    settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
    settings.addString(MONITOR_ID_OR_SLUG_KEY, monitorIdOrSlug);
    settings.addStringArray(ENVIRONMENT_KEY, environment);
    settings.addBoolean(ENVIRONMENT_ENABLED_KEY, environmentEnabled);
    settings.addString(RESULT_FORMAT_KEY, resultFormat);
  }

  void loadSettingsFrom(final NodeSettingsRO settings) {
    organizationIdOrSlug =
        settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
    monitorIdOrSlug =
        settings.getString(MONITOR_ID_OR_SLUG_KEY, MONITOR_ID_OR_SLUG_DEFAULT_VALUE);
    // Defaults apply key by key, so settings lacking one key still load the others.
    environment = settings.getStringArray(ENVIRONMENT_KEY, ENVIRONMENT_DEFAULT_VALUE);
    environmentEnabled = settings.getBoolean(ENVIRONMENT_ENABLED_KEY, false);
    // When the key is absent the format becomes raw_response, which getResponseMapper must then
    // find among the MAPPERS identifiers.
    resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
  }

  /**
   * Checks run in order and stop at the first failure, so only one message is reported. An empty
   * string counts as missing, just like null.
   */
  void validateSettings() throws InvalidSettingsException {
    if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
      throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
    }
    if (monitorIdOrSlug == null || monitorIdOrSlug.isEmpty()) {
      throw new InvalidSettingsException("Value for “Monitor Id or Slug” is required.");
    }
    if (resultFormat == null || resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for “Result Format” is required.");
    }
  }

  String organizationIdOrSlug() {
    return organizationIdOrSlug;
  }

  void organizationIdOrSlug(String value) {
    this.organizationIdOrSlug = value;
  }

  String monitorIdOrSlug() {
    return monitorIdOrSlug;
  }

  void monitorIdOrSlug(String value) {
    this.monitorIdOrSlug = value;
  }

  String[] environment() {
    return environment;
  }

  /**
   * Stores the given array reference itself.
   */
  void environment(String[] value) {
    this.environment = value;
  }

  boolean environmentEnabled() {
    return environmentEnabled;
  }

  void environmentEnabled(boolean value) {
    this.environmentEnabled = value;
  }

  String resultFormat() {
    return resultFormat;
  }

  void resultFormat(String value) {
    this.resultFormat = value;
  }

  /**
   * Searches MAPPERS in order and returns the first mapper whose identifier equals the stored
   * format. It throws NoSuchElementException when no identifier matches.
   */
  ResponseMapper getResponseMapper() {
    var name = resultFormat();
    return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(name)).findFirst().orElseThrow();
  }
}
