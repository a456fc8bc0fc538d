/*
 * Stores the invite id and the result-format identifier and writes and reads them under fixed
 * KNIME settings keys. MAPPERS holds the result formats shown in the dialog, and getResponseMapper
 * looks up the mapper whose identifier matches the stored value.
 */
package com.bratavan.nodes.openai.v1.operation.retrieveinvite;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class RetrieveInviteNodeSettings {

  private static final String INVITE_ID_KEY = "inviteId";
  private static final String INVITE_ID_DEFAULT_VALUE = null;
  private String inviteId = INVITE_ID_DEFAULT_VALUE;
  /**
   * A single mapper is offered, built to map the response body; its identifier becomes the default
   * format.
   */
  static final ResponseMapper[] MAPPERS = {
    new SimpleResponseMapper.Builder().withBody().build(),
  };
  private static final String RESULT_FORMAT_KEY = "resultFormat";
  /**
   * Has to follow MAPPERS, because static fields are initialised in declaration order.
   */
  private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
  private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

  void saveSettingsTo(NodeSettingsWO settings) {
    settings.addString(INVITE_ID_KEY, inviteId);
    settings.addString(RESULT_FORMAT_KEY, resultFormat);
  }

  void loadSettingsFrom(NodeSettingsRO settings) {
    // A missing key yields the default instead of an exception; for the invite id that default is
    // null.
    inviteId = settings.getString(INVITE_ID_KEY, INVITE_ID_DEFAULT_VALUE);
    resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
  }

  void validateSettings() throws InvalidSettingsException {
    // The invite id is checked before the result format, so it is reported first when both values
    // are empty.
    if (inviteId == null || inviteId.isEmpty()) {
      throw new InvalidSettingsException("Value for “Invite Id” is required.");
    }
    if (resultFormat == null || resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for “Result Format” is required.");
    }
  }

  String inviteId() {
    return inviteId;
  }

  void inviteId(String value) {
    inviteId = value;
  }

  String resultFormat() {
    return resultFormat;
  }

  void resultFormat(String value) {
    resultFormat = value;
  }

  /**
   * Searches MAPPERS for the stored identifier. orElseThrow raises NoSuchElementException if none
   * matches.
   */
  ResponseMapper getResponseMapper() {
    final String resultFormat = resultFormat();
    return Arrays.stream(MAPPERS)
        .filter(m -> m.identifier().equals(resultFormat))
        .findFirst()
        .orElseThrow();
  }
}
