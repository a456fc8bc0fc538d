/*
 * Holds the node's two parameters, a file path and a result-format identifier, and stores them as
 * strings under fixed keys. `validateSettings` requires both values to be non-empty.
 * `getResponseMapper` resolves the identifier to one of the mappers in `MAPPERS`.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.importdatabase;

import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class ImportDatabaseNodeSettings
{
    // WORKFLOW_PARAMS_START

    // Parameter: File Input
    private static final String FILE_INPUT_KEY = "fileInput";
    /**
     * A null default means a node that was never configured fails validation.
     */
    private static final String FILE_INPUT_DEFAULT_VALUE = null;
    private String fileInput = FILE_INPUT_DEFAULT_VALUE;

    /**
     * The only mapper offered, built with `withBody()`. The dialog's combo and the identifier
     * lookup both use this array.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new SimpleResponseMapper.Builder().withBody().build()
    };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * The default format is the identifier of the first and only mapper.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    //WORKFLOW_PARAMS_END

    void saveSettingsTo(final NodeSettingsWO settings)
    {

        settings.addString(FILE_INPUT_KEY, fileInput);

        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings)
    {

        // An absent key yields null, which `validateSettings` later rejects.
        fileInput = settings.getString(FILE_INPUT_KEY, FILE_INPUT_DEFAULT_VALUE);

        // When the key is absent, the literal "raw_response" is used instead of
        // `RESULT_FORMAT_DEFAULT_VALUE`.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException
    {

        // Null and "" are both rejected, each with a message naming the field.
        if (fileInput == null || fileInput.isEmpty())
        {
            throw new InvalidSettingsException("Value for “File Input” is required.");
        }

        if (resultFormat == null || resultFormat.isEmpty())
        {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }

    }

    String fileInput()
    {

        return fileInput;
    }

    void fileInput(final String value)
    {

        fileInput = value;
    }

    String resultFormat()
    {

        return resultFormat;
    }

    void resultFormat(final String value)
    {

        resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        final var responseMapperId = this.resultFormat();

        // This is a linear search that takes the first mapper whose identifier equals the stored
        // one. If none matches, `orElseThrow` throws `NoSuchElementException`.
        return Arrays.asList(MAPPERS).stream().filter(m -> m.identifier().equals(responseMapperId)).findFirst().orElseThrow();
    }
}
