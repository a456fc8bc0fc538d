/*
 * Holds three string settings (organization, repository and result format), writes them under
 * fixed keys and checks that none is empty. The dialog and the model each own an instance and stay
 * in sync only through saveSettingsTo and loadSettingsFrom. resultFormat stores a mapper
 * identifier, and getResponseMapper resolves it against MAPPERS, whose first entry is the default
 * table mapping.
 */
package com.bratavan.nodes.sentry.v0.operation.listarepositoryscommits;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class ListARepositorysCommitsNodeSettings {

    private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
    /**
     * A null default makes a fresh node fail validateSettings until both path values are entered.
     */
    private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
    private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

    private static final String REPO_ID_KEY = "repoId";
    private static final String REPO_ID_DEFAULT_VALUE = null;
    private String repoId = REPO_ID_DEFAULT_VALUE;

    /**
     * The first mapper's Jolt shift puts each element of the top-level JSON array into the row at
     * that element's index, with dateCreated, id and message in columns 0, 1 and 2. These match
     * the three body columns in order. For example, [{"id":"7","message":"fix","dateCreated":"…"}]
     * gives one row: the date, "7", "fix".
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
            new TransformToTableMapper.Builder()
                    .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"*\":{\"dateCreated\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"message\":\"rows[#2][2]\"}}}]")
                    .addBodyColumn(new DataColumnSpecCreator("Date Created", ZonedDateTimeCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Message", StringCell.StringCellFactory.TYPE).createSpec())
                    .build(),
            new SimpleResponseMapper.Builder().withBody().build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * New instances default to the first mapper's identifier, the same mapper the dialog lists
     * first.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
        settings.addString(REPO_ID_KEY, repoId);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {

        organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
        repoId = settings.getString(REPO_ID_KEY, REPO_ID_DEFAULT_VALUE);
        // A missing key yields the literal "raw_response", which getResponseMapper then matches
        // against the MAPPERS identifiers.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Fields are checked in dialog order, and only the first failure is reported.
     */
    void validateSettings() throws InvalidSettingsException {
        if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
        }
        if (repoId == null || repoId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Repo Id” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String organizationIdOrSlug() {
        return organizationIdOrSlug;
    }

    void organizationIdOrSlug(final String value) {
        this.organizationIdOrSlug = value;
    }

    String repoId() {
        return repoId;
    }

    void repoId(final String value) {
        this.repoId = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        this.resultFormat = value;
    }

    /**
     * Linear search in which the first identifier match wins; when nothing matches, orElseThrow
     * raises NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }
}
