/*
 * Keeps the two node settings, the wine text and the result format identifier, and stores them
 * under fixed keys in KNIME settings objects. The dialog and the model each own an instance, and
 * the result format is resolved to a mapper from MAPPERS by identifier when needed.
 */
package com.bratavan.nodes.spoonacular.operation.getwinedescription;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Holds the setting of the node settings.
 */
class GetWineDescriptionNodeSettings {

    // Wine

    private static final String WINE_KEY = "wine";
    /**
     * A null default means a new node fails validateSettings until a wine is entered.
     */
    private static final String WINE_DEFAULT_VALUE = null;
    private String wine = WINE_DEFAULT_VALUE;

    // Result Format

    static final ResponseMapper[] MAPPERS = {
        new SimpleResponseMapper.Builder()
            .withBody()
            .build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * The default is the identifier of the first and only mapper in MAPPERS.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addString(WINE_KEY, wine);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(NodeSettingsRO settings) {
        wine = settings.getString(WINE_KEY, WINE_DEFAULT_VALUE);
        // When the key is absent the identifier raw_response is used, and getResponseMapper
        // resolves it against MAPPERS like any stored value.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // Null and empty text both count as missing; text of only spaces passes.
        if (wine == null || wine.isEmpty()) {
            throw new InvalidSettingsException("Value for “Wine” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String wine() {
        return wine;
    }

    void wine(String value) {
        wine = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        // Returns the first mapper whose identifier equals the stored one; when none matches,
        // including a null resultFormat, orElseThrow raises NoSuchElementException.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
