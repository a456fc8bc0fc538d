/*
 * Holds the episode node's four options (id, market, whether market is sent, and result format)
 * and reads and writes them under fixed keys in KNIME settings. The dialog and the model each keep
 * their own instance and exchange values only through saved settings. The result format is stored
 * as a mapper identifier, and getResponseMapper resolves it back to one of the two ResponseMapper
 * objects in MAPPERS, which turn the JSON reply into a table.
 */
package com.bratavan.nodes.spotify.v1.operation.getanepisode;

import com.bratavan.nodes.spotify.v1.ResponseMapper;
import com.bratavan.nodes.spotify.v1.SimpleResponseMapper;
import com.bratavan.nodes.spotify.v1.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetAnEpisodeNodeSettings {

   private static final String ID_KEY = "id";
   private static final String ID_DEFAULT_VALUE = null;
   /**
    * Null until loaded or set; validateSettings rejects null or empty.
    */
   private String id = ID_DEFAULT_VALUE;

   private static final String MARKET_KEY = "market";
   private static final String MARKET_DEFAULT_VALUE = null;
   /**
    * Not checked by validateSettings; execute uses it only when marketEnabled is true.
    */
   private String market = MARKET_DEFAULT_VALUE;

   private static final String MARKET_ENABLED_KEY = "marketEnabled";
   private boolean marketEnabled = false;

   /**
    * The format choices offered in the dialog, in this order. The first mapper uses a Jolt shift
    * spec to move each top-level field of the episode JSON into cell rows[0][n] of a single row,
    * and the body columns below match those indices by position: duration_ms goes to index 3, the
    * fourth column "Duration Ms" of long type, and show goes to index 20, the last column. Nested
    * values such as images or resume_point become JSON cells. Adding, dropping or reordering a
    * column needs the same change to the Jolt indices.
    */
   static final ResponseMapper[] MAPPERS = new ResponseMapper[] { //
         new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"audio_preview_url\":\"rows[0][0]\",\"description\":\"rows[0][1]\",\"html_description\":\"rows[0][2]\",\"duration_ms\":\"rows[0][3]\",\"explicit\":\"rows[0][4]\",\"external_urls\":\"rows[0][5]\",\"href\":\"rows[0][6]\",\"id\":\"rows[0][7]\",\"images\":\"rows[0][8]\",\"is_externally_hosted\":\"rows[0][9]\",\"is_playable\":\"rows[0][10]\",\"language\":\"rows[0][11]\",\"languages\":\"rows[0][12]\",\"name\":\"rows[0][13]\",\"release_date\":\"rows[0][14]\",\"release_date_precision\":\"rows[0][15]\",\"resume_point\":\"rows[0][16]\",\"type\":\"rows[0][17]\",\"uri\":\"rows[0][18]\",\"restrictions\":\"rows[0][19]\",\"show\":\"rows[0][20]\"}}]")
               .addBodyColumn(
                  new DataColumnSpecCreator("Audio Preview Url", StringCell.StringCellFactory.TYPE).createSpec()
               )
               .addBodyColumn(
                  new DataColumnSpecCreator("Description", StringCell.StringCellFactory.TYPE).createSpec()
               )
               .addBodyColumn(
                  new DataColumnSpecCreator("Html Description", StringCell.StringCellFactory.TYPE).createSpec()
               )
               .addBodyColumn(
                  new DataColumnSpecCreator("Duration Ms", LongCell.LongCellFactory.TYPE).createSpec()
               )
               .addBodyColumn(
                  new DataColumnSpecCreator("Explicit", BooleanCell.BooleanCellFactory.TYPE).createSpec()
               )
               .addBodyColumn(
                  new DataColumnSpecCreator("External Urls", JSONCellFactory.TYPE).createSpec()
               )
               .addBodyColumn(
                  new DataColumnSpecCreator("Href", StringCell.StringCellFactory.TYPE).createSpec()
               )
               .addBodyColumn(
                  new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()
               )
               .addBodyColumn(
                  new DataColumnSpecCreator("Images", JSONCellFactory.TYPE).createSpec()
               )
               .addBodyColumn(
                  new DataColumnSpecCreator("Is Externally Hosted", BooleanCell.BooleanCellFactory.TYPE).createSpec()
               )
               .addBodyColumn(
                  new DataColumnSpecCreator("Is Playable", BooleanCell.BooleanCellFactory.TYPE).createSpec()
               )
               .addBodyColumn(
                  new DataColumnSpecCreator("Language", StringCell.StringCellFactory.TYPE).createSpec()
               )
               .addBodyColumn(
                  new DataColumnSpecCreator("Languages", JSONCellFactory.TYPE).createSpec()
               )
               .addBodyColumn(
                  new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec()
               )
               .addBodyColumn(
                  new DataColumnSpecCreator("Release Date", StringCell.StringCellFactory.TYPE).createSpec()
               )
               .addBodyColumn(
                  new DataColumnSpecCreator("Release Date Precision", StringCell.StringCellFactory.TYPE).createSpec()
               )
               .addBodyColumn(
                  new DataColumnSpecCreator("Resume Point", JSONCellFactory.TYPE).createSpec()
               )
               .addBodyColumn(
                  new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec()
               )
               .addBodyColumn(
                  new DataColumnSpecCreator("Uri", StringCell.StringCellFactory.TYPE).createSpec()
               )
               .addBodyColumn(
                  new DataColumnSpecCreator("Restrictions", JSONCellFactory.TYPE).createSpec()
               )
               .addBodyColumn(
                  new DataColumnSpecCreator("Show", JSONCellFactory.TYPE).createSpec()
               )
            .build(),
         new SimpleResponseMapper.Builder().withBody().build()
   };

   private static final String RESULT_FORMAT_KEY = "resultFormat";
   /**
    * The first mapper is the format of a new, unloaded instance.
    */
   private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
   private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

   /**
    * Writes all four values under the keys above, null ones included.
    */
   void saveSettingsTo(final NodeSettingsWO settings) {
      settings.addString(ID_KEY, id);
      settings.addString(MARKET_KEY, market);
      settings.addBoolean(MARKET_ENABLED_KEY, marketEnabled);
      settings.addString(RESULT_FORMAT_KEY, resultFormat);
   }

   /**
    * Missing keys fall back to defaults; the result format falls back to the literal
    * "raw_response" instead of the first mapper's identifier, and getResponseMapper must find that
    * value among the mappers' identifiers.
    */
   void loadSettingsFrom(NodeSettingsRO settings) {
      id = settings.getString(ID_KEY, ID_DEFAULT_VALUE);
      market = settings.getString(MARKET_KEY, MARKET_DEFAULT_VALUE);
      marketEnabled = settings.getBoolean(MARKET_ENABLED_KEY, false);
      resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
   }

   /**
    * Checks only id and resultFormat; market may be empty or null even when enabled, and an
    * identifier that matches no mapper passes here.
    */
   void validateSettings() throws InvalidSettingsException {
      if ((id == null) || id.isEmpty()) {
         throw new InvalidSettingsException("Value for “Id” is required.");
      }
      if ((resultFormat == null) || resultFormat.isEmpty()) {
         throw new InvalidSettingsException("Value for “Result Format” is required.");
      }
   }

   String id() {
      return id;
   }

   void id(String value) {
      this.id = value;
   }

   String market() {
      return market;
   }

   void market(String value) {
      this.market = value;
   }

   boolean marketEnabled() {
      return this.marketEnabled;
   }

   void marketEnabled(boolean enabled) {
      this.marketEnabled = enabled;
   }

   String resultFormat() {
      return resultFormat;
   }

   void resultFormat(String resultFormat) {
      this.resultFormat = resultFormat;
   }

   /**
    * Linear search of MAPPERS by identifier where the first match wins; an identifier with no
    * match makes orElseThrow throw NoSuchElementException, which then fails configure or execute.
    */
   ResponseMapper getResponseMapper() {
      final var resultFormat = this.resultFormat();
      return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
   }

}
