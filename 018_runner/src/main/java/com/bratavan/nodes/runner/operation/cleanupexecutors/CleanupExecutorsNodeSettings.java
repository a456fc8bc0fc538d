/*
 * Holds the executor cleanup node's one setting, the identifier of a response mapper, and resolves
 * it to one of the two mappers in MAPPERS. The first mapper turns the JSON reply into a one-row
 * table with a single integer column; the second is built with the body option.
 */
package com.bratavan.nodes.runner.operation.cleanupexecutors;

import com.bratavan.nodes.runner.ResponseMapper;
import com.bratavan.nodes.runner.SimpleResponseMapper;
import com.bratavan.nodes.runner.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.IntCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class CleanupExecutorsNodeSettings {

  /**
   * The Jolt shift moves numExecutorsDeleted to rows[0][0]. A reply {"numExecutorsDeleted": 3}
   * becomes {"rows":[[3]]}, whose one value lines up with the single declared column.
   */
  static final ResponseMapper[] MAPPERS =
      new ResponseMapper[] {new TransformToTableMapper.Builder()
          .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"numExecutorsDeleted\":\"rows[0][0]\"}}]")
          .addBodyColumn(new DataColumnSpecCreator("Num Executors Deleted", IntCell.IntCellFactory.TYPE)
              .createSpec())
          .build(), new SimpleResponseMapper.Builder().withBody().build()};

  private static final String RESULT_FORMAT_KEY = "resultFormat";
  /**
   * The table mapper's identifier; in effect until settings are loaded.
   */
  private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

  private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

  void saveSettingsTo(NodeSettingsWO settings) {
    settings.addString(RESULT_FORMAT_KEY, resultFormat);
  }

  void loadSettingsFrom(NodeSettingsRO settings) {
    // A missing key falls back to the literal "raw_response", not to the default above.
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

  void resultFormat(String resultFormat) {
    this.resultFormat = resultFormat;
  }

  ResponseMapper getResponseMapper() {
    final String resultFormat = resultFormat();
    // Linear search by identifier; the first match wins, and no match throws
    // NoSuchElementException.
    return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst()
        .orElseThrow();
  }
}
