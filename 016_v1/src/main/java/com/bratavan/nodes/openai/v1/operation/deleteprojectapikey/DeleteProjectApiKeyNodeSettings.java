/*
 * Holds the delete-project-API-key node's three string settings, project id, key id and result
 * format, and converts them to and from KNIME settings under fixed keys. The dialog and the node
 * model each own an instance. validateSettings requires all three values to be non-empty, and
 * getResponseMapper resolves the stored format identifier to an instance in MAPPERS.
 */
package com.bratavan.nodes.openai.v1.operation.deleteprojectapikey;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class DeleteProjectApiKeyNodeSettings {

	// Path and query parameters

private static final String PROJECT_ID_KEY = "projectId";
/**
 * Both ids default to null, so a new node fails validation until the user enters them.
 */
private static final String PROJECT_ID_DEFAULT_VALUE = null;
private String projectId;

private static final String KEY_ID_KEY = "keyId";
private static final String KEY_ID_DEFAULT_VALUE = null;
private String keyId;

    /**
     * A single mapper is offered; its identifier is the default result format.
     */
    final static ResponseMapper[] MAPPERS = new  ResponseMapper[] {
           new SimpleResponseMapper.Builder().withBody().build()
    };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * This line depends on MAPPERS being declared above it. Static initializers run in textual
     * order, and an earlier read would index a null array and break class initialization.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat;

    DeleteProjectApiKeyNodeSettings() {
    		// path and query parameters
        projectId = PROJECT_ID_DEFAULT_VALUE;
        keyId = KEY_ID_DEFAULT_VALUE;
        resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
    }

    void saveSettingsTo(final NodeSettingsWO settings) {
    		// path and query parameters
	    settings.addString(PROJECT_ID_KEY, projectId);
	    settings.addString(KEY_ID_KEY, keyId);
	    settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
    		// path and query parameters
        projectId = settings.getString(PROJECT_ID_KEY, PROJECT_ID_DEFAULT_VALUE);
        keyId = settings.getString(KEY_ID_KEY, KEY_ID_DEFAULT_VALUE);
        // A missing result format key falls back to "raw_response" rather than to
        // RESULT_FORMAT_DEFAULT_VALUE.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * The checks run in the order project id, key id, result format, and the first failure is the
     * one thrown. For example, with both ids empty, only the project id message appears.
     */
    void validateSettings() throws InvalidSettingsException {
        // Validations

    		// path and query parameters
        if (projectId == null || projectId.isEmpty()) {
             throw new InvalidSettingsException("Value for “Project Id” is required.");
        }
        if (keyId == null || keyId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Key Id” is required.");
       }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    // path and query parameters

    String projectId() {
        return projectId;
    }

    void projectId(String value) {
        this.projectId = value;
    }

    String keyId() {
        return keyId;
    }

    void keyId(String value) {
        this.keyId = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        this.resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        // Searches MAPPERS linearly and returns the first mapper with a matching identifier. When
        // none matches, orElseThrow raises NoSuchElementException.
        return Arrays.stream(MAPPERS).filter(m->m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
