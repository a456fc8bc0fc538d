/*
 * Holds the node's three options: template id, JSON request body and result format identifier. It
 * writes and reads them under fixed keys, and resolves the format identifier to one of the
 * MAPPERS. The dialog and the model each own a separate instance, and values move between them
 * only through the KNIME settings objects.
 */
package com.bratavan.nodes.brevo.v3.operation.sendtesttemplate;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;
import com.bratavan.nodes.brevo.v3.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class SendTestTemplateNodeSettings {

    private static final String TEMPLATE_ID_KEY = "templateId";
    static final Integer TEMPLATE_ID_DEFAULT_VALUE = 0;
    /**
     * Both bounds are null so the dialog's spinner has no limit.
     */
    static final Integer TEMPLATE_ID_MINIMUM_VALUE = null;
    static final Integer TEMPLATE_ID_MAXIMUM_VALUE = null;
    private int templateId = TEMPLATE_ID_DEFAULT_VALUE.intValue();
    private static final String BODY_KEY = "body";
    /**
     * The default body is read once, at class initialisation, from a resource that sits next to
     * this class.
     */
    private static final String BODY_DEFAULT_VALUE = Utils
            .readToString("body_example.json", SendTestTemplateNodeSettings.class);
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
    private String body = BODY_DEFAULT_VALUE;
    /**
     * Only one mapper is offered, and its identifier is the default result format.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
            new SimpleResponseMapper.Builder().build(),
    };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addInt(TEMPLATE_ID_KEY, this.templateId);
        settings.addString(BODY_KEY, this.body);
        settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
    }

    void loadSettingsFrom(NodeSettingsRO settings) {
        // A missing key falls back to its default, for example 0 for the template id.
        this.templateId = settings.getInt(TEMPLATE_ID_KEY, TEMPLATE_ID_DEFAULT_VALUE);
        this.body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
        // A missing format key falls back to the literal "raw_response", which getResponseMapper
        // must then match against a mapper identifier.
        this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the result format is checked. Any template id and any body text, even an empty one,
     * pass.
     */
    void validateSettings() throws InvalidSettingsException {
        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    int templateId() {
        return this.templateId;
    }

    void templateId(int value) {
        this.templateId = value;
    }

    String body() {
        return this.body;
    }

    void body(String value) {
        this.body = value;
    }

    String resultFormat() {
        return this.resultFormat;
    }

    void resultFormat(String value) {
        this.resultFormat = value;
    }
    
    /**
     * Returns the first mapper whose identifier equals the stored format. If none matches,
     * including when the format is null, orElseThrow throws NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }

}
