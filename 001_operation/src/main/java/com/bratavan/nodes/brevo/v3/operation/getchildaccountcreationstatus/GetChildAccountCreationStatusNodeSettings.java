/*
 * Holds the node's two settings, the child identifier and the result-format identifier, and reads
 * and writes them under fixed keys. MAPPERS lists the response mappers on offer, and
 * getResponseMapper resolves the stored identifier against it. The dialog and the model each keep
 * their own instance.
 */
package com.bratavan.nodes.brevo.v3.operation.getchildaccountcreationstatus;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetChildAccountCreationStatusNodeSettings {

    private static final String CHILD_IDENTIFIER_KEY = "childIdentifier";
    /**
     * A null default makes validateSettings fail until an identifier is entered.
     */
    private static final String CHILD_IDENTIFIER_DEFAULT_VALUE = null;
    private String childIdentifier = CHILD_IDENTIFIER_DEFAULT_VALUE;

    /**
     * The first entry supplies the default result format, so its position matters.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
            new SimpleResponseMapper.Builder()
                    .withBody()
                    .build(),
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(CHILD_IDENTIFIER_KEY, this.childIdentifier);
        settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        this.childIdentifier = settings.getString(CHILD_IDENTIFIER_KEY, CHILD_IDENTIFIER_DEFAULT_VALUE);
        // When the key is absent, the literal "raw_response" is used instead of
        // RESULT_FORMAT_DEFAULT_VALUE; getResponseMapper then succeeds only if some mapper carries
        // that identifier.
        this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // Null and "" are rejected, but whitespace such as " " passes.
        if (this.childIdentifier == null || this.childIdentifier.isEmpty()) {
            throw new InvalidSettingsException("Value for “Child Identifier” is required.");
        }
        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String childIdentifier() {
        return this.childIdentifier;
    }

    void childIdentifier(final String value) {
        this.childIdentifier = value;
    }

    String resultFormat() {
        return this.resultFormat;
    }

    void resultFormat(final String value) {
        this.resultFormat = value;
    }

    /**
     * Returns the first mapper whose identifier equals the stored one; orElseThrow raises
     * NoSuchElementException when none matches.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = this.resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst().orElseThrow();
    }
}
