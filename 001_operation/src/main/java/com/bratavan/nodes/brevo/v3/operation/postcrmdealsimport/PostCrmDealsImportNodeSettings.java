/*
 * Holds the node's five settings: the file path, the mapping text, an enable flag for each, and
 * the result format identifier. It reads and writes them under fixed keys in KNIME settings
 * objects. The dialog and the model each keep their own instance, and the two stay in step only
 * through saveSettingsTo and loadSettingsFrom. Strings default to null and flags to false.
 * getResponseMapper turns the stored identifier back into one of the MAPPERS.
 */
package com.bratavan.nodes.brevo.v3.operation.postcrmdealsimport;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class PostCrmDealsImportNodeSettings {

    private static final String FILE_KEY = "file";
    /**
     * A null default is written as a null string value, and reading it back gives null again.
     */
    private static final String FILE_DEFAULT_VALUE = null;
    private String file = FILE_DEFAULT_VALUE;

    private static final String FILE_ENABLED_KEY = "fileEnabled";
    private boolean fileEnabled = false;

    private static final String MAPPING_KEY = "mapping";
    private static final String MAPPING_DEFAULT_VALUE = null;
    private String mapping = MAPPING_DEFAULT_VALUE;

    private static final String MAPPING_ENABLED_KEY = "mappingEnabled";
    private boolean mappingEnabled = false;

    /**
     * Only one mapper is offered. Its identifier is the field default for resultFormat, and its
     * entry is the only item in the dialog's combo.
     */
    final static ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new SimpleResponseMapper.Builder()
            .withBody()
            .build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;


    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addString(FILE_KEY, file);
        settings.addBoolean(FILE_ENABLED_KEY, fileEnabled);
        settings.addString(MAPPING_KEY, mapping);
        settings.addBoolean(MAPPING_ENABLED_KEY, mappingEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(NodeSettingsRO settings) {
        file = settings.getString(FILE_KEY, FILE_DEFAULT_VALUE);
        fileEnabled = settings.getBoolean(FILE_ENABLED_KEY, false);
        mapping = settings.getString(MAPPING_KEY, MAPPING_DEFAULT_VALUE);
        mappingEnabled = settings.getBoolean(MAPPING_ENABLED_KEY, false);
        // When the key is absent, the fallback is the literal raw_response, not
        // RESULT_FORMAT_DEFAULT_VALUE. getResponseMapper succeeds only if some entry in MAPPERS
        // has that identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the result format is checked. A null file or mapping passes even when its enabled flag
     * is set.
     */
    void validateSettings() throws InvalidSettingsException {
        if (resultFormat == null || resultFormat.isEmpty())
            throw new InvalidSettingsException("Value for “Result Format” is required.");
    }

    String file() {
        return file;
    }

    void file(String value) {
        file = value;
    }

    boolean fileEnabled() {
        return fileEnabled;
    }

    void fileEnabled(boolean value) {
        fileEnabled = value;
    }

    String mapping() {
        return mapping;
    }

    void mapping(String value) {
        mapping = value;
    }

    boolean mappingEnabled() {
        return mappingEnabled;
    }

    void mappingEnabled(boolean value) {
        mappingEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        resultFormat = value;
    }

    /**
     * Linear search on identifier equality that returns the first match. The local variable
     * shadows the field, and no match throws NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }
}
