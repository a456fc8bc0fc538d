/*
 * Holds the node's four options (glossary ID, Accept value, its on/off flag and result format) and
 * moves them to and from KNIME settings under fixed keys. The dialog and the model each keep an
 * instance and exchange values through saveSettingsTo and loadSettingsFrom. Loading falls back to
 * a default for any missing key. validateSettings requires a non-empty glossary ID and result
 * format. getResponseMapper turns the stored format identifier back into one of the MAPPERS
 * entries.
 */
package com.bratavan.nodes.deepl.v2.operation.getglossaryentries;

import com.bratavan.nodes.deepl.v2.ResponseMapper;
import com.bratavan.nodes.deepl.v2.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetGlossaryEntriesNodeSettings {

    private static final String GLOSSARY_ID_KEY = "glossaryId";

    /**
     * There is no default ID, so a fresh node fails validation until an ID is entered.
     */
    private static final String GLOSSARY_ID_DEFAULT_VALUE = null;

    private String glossaryId = GLOSSARY_ID_DEFAULT_VALUE;

    /**
     * These are the choices offered in the dialog's Accept box, which has exactly one entry.
     */
    static final String[] ACCEPT_VALUES = new String[] { "text/tab-separated-values" };

    private static final String ACCEPT_KEY = "accept";

    private static final String ACCEPT_DEFAULT_VALUE = "text/tab-separated-values";

    private String accept = ACCEPT_DEFAULT_VALUE;

    private static final String ACCEPT_ENABLED_KEY = "acceptEnabled";

    /**
     * Off by default, so the Accept header carries only the model's fixed response type.
     */
    private boolean acceptEnabled = false;

    /**
     * Entries are looked up by identifier, and the first entry supplies the default result format.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new SimpleResponseMapper.Builder().withBody().build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    private static final String RESULT_FORMAT_DEFAULT_VALUE =
            MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(NodeSettingsWO settings) {

        settings.addString(GLOSSARY_ID_KEY, this.glossaryId);
        settings.addString(ACCEPT_KEY, this.accept);
        settings.addBoolean(ACCEPT_ENABLED_KEY, this.acceptEnabled);
        settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
    }

    void loadSettingsFrom(NodeSettingsRO settings) {

        // Each getter takes a fallback, so settings saved without one of these keys still load
        // instead of throwing.
        this.glossaryId = settings.getString(GLOSSARY_ID_KEY, GLOSSARY_ID_DEFAULT_VALUE);
        this.accept = settings.getString(ACCEPT_KEY, ACCEPT_DEFAULT_VALUE);
        this.acceptEnabled = settings.getBoolean(ACCEPT_ENABLED_KEY, false);
        this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {

        // An empty string counts as missing, just like null, while an ID made only of spaces
        // passes.
        if (this.glossaryId == null || this.glossaryId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Glossary ID” is required.");
        }
        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String glossaryId() {
        return this.glossaryId;
    }

    void glossaryId(String glossaryId) {
        this.glossaryId = glossaryId;
    }

    String accept() {
        return this.accept;
    }

    void accept(String accept) {
        this.accept = accept;
    }

    boolean acceptEnabled() {
        return this.acceptEnabled;
    }

    void acceptEnabled(boolean enabled) {
        this.acceptEnabled = enabled;
    }

    String resultFormat() {
        return this.resultFormat;
    }

    void resultFormat(String resultFormat) {
        this.resultFormat = resultFormat;
    }

    ResponseMapper getResponseMapper() {

        String resultFormat = resultFormat();
        // Identifiers are compared with equals and the first match is returned. When nothing
        // matches, orElseThrow raises NoSuchElementException.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
