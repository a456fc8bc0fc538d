/*
 * Holds the node's two options, the menu item id and the result-format identifier, with their
 * defaults. It persists them under the keys "id" and "resultFormat" and resolves the identifier to
 * a mapper. MAPPERS is built once in a static initializer, and the default format is the
 * identifier of its first entry. The dialog and the model each own an instance and move values
 * through the accessor pairs.
 */
package com.bratavan.nodes.spoonacular.operation.getmenuiteminformation;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

@SuppressWarnings("deprecation")
class GetMenuItemInformationNodeSettings
{
    private static final String ID_KEY = "id";
    final static Integer ID_DEFAULT_VALUE = 0;
    /**
     * Null bounds mean the dialog spinner accepts any int.
     */
    final static Integer ID_MINIMUM_VALUE = null;
    final static Integer ID_MAXIMUM_VALUE = null;
    private int id = ID_DEFAULT_VALUE;
    
    final static ResponseMapper[] MAPPERS;
    static {
        List<ResponseMapper> mappers = new ArrayList<>();

        // The list holds a single mapper, which includes the response body.
        mappers.add(new SimpleResponseMapper.Builder().withBody().build());

        MAPPERS = mappers.toArray(new ResponseMapper[] {});
    }

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * This must stay below the static block because static initializers run in textual order, and
     * MAPPERS[0] has to exist first.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
    

    void saveSettingsTo(final NodeSettingsWO settings)
    {
        settings.addInt(ID_KEY, id);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings)
    {
        id = settings.getInt(ID_KEY, ID_DEFAULT_VALUE);
        // A missing id key gives 0. A missing format key gives the literal "raw_response", not
        // RESULT_FORMAT_DEFAULT_VALUE.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException
    {
        // Only the format is checked, so every int id passes.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    int id()
    {
        return this.id;
    }

    void id(int value)
    {
        this.id = value;
    }
    String resultFormat()
    {
        return this.resultFormat;
    }

    void resultFormat(String value)
    {
        this.resultFormat = value;
    }
    /**
     * Returns the response mapper for the current settings.
     *
     * @return the response mapper
     */
    ResponseMapper getResponseMapper()
    {
        final String resultFormat = this.resultFormat();
        // Scans MAPPERS in order and returns the first mapper whose identifier equals the stored
        // format. Optional.get throws NoSuchElementException when none matches.
        return Arrays.stream(MAPPERS)
                     .filter(m -> m.identifier().equals(resultFormat))
                     .findFirst()
                     .get();
    }
}
