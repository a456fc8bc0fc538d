/*
 * Holds the wine recommendation parameters and serializes them to and from KNIME settings under
 * fixed keys. The dialog and the model each own a separate instance. The three optional values are
 * stored as strings, each with its own enabled flag. The value is kept even while its flag is off.
 * MAPPERS lists the result formats the user can choose. getResponseMapper resolves the stored
 * identifier back to one of them. validateSettings checks only the required values.
 */
package com.bratavan.nodes.spoonacular.operation.getwinerecommendation;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetWineRecommendationNodeSettings {

    private static final String WINE_KEY = "wine";
    /**
     * A null default means validateSettings rejects a fresh instance until a Wine value is set.
     */
    private static final String WINE_DEFAULT_VALUE = null;
    private String wine = WINE_DEFAULT_VALUE;

    private static final String MAX_PRICE_KEY = "maxPrice";
    private static final String MAX_PRICE_DEFAULT_VALUE = null;
    private String maxPrice = MAX_PRICE_DEFAULT_VALUE;

    private static final String MAX_PRICE_ENABLED_KEY = "maxPriceEnabled";
    private boolean maxPriceEnabled = false;

    private static final String MIN_RATING_KEY = "minRating";
    private static final String MIN_RATING_DEFAULT_VALUE = null;
    private String minRating = MIN_RATING_DEFAULT_VALUE;

    private static final String MIN_RATING_ENABLED_KEY = "minRatingEnabled";
    private boolean minRatingEnabled = false;

    private static final String NUMBER_KEY = "number";
    /**
     * "10" is sent only once numberEnabled is turned on, because that flag defaults to false.
     */
    private static final String NUMBER_DEFAULT_VALUE = "10";
    private String number = NUMBER_DEFAULT_VALUE;

    private static final String NUMBER_ENABLED_KEY = "numberEnabled";
    private boolean numberEnabled = false;

    /**
     * The only result format offered; the dialog's combo box lists these same instances.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
        new SimpleResponseMapper.Builder().withBody().build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * Defaults to the identifier of the first mapper, so a new instance always resolves in
     * getResponseMapper.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(WINE_KEY, wine);
        settings.addString(MAX_PRICE_KEY, maxPrice);
        settings.addBoolean(MAX_PRICE_ENABLED_KEY, maxPriceEnabled);
        settings.addString(MIN_RATING_KEY, minRating);
        settings.addBoolean(MIN_RATING_ENABLED_KEY, minRatingEnabled);
        settings.addString(NUMBER_KEY, number);
        settings.addBoolean(NUMBER_ENABLED_KEY, numberEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Each read supplies a fallback, so settings missing a key load the default instead of
     * throwing.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        wine = settings.getString(WINE_KEY, WINE_DEFAULT_VALUE);
        maxPrice = settings.getString(MAX_PRICE_KEY, MAX_PRICE_DEFAULT_VALUE);
        maxPriceEnabled = settings.getBoolean(MAX_PRICE_ENABLED_KEY, false);
        minRating = settings.getString(MIN_RATING_KEY, MIN_RATING_DEFAULT_VALUE);
        minRatingEnabled = settings.getBoolean(MIN_RATING_ENABLED_KEY, false);
        number = settings.getString(NUMBER_KEY, NUMBER_DEFAULT_VALUE);
        numberEnabled = settings.getBoolean(NUMBER_ENABLED_KEY, false);
        // A missing key falls back to the literal "raw_response", which getResponseMapper resolves
        // only if some mapper's identifier equals that string.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only Wine and Result Format are checked; an optional value that is enabled but empty passes.
     * The check does not confirm that resultFormat names an existing mapper.
     */
    void validateSettings() throws InvalidSettingsException {
        if (wine == null || wine.isEmpty()) {
            throw new InvalidSettingsException("Value for “Wine” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Plain accessor pairs with no checks; setters accept null and empty strings as given.
     */
    String wine() { return wine; }

    void wine(final String value) { wine = value; }

    String maxPrice() { return maxPrice; }

    void maxPrice(final String value) { maxPrice = value; }

    boolean maxPriceEnabled() { return maxPriceEnabled; }

    void maxPriceEnabled(final boolean value) { maxPriceEnabled = value; }

    String minRating() { return minRating; }

    void minRating(final String value) { minRating = value; }

    boolean minRatingEnabled() { return minRatingEnabled; }

    void minRatingEnabled(final boolean value) { minRatingEnabled = value; }

    String number() { return number; }

    void number(final String value) { number = value; }

    boolean numberEnabled() { return numberEnabled; }

    void numberEnabled(final boolean value) { numberEnabled = value; }

    String resultFormat() { return resultFormat; }

    void resultFormat(final String value) { resultFormat = value; }

    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        // Linear search by identifier. A null or unknown resultFormat matches nothing, and
        // orElseThrow then throws NoSuchElementException.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
