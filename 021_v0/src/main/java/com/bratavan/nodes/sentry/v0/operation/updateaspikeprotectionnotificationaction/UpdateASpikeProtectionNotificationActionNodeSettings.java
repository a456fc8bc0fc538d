/*
 * Holds the four node options (organization id or slug, action id, JSON body and result format),
 * each with its settings key and default. It writes them to and reads them from the framework's
 * settings objects, and checks them before use. It also resolves the stored result format
 * identifier to one of the available response mappers. The dialog and the model each keep their
 * own instance.
 */
package com.bratavan.nodes.sentry.v0.operation.updateaspikeprotectionnotificationaction;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class UpdateASpikeProtectionNotificationActionNodeSettings {
  private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";

  /**
   * Because the default is null, a fresh node fails validation until a slug is entered.
   */
  private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;

  private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

  private static final String ACTION_ID_KEY = "actionId";

  static final Integer ACTION_ID_DEFAULT_VALUE = 0;

  /**
   * Null bounds make the dialog's spinner unbounded on both sides.
   */
  static final Integer ACTION_ID_MINIMUM_VALUE = null;

  static final Integer ACTION_ID_MAXIMUM_VALUE = null;

  /**
   * The field is a primitive int, so the boxed default is unboxed to 0.
   */
  private int actionId = ACTION_ID_DEFAULT_VALUE;

  private static final String BODY_KEY = "body";

  /**
   * The example body is read from a class resource once, when the class initializes, and serves as
   * both the initial value and the load fallback.
   */
  private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", UpdateASpikeProtectionNotificationActionNodeSettings.class);

  /**
   * Name of the class resource that validateSettings checks the body against.
   */
  private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

  private String body = BODY_DEFAULT_VALUE;

  /**
   * Only one mapper is offered, and the default result format is its identifier.
   */
  static final ResponseMapper[] MAPPERS = {new SimpleResponseMapper.Builder()
          .build()};

  private static final String RESULT_FORMAT_KEY = "resultFormat";

  private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

  private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

  /**
   * All four values are written under their keys; a null slug is stored as a null string.
   */
  void saveSettingsTo(NodeSettingsWO settings) {
    settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
    settings.addInt(ACTION_ID_KEY, actionId);
    settings.addString(BODY_KEY, body);
    settings.addString(RESULT_FORMAT_KEY, resultFormat);
  }

  void loadSettingsFrom(NodeSettingsRO settings) {
    organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
    actionId = settings.getInt(ACTION_ID_KEY, ACTION_ID_DEFAULT_VALUE);
    body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
    // When the key is absent, the fallback is the literal "raw_response", not
    // RESULT_FORMAT_DEFAULT_VALUE; getResponseMapper then succeeds only if some mapper in MAPPERS
    // has that identifier.
    resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
  }

  /**
   * Checks run in order (slug, body present, body matches the schema, result format) and stop at
   * the first failure; actionId is not checked.
   */
  void validateSettings() throws InvalidSettingsException {
    if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
      throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
    }

    if (body == null || body.isEmpty()) {
      throw new InvalidSettingsException("Value for “Body” is required.");
    }
    if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, getClass())) {
      throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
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

  int actionId() {
    return actionId;
  }

  void actionId(int value) {
    actionId = value;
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

  /**
   * Linear search over MAPPERS that returns the first identifier match and throws
   * NoSuchElementException when nothing matches.
   */
  ResponseMapper getResponseMapper() {
    String resultFormat = resultFormat();
    return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
  }
}
