/*
 * Stores the two values of an equipment-by-id request, the numeric recipe id and the result
 * format, and writes and reads them under fixed keys. The dialog and the model each hold their own
 * instance, and getResponseMapper resolves the stored format identifier to one of MAPPERS.
 */
package com.bratavan.nodes.spoonacular.operation.getrecipeequipmentbyid;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetRecipeEquipmentByIDNodeSettings
{
    /**
     * Settings key, default value, minimum value, maximum value and current value for Id.
     */
    private static final String ID_KEY = "id";

    /**
     * The default id is 0, and the null minimum and maximum leave the dialog's spinner unbounded.
     */
    static final Integer ID_DEFAULT_VALUE = 0;

    static final Integer ID_MINIMUM_VALUE = null;

    static final Integer ID_MAXIMUM_VALUE = null;

    private int id = ID_DEFAULT_VALUE;

    /**
     * Settings key, list of mappers and current value for Result Format.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] { new SimpleResponseMapper.Builder().withBody().build() };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    /**
     * The default format is the identifier of the only mapper, so a new instance passes
     * validateSettings.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    @SuppressWarnings("java:S1659")
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings)
    {
        settings.addInt(GetRecipeEquipmentByIDNodeSettings.ID_KEY, id);
        settings.addString(GetRecipeEquipmentByIDNodeSettings.RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Missing keys fall back to defaults instead of throwing.
     */
    void loadSettingsFrom(final NodeSettingsRO settings)
    {
        id = settings.getInt(GetRecipeEquipmentByIDNodeSettings.ID_KEY, GetRecipeEquipmentByIDNodeSettings.ID_DEFAULT_VALUE);
        resultFormat = settings.getString(GetRecipeEquipmentByIDNodeSettings.RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException
    {
        // Only the result format is required; any int id is accepted, including the default 0.
        if (resultFormat == null || resultFormat.isEmpty())
        {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    int id()
    {
        return id;
    }

    void id(final int value)
    {
        id = value;
    }

    String resultFormat()
    {
        return resultFormat;
    }

    void resultFormat(final String value)
    {
        resultFormat = value;
    }

    ResponseMapper getResponseMapper()
    {
        final String resultFormat = resultFormat();
        // Returns the first mapper whose identifier equals the stored format; with no match,
        // orElseThrow throws NoSuchElementException.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
