package com.bratavan.nodes.brevo.v3.operation.getfolder;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Settings for Get a folder Node.
 *
 */
class GetFolderNodeSettings {

    /* keys */
    private static final String FOLDER_ID_KEY = "folderId";
    private static final String RESULT_FORMAT_KEY = "resultFormat";

    /* folderId */
    static final Integer FOLDER_ID_DEFAULT_VALUE = 0;
    /**
     * Null bounds make the dialog spinner unbounded, so any int is a valid folder id.
     */
    static final Integer FOLDER_ID_MINIMUM_VALUE = null;
    static final Integer FOLDER_ID_MAXIMUM_VALUE = null;
    private int folderId = FOLDER_ID_DEFAULT_VALUE;

    /**
     * Only one mapper is offered. Its identifier is the default result format.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new SimpleResponseMapper.Builder().withBody().build()
    };
    // resultFormat
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Saves node settings to the given {@link NodeSettingsWO}.
     *
     * @param settings A {@link NodeSettingsWO} object to save to.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addInt(FOLDER_ID_KEY, folderId);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Loads node settings from the given {@link NodeSettingsRO}, ignoring missing or invalid settings (not failing with a
     * {@link InvalidSettingsException}).
     *
     * @param settings A {@code NodeSettingsRO} object to load from (should not be {@code null}).
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        // getInt and getString with a default return that default when the key is absent instead
        // of throwing.
        folderId = settings.getInt(FOLDER_ID_KEY, FOLDER_ID_DEFAULT_VALUE);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // Only the result format is checked. Every int folder id passes.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    int folderId() {
        return folderId;
    }

    void folderId(final int value) {
        folderId = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        resultFormat = value;
    }

    /**
     * Resolves the stored identifier to its mapper. orElseThrow raises NoSuchElementException when
     * no entry in MAPPERS has that identifier.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS) //
                .filter(m -> m.identifier().equals(resultFormat)) //
                .findFirst() //
                .orElseThrow();
    }
}
