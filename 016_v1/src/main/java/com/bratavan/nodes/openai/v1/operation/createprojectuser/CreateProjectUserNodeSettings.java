/*
 * Holds the node's three string settings, project id, JSON body and result format, with their keys
 * and defaults, and reads, writes and checks them. The dialog and the model each own an instance,
 * fill it through the accessors or loadSettingsFrom, validate it before use and persist it under
 * the same keys. The result format is stored as a mapper identifier, which getResponseMapper turns
 * back into a MAPPERS entry.
 */
package com.bratavan.nodes.openai.v1.operation.createprojectuser;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * This is an implementation of the settings of the "CreateProjectUser" node.
 *
*/
class CreateProjectUserNodeSettings {

    private static final String PROJECT_ID_KEY = "projectId";

    /**
     * A null default makes an unconfigured node fail validation until an id is entered.
     */
    private static final String PROJECT_ID_DEFAULT_VALUE = null;

    private String projectId = PROJECT_ID_DEFAULT_VALUE;

    private static final String BODY_KEY = "body";

    /**
     * Read once from the body_example.json resource beside this class when the class loads; it is
     * also the fallback when the body key is missing.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", CreateProjectUserNodeSettings.class);

    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    private String body = BODY_DEFAULT_VALUE;

    /**
     * The only mapper offered; the dialog lists exactly this array, and its identifier is the
     * default format.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {new SimpleResponseMapper.Builder()
            .withBody().build()};

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(PROJECT_ID_KEY, projectId);
        settings.addString(BODY_KEY, body);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        projectId = settings.getString(PROJECT_ID_KEY, PROJECT_ID_DEFAULT_VALUE);
        body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
        // When the key is missing the format becomes the literal "raw_response"; getResponseMapper
        // then resolves it only if a mapper in MAPPERS has that identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // Checks run in order and stop at the first failure; the schema check runs only once the
        // body is non-empty.
        if (projectId == null || projectId.isEmpty()) {
            throw new InvalidSettingsException(
                    "Value for “Project Id” is required.");
        }
        if (body == null || body.isEmpty()) {
            throw new InvalidSettingsException("Value for “Body” is required.");
        } else if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, getClass())) {
            throw new InvalidSettingsException(
                    "“Body” does not conform to the JSON schema.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException(
                    "Value for “Result Format” is required.");
        }
    }

    String projectId() {
        return projectId;
    }

    void projectId(final String value) {
        projectId = value;
    }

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
        final String resultFormat = resultFormat();
        // Returns the first mapper with an equal identifier; orElseThrow raises
        // NoSuchElementException when none matches.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

}
