/*
 * Holds the four string values the node needs, the two path identifiers, the file id and the
 * result format identifier, and moves them to and from framework NodeSettings under fixed keys.
 * The dialog and the model each hold their own instance and use the same save, load and validate
 * methods. The format identifier is resolved to a mapper object only when getResponseMapper is
 * called.
 */
package com.bratavan.nodes.sentry.v0.operation.deleteaspecificprojectsdebuginformationfile;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class DeleteASpecificProjectsDebugInformationFileNodeSettings {

    private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";

    /**
     * The three path and query defaults are null, so a fresh node fails validateSettings until the
     * user enters all three values.
     */
    private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;

    private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

    private static final String PROJECT_ID_OR_SLUG_KEY = "projectIdOrSlug";

    private static final String PROJECT_ID_OR_SLUG_DEFAULT_VALUE = null;

    private String projectIdOrSlug = PROJECT_ID_OR_SLUG_DEFAULT_VALUE;

    private static final String ID_KEY = "id";

    private static final String ID_DEFAULT_VALUE = null;

    private String id = ID_DEFAULT_VALUE;

    /**
     * The list of formats offered in the dialog; it currently holds one mapper, which also
     * supplies the default identifier below.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[]{new SimpleResponseMapper.Builder().build()};

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Writes every field, including nulls, so loading afterwards restores null rather than falling
     * back to the default.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, this.organizationIdOrSlug);
        settings.addString(PROJECT_ID_OR_SLUG_KEY, this.projectIdOrSlug);
        settings.addString(ID_KEY, this.id);
        settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        this.organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY,
            ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
        this.projectIdOrSlug = settings.getString(PROJECT_ID_OR_SLUG_KEY, PROJECT_ID_OR_SLUG_DEFAULT_VALUE);
        this.id = settings.getString(ID_KEY, ID_DEFAULT_VALUE);
        // If the key is absent, the literal "raw_response" is used instead of
        // RESULT_FORMAT_DEFAULT_VALUE; getResponseMapper will throw unless a mapper carries that
        // identifier.
        this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * The checks run in field order, so only the first missing value is reported. Empty strings
     * count as missing, e.g. a blank id gives "Value for “Id” is required."
     */
    void validateSettings() throws InvalidSettingsException {
        if (this.organizationIdOrSlug == null || this.organizationIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
        }
        if (this.projectIdOrSlug == null || this.projectIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Project Id or Slug” is required.");
        }
        if (this.id == null || this.id.isEmpty()) {
            throw new InvalidSettingsException("Value for “Id” is required.");
        }
        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String organizationIdOrSlug() {
        return organizationIdOrSlug;
    }

    void organizationIdOrSlug(final String organizationIdOrSlug) {
        this.organizationIdOrSlug = organizationIdOrSlug;
    }

    String projectIdOrSlug() {
        return projectIdOrSlug;
    }

    void projectIdOrSlug(final String projectIdOrSlug) {
        this.projectIdOrSlug = projectIdOrSlug;
    }

    String id() {
        return id;
    }

    void id(final String id) {
        this.id = id;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String resultFormat) {
        this.resultFormat = resultFormat;
    }

    /**
     * Linear search through MAPPERS by identifier; orElseThrow raises NoSuchElementException when
     * nothing matches, and the first entry wins if two share an identifier.
     */
    ResponseMapper getResponseMapper() {
        String resultFormat = this.resultFormat(); 
        return Arrays.stream(MAPPERS) //
            .filter(m -> m.identifier().equals(resultFormat)) //
            .findFirst() //
            .orElseThrow();
    }

}
