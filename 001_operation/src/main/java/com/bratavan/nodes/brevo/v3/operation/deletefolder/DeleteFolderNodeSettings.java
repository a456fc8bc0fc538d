/*
 * Holds the node's two options, folder id and result format, and moves them to and from the
 * framework's settings store under fixed keys. The dialog and the model each keep an instance, and
 * each reads what the other wrote through saveSettingsTo and loadSettingsFrom. The stored result
 * format is a mapper identifier, which getResponseMapper resolves to one of MAPPERS.
 */
package com.bratavan.nodes.brevo.v3.operation.deletefolder;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class DeleteFolderNodeSettings
{

    private static final String FOLDER_ID_KEY = "folderId";
    static final Integer FOLDER_ID_DEFAULT_VALUE = Integer.valueOf(0);
    /**
     * Null bounds are passed to the dialog's spinner model and leave it unbounded.
     */
    static final Integer FOLDER_ID_MINIMUM_VALUE = null;
    static final Integer FOLDER_ID_MAXIMUM_VALUE = null;
    private int folderId = FOLDER_ID_DEFAULT_VALUE;

    /**
     * The one mapper offered. Its identifier also serves as the default result format.
     */
    static final ResponseMapper[] MAPPERS =
            { new SimpleResponseMapper.Builder().build() };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE =
            MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings)
    {
        settings.addInt(FOLDER_ID_KEY, folderId);
        settings.addString(RESULT_FORMAT_KEY,
                resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings)
    {
        folderId = settings.getInt(FOLDER_ID_KEY, FOLDER_ID_DEFAULT_VALUE);
        // Missing keys fall back: the folder id to 0, and the result format to the literal string
        // raw_response.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings()
            throws InvalidSettingsException
    {
        // Only the result format is checked. Any int is accepted as folder id, including the
        // default 0.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException(
                    "Value for “Result Format” is required.");
        }
    }

    int folderId()
    {
        return folderId;
    }

    void folderId(final int newValue)
    {
        folderId = newValue;
    }

    String resultFormat()
    {
        return resultFormat;
    }

    void resultFormat(final String newValue)
    {
        resultFormat = newValue;
    }

    ResponseMapper getResponseMapper()
    {
        final String resultFormat = this.resultFormat();
        // Returns the first mapper whose identifier equals the stored string. orElseThrow throws
        // NoSuchElementException when none matches.
        return Arrays.stream(MAPPERS)
                .filter((ResponseMapper m) -> m.identifier().equals(resultFormat))
                .findFirst().orElseThrow();
    }
}
