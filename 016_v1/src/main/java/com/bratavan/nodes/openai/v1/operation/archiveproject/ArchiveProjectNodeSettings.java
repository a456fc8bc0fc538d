/*
 * Holds the archive-project node's two options, the project id and the result format, and stores
 * them under fixed keys in KNIME settings. The dialog and the model each keep their own instance.
 * Saving and loading use matching keys, and getResponseMapper turns the stored identifier back
 * into a mapper from MAPPERS.
 */
package com.bratavan.nodes.openai.v1.operation.archiveproject;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class ArchiveProjectNodeSettings {

    private static final String PROJECT_ID_KEY = "projectId";

    /**
     * No default id, so a fresh instance fails validateSettings until an id is set.
     */
    private static final String PROJECT_ID_DEFAULT_VALUE = null;

    private String projectId = PROJECT_ID_DEFAULT_VALUE;

    static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
            new SimpleResponseMapper.Builder()
                    .withBody()
                    .build(),
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addString(PROJECT_ID_KEY, projectId);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(NodeSettingsRO settings) {
        projectId = settings.getString(PROJECT_ID_KEY, PROJECT_ID_DEFAULT_VALUE);
        // A missing project id key loads as null. A missing format key loads as "raw_response",
        // which must match a MAPPERS identifier for getResponseMapper to succeed.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Checks run in order and the first failure is thrown, so when both values are missing only
     * the project id message appears.
     */
    void validateSettings() throws InvalidSettingsException {
        if (projectId == null || projectId.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cProject Id\u201d is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }
    }

    String projectId() {
        return projectId;
    }

    void projectId(String value) {
        projectId = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        resultFormat = value;
    }

    /**
     * The first mapper with an equal identifier wins; if none matches, including for a null
     * format, NoSuchElementException is thrown.
     */
    ResponseMapper getResponseMapper() {
        var resultFormat = resultFormat();
        return Arrays.stream(ArchiveProjectNodeSettings.MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }

}
