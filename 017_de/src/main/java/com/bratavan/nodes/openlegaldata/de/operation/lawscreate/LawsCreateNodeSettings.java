/*
 * Holds the node's three string settings (request body, response type and result-format
 * identifier) and writes them to and reads them from KNIME settings under fixed keys, with
 * defaults for missing keys. MAPPERS defines the available result formats: a Jolt-based table
 * mapper for a single law object and a simple mapper that keeps the raw body. getResponseMapper
 * resolves the stored identifier back to one of these mappers, and both the dialog and the model
 * call it.
 */
package com.bratavan.nodes.openlegaldata.de.operation.lawscreate;

import com.bratavan.nodes.openlegaldata.de.ResponseMapper;
import com.bratavan.nodes.openlegaldata.de.SimpleResponseMapper;
import com.bratavan.nodes.openlegaldata.de.TransformToTableMapper;
import com.bratavan.nodes.openlegaldata.de.Utils;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class LawsCreateNodeSettings {

  private static final String BODY_KEY = "body";

  /**
   * Read once, when the class loads, from a resource located relative to this class.
   */
  private static final String BODY_DEFAULT_VALUE =
      Utils.readToString("body_example.json", LawsCreateNodeSettings.class);

  private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

  private String body = BODY_DEFAULT_VALUE;

  private static final String RESPONSE_TYPE_KEY = "responseType";
  /**
   * The array order sets the combo box order; each value is sent verbatim as the Accept header.
   */
  static final String[] RESPONSE_TYPE_VALUES =
      {"application/json", "application/xml"};
  static final String RESPONSE_TYPE_DEFAULT_VALUE = "application/json";
  private String responseType = RESPONSE_TYPE_DEFAULT_VALUE;


  /**
   * The Jolt shift moves each field of one law object into row 0 at a fixed column index, so the
   * addBodyColumn order must match those indices. For example, "title" goes to rows[0][2], which
   * is the third column, "Title", as a string. The date fields become zoned date-time cells.
   */
  static final ResponseMapper[] MAPPERS = {
      new TransformToTableMapper.Builder()
          .useJoltMapping("""
              [
                {
                  "operation": "shift",
                  "spec": {
                    "id": "rows[0][0]",
                    "book": "rows[0][1]",
                    "title": "rows[0][2]",
                    "content": "rows[0][3]",
                    "slug": "rows[0][4]",
                    "created_date": "rows[0][5]",
                    "updated_date": "rows[0][6]",
                    "section": "rows[0][7]",
                    "amtabk": "rows[0][8]",
                    "kurzue": "rows[0][9]",
                    "doknr": "rows[0][10]",
                    "order": "rows[0][11]"
                  }
                }
              ]
              """)
          .addBodyColumn(new DataColumnSpecCreator("Id", LongCell.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Book", LongCell.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Title", StringCell.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Content", StringCell.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Slug", StringCell.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Created Date", ZonedDateTimeCellFactory.TYPE)
              .createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Updated Date", ZonedDateTimeCellFactory.TYPE)
              .createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Section", StringCell.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Amtabk", StringCell.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Kurzue", StringCell.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Doknr", StringCell.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Order", LongCell.TYPE).createSpec())
          .build(),
      new SimpleResponseMapper.Builder().withBody().build()
  };

  private static final String RESULT_FORMAT_KEY = "resultFormat";
  /**
   * A new node defaults to the table mapper.
   */
  private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
  private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

  void saveSettingsTo(NodeSettingsWO settings) {
    settings.addString(BODY_KEY, body);
    settings.addString(RESPONSE_TYPE_KEY, responseType);
    settings.addString(RESULT_FORMAT_KEY, resultFormat);
  }

  /**
   * Each key falls back to a default when absent; a missing result format falls back to the
   * identifier "raw_response".
   */
  void loadSettingsFrom(NodeSettingsRO settings) {
    body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
    responseType = settings.getString(RESPONSE_TYPE_KEY, RESPONSE_TYPE_DEFAULT_VALUE);
    resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
  }

  /**
   * Only the result format is checked; the body and response type are accepted as they are.
   */
  void validateSettings() throws InvalidSettingsException {
    if (resultFormat == null || resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for “Result Format” is required.");
    }
  }

  String body() {
    return body;
  }

  void body(String value) {
    body = value;
  }

  String responseType() {
    return responseType;
  }

  void responseType(String value) {
    responseType = value;
  }

  String resultFormat() {
    return resultFormat;
  }

  void resultFormat(String value) {
    resultFormat = value;
  }

  /**
   * Returns the first mapper whose identifier equals the stored one; orElseThrow raises
   * NoSuchElementException when none matches.
   */
  ResponseMapper getResponseMapper() {
    String resultFormat = resultFormat();
    return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst()
        .orElseThrow();
  }
}
