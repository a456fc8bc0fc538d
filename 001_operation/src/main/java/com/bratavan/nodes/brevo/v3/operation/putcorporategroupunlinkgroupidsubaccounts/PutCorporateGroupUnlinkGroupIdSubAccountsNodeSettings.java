/*
 * Holds the three values the operation needs (the group id, the JSON body and the result format
 * identifier) and moves them to and from KNIME settings under fixed keys. validateSettings checks
 * the values in order and throws on the first problem. getResponseMapper turns the stored
 * identifier back into one of the MAPPERS entries. The dialog and the model each keep their own
 * instance.
 */
package com.bratavan.nodes.brevo.v3.operation.putcorporategroupunlinkgroupidsubaccounts;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;
import com.bratavan.nodes.brevo.v3.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Node settings for the PUT /corporate/group/unlink/{groupId}/subAccounts operation.
 */
class PutCorporateGroupUnlinkGroupIdSubAccountsNodeSettings {

  // Parameters 
  private static final String GROUP_ID_KEY = "groupId";
  private static final String GROUP_ID_DEFAULT_VALUE = null;
  private String groupId = GROUP_ID_DEFAULT_VALUE;

  private static final String BODY_KEY = "body";
  /**
   * Read from the body_example.json resource beside this class when the class loads; used as the
   * initial body and as the fallback when the key is missing.
   */
  private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json",
      PutCorporateGroupUnlinkGroupIdSubAccountsNodeSettings.class);
  private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
  private String body = BODY_DEFAULT_VALUE;

  // Result Formats
  static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
    new SimpleResponseMapper.Builder().build(),
  };  
  private static final String RESULT_FORMAT_KEY = "resultFormat";
  /**
   * A new instance starts with the first mapper's identifier as its format.
   */
  private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
  private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

  void saveSettingsTo(final NodeSettingsWO settings) {
    // Parameters
    settings.addString(GROUP_ID_KEY, groupId);
    settings.addString(BODY_KEY, body);

    // Result Format
    settings.addString(RESULT_FORMAT_KEY, resultFormat);
  }

  /**
   * Missing keys fall back to defaults instead of throwing; a missing group id gives null, which
   * validateSettings then rejects.
   */
  void loadSettingsFrom(final NodeSettingsRO settings) {
    // Parameters
    groupId = settings.getString(GROUP_ID_KEY, GROUP_ID_DEFAULT_VALUE);
    body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);

    // Result Format
    resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
  }

  /**
   * Checks run in this order: group id, body presence, body against body_schema.json, then result
   * format. Only the first failure is reported, and the schema check only ever sees non-empty
   * text.
   */
  void validateSettings() throws InvalidSettingsException {
    // Parameters
    if (groupId == null || groupId.isEmpty()) {
      throw new InvalidSettingsException("Value for “Group Id” is required.");
    }
    if (body == null || body.isEmpty()) {
      throw new InvalidSettingsException("Value for “Body” is required.");
    }
    if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, getClass())) {
      throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
    }

    // Result Format
    if (resultFormat == null || resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for “Result Format” is required.");
    }
  }

  String groupId() {
    return groupId;
  }

  void groupId(String value) {
    groupId = value;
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
   * Returns the first entry whose identifier equals the stored format. When none matches,
   * orElseThrow throws NoSuchElementException, so an unknown format fails here; validateSettings
   * only checks that the format is not empty.
   */
  ResponseMapper getResponseMapper() {
    String resultFormat = resultFormat();
    return Arrays.stream(MAPPERS) //
        .filter(m -> m.identifier().equals(resultFormat)) //
        .findFirst().orElseThrow();
  }

}
