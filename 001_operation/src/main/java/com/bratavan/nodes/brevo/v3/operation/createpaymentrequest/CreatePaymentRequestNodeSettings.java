/*
 * Holds two node settings, the JSON request body and the result format identifier, and reads and
 * writes them under fixed keys. The result format is stored as a string. getResponseMapper turns
 * it back into one of the MAPPERS entries, which is how both dialog and model find the mapper to
 * use. validateSettings only checks that a result format is set; the body may be any string,
 * including empty.
 */
package com.bratavan.nodes.brevo.v3.operation.createpaymentrequest;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;
import com.bratavan.nodes.brevo.v3.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class CreatePaymentRequestNodeSettings {

    //
    // Body
    //

    private static final String BODY_KEY = "body";

    /**
     * Read from a resource beside this class once, when the class loads. It serves both as the
     * initial body and as the fallback when the body key is absent.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", CreatePaymentRequestNodeSettings.class);

    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    private String body = BODY_DEFAULT_VALUE;

    //
    // Result format
    //

    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new SimpleResponseMapper.Builder().withBody().build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    /**
     * The first mapper's identifier is the starting value, so a fresh settings object names a
     * mapper that getResponseMapper can find.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    //
    // Methods
    //

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(BODY_KEY, body);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
        // A missing key yields the fixed identifier written here rather than
        // RESULT_FORMAT_DEFAULT_VALUE. getResponseMapper resolves it only if some entry of MAPPERS
        // carries that identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // Only presence is checked here; whether the identifier matches a mapper is left to
        // getResponseMapper.
        if ((resultFormat == null) || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    //
    // Getters and setters
    //

    String body() {
        return body;
    }

    void body(final String value) {
        body = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        var resultFormat = resultFormat();
        // Returns the first mapper whose identifier equals the stored string. With no match,
        // orElseThrow raises NoSuchElementException; a null format never matches, because
        // equals(null) is false.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

}
