/*
 * Holds the node's four settings (query, number, whether number is sent, and result format) and
 * saves them under fixed keys. MAPPERS lists the available response mappers and now holds one
 * body-only SimpleResponseMapper, whose identifier is the default result format. Loading falls
 * back to defaults for missing keys, and validateSettings requires only query and result format.
 * getResponseMapper turns the stored identifier back into a mapper object for the dialog and the
 * model.
 */
package com.bratavan.nodes.spoonacular.operation.getconversationsuggests;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetConversationSuggestsNodeSettings {

    // Important: do not rename these values anymore! The corresponding node settings are loaded by these keys.

    private static final String QUERY_KEY = "query";

    /**
     * Null by default, so a new node fails validation until a query is entered.
     */
    private static final String QUERY_DEFAULT_VALUE = null;

    private String query = QUERY_DEFAULT_VALUE;



    private static final String NUMBER_KEY = "number";

    /**
     * The number has no default; it is sent only when numberEnabled is true.
     */
    private static final String NUMBER_DEFAULT_VALUE = null;

    private String number = NUMBER_DEFAULT_VALUE;

    private static final String NUMBER_ENABLED_KEY = "numberEnabled";

    private boolean numberEnabled = false;








    /**
     * Shared by the dialog's combo box and by getResponseMapper, so the two cannot list different
     * mappers.
     */
    static final ResponseMapper[] MAPPERS;

    static {
        MAPPERS = new ResponseMapper[] {
			    new SimpleResponseMapper.Builder().withBody().build()

        };
    }

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    /**
     * Must come after the static block above, because static initializers run in order and MAPPERS
     * would otherwise still be null.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;


    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(QUERY_KEY, query);
        settings.addString(NUMBER_KEY, number);
        settings.addBoolean(NUMBER_ENABLED_KEY, numberEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Every read passes a default, so a missing key never throws and settings saved without a key
     * still load.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        query = settings.getString(QUERY_KEY, QUERY_DEFAULT_VALUE);
        number = settings.getString(NUMBER_KEY, NUMBER_DEFAULT_VALUE);
        numberEnabled = settings.getBoolean(NUMBER_ENABLED_KEY, false);
        // The key literal here equals RESULT_FORMAT_KEY.
        resultFormat = settings.getString("resultFormat", "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // The number is not checked here, so an empty number is still saved and, if enabled, sent.
        if (query == null || query.isEmpty()) throw new InvalidSettingsException("Value for “Query” is required.");
        if (resultFormat == null || resultFormat.isEmpty()) throw new InvalidSettingsException("Value for “Result Format” is required.");
    }

    String query() {
        return query;
    }

    void query(String value) {
        query = value;
    }

    String number() {
        return number;
    }

    void number(String value) {
        number = value;
    }

    boolean numberEnabled() {
        return numberEnabled;
    }

    void numberEnabled(boolean value) {
        numberEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        // The first mapper whose identifier equals the stored string is returned; if none matches,
        // orElseThrow throws NoSuchElementException.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

}
