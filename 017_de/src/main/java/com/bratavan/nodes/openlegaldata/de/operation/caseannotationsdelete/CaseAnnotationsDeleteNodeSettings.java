package com.bratavan.nodes.openlegaldata.de.operation.caseannotationsdelete;

import com.bratavan.nodes.openlegaldata.de.ResponseMapper;
import com.bratavan.nodes.openlegaldata.de.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * The settings object for the "CaseAnnotationsDelete" Node.
 * Operation to delete a CaseAnnotation object.
 *
 */
class CaseAnnotationsDeleteNodeSettings {

    /**
      * Config-Key for id
    */
    private static final String ID_KEY = "id";
   /**
    * Default value for id
    */
   static final Integer ID_DEFAULT_VALUE = 0;
   /**
    * Minimum value for id
    */
   static final Integer ID_MINIMUM_VALUE = null;
   /**
    * Maximum value for id
    */
   static final Integer ID_MAXIMUM_VALUE = null;
   /**
    *  A unique integer value identifying this case annotation.
    */
   private int id = ID_DEFAULT_VALUE;
   
   
   /**
    * The entry at index 0 supplies the default result format, so the order of this array matters.
    */
   static final ResponseMapper[] MAPPERS =
           {new SimpleResponseMapper.Builder().build()};
    /**
     * Config-Key for resultFormat
    */
    private static final String RESULT_FORMAT_KEY = "resultFormat";
   /**
    * Default value for resultFormat
    */
   private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
   /**
    * Data type of the returned case annotation document
    */
   private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;


    /**
     * Saves the current configuration before node dialog is closed
     * or before node is saved.
     *
     * @param settings {@link NodeSettingsWO} to save configuration to
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addInt(ID_KEY, id);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Loads settings from the given <code>NodeSettings</code> object.
     *
     * @param settings        {@link NodeSettingsRO} to load configuration from
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        // A missing key yields 0.
        id = settings.getInt(ID_KEY, ID_DEFAULT_VALUE);
        // A missing key falls back to the literal "raw_response". getResponseMapper resolves it
        // only if some entry in MAPPERS has that identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");

    }

    /**
    * Checks the validity of the configuration with given <code>NodeSettings</code> object.
    *
    * @throws InvalidSettingsException if not all required settings are present
    */
   void validateSettings() throws InvalidSettingsException {
       // Only the result format is checked. Any int is accepted for id.
       if (resultFormat == null || resultFormat.isEmpty()) {
           throw new InvalidSettingsException("Value for “Result Format” is required.");
       }
   }
   
   /**
    * Value of the id for this node.
    */
    int id() {
        return id;
    }

   /**
    * Set a value of <strong>id</strong> for this node.
    *
    * @param value new value for <strong>id</strong>.
    */
    void id(final int value) {
        id = value;
    }
   
   
   
   /**
    * Value of the resultFormat for this node.
    */
    String resultFormat() {
        return resultFormat;
    }

   /**
    * Set a value of <strong>resultFormat</strong> for this node.
    *
    * @param value new value for <strong>resultFormat</strong>.
    */
    void resultFormat(final String value) {
        resultFormat = value;
    }
    

    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        
        // This picks the first mapper whose identifier matches exactly. orElseThrow throws
        // NoSuchElementException when none matches.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat))
                .findFirst().orElseThrow();
    }
}
