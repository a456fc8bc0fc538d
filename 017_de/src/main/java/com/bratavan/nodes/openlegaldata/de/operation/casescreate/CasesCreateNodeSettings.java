/*
 * Holds the node's three string settings (request body, response type and result format) with
 * their keys and defaults, and the fixed list of response mappers. It writes them to and reads
 * them from KNIME NodeSettings. The result format is stored as a mapper identifier and turned back
 * into a ResponseMapper by getResponseMapper. The dialog and the model each create their own
 * instance, so they exchange values only through NodeSettings.
 */
package com.bratavan.nodes.openlegaldata.de.operation.casescreate;

import com.bratavan.nodes.openlegaldata.de.ResponseMapper;
import com.bratavan.nodes.openlegaldata.de.SimpleResponseMapper;
import com.bratavan.nodes.openlegaldata.de.TransformToTableMapper;
import com.bratavan.nodes.openlegaldata.de.Utils;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class CasesCreateNodeSettings {

   private static final String BODY_KEY = "body";
   /**
    * Read once at class initialisation from the resource "body_example.json", found relative to
    * this class.
    */
   private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", CasesCreateNodeSettings.class);
   private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

   private String body = BODY_DEFAULT_VALUE;

   /**
    * The dialog offers these values in this order, and the first one is the default.
    */
   static final String[] RESPONSE_TYPE_VALUES = { "application/json", "application/xml" };
   static final String RESPONSE_TYPE_DEFAULT_VALUE = RESPONSE_TYPE_VALUES[0];
   private static final String RESPONSE_TYPE_KEY = "responseType";

   private String responseType = RESPONSE_TYPE_DEFAULT_VALUE;

   /**
    * The order of this array matters: index 0 supplies the default result format, and
    * getResponseMapper returns the first identifier match. The Jolt shift moves each top-level
    * field of the created case into one cell of row 0. Its index matches the order of the
    * addBodyColumn calls: "id" goes to rows[0][0], typed as the Long column "Id", and "court" goes
    * to rows[0][2], typed as the JSON column "Court". The second mapper passes the response body
    * through.
    */
   static final ResponseMapper[] MAPPERS = {
         new TransformToTableMapper.Builder().useJoltMapping(
                 "[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"slug\":\"rows[0][1]\",\"court\":\"rows[0][2]\",\"file_number\":\"rows[0][3]\",\"date\":\"rows[0][4]\",\"created_date\":\"rows[0][5]\",\"updated_date\":\"rows[0][6]\",\"type\":\"rows[0][7]\",\"ecli\":\"rows[0][8]\",\"content\":\"rows[0][9]\"}}]")
               .addBodyColumn(
                 new DataColumnSpecCreator("Id", LongCell.LongCellFactory.TYPE).createSpec())
               .addBodyColumn(
                 new DataColumnSpecCreator("Slug", StringCell.StringCellFactory.TYPE).createSpec())
               .addBodyColumn(
                 new DataColumnSpecCreator("Court", JSONCellFactory.TYPE).createSpec())
               .addBodyColumn(
                 new DataColumnSpecCreator("File Number", StringCell.StringCellFactory.TYPE).createSpec())
               .addBodyColumn(
                 new DataColumnSpecCreator("Date", StringCell.StringCellFactory.TYPE).createSpec())
               .addBodyColumn(
                 new DataColumnSpecCreator("Created Date", ZonedDateTimeCellFactory.TYPE).createSpec())
               .addBodyColumn(
                 new DataColumnSpecCreator("Updated Date", ZonedDateTimeCellFactory.TYPE).createSpec())
               .addBodyColumn(
                 new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
               .addBodyColumn(
                 new DataColumnSpecCreator("Ecli", StringCell.StringCellFactory.TYPE).createSpec())
               .addBodyColumn(
                 new DataColumnSpecCreator("Content", StringCell.StringCellFactory.TYPE).createSpec())
               .build(),
         new SimpleResponseMapper.Builder().withBody().build()
   };

   private static final String RESULT_FORMAT_KEY = "resultFormat";
   private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

   private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

   void saveSettingsTo(final NodeSettingsWO settings) {
      settings.addString(BODY_KEY, body);
      settings.addString(RESPONSE_TYPE_KEY, responseType);
      settings.addString(RESULT_FORMAT_KEY, resultFormat);
   }

   void loadSettingsFrom(final NodeSettingsRO settings) {
      body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
      responseType = settings.getString(RESPONSE_TYPE_KEY, RESPONSE_TYPE_DEFAULT_VALUE);
      // A missing result-format key falls back to the literal "raw_response", not to
      // RESULT_FORMAT_DEFAULT_VALUE. getResponseMapper resolves it only if some mapper reports
      // that identifier.
      resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
   }

   /**
    * Only the result format is checked: null or "" throws. Body and response type are accepted as
    * they are.
    */
   void validateSettings() throws InvalidSettingsException {
      if (resultFormat == null || resultFormat.isEmpty()) {
         throw new InvalidSettingsException("Value for “Result Format” is required.");
      }
   }

   String body() {
      return body;
   }

   void body(final String value) {
      this.body = value;
   }

   String responseType() {
      return responseType;
   }

   void responseType(final String value) {
      this.responseType = value;
   }

   String resultFormat() {
      return resultFormat;
   }

   void resultFormat(String value) {
      this.resultFormat = value;
   }

   /**
    * Scans MAPPERS in array order and returns the first mapper whose identifier equals the stored
    * string. orElseThrow throws NoSuchElementException when none matches.
    */
   ResponseMapper getResponseMapper() {
      final String resultFormat = resultFormat();
      return Arrays.stream(CasesCreateNodeSettings.MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
   }
}
