package com.bratavan.nodes.spoonacular.operation.getdishpairingforwine;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * This class holds the settings for GetDishPairingForWine.
 * Get a dish pairing for a wine.
 */
class GetDishPairingForWineNodeSettings {

    private static final String WINE_KEY = "wine";
    /**
     * A null default makes a new node fail validation until a wine is entered.
     */
    private static final String WINE_DEFAULT_VALUE = null;
    private String wine = WINE_DEFAULT_VALUE;

    /**
     * The order matters. The first entry is the default result format and the dialog's first combo
     * entry.
     */
    static final ResponseMapper[] MAPPERS = {
            new SimpleResponseMapper.Builder()
                    .withBody()
                    .build(),
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * Settings refer to a mapper only by this identifier, never by index.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Save current values of settings into the provided {@link NodeSettingsWO}.
     *
     * @param settings where the settings are stored
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(WINE_KEY, wine);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Load values of settings from the provided {@link NodeSettingsRO}.
     *
     * @param settings to read from
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        // Missing keys give the fallback value, not an exception.
        wine = settings.getString(WINE_KEY, WINE_DEFAULT_VALUE);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Checks that all required values are set.
     *
     * @throws InvalidSettingsException if a required value is missing
     */
    void validateSettings() throws InvalidSettingsException {
        // Empty and null are both rejected. Whitespace-only text passes.
        if (wine == null || wine.isEmpty()) {
            throw new InvalidSettingsException("Value for “Wine” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Returns the {@link String} value for 'wine' property.
     *
     * @return String value for 'wine'
     */
    String wine() {
        return wine;
    }

    /**
     * Sets the {@link String} value for 'wine' property.
     *
     * @param wine new value for 'wine'
     */
    void wine(final String wine) {
        this.wine = wine;
    }

    /**
     * Returns the {@link String} value for 'resultFormat' property.
     *
     * @return String value for 'resultFormat'
     */
    String resultFormat() {
        return resultFormat;
    }

    /**
     * Sets the {@link String} value for 'resultFormat' property.
     *
     * @param resultFormat new value for 'resultFormat'
     */
    void resultFormat(final String resultFormat) {
        this.resultFormat = resultFormat;
    }

    /**
     * Returns the MAPPERS element whose identifier equals resultFormat. With no match it throws
     * NoSuchElementException, and a null resultFormat also throws.
     */
    ResponseMapper getResponseMapper() {
        final String identifier = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(identifier))
                .findFirst()
                .orElseThrow();
    }
}
