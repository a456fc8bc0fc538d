/*
 * Holds the delete-model node's two string settings, the model and the result format, and converts
 * them to and from KNIME settings under fixed keys. Both the dialog and the node model own an
 * instance. validateSettings requires both values to be non-empty, and getResponseMapper resolves
 * the stored format identifier to one of the instances in MAPPERS.
 */
package com.bratavan.nodes.openai.v1.operation.deletemodel;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class DeleteModelNodeSettings {

	// Path and query parameters

private static final String MODEL_KEY = "model";
private static final String MODEL_DEFAULT_VALUE = null;
private String model;

    /**
     * Only one mapper is offered; its identifier also serves as the default result format.
     */
    final static ResponseMapper[] MAPPERS = new  ResponseMapper[] {
           new SimpleResponseMapper.Builder().withBody().build()
    };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * This line must stay below MAPPERS. Static fields initialize in textual order, and reading
     * MAPPERS[0] while the array is still null would make class initialization fail.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat;

    DeleteModelNodeSettings() {
    		// path and query parameters
        model = MODEL_DEFAULT_VALUE;
        resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
    }

    void saveSettingsTo(final NodeSettingsWO settings) {
    		// path and query parameters
	    settings.addString(MODEL_KEY, model);
	    settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
    		// path and query parameters
        model = settings.getString(MODEL_KEY, MODEL_DEFAULT_VALUE);
        // A missing result format key falls back to "raw_response", not to
        // RESULT_FORMAT_DEFAULT_VALUE.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // Validations

    		// path and query parameters
        if (model == null || model.isEmpty()) {
             throw new InvalidSettingsException("Value for “Model” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    // path and query parameters

    String model() {
        return model;
    }

    void model(String value) {
        this.model = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        this.resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        // Searches MAPPERS linearly by identifier. If the stored format matches no mapper,
        // orElseThrow raises NoSuchElementException, which reaches dialog loading, configure and
        // execute alike.
        return Arrays.stream(MAPPERS).filter(m->m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
