/*
 * Holds the node's single setting, the result format. It persists the format under the key
 * resultFormat and resolves it to one of the response mappers in MAPPERS.
 */
package com.bratavan.nodes.brevo.v3.operation.getdomains;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * This is the implementation of the
 * node settings for the
 * "getDomains" node.
 */
class GetDomainsNodeSettings {

  /**
   * The only choice: a mapper built to output the response body. Its identifier is the default
   * format.
   */
  static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
    (new SimpleResponseMapper.Builder()).withBody().build()
  };

  // Result Format
  private static final String RESULT_FORMAT_KEY = "resultFormat";
  private static final String RESULT_FORMAT_DEFAULT_VALUE =
      MAPPERS[0].identifier();

  private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

  void saveSettingsTo(final NodeSettingsWO settings) {
    settings.addString(RESULT_FORMAT_KEY, resultFormat);
  }

  void loadSettingsFrom(final NodeSettingsRO settings) {
    // When the key is absent the format becomes "raw_response". getResponseMapper then finds a
    // mapper only if one in MAPPERS carries that identifier.
    resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
  }

  void validateSettings() throws InvalidSettingsException {
    if (resultFormat == null || resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for “Result Format” is required.");
    }
  }

  String resultFormat() {
    return resultFormat;
  }

  void resultFormat(final String value) {
    resultFormat = value;
  }

  ResponseMapper getResponseMapper() {
    final String resultFormat = resultFormat();
    // Returns the first mapper whose identifier equals the stored format. orElseThrow raises
    // NoSuchElementException when none matches.
    return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
  }

}
