/*
 * Holds the two settings of the batch retrieval node, the batch id and the identifier of a
 * response mapper, and converts them to and from KNIME settings under fixed keys. The dialog and
 * the model each keep their own instance, while MAPPERS is the one shared list of choices, and
 * getResponseMapper resolves the stored identifier back to an element of it.
 */
package com.bratavan.nodes.openai.v1.operation.retrievebatch;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class RetrieveBatchNodeSettings {
	
	private static final String BATCH_ID_KEY = "batchId";

    /**
     * A null default lets validateSettings reject a node that was never configured.
     */
    private static final String BATCH_ID_DEFAULT_VALUE = null;

    private String batchId = BATCH_ID_DEFAULT_VALUE;
    
	/**
	 * The only choice offered: a mapper that includes the response body.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] { new SimpleResponseMapper.Builder().withBody().build() };
	
	private static final String RESULT_FORMAT_KEY = "resultFormat";

    /**
     * Static fields initialise in textual order, so MAPPERS must stay above this line or this
     * access hits a null array.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
    
    void saveSettingsTo(NodeSettingsWO settings) {
    	settings.addString(BATCH_ID_KEY, batchId);
    	settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(NodeSettingsRO settings) {
        batchId = settings.getString(BATCH_ID_KEY, BATCH_ID_DEFAULT_VALUE);
        // The fallback is the literal "raw_response", not RESULT_FORMAT_DEFAULT_VALUE, so with no
        // saved format the result resolves only if some mapper has that identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
    	// An empty string counts as missing, as from a cleared text field.
    	if (batchId == null || batchId.isEmpty()) {
    		throw new InvalidSettingsException("Value for “Batch Id” is required.");
    	}
    	if (resultFormat == null || resultFormat.isEmpty()) {
    		throw new InvalidSettingsException("Value for “Result Format” is required.");
    	}
    }

    String batchId() {
        return batchId;
    }
    
    void batchId(String value) {
        this.batchId = value;
    }
    
    String resultFormat() {
        return resultFormat;
    }
    
    void resultFormat(String value) {
        this.resultFormat = value;
    }
    
    ResponseMapper getResponseMapper() {
    	final String resultFormat = resultFormat();
    	// The first mapper with a matching identifier wins; no match throws
    	// NoSuchElementException.
    	return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
