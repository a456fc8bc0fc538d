/*
 * Holds the node's four settings (campaign id, JSON body, body-enabled flag and result format
 * identifier) with their keys, defaults and accessors, and stores them in KNIME settings. The
 * dialog and the model each keep their own instance and exchange values only through
 * saveSettingsTo and loadSettingsFrom. getResponseMapper turns the stored identifier into one of
 * the MAPPERS.
 */
package com.bratavan.nodes.brevo.v3.operation.emailexportrecipients;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;
import com.bratavan.nodes.brevo.v3.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class EmailExportRecipientsNodeSettings {

  private static final String CAMPAIGN_ID_KEY = "campaignId";

  static final Integer CAMPAIGN_ID_DEFAULT_VALUE = 0;

  /**
   * A null bound leaves the dialog's spinner without a lower or upper limit.
   */
  static final Integer CAMPAIGN_ID_MINIMUM_VALUE = null;

  static final Integer CAMPAIGN_ID_MAXIMUM_VALUE = null;

  private int campaignId = EmailExportRecipientsNodeSettings.CAMPAIGN_ID_DEFAULT_VALUE;

  private static final String BODY_KEY = "body";

  /**
   * Loaded once, at class initialization, from the body_example.json resource next to this class,
   * and used as the body when none is stored.
   */
  private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", EmailExportRecipientsNodeSettings.class);

  private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

  private String body = EmailExportRecipientsNodeSettings.BODY_DEFAULT_VALUE;

  private static final String BODY_ENABLED_KEY = "bodyEnabled";

  private boolean bodyEnabled = false;

  /**
   * Only one mapper is offered, so its identifier is the default result format.
   */
  static final ResponseMapper [] MAPPERS = new ResponseMapper[] {
      new SimpleResponseMapper.Builder().build()
  };

  private static final String RESULT_FORMAT_KEY = "resultFormat";

  private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

  private String resultFormat = EmailExportRecipientsNodeSettings.RESULT_FORMAT_DEFAULT_VALUE;


  void saveSettingsTo(final NodeSettingsWO settings) {
    settings.addInt(EmailExportRecipientsNodeSettings.CAMPAIGN_ID_KEY, this.campaignId);
    settings.addString(EmailExportRecipientsNodeSettings.BODY_KEY, this.body);
    settings.addBoolean(EmailExportRecipientsNodeSettings.BODY_ENABLED_KEY, this.bodyEnabled);
    settings.addString(EmailExportRecipientsNodeSettings.RESULT_FORMAT_KEY, this.resultFormat);
  }

  void loadSettingsFrom(final NodeSettingsRO settings) {
    // Each key missing from the stored settings falls back to a default, so settings saved without
    // that key still load.
    this.campaignId = settings.getInt(EmailExportRecipientsNodeSettings.CAMPAIGN_ID_KEY, EmailExportRecipientsNodeSettings.CAMPAIGN_ID_DEFAULT_VALUE);
    this.body = settings.getString(EmailExportRecipientsNodeSettings.BODY_KEY, EmailExportRecipientsNodeSettings.BODY_DEFAULT_VALUE);
    this.bodyEnabled = settings.getBoolean(EmailExportRecipientsNodeSettings.BODY_ENABLED_KEY, false);
    // A missing result format falls back to the literal "raw_response", which getResponseMapper
    // must then find among the MAPPERS identifiers.
    this.resultFormat = settings.getString(EmailExportRecipientsNodeSettings.RESULT_FORMAT_KEY, "raw_response");
  }

  void validateSettings() throws InvalidSettingsException {
    // Only the result format is checked; the campaign id and body are accepted as they are.
    if (this.resultFormat == null || this.resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for “Result Format” is required.");
    }
  }


  int campaignId() {
    return this.campaignId;
  }

  void campaignId(final int value) {
    this.campaignId = value;
  }

  String body() {
    return this.body;
  }

  void body(final String value) {
    this.body = value;
  }

  boolean bodyEnabled() {
    return this.bodyEnabled;
  }

  void bodyEnabled(final boolean value) {
    this.bodyEnabled = value;
  }

  String resultFormat() {
    return this.resultFormat;
  }

  void resultFormat(final String value) {
    this.resultFormat = value;
  }

  ResponseMapper getResponseMapper() {
    final String resultFormat = this.resultFormat();
    // Linear search over MAPPERS by identifier; orElseThrow raises NoSuchElementException for any
    // identifier not found there.
    return Arrays.stream(EmailExportRecipientsNodeSettings.MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
  }


}
