/*
 * Holds the id and result-format settings of the delete node, saves and loads them under fixed
 * keys, and resolves the result format to one of its response mappers.
 */
package com.bratavan.nodes.openlegaldata.de.operation.annotationlabelsdelete;

import com.bratavan.nodes.openlegaldata.de.ResponseMapper;
import com.bratavan.nodes.openlegaldata.de.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class AnnotationLabelsDeleteNodeSettings {

    ///////////////////////// URL Path Parameter /////////////////////////
    private static final String ID_KEY = "id";
    /**
     * The default of 0 seeds new instances and the dialog spinner. The null bounds leave that
     * spinner unbounded.
     */
    static final Integer ID_DEFAULT_VALUE = 0;
    static final Integer ID_MINIMUM_VALUE = null;
    static final Integer ID_MAXIMUM_VALUE = null;
    private int id = ID_DEFAULT_VALUE;

    /**
     * The only mapper, built without withBody; it also supplies the default result format.
     */
    static final ResponseMapper[] MAPPERS =  {
        new SimpleResponseMapper.Builder()
            .build()
    };

    ///////////////////////// Result Format /////////////////////////
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * Must follow MAPPERS, since it reads the first mapper during static initialization.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    
    /////////////////////////////////////////////////////////////////////////////
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addInt(ID_KEY, id);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }
        
    void loadSettingsFrom(final NodeSettingsRO settings) {
        // Missing keys fall back: the id to 0 and the result format to the literal "raw_response".
        // getResponseMapper must then find that identifier among MAPPERS, or it throws.
        id = settings.getInt(ID_KEY, ID_DEFAULT_VALUE);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }
    
    void validateSettings() throws InvalidSettingsException {
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }
    
    /////////////////////////////////////////////////////////////////////////////
    int id() {
        return id;
    }
    
    void id(final int value) {
        id = value;
    }


    String resultFormat() {
        return resultFormat;
    }
    
    void resultFormat(final String value) {
        resultFormat = value;
    }


    /**
     * Returns the static instance whose identifier equals the stored format, or throws
     * NoSuchElementException when none does.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
    }
}
