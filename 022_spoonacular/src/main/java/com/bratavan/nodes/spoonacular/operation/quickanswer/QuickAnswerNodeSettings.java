/*
 * Holds the node's two string settings: q, stored under key "q", and resultFormat, the identifier
 * of a response mapper. It saves and loads them through KNIME settings objects, requires both to
 * be non-empty, and resolves resultFormat to one of the static MAPPERS, the same array the
 * dialog's combo box shows.
 */
package com.bratavan.nodes.spoonacular.operation.quickanswer;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class QuickAnswerNodeSettings {

  private static final String Q_KEY = "q";
  /**
   * q starts as null, so a fresh instance fails validateSettings until a value is set.
   */
  private static final String Q_DEFAULT_VALUE = null;
  
  private String q = Q_DEFAULT_VALUE;
  
  /**
   * Static and shared: the dialog builds its combo from this array, and getResponseMapper searches
   * it.
   */
  static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
    new SimpleResponseMapper.Builder().withBody().build()
  };
  private static final String RESULT_FORMAT_KEY = "resultFormat";
  /**
   * Static initializers run in textual order, so MAPPERS must stay declared above this line or
   * MAPPERS[0] would not exist yet.
   */
  private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
  private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

  void saveSettingsTo(NodeSettingsWO settings) {
    settings.addString(Q_KEY, q);
    settings.addString(RESULT_FORMAT_KEY, resultFormat);
  }

  void loadSettingsFrom(NodeSettingsRO settings) {
    q = settings.getString(Q_KEY, Q_DEFAULT_VALUE);
    // When the key is absent, the fallback is "raw_response", not the default above;
    // getResponseMapper then succeeds only if some mapper has that identifier.
    resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
  }

  void validateSettings() throws InvalidSettingsException {
    if (q == null || q.isEmpty()) {
      throw new InvalidSettingsException("Value for “Q” is required.");
    }
    if (resultFormat == null || resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for “Result Format” is required.");
    }
  }

  String q() {
    return q;
  }

  void q(String value) {
    q = value;
  }

  String resultFormat() {
    return resultFormat;
  }

  void resultFormat(String value) {
    resultFormat = value;
  }

  ResponseMapper getResponseMapper() {
    final String resultFormat = resultFormat();
    // Returns the first mapper whose identifier equals resultFormat. No match, including a null
    // resultFormat, ends in NoSuchElementException from orElseThrow.
    return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
  }

}
