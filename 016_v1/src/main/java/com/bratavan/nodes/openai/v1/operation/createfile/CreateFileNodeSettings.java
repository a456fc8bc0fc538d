/*
 * Holds the file path, upload purpose and result-format identifier, and both the dialog and the
 * model keep their own instance of it. Each value is stored under its own string key.
 * getResponseMapper turns the stored identifier back into one of the MAPPERS instances.
 */
package com.bratavan.nodes.openai.v1.operation.createfile;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * This class holds the settings used for the configuration (aka. "node setting")
 */
class CreateFileNodeSettings {

    // file
    private static final String FILE_KEY = "file";

    private static final String FILE_DEFAULT_VALUE = null;

    private String file = FILE_DEFAULT_VALUE;

    // purpose
    static final String[] PURPOSE_VALUES = {"assistants", "batch", "fine-tune", "vision"};

    private static final String PURPOSE_KEY = "purpose";

    /**
     * The first purpose, "assistants", is the default and is also the dialog's initial selection.
     */
    private static final String PURPOSE_DEFAULT_VALUE = PURPOSE_VALUES[0];

    private String purpose = PURPOSE_DEFAULT_VALUE;

    // result format
    static final ResponseMapper[] MAPPERS = new ResponseMapper[]{new SimpleResponseMapper.Builder()
        .withBody().build()};

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    /**
     * The default is the identifier of the only mapper in MAPPERS, a SimpleResponseMapper built
     * with withBody.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    // methods

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(FILE_KEY, file);
        settings.addString(PURPOSE_KEY, purpose);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        // Each getString returns the given default when its key is absent, so settings saved
        // without a key still load; for the result format that default is the literal
        // "raw_response".
        file = settings.getString(FILE_KEY, FILE_DEFAULT_VALUE);
        purpose = settings.getString(PURPOSE_KEY, PURPOSE_DEFAULT_VALUE);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // Only presence is checked: a purpose outside PURPOSE_VALUES or a path to a file that does
        // not exist still passes.
        if (file == null || file.isEmpty()) {
            throw new InvalidSettingsException("Value for “File” is required.");
        }
        if (purpose == null || purpose.isEmpty()) {
            throw new InvalidSettingsException("Value for “Purpose” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    // getters & setters

    String file() {
        return file;
    }

    void file(final String value) {
        file = value;
    }

    String purpose() {
        return purpose;
    }

    void purpose(final String value) {
        purpose = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        String resultFormat = this.resultFormat();
        // Returns the first mapper whose identifier equals the stored string. When none matches,
        // orElseThrow throws NoSuchElementException, which the dialog's load and the model's
        // configure and execute pass on.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
