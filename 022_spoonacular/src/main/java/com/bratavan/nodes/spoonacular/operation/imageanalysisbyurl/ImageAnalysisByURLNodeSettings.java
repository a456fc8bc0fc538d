/*
 * Holds the two node options, the image URL and the response mapper identifier, and reads and
 * writes them under fixed keys. The dialog and the model each own a separate instance and exchange
 * values only through the settings store.
 */
package com.bratavan.nodes.spoonacular.operation.imageanalysisbyurl;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class ImageAnalysisByURLNodeSettings {

   private static final String IMAGE_URL_KEY = "imageUrl";

   private static final String IMAGE_URL_DEFAULT_VALUE = null;

   private String imageUrl = IMAGE_URL_DEFAULT_VALUE;

   /**
    * Only one mapper is offered; it is built to include the response body, and its identifier is
    * the default result format.
    */
   static final ResponseMapper[] MAPPERS = {
           new SimpleResponseMapper.Builder().withBody().build()};

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

   void saveSettingsTo(final NodeSettingsWO nodeSettings) {
       nodeSettings.addString(IMAGE_URL_KEY, imageUrl);
       nodeSettings.addString(RESULT_FORMAT_KEY, resultFormat);
   }

   void loadSettingsFrom(final NodeSettingsRO nodeSettings) {
       imageUrl = nodeSettings.getString(IMAGE_URL_KEY, IMAGE_URL_DEFAULT_VALUE);
       // Missing keys fall back to a null image URL, which validateSettings rejects, and to the
       // identifier "raw_response".
       resultFormat = nodeSettings.getString(RESULT_FORMAT_KEY, "raw_response");
   }

   void validateSettings() throws InvalidSettingsException {
       // Both null and empty are rejected, so a fresh node fails validation until a URL is
       // entered.
       if (imageUrl == null || imageUrl.isEmpty()) {
           throw new InvalidSettingsException("Value for “Image Url” is required.");
       }
       if (resultFormat == null || resultFormat.isEmpty()) {
           throw new InvalidSettingsException("Value for “Result Format” is required.");
       }
   }

   String imageUrl() {
       return imageUrl;
   }

   void imageUrl(final String value) {
       imageUrl = value;
   }

	String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        // Returns the first mapper whose identifier equals the stored string; with no match,
        // orElseThrow throws NoSuchElementException.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
