/*
 * Holds the node's two settings, the job id and the result-format identifier, and reads and writes
 * them under fixed keys in KNIME settings. MAPPERS lists the result formats the dialog offers.
 * getResponseMapper turns the stored identifier back into one of those mapper objects.
 */
package com.bratavan.nodes.openai.v1.operation.retrievefinetuningjob;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class RetrieveFineTuningJobNodeSettings {

  private static final String FINE_TUNING_JOB_ID_KEY = "fineTuningJobId";
  private static final String FINE_TUNING_JOB_ID_DEFAULT_VALUE = null;
  private String fineTuningJobId = FINE_TUNING_JOB_ID_DEFAULT_VALUE;
  /**
   * Only one mapper is offered, built to map the response body. Its identifier also serves as the
   * default result format.
   */
  static final ResponseMapper[] MAPPERS = {
    new SimpleResponseMapper.Builder().withBody().build(),
  };
  private static final String RESULT_FORMAT_KEY = "resultFormat";
  /**
   * Must come after MAPPERS, because static fields are initialised in declaration order.
   */
  private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
  private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

  void saveSettingsTo(NodeSettingsWO settings) {
    settings.addString(FINE_TUNING_JOB_ID_KEY, fineTuningJobId);
    settings.addString(RESULT_FORMAT_KEY, resultFormat);
  }

  void loadSettingsFrom(NodeSettingsRO settings) {
    // getString with a default never throws on a missing key; a missing id loads as null.
    fineTuningJobId = settings.getString(FINE_TUNING_JOB_ID_KEY, FINE_TUNING_JOB_ID_DEFAULT_VALUE);
    resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
  }

  void validateSettings() throws InvalidSettingsException {
    // The id is checked first, so when both values are empty only the id message is reported.
    if (fineTuningJobId == null || fineTuningJobId.isEmpty()) {
      throw new InvalidSettingsException("Value for “Fine Tuning Job Id” is required.");
    }
    if (resultFormat == null || resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for “Result Format” is required.");
    }
  }

  String fineTuningJobId() {
    return fineTuningJobId;
  }

  void fineTuningJobId(String value) {
    fineTuningJobId = value;
  }

  String resultFormat() {
    return resultFormat;
  }

  void resultFormat(String value) {
    resultFormat = value;
  }

  /**
   * Linear search by identifier. orElseThrow throws NoSuchElementException when no mapper in
   * MAPPERS carries the stored identifier.
   */
  ResponseMapper getResponseMapper() {
    final String resultFormat = resultFormat();
    return Arrays.stream(MAPPERS)
        .filter(m -> m.identifier().equals(resultFormat))
        .findFirst()
        .orElseThrow();
  }
}
