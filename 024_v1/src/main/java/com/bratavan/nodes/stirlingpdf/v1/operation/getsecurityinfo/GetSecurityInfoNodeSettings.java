/*
 * Holds the two settings of a node that needs a file input and a result format. It saves and loads
 * them under fixed keys and rejects either one when it is null or empty. The result format stores
 * a mapper identifier, which getResponseMapper turns back into one of the MAPPERS entries.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.getsecurityinfo;

import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetSecurityInfoNodeSettings {

    private static final String FILE_INPUT_KEY = "fileInput";
    private static final String FILE_INPUT_DEFAULT_VALUE = null;
    /**
     * Starts as null, so validateSettings fails until a value is loaded or set.
     */
    private String fileInput = FILE_INPUT_DEFAULT_VALUE;

    /**
     * Only one mapper is offered, so the default format is that mapper's identifier.
     */
    static final ResponseMapper[] MAPPERS = {
            new SimpleResponseMapper.Builder().withBody().build()
    };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(FILE_INPUT_KEY, fileInput);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        fileInput = settings.getString(FILE_INPUT_KEY, FILE_INPUT_DEFAULT_VALUE);
        // A missing key yields the literal "raw_response" rather than the mapper default;
        // resolving it later succeeds only if some mapper has that identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        if (fileInput == null || fileInput.isEmpty()) {
            throw new InvalidSettingsException("Value for “File Input” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String fileInput() { return fileInput; }
    void fileInput(String value) { this.fileInput = value; }

    String resultFormat() { return resultFormat; }
    void resultFormat(String value) { this.resultFormat = value; }

    ResponseMapper getResponseMapper() {
        final String identifier = resultFormat();
        // Takes the first mapper whose identifier equals the stored one exactly; with no match,
        // orElseThrow raises NoSuchElementException.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(identifier)).findFirst().orElseThrow();
    }

}
