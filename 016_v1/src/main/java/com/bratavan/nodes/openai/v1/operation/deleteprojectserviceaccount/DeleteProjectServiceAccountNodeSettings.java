/*
 * Holds the node's three string settings (project id, service account id and result-format
 * identifier), stores them under fixed keys, and checks that each is non-empty. The result-format
 * string is resolved to one entry of MAPPERS by exact identifier match. The dialog and the model
 * each create their own instance and exchange values only through saveSettingsTo and
 * loadSettingsFrom.
 */
package com.bratavan.nodes.openai.v1.operation.deleteprojectserviceaccount;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class DeleteProjectServiceAccountNodeSettings {

    private static final String PROJECT_ID_KEY = "projectId";
    /**
     * Both ids default to null, so a fresh node fails validation until it is configured.
     */
    private static final String PROJECT_ID_DEFAULT_VALUE = null;

    private String projectId = DeleteProjectServiceAccountNodeSettings.PROJECT_ID_DEFAULT_VALUE;
    private static final String SERVICE_ACCOUNT_ID_KEY = "serviceAccountId";
    private static final String SERVICE_ACCOUNT_ID_DEFAULT_VALUE = null;

    private String serviceAccountId = DeleteProjectServiceAccountNodeSettings.SERVICE_ACCOUNT_ID_DEFAULT_VALUE;


    /**
     * The array order matters: the first mapper supplies the default result format. The dialog
     * lists these entries in the same order.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
            new SimpleResponseMapper.Builder()
                    .withBody()
                    .build(),
    };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {

        settings.addString(PROJECT_ID_KEY, projectId);
        settings.addString(SERVICE_ACCOUNT_ID_KEY, serviceAccountId);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {

        // Missing keys fall back to the given defaults, so settings saved without an id load as
        // null and are then rejected by validateSettings.
        projectId = settings.getString(PROJECT_ID_KEY, PROJECT_ID_DEFAULT_VALUE);
        serviceAccountId = settings.getString(SERVICE_ACCOUNT_ID_KEY, SERVICE_ACCOUNT_ID_DEFAULT_VALUE);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Checks run in field order and stop at the first failure, whose message names only that
     * field. Null and empty strings are treated the same. Whether resultFormat matches a mapper is
     * not checked here.
     */
    void validateSettings() throws InvalidSettingsException {

        if (projectId == null || projectId.isEmpty())
            throw new InvalidSettingsException("Value for “Project Id” is required.");

        if (serviceAccountId == null || serviceAccountId.isEmpty())
            throw new InvalidSettingsException("Value for “Service Account Id” is required.");

        if (resultFormat == null || resultFormat.isEmpty())
            throw new InvalidSettingsException("Value for “Result Format” is required.");
    }

    String projectId() {
        return projectId;
    }

    void projectId(final String value) {
        projectId = value;
    }

    String serviceAccountId() {
        return serviceAccountId;
    }

    void serviceAccountId(final String value) { serviceAccountId = value;    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        this.resultFormat = value;
    }

    /**
     * Finds the mapper by a linear scan with exact, case-sensitive equality. If no identifier
     * matches, orElseThrow throws NoSuchElementException, which reaches the dialog's load,
     * configure and execute.
     */
    ResponseMapper getResponseMapper() {

        final var resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }
}
