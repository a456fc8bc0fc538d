/*
 * Stores the two options of the template-fetching node, the template id and the result format,
 * under fixed keys. Dialog and model each hold their own instance and exchange values only through
 * saveSettingsTo and loadSettingsFrom, and getResponseMapper maps the stored format to one of
 * MAPPERS.
 */
package com.bratavan.nodes.brevo.v3.operation.getsmtptemplate;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetSmtpTemplateNodeSettings {

    private static final String TEMPLATE_ID_KEY = "templateId";

    static final Integer TEMPLATE_ID_DEFAULT_VALUE = 0;

    /**
     * No bounds: the dialog passes these nulls to its spinner model, leaving the id unbounded.
     */
    static final Integer TEMPLATE_ID_MINIMUM_VALUE = null;

    static final Integer TEMPLATE_ID_MAXIMUM_VALUE = null;

    private int templateId = TEMPLATE_ID_DEFAULT_VALUE;

    static final ResponseMapper[] MAPPERS = { new SimpleResponseMapper.Builder().withBody().build(), };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    /**
     * Must stay after MAPPERS; referring to it by simple name before its declaration would not
     * compile.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addInt(TEMPLATE_ID_KEY, templateId);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(NodeSettingsRO settings) {
        templateId = settings.getInt(TEMPLATE_ID_KEY, TEMPLATE_ID_DEFAULT_VALUE);
        // A missing key yields the literal "raw_response", not the default above.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    int templateId() {
        return templateId;
    }

    void templateId(int value) {
        templateId = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        // Returns the first mapper whose identifier equals the format; with no match, orElseThrow
        // raises NoSuchElementException.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

}
