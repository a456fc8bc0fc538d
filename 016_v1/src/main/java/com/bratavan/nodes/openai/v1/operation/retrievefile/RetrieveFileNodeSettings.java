/*
 * Holds the two settings of the file retrieval node, the file id and a response mapper identifier,
 * and converts them to and from KNIME settings under fixed keys. The dialog and the model each
 * keep their own instance; MAPPERS is the shared list of choices, and getResponseMapper maps the
 * stored identifier back to one of its elements.
 */
package com.bratavan.nodes.openai.v1.operation.retrievefile;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class RetrieveFileNodeSettings {
	
	private static final String FILE_ID_KEY = "fileId";

    /**
     * A null default lets validateSettings reject a node that was never configured.
     */
    private static final String FILE_ID_DEFAULT_VALUE = null;

    private String fileId = FILE_ID_DEFAULT_VALUE;
    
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
    	settings.addString(FILE_ID_KEY, fileId);
    	settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(NodeSettingsRO settings) {
        fileId = settings.getString(FILE_ID_KEY, FILE_ID_DEFAULT_VALUE);
        // The fallback is the literal "raw_response", not RESULT_FORMAT_DEFAULT_VALUE, so with no
        // saved format resolution succeeds only if a mapper has that identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
    	// An empty string counts as missing, as from a cleared text field.
    	if (fileId == null || fileId.isEmpty()) {
    		throw new InvalidSettingsException("Value for “File Id” is required.");
    	}
    	if (resultFormat == null || resultFormat.isEmpty()) {
    		throw new InvalidSettingsException("Value for “Result Format” is required.");
    	}
    }

    String fileId() {
        return fileId;
    }
    
    void fileId(String value) {
        this.fileId = value;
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
