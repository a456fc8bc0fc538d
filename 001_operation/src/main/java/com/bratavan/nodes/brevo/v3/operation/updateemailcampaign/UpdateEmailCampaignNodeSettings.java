/*
 * Keeps the node's three settings (campaign id, JSON body text and response mapper identifier) and
 * moves them to and from KNIME settings objects under fixed keys. The dialog and the model each
 * hold their own instance. getResponseMapper resolves the stored identifier back to one of the
 * MAPPERS instances.
 */
package com.bratavan.nodes.brevo.v3.operation.updateemailcampaign;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;
import com.bratavan.nodes.brevo.v3.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Settings class for the node "Update Email Campaign".
 */
class UpdateEmailCampaignNodeSettings {

  @SuppressWarnings("javadoc")
  private static final String CAMPAIGN_ID_KEY = "campaignId"; //$NON-NLS-1$
  static final Integer CAMPAIGN_ID_DEFAULT_VALUE = 0;
  /**
   * These null bounds reach the dialog's SpinnerNumberModel, leaving the id unbounded.
   */
  static final Integer CAMPAIGN_ID_MINIMUM_VALUE = null;
  static final Integer CAMPAIGN_ID_MAXIMUM_VALUE = null;
  private int campaignId = CAMPAIGN_ID_DEFAULT_VALUE;
  @SuppressWarnings("javadoc")
  private static final String BODY_KEY = "body"; //$NON-NLS-1$
  /**
   * The default body is read once, at class initialization, from a resource resolved relative to
   * this class.
   */
  private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json",
      UpdateEmailCampaignNodeSettings.class); //$NON-NLS-1$
  private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json"; //$NON-NLS-1$
  private String body = BODY_DEFAULT_VALUE;
  /**
   * MAPPERS holds a single mapper, so its identifier is the result format default.
   */
  static final ResponseMapper[] MAPPERS = { new SimpleResponseMapper.Builder().build() };
  @SuppressWarnings("javadoc")
  private static final String RESULT_FORMAT_KEY = "resultFormat"; //$NON-NLS-1$
  private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
  private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

  /**
   * Save current settings into the passed config object.
   *
   * @param settings The node settings to save to
   */
  void saveSettingsTo(final NodeSettingsWO settings) {
    settings.addInt(CAMPAIGN_ID_KEY, campaignId);
    settings.addString(BODY_KEY, body);
    settings.addString(RESULT_FORMAT_KEY, resultFormat);
  }

  /**
   * Load current settings from the passed config object.
   *
   * @param settings The loaded settings
   */
  void loadSettingsFrom(final NodeSettingsRO settings) {
    // Each key has a fallback, so settings lacking a key still load; the result format fallback is
    // the literal "raw_response".
    campaignId = settings.getInt(CAMPAIGN_ID_KEY, CAMPAIGN_ID_DEFAULT_VALUE);
    body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
    resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response"); //$NON-NLS-1$
  }

  /**
   * Validation of current settings.
   *
   * @throws InvalidSettingsException Validation exception
   */
  void validateSettings() throws InvalidSettingsException {
    // Only the result format is checked; any campaign id and any body text, including an empty
    // one, pass.
    if (resultFormat == null || resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for “Result Format” is required.");
    }
  }

  int campaignId() {
    return campaignId;
  }

  void campaignId(int value) {
    campaignId = value;
  }

  String body() {
    return body;
  }

  void body(String value) {
    body = value;
  }

  String resultFormat() {
    return resultFormat;
  }

  void resultFormat(String value) {
    resultFormat = value;
  }

  ResponseMapper getResponseMapper() {
    String resultFormat = resultFormat();
    // The mapper is matched by exact identifier equality. If none matches, such as a stored
    // identifier not in MAPPERS, orElseThrow raises NoSuchElementException.
    return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
  }
}
