/*
 * Holds the project id, the JSON body and the result format identifier shared by the dialog and
 * the model, together with their storage keys, defaults and checks. The body default is read from
 * the body_example.json resource when the class loads. getResponseMapper turns the stored
 * identifier back into a MAPPERS entry.
 */
package com.bratavan.nodes.openai.v1.operation.modifyproject;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Container for {@link NodeSettings} past in between {@link ModifyProjectNodeModel} and {@link ModifyProjectNodeDialog}.
 */
class ModifyProjectNodeSettings {

    private static final String PROJECT_ID_KEY = "projectId";
    private static final String PROJECT_ID_DEFAULT_VALUE = null;
    private String projectId = PROJECT_ID_DEFAULT_VALUE;
    private static final String BODY_KEY = "body";
    /**
     * Computed once at class initialisation, so every new instance starts with the example body.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", ModifyProjectNodeSettings.class);
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
    private String body = BODY_DEFAULT_VALUE;
    
    /**
     * Single mapper, built with withBody; its identifier is the default result format and the
     * dialog's only choice.
     */
    static final ResponseMapper MAPPERS[] = new ResponseMapper[]{
        new SimpleResponseMapper.Builder()
            .withBody()
            .build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /** Constructor */
    ModifyProjectNodeSettings() {
    }

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(PROJECT_ID_KEY, projectId);
        settings.addString(BODY_KEY, body);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        // Absent keys yield the given defaults instead of an exception.
        projectId = settings.getString(PROJECT_ID_KEY, PROJECT_ID_DEFAULT_VALUE);
        body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // Checks stop at the first failure, so with id and body both empty only the project id
        // message is reported.
        if (projectId == null || projectId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Project Id” is required.");
        }
        if (body == null || body.isEmpty()) {
            throw new InvalidSettingsException("Value for “Body” is required.");
        }
        // The body is checked against body_schema.json, found among this class's resources, only
        // once it is known to be non-empty.
        if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, getClass())) {
            throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String projectId() {
        return projectId;
    }

    void projectId(final String projectId) {
        this.projectId = projectId;
    }

    String body() {
        return body;
    }

    void body(final String body) {
        this.body = body;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String resultFormat) {
        this.resultFormat = resultFormat;
    }

    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        // Linear search by identifier: the first match wins, and with no match orElseThrow raises
        // NoSuchElementException.
        return Arrays.stream(ModifyProjectNodeSettings.MAPPERS)
        .filter(m -> m.identifier().equals(resultFormat))
        .findFirst().orElseThrow();
    }
}
