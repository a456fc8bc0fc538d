/*
 * Holds the four dialog values of the chatbot node and converts them to and from KNIME settings
 * under fixed keys. The dialog writes them through the setters, and the model reads them back.
 * validateSettings requires a non-empty text and result format. getResponseMapper turns the stored
 * identifier back into one of the MAPPERS entries.
 */
package com.bratavan.nodes.spoonacular.operation.talktochatbot;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class TalkToChatbotNodeSettings {

    private static final String TEXT_KEY = "text";
    private static final String TEXT_DEFAULT_VALUE = null;
    private String text = TEXT_DEFAULT_VALUE;

    private static final String CONTEXT_ID_KEY = "contextId";
    private static final String CONTEXT_ID_DEFAULT_VALUE = null;
    private String contextId = CONTEXT_ID_DEFAULT_VALUE;

    private static final String CONTEXT_ID_ENABLED_KEY = "contextIdEnabled";
    private boolean contextIdEnabled = false;

    /**
     * Only one mapper is offered, which returns the response body; its identifier is the default
     * result format, and the dialog's combo lists these same instances.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
        new SimpleResponseMapper.Builder().withBody().build()};

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(TEXT_KEY, text);
        settings.addString(CONTEXT_ID_KEY, contextId);
        settings.addBoolean(CONTEXT_ID_ENABLED_KEY, contextIdEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        // Missing keys fall back to defaults, so settings lacking any key still load without an
        // exception.
        this.text = settings.getString(TEXT_KEY, TEXT_DEFAULT_VALUE);
        this.contextId = settings.getString(CONTEXT_ID_KEY, CONTEXT_ID_DEFAULT_VALUE);
        this.contextIdEnabled = settings.getBoolean(CONTEXT_ID_ENABLED_KEY, false);
        this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {

        // contextId is not checked here, even when enabled, so an empty id is accepted.
        if (text == null || text.isEmpty()) {
            throw new InvalidSettingsException("Value for “Text” is required.");
        }

        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String text() {
        return this.text;
    }

    void text(final String value) {
        this.text = value;
    }

    String contextId() {
        return this.contextId;
    }

    void contextId(final String value) {
        this.contextId = value;
    }

    boolean contextIdEnabled() {
        return contextIdEnabled;
    }

    void contextIdEnabled(final boolean value) {
        this.contextIdEnabled = value;
    }

    String resultFormat() {
        return this.resultFormat;
    }

    void resultFormat(final String value) {
        this.resultFormat = value;
    }

    /**
     * Matches by identifier with equals; an identifier absent from MAPPERS makes orElseThrow throw
     * NoSuchElementException, which neither configure nor execute catches.
     */
    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
    }
}
