/*
 * Holds the six request options, their settings keys and defaults, and writes them to or reads
 * them from KNIME node settings. The dialog and the model each own a separate instance and share
 * values only through saved settings. The result format is kept as a mapper identifier string and
 * is resolved back to a ResponseMapper by searching MAPPERS.
 */
package com.bratavan.nodes.spoonacular.operation.getingredientinformation;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetIngredientInformationNodeSettings {

    private static final String ID_KEY = "id";

    static final Integer ID_DEFAULT_VALUE = 0;

    /**
     * Null minimum and maximum leave the dialog's id spinner unbounded.
     */
    static final Integer ID_MINIMUM_VALUE = null;

    static final Integer ID_MAXIMUM_VALUE = null;

    private int id = ID_DEFAULT_VALUE;

    private static final String AMOUNT_KEY = "amount";

    /**
     * Amount and unit start as null and are saved as null strings until the dialog sets them.
     */
    private static final String AMOUNT_DEFAULT_VALUE = null;

    private String amount = AMOUNT_DEFAULT_VALUE;

    private static final String AMOUNT_ENABLED_KEY = "amountEnabled";

    private boolean amountEnabled = false;

    private static final String UNIT_KEY = "unit";

    private static final String UNIT_DEFAULT_VALUE = null;

    private String unit = UNIT_DEFAULT_VALUE;

    private static final String UNIT_ENABLED_KEY = "unitEnabled";

    private boolean unitEnabled = false;

    /**
     * This array holds a single mapper, a body-only SimpleResponseMapper, and its identifier is
     * the default result format.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new SimpleResponseMapper.Builder().withBody().build(),
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addInt(ID_KEY, id);
        settings.addString(AMOUNT_KEY, amount);
        settings.addBoolean(AMOUNT_ENABLED_KEY, amountEnabled);
        settings.addString(UNIT_KEY, unit);
        settings.addBoolean(UNIT_ENABLED_KEY, unitEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        // Each read passes a default, so settings saved without some key still load without
        // throwing.
        id = settings.getInt(ID_KEY, ID_DEFAULT_VALUE);
        amount = settings.getString(AMOUNT_KEY, AMOUNT_DEFAULT_VALUE);
        amountEnabled = settings.getBoolean(AMOUNT_ENABLED_KEY, false);
        unit = settings.getString(UNIT_KEY, UNIT_DEFAULT_VALUE);
        unitEnabled = settings.getBoolean(UNIT_ENABLED_KEY, false);
        // A missing key yields "raw_response" rather than RESULT_FORMAT_DEFAULT_VALUE, and
        // getResponseMapper must still find that string among the MAPPERS identifiers.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the result format is checked, and null or empty values are rejected. The id, amount and
     * unit are accepted as they are.
     */
    void validateSettings() throws InvalidSettingsException {
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    int id() {
        return id;
    }

    void id(final int value) {
        this.id = value;
    }

    String amount() {
        return amount;
    }

    void amount(final String value) {
        this.amount = value;
    }

    boolean amountEnabled() {
        return amountEnabled;
    }

    void amountEnabled(final boolean value) {
        this.amountEnabled = value;
    }

    String unit() {
        return unit;
    }

    void unit(final String value) {
        this.unit = value;
    }

    boolean unitEnabled() {
        return unitEnabled;
    }

    void unitEnabled(final boolean value) {
        this.unitEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        this.resultFormat = value;
    }

    /**
     * Performs a linear search for the first mapper whose identifier equals the stored string. If
     * none matches, orElseThrow throws NoSuchElementException. The dialog's load, the model's
     * configure and the model's execute all depend on this lookup.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        return Arrays.stream(GetIngredientInformationNodeSettings.MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

}
