/*
 * Keeps the Remove Password node's three settings (input file, password and result format) and
 * moves them to and from KNIME NodeSettings. The dialog and the model each call loadSettingsFrom,
 * saveSettingsTo and validateSettings. The result format is stored as a mapper identifier, and
 * getResponseMapper turns it back into one of the MAPPERS entries.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.removepassword;

import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Holds the node's configuration under fixed keys, the password encrypted. The keys are what saved
 * workflows contain, so renaming one makes previously saved values load as defaults.
 */
class RemovePasswordNodeSettings {
    private static final String FILE_INPUT_KEY = "fileInput";
    private static final String FILE_INPUT_DEFAULT_VALUE = null;
    private String fileInput = FILE_INPUT_DEFAULT_VALUE;
    private static final String PASSWORD_KEY = "password";
    /**
     * Used as the key argument of both addPassword and getPassword, so the password can only be
     * read back with the same value it was saved with.
     */
    private static final String ENCRYPTION_KEY = "bratavan";
    private static final String PASSWORD_DEFAULT_VALUE = null;
    private String password = PASSWORD_DEFAULT_VALUE;
    /**
     * Only one mapper (body only) is offered, so the field default for the result format is its
     * identifier.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new SimpleResponseMapper.Builder().withBody().build()};
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(FILE_INPUT_KEY, fileInput);
        settings.addPassword(PASSWORD_KEY, ENCRYPTION_KEY, password);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        fileInput = settings.getString(FILE_INPUT_KEY, FILE_INPUT_DEFAULT_VALUE);
        password = settings.getPassword(PASSWORD_KEY, ENCRYPTION_KEY, PASSWORD_DEFAULT_VALUE);
        // When the key is absent this returns the literal "raw_response", not the field default,
        // and getResponseMapper only resolves that if some mapper's identifier equals it.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Checks run in field order and the first empty or null value throws, so a settings object
     * with all three fields unset reports only "File Input".
     */
    void validateSettings() throws InvalidSettingsException {
        if (fileInput == null || fileInput.isEmpty()) {
            throw new InvalidSettingsException("Value for “File Input” is required.");
        }
        if (password == null || password.isEmpty()) {
            throw new InvalidSettingsException("Value for “Password” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String fileInput() {
        return fileInput;
    }

    void fileInput(final String value) {
        fileInput = value;
    }

    String password() {
        return password;
    }

    void password(final String value) {
        password = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        resultFormat = value;
    }

    /**
     * Returns the first mapper whose identifier equals the stored format; with no match,
     * orElseThrow raises NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        final var resultFormat = resultFormat();
        return Arrays.stream(MAPPERS).filter(m -> m.identifier()
                .equals(resultFormat)).findFirst().orElseThrow();
    }
}
