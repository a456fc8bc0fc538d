/*
 * Holds the node's three options, the book id, the response type and the result format identifier,
 * together with their keys, defaults and choice lists, and reads and writes them to KNIME
 * settings. The dialog and the model each keep their own instance and sync through saveSettingsTo
 * and loadSettingsFrom. MAPPERS is the fixed list of output formats, and getResponseMapper
 * resolves the stored result format string back to one of them.
 */
package com.bratavan.nodes.openlegaldata.de.operation.lawbooksread;

import com.bratavan.nodes.openlegaldata.de.ResponseMapper;
import com.bratavan.nodes.openlegaldata.de.SimpleResponseMapper;
import com.bratavan.nodes.openlegaldata.de.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class LawBooksReadNodeSettings {

  private static final String ID_KEY = "id";
  static final Integer ID_DEFAULT_VALUE = 0;
  /**
   * Null bounds leave the dialog's id spinner unbounded in both directions.
   */
  static final Integer ID_MINIMUM_VALUE = null;
  static final Integer ID_MAXIMUM_VALUE = null;
  private int id = LawBooksReadNodeSettings.ID_DEFAULT_VALUE;

  private static final String RESPONSE_TYPE_KEY = "responseType";
  /**
   * These strings are sent verbatim as the request's accept header and also decide which mappers
   * the dialog offers.
   */
  static final String[] RESPONSE_TYPE_VALUES = new String[] {"application/json",
      "application/xml"};
  static final String RESPONSE_TYPE_DEFAULT_VALUE = "application/json";
  private String responseType = LawBooksReadNodeSettings.RESPONSE_TYPE_DEFAULT_VALUE;

  /**
   * The first mapper is the default result format. Its Jolt shift spec places id, code, slug,
   * title, revision_date, latest and order at positions 0 to 6 of row 0, the same order in which
   * the seven typed body columns are declared.
   */
  static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
      new TransformToTableMapper.Builder()
          .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"code\":\"rows[0][1]\",\"slug\":\"rows[0][2]\",\"title\":\"rows[0][3]\",\"revision_date\":\"rows[0][4]\",\"latest\":\"rows[0][5]\",\"order\":\"rows[0][6]\"}}]")
          .addBodyColumn(new DataColumnSpecCreator("Id",
              LongCell.LongCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Code",
              StringCell.StringCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Slug",
              StringCell.StringCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Title",
              StringCell.StringCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Revision Date",
              StringCell.StringCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Latest",
              BooleanCell.BooleanCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Order",
              LongCell.LongCellFactory.TYPE).createSpec())
          .build(),
      new SimpleResponseMapper.Builder()
          .withBody()
          .build(),
  };

  private static final String RESULT_FORMAT_KEY = "resultFormat";
  private static final String RESULT_FORMAT_DEFAULT_VALUE = LawBooksReadNodeSettings.MAPPERS[0]
      .identifier();
  private String resultFormat = LawBooksReadNodeSettings.RESULT_FORMAT_DEFAULT_VALUE;

  void saveSettingsTo(final NodeSettingsWO settings) {
    // The keys written here are the same ones loadSettingsFrom reads, so renaming one breaks
    // loading of saved workflows.
    settings.addInt(LawBooksReadNodeSettings.ID_KEY, this.id);
    settings.addString(LawBooksReadNodeSettings.RESPONSE_TYPE_KEY, this.responseType);
    settings.addString(LawBooksReadNodeSettings.RESULT_FORMAT_KEY, this.resultFormat);
  }

  void loadSettingsFrom(final NodeSettingsRO settings) {
    this.id = settings.getInt(LawBooksReadNodeSettings.ID_KEY, LawBooksReadNodeSettings.ID_DEFAULT_VALUE);
    this.responseType = settings.getString(LawBooksReadNodeSettings.RESPONSE_TYPE_KEY, LawBooksReadNodeSettings.RESPONSE_TYPE_DEFAULT_VALUE);
    // A missing result format key falls back to the literal raw_response rather than
    // RESULT_FORMAT_DEFAULT_VALUE, and getResponseMapper then needs a mapper with that identifier.
    this.resultFormat = settings.getString(LawBooksReadNodeSettings.RESULT_FORMAT_KEY, "raw_response");
  }

  void validateSettings() throws InvalidSettingsException {
    // Only the result format is checked; the id and the response type are accepted as stored.
    if (this.resultFormat == null || this.resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for “Result Format” is required.");
    }
  }

  int id() {
    return this.id;
  }

  void id(final int value) {
    this.id = value;
  }

  String responseType() {
    return this.responseType;
  }

  void responseType(final String value) {
    this.responseType = value;
  }

  String resultFormat() {
    return this.resultFormat;
  }

  void resultFormat(final String value) {
    this.resultFormat = value;
  }

  ResponseMapper getResponseMapper() {
    final String resultFormat = this.resultFormat();
    // Returns the first mapper whose identifier equals the stored string; if none matches,
    // orElseThrow raises NoSuchElementException.
    return Arrays.stream(LawBooksReadNodeSettings.MAPPERS) //
        .filter(m -> m.identifier().equals(resultFormat)) //
        .findFirst().orElseThrow();
  }

}
