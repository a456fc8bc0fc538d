package com.bratavan.nodes.brevo.v3.operation.getcouponcollection;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Settings for the "GetCouponCollection" node.
 */
class GetCouponCollectionNodeSettings {

    // property name: Id
    private static final String ID_KEY = "id";
    /**
     * There is no default Id. validateSettings rejects null or empty, so a fresh node stays
     * unconfigured.
     */
    private static final String ID_DEFAULT_VALUE = null;
    private String id = ID_DEFAULT_VALUE;

    // supported output types
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new SimpleResponseMapper.Builder().withBody().build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * The default format is the identifier of the only supported mapper.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Saves current configuration to a {@link NodeSettingsWO NodeSettings} object.
     *
     * @param settings the NodeSettings object to write configuration to.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(ID_KEY, id);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Loads current configuration from a {@link NodeSettingsRO} object.
     *
     * @param settings the NodeSettings object to read configuration from.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        id = settings.getString(ID_KEY, ID_DEFAULT_VALUE);
        // When the key is absent, the format falls back to the literal "raw_response" rather than
        // RESULT_FORMAT_DEFAULT_VALUE. getResponseMapper resolves it only if some mapper reports
        // that identifier.
        final String resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
        this.resultFormat = resultFormat;
    }

    /**
     * Validates current node configuration.
     *
     * @throws InvalidSettingsException if a setting is missing or invalid
     */
    void validateSettings() throws InvalidSettingsException {
        // An empty string counts as missing, the same as null.
        if (id == null || id.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cId\u201d is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }
    }

    // property accessors

    /**
     * Get the configured value for id.
     * @return the id
     */
    String id() {
        return id;
    }

    /**
     * Set the value for id.
     * @param id the id to set
     */
    void id(final String id) {
        this.id = id;
    }

    /**
     * Get the configured value for the result format.
     * @return the resultFormat
     */
    String resultFormat() {
        return this.resultFormat;
    }

    /**
     * Set the value for the result format.
     * @param resultFormat the format for the result
     */
    void resultFormat(final String resultFormat) {
        this.resultFormat = resultFormat;
    }

    ResponseMapper getResponseMapper() {
        final String resultFormat = this.resultFormat();
        // Returns the first mapper whose identifier equals the stored format. Throws
        // NoSuchElementException when none matches.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
