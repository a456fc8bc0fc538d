/*
 * Holds the node's three settings (conversion source, conversion source id and result format),
 * together with their defaults and the keys they are stored under. The dialog and the model each
 * own an instance and exchange values only through NodeSettings, via saveSettingsTo and
 * loadSettingsFrom. getResponseMapper turns the stored result format identifier back into a mapper
 * from MAPPERS.
 */
package com.bratavan.nodes.brevo.v3.operation.getecommerceattributionproductsconversionsourceconversionsourceid;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetEcommerceAttributionProductsConversionSourceConversionSourceIdNodeSettings {

    /**
     * Allowed conversion sources, shared with the dialog's combo box; the first entry is the
     * default.
     */
    static final String[] CONVERSION_SOURCE_VALUES = { "email_campaign" };
    private static final String CONVERSION_SOURCE_KEY = "conversionSource";
    private static final String CONVERSION_SOURCE_DEFAULT_VALUE = CONVERSION_SOURCE_VALUES[0];
    private String conversionSource = CONVERSION_SOURCE_DEFAULT_VALUE;

    private static final String CONVERSION_SOURCE_ID_KEY = "conversionSourceId";
    /**
     * The id has no default, so an unconfigured node stores and loads null here.
     */
    private static final String CONVERSION_SOURCE_ID_DEFAULT_VALUE = null;
    private String conversionSourceId = CONVERSION_SOURCE_ID_DEFAULT_VALUE;

    /**
     * Only one mapper is offered, and its identifier is the default result format.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] { new SimpleResponseMapper.Builder().withBody().build() };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(CONVERSION_SOURCE_KEY, conversionSource);
        settings.addString(CONVERSION_SOURCE_ID_KEY, conversionSourceId);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {

        conversionSource = settings.getString(CONVERSION_SOURCE_KEY, CONVERSION_SOURCE_DEFAULT_VALUE);
        conversionSourceId = settings.getString(CONVERSION_SOURCE_ID_KEY, CONVERSION_SOURCE_ID_DEFAULT_VALUE);

        // When the key is absent, the fallback is the literal "raw_response", not
        // RESULT_FORMAT_DEFAULT_VALUE. getResponseMapper then succeeds only if some mapper carries
        // that identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");

    }

    void validateSettings() throws InvalidSettingsException {

        // Only the source and the result format are required; the id may be null or empty and
        // still pass.
        if (conversionSource == null || conversionSource.isEmpty()) {
            throw new InvalidSettingsException("Value for “Conversion Source” is required.");
        }

        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }

    }

    // Getters and setters:

    String conversionSource() {
        return this.conversionSource;
    }

    void conversionSource(final String value) {
        this.conversionSource = value;
    }

    String conversionSourceId() {
        return this.conversionSourceId;
    }

    void conversionSourceId(final String value) {
        this.conversionSourceId = value;
    }

    String resultFormat() {
        return this.resultFormat;
    }

    void resultFormat(final String value) {
        this.resultFormat = value;
    }

    ResponseMapper getResponseMapper() {

        String resultFormat = this.resultFormat();

        // Returns the first mapper whose identifier equals the stored format. orElseThrow raises
        // NoSuchElementException when none matches, and a null format never matches.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

}
