/*
 * Holds the node's six options, with their storage keys and defaults, save and load routines,
 * required-field checks, and the lookup from a result-format identifier to its mapper. The dialog
 * and the model each own a separate instance and exchange values only through NodeSettings.
 * Loading falls back to a default for each missing key, so settings saved without a key still
 * load.
 */
package com.bratavan.nodes.sentry.v0.operation.deleteamonitorormonitorenvironmentsforaproject;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class DeleteAMonitorOrMonitorEnvironmentsForAProjectNodeSettings {

  private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";

  private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;

  private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

  private static final String PROJECT_ID_OR_SLUG_KEY = "projectIdOrSlug";

  private static final String PROJECT_ID_OR_SLUG_DEFAULT_VALUE = null;

  private String projectIdOrSlug = PROJECT_ID_OR_SLUG_DEFAULT_VALUE;

  private static final String MONITOR_ID_OR_SLUG_KEY = "monitorIdOrSlug";

  private static final String MONITOR_ID_OR_SLUG_DEFAULT_VALUE = null;

  private String monitorIdOrSlug = MONITOR_ID_OR_SLUG_DEFAULT_VALUE;

  private static final String ENVIRONMENT_KEY = "environment";

  /**
   * The default is a one-element array whose only entry is null. Instances left at the default
   * refer to this same static array.
   */
  private static final String[] ENVIRONMENT_DEFAULT_VALUE = new String[1];

  private String[] environment = ENVIRONMENT_DEFAULT_VALUE;

  private static final String ENVIRONMENT_ENABLED_KEY = "environmentEnabled";

  private boolean environmentEnabled = false;

  /**
   * Only one mapper exists, and its identifier is the default result format.
   */
  static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
      new SimpleResponseMapper.Builder().build()};

  private static final String RESULT_FORMAT_KEY = "resultFormat";

  private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

  private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

  void saveSettingsTo(final NodeSettingsWO settings) {
    settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
    settings.addString(PROJECT_ID_OR_SLUG_KEY, projectIdOrSlug);
    settings.addString(MONITOR_ID_OR_SLUG_KEY, monitorIdOrSlug);
    settings.addStringArray(ENVIRONMENT_KEY, environment);
    settings.addBoolean(ENVIRONMENT_ENABLED_KEY, environmentEnabled);
    settings.addString(RESULT_FORMAT_KEY, resultFormat);
  }

  void loadSettingsFrom(final NodeSettingsRO settings) {
    // Each key falls back independently. The result format's fallback is the literal
    // "raw_response", and getResponseMapper resolves it only if some mapper has that identifier.
    organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY,
        ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
    projectIdOrSlug = settings.getString(PROJECT_ID_OR_SLUG_KEY, PROJECT_ID_OR_SLUG_DEFAULT_VALUE);
    monitorIdOrSlug = settings.getString(MONITOR_ID_OR_SLUG_KEY, MONITOR_ID_OR_SLUG_DEFAULT_VALUE);
    environment = settings.getStringArray(ENVIRONMENT_KEY, ENVIRONMENT_DEFAULT_VALUE);
    environmentEnabled = settings.getBoolean(ENVIRONMENT_ENABLED_KEY, false);
    resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
  }

  /**
   * The checks run in field order, so only the first missing value is reported. Environment is
   * optional and is not checked.
   */
  void validateSettings() throws InvalidSettingsException {
    if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
      throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
    }
    if (projectIdOrSlug == null || projectIdOrSlug.isEmpty()) {
      throw new InvalidSettingsException("Value for “Project Id or Slug” is required.");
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
    organizationIdOrSlug = value;
  }

  String projectIdOrSlug() {
    return projectIdOrSlug;
  }

  void projectIdOrSlug(String value) {
    projectIdOrSlug = value;
  }

  String monitorIdOrSlug() {
    return monitorIdOrSlug;
  }

  void monitorIdOrSlug(String value) {
    monitorIdOrSlug = value;
  }

  String[] environment() {
    // Returns the internal array itself, not a copy.
    return environment;
  }

  void environment(String[] value) {
    environment = value;
  }

  boolean environmentEnabled() {
    return environmentEnabled;
  }

  void environmentEnabled(boolean value) {
    environmentEnabled = value;
  }

  String resultFormat() {
    return resultFormat;
  }

  void resultFormat(String value) {
    resultFormat = value;
  }

  ResponseMapper getResponseMapper() {
    String resultFormat = resultFormat();
    // Searches MAPPERS for the first identifier equal to the stored format. orElseThrow throws
    // NoSuchElementException when none matches.
    return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst()
        .orElseThrow();
  }
}
