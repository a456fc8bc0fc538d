/*
 * Holds the settings of one request node that has two optional period strings, an optional list of
 * email campaign ids and a required result format. Each optional value travels with its own
 * enabled flag, and both are saved and loaded under separate keys. The node stores them with
 * saveSettingsTo and restores them with loadSettingsFrom. validateSettings checks them, and
 * getResponseMapper turns the chosen result format into one of the MAPPERS entries.
 */
package com.bratavan.nodes.brevo.v3.operation.getecommerceattributionmetrics;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Settings for the attribution metrics request. Each optional parameter has a value plus a
 * separate ...Enabled flag, false by default.
 */
class GetEcommerceAttributionMetricsNodeSettings {

  private static final String PERIOD_FROM_KEY = "periodFrom";
  private static final String PERIOD_FROM_DEFAULT_VALUE = null;
  private String periodFrom = PERIOD_FROM_DEFAULT_VALUE;
  private static final String PERIOD_FROM_ENABLED_KEY = "periodFromEnabled";
  private boolean periodFromEnabled = false;

  private static final String PERIOD_TO_KEY = "periodTo";
  private static final String PERIOD_TO_DEFAULT_VALUE = null;
  private String periodTo = PERIOD_TO_DEFAULT_VALUE;
  private static final String PERIOD_TO_ENABLED_KEY = "periodToEnabled";
  private boolean periodToEnabled = false;

  private static final String EMAIL_CAMPAIGN_ID_KEY = "emailCampaignId";
  /**
   * The default is a one-element array whose only entry is null, not an empty array. Every
   * settings object shares this instance until a setter or a load replaces it.
   */
  private static final String[] EMAIL_CAMPAIGN_ID_DEFAULT_VALUE = new String[1];
  private String[] emailCampaignId = EMAIL_CAMPAIGN_ID_DEFAULT_VALUE;
  private static final String EMAIL_CAMPAIGN_ID_ENABLED_KEY = "emailCampaignIdEnabled";
  private boolean emailCampaignIdEnabled = false;

  /**
   * Lists the result formats this node offers. Only one mapper, built withBody, is available, so
   * getResponseMapper can only match its identifier.
   */
  static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
      new SimpleResponseMapper.Builder().withBody().build()
  };
  private static final String RESULT_FORMAT_KEY = "resultFormat";
  /**
   * The field default is the identifier of the first mapper.
   */
  private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
  private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

  /**
   * Values are written even when their enabled flag is false, so switching a parameter off and on
   * again keeps its value.
   */
  void saveSettingsTo(final NodeSettingsWO settings) {
    settings.addString(PERIOD_FROM_KEY, this.periodFrom);
    settings.addBoolean(PERIOD_FROM_ENABLED_KEY, this.periodFromEnabled);
    settings.addString(PERIOD_TO_KEY, this.periodTo);
    settings.addBoolean(PERIOD_TO_ENABLED_KEY, this.periodToEnabled);
    settings.addStringArray(EMAIL_CAMPAIGN_ID_KEY, this.emailCampaignId);
    settings.addBoolean(EMAIL_CAMPAIGN_ID_ENABLED_KEY, this.emailCampaignIdEnabled);
    settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
  }

  /**
   * Each read falls back to a default when its key is absent, so incomplete settings load without
   * an exception. For the result format that fallback is the literal "raw_response", not
   * RESULT_FORMAT_DEFAULT_VALUE.
   */
  void loadSettingsFrom(final NodeSettingsRO settings) {
    this.periodFrom = settings.getString(PERIOD_FROM_KEY, PERIOD_FROM_DEFAULT_VALUE);
    this.periodFromEnabled = settings.getBoolean(PERIOD_FROM_ENABLED_KEY, false);
    this.periodTo = settings.getString(PERIOD_TO_KEY, PERIOD_TO_DEFAULT_VALUE);
    this.periodToEnabled = settings.getBoolean(PERIOD_TO_ENABLED_KEY, false);
    this.emailCampaignId = settings.getStringArray(EMAIL_CAMPAIGN_ID_KEY, EMAIL_CAMPAIGN_ID_DEFAULT_VALUE);
    this.emailCampaignIdEnabled = settings.getBoolean(EMAIL_CAMPAIGN_ID_ENABLED_KEY, false);
    this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
  }

  /**
   * Only the result format is checked. The optional parameters and their flags pass unvalidated,
   * even when enabled with a null value.
   */
  void validateSettings() throws InvalidSettingsException {
    if (this.resultFormat == null || this.resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for “Result Format” is required.");
    }
  }

  String periodFrom() {
    return this.periodFrom;
  }
  void periodFrom(String value) {
    this.periodFrom = value;
  }

  boolean periodFromEnabled() {
    return this.periodFromEnabled;
  }
  void periodFromEnabled(boolean value) {
    this.periodFromEnabled = value;
  }

  String periodTo() {
    return this.periodTo;
  }
  void periodTo(String value) {
    this.periodTo = value;
  }

  boolean periodToEnabled() {
    return this.periodToEnabled;
  }
  void periodToEnabled(boolean value) {
    this.periodToEnabled = value;
  }

  String[] emailCampaignId() {
    return this.emailCampaignId;
  }
  void emailCampaignId(String[] value) {
    this.emailCampaignId = value;
  }

  boolean emailCampaignIdEnabled() {
    return this.emailCampaignIdEnabled;
  }
  void emailCampaignIdEnabled(boolean value) {
    this.emailCampaignIdEnabled = value;
  }

  String resultFormat() {
    return this.resultFormat;
  }
  void resultFormat(String value) {
    this.resultFormat = value;
  }

  /**
   * Picks the first mapper whose identifier equals the stored format. If none matches, for example
   * when a loaded format names a mapper not in MAPPERS, orElseThrow throws NoSuchElementException.
   */
  ResponseMapper getResponseMapper() {
    String resultFormat = resultFormat();
    return Arrays.stream(MAPPERS)
        .filter(m -> m.identifier().equals(resultFormat))
        .findFirst().orElseThrow();
  }
}
