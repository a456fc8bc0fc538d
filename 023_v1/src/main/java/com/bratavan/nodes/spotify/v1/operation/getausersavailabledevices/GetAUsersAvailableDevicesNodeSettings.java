/*
 * Holds the node's one setting, the identifier of a response mapper, and resolves it to a mapper
 * instance. MAPPERS offers a Jolt-based mapper that turns each entry of the response's devices
 * array into one row of eight typed columns, followed by a SimpleResponseMapper built with
 * withBody(). Dialog and model each hold their own instance and exchange the value only through
 * saveSettingsTo and loadSettingsFrom.
 */
package com.bratavan.nodes.spotify.v1.operation.getausersavailabledevices;

import com.bratavan.nodes.spotify.v1.ResponseMapper;
import com.bratavan.nodes.spotify.v1.SimpleResponseMapper;
import com.bratavan.nodes.spotify.v1.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * In the Jolt spec #2 is the index within devices, so the n-th device fills row n and each field
 * goes to a fixed column index, 0 for id through 7 for supports_volume, in the same order as the
 * addBodyColumn calls.
 */
class GetAUsersAvailableDevicesNodeSettings {
  // MAPPERS
  static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
      new TransformToTableMapper.Builder().useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"devices\":{\"*\":{\"id\":\"rows[#2][0]\",\"is_active\":\"rows[#2][1]\",\"is_private_session\":\"rows[#2][2]\",\"is_restricted\":\"rows[#2][3]\",\"name\":\"rows[#2][4]\",\"type\":\"rows[#2][5]\",\"volume_percent\":\"rows[#2][6]\",\"supports_volume\":\"rows[#2][7]\"}}}}]")
          .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Is Active", BooleanCell.BooleanCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Is Private Session", BooleanCell.BooleanCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Is Restricted", BooleanCell.BooleanCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Volume Percent", LongCell.LongCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Supports Volume", BooleanCell.BooleanCellFactory.TYPE).createSpec()).build(),
      new SimpleResponseMapper.Builder().withBody()
          .build() };

  // PARAMETERS

  // region Result Format
  private static final String RESULT_FORMAT_KEY = "resultFormat";
  /**
   * The first mapper, the device table, is the default for a fresh settings object.
   */
  private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
  private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
  // endregion

  // save settings
  void saveSettingsTo(final NodeSettingsWO settings) {
    settings.addString(RESULT_FORMAT_KEY, resultFormat);
  }

  // load settings
  void loadSettingsFrom(final NodeSettingsRO settings) {
    // A missing key falls back to the literal "raw_response", not to RESULT_FORMAT_DEFAULT_VALUE.
    this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
  }

  void validateSettings() throws InvalidSettingsException {
    // Only rejects null or empty; an unknown identifier passes here and fails later in
    // getResponseMapper.
    if (resultFormat == null || resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for “Result Format” is required.");
    }
  }

  String resultFormat() {
    return resultFormat;
  }

  void resultFormat(final String value) {
    this.resultFormat = value;
  }

  ResponseMapper getResponseMapper() {
    final String resultFormat = resultFormat();
    // The first mapper whose identifier equals the setting wins, and no match throws
    // NoSuchElementException.
    return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
  }
}
