/*
 * Holds the two node settings, the query text and the result format identifier, and saves, loads
 * and validates them under the keys "q" and "resultFormat". MAPPERS lists the available response
 * mappers, and getResponseMapper resolves the stored identifier to one of them. The dialog and the
 * model each keep their own instance.
 */
package com.bratavan.nodes.spoonacular.operation.analyzearecipesearchquery;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * The node settings definitions.
 */
class AnalyzeARecipeSearchQueryNodeSettings {

    private static final String Q_KEY = "q";
    private static final String Q_DEFAULT_VALUE = null;
    private String q = Q_DEFAULT_VALUE;
    /**
     * Holds one mapper built with the body option; it supplies the default format and is the only
     * entry the dialog offers.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] { new SimpleResponseMapper.Builder()
                    .withBody()
                    .build() };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(Q_KEY, q);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        q = settings.getString(Q_KEY, Q_DEFAULT_VALUE);
        // Missing keys fall back: the query to null, which validation then rejects, and the format
        // to the literal "raw_response".
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // Null and empty both fail, so a new instance with no query set is invalid.
        if (q == null || q.isEmpty()) {
            throw new InvalidSettingsException("Value for “Q” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }
    
    String q() {
        return q;
    }
    
    void q(final String value) {
        this.q = value;
    }
    
    String resultFormat() {
        return resultFormat;
    }
    
    void resultFormat(final String value) {
        this.resultFormat = value;
    }
    
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        // Matches by identifier; when none matches, orElseThrow throws NoSuchElementException, so
        // an unknown stored format fails in configure or execute.
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }
}
