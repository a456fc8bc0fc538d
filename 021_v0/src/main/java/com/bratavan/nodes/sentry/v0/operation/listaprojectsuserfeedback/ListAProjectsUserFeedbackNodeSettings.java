/*
 * Holds the node's three settings (organization id or slug, project id or slug and the result
 * format identifier) and maps them to and from KNIME settings under fixed keys. validateSettings
 * requires all three to be non-empty. getResponseMapper turns the stored identifier back into one
 * entry of MAPPERS.
 */
package com.bratavan.nodes.sentry.v0.operation.listaprojectsuserfeedback;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class ListAProjectsUserFeedbackNodeSettings {

    private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
    private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
    private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

    private static final String PROJECT_ID_OR_SLUG_KEY = "projectIdOrSlug";
    private static final String PROJECT_ID_OR_SLUG_DEFAULT_VALUE = null;
    private String projectIdOrSlug = PROJECT_ID_OR_SLUG_DEFAULT_VALUE;

    /**
     * The result formats offered in the dialog, in combo-box order. The first reads a JSON array
     * of feedback entries with a Jolt shift: for each array element, every named field goes to
     * rows[i][n], where #2 takes the element's index i and n is the field's column position. So
     * [{"id":"7","name":"Ann"}] yields one row with "7" in Id (column 5) and "Ann" in Name (column
     * 7). The nine body columns are added in the same order as those indexes, and Event, Issue and
     * User are JSON cells.
     */
    static final ResponseMapper[] MAPPERS = {
        new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"*\":{\"comments\":\"rows[#2][0]\",\"dateCreated\":\"rows[#2][1]\",\"email\":\"rows[#2][2]\",\"event\":\"rows[#2][3]\",\"eventID\":\"rows[#2][4]\",\"id\":\"rows[#2][5]\",\"issue\":\"rows[#2][6]\",\"name\":\"rows[#2][7]\",\"user\":\"rows[#2][8]\"}}}]")
            .addBodyColumn(new DataColumnSpecCreator("Comments", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Date Created", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Email", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Event", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Event ID", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Issue", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("User", JSONCellFactory.TYPE).createSpec())
            .build(),

        new SimpleResponseMapper.Builder()
            .withBody()
            .build()
    };
    
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * Taken from the first mapper, so a freshly created settings object selects the table
     * transformation.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
    
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
        settings.addString(PROJECT_ID_OR_SLUG_KEY, projectIdOrSlug);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }
    
    /**
     * Missing keys fall back to null for both identifiers and to the literal identifier given here
     * for the result format.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
        projectIdOrSlug = settings.getString(PROJECT_ID_OR_SLUG_KEY, PROJECT_ID_OR_SLUG_DEFAULT_VALUE);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }
    
    /**
     * Checks run in field order; the first null or empty value stops with its own message.
     */
    void validateSettings() throws InvalidSettingsException {
        if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
        }
        if (projectIdOrSlug == null || projectIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Project Id or Slug” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String organizationIdOrSlug() {
        return organizationIdOrSlug;
    }
    void organizationIdOrSlug(String value) {
        organizationIdOrSlug = value;
    }

    String projectIdOrSlug() {
        return projectIdOrSlug;
    }
    void projectIdOrSlug(String value) {
        projectIdOrSlug = value;
    }

    String resultFormat() {
        return resultFormat;
    }
    
    void resultFormat(String value) {
        resultFormat = value;
    }
    
    ResponseMapper getResponseMapper() {
        final String resultFormat = this.resultFormat();
        // Linear search by identifier; the first match wins, and orElseThrow raises
        // NoSuchElementException if none matches.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
