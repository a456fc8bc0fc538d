/*
 * Stores the uuid and the result format for the by-uuid request, saves and loads them under fixed
 * keys and checks that both are set. The dialog and the model each own an instance.
 * getResponseMapper resolves the stored format against MAPPERS.
 */
package com.bratavan.nodes.brevo.v3.operation.getinboundemaileventsbyuuid;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

// contains the stored settings of the node
class GetInboundEmailEventsByUuidNodeSettings {

    private static final String UUID_KEY = "uuid";
    private static final String UUID_DEFAULT_VALUE = null;
    /**
     * Null by default, so a fresh node fails validation until a uuid is entered.
     */
    private String uuid = UUID_DEFAULT_VALUE;

    /**
     * A single mapper, built to return the response body.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new SimpleResponseMapper.Builder()
            .withBody()
            .build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * Initialized from MAPPERS during static initialization, so MAPPERS has to be declared first.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo( final NodeSettingsWO settings ) {
        settings.addString(UUID_KEY, uuid);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom( final NodeSettingsRO settings ) {
        this.uuid = settings.getString(UUID_KEY, UUID_DEFAULT_VALUE);
        // A missing result format key falls back to the literal raw_response.
        this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // The uuid is checked first, so when both values are missing the uuid message is the one
        // reported.
        if(uuid == null || uuid.isEmpty()) {
            throw new InvalidSettingsException("Value for “Uuid” is required.");
        }
        if(resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String uuid() {
        return uuid;
    }

    void uuid( final String value ) {
        uuid = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat( final String value ) {
        resultFormat = value;
    }

    /**
     * Returns the first mapper whose identifier matches the stored format. If none matches,
     * including when the format is null, orElseThrow throws NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
    }
}
