/*
 * Holds the node's five parameters, stores them under fixed keys in NodeSettings, and checks that
 * the required ones are present. The dialog and the model each keep their own instance. The dialog
 * fills it from its controls and calls validateSettings before saveSettingsTo; the model loads it
 * and asks getResponseMapper for the mapper that matches the stored result-format identifier.
 * MAPPERS is the fixed list of output formats the dialog's combo box offers, and its first entry
 * gives the default.
 */
package com.bratavan.nodes.sentry.v0.operation.listanissuesevents;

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

class ListAnIssuesEventsNodeSettings {

    private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
    /**
     * A null default means a new node fails validation until this value is set; the same holds for
     * the issue id below.
     */
    private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
    private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

    private static final String ISSUE_ID_KEY = "issueId";
    private static final String ISSUE_ID_DEFAULT_VALUE = null;
    private String issueId = ISSUE_ID_DEFAULT_VALUE;

    private static final String FULL_KEY = "full";
    private static final boolean FULL_DEFAULT_VALUE = false;
    private boolean full = FULL_DEFAULT_VALUE;

    private static final String FULL_ENABLED_KEY = "fullEnabled";
    /**
     * Starts from the same false constant as the value, so the optional query parameter is off on
     * a new node.
     */
    private boolean fullEnabled = FULL_DEFAULT_VALUE;

    /**
     * The first mapper uses a Jolt shift: for each element of the top-level JSON array, ten named
     * fields go to positions 0 to 9 of one row, in the same order as the body columns added below.
     * For example, "tags" lands at position 1 and becomes the JSON-typed "Tags" column. Changing
     * one list without the other puts values under the wrong headers. The second mapper is built
     * with withBody and has no column mapping.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
          new TransformToTableMapper.Builder()
                  .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"*\":{\"eventID\":\"rows[#2][0]\",\"tags\":\"rows[#2][1]\",\"dateCreated\":\"rows[#2][2]\",\"user\":\"rows[#2][3]\",\"message\":\"rows[#2][4]\",\"id\":\"rows[#2][5]\",\"platform\":\"rows[#2][6]\",\"event.type\":\"rows[#2][7]\",\"groupID\":\"rows[#2][8]\",\"title\":\"rows[#2][9]\"}}}]")
                  .addBodyColumn(new DataColumnSpecCreator("Event ID", StringCell.StringCellFactory.TYPE).createSpec())
                  .addBodyColumn(new DataColumnSpecCreator("Tags", JSONCellFactory.TYPE).createSpec())
                  .addBodyColumn(new DataColumnSpecCreator("Date Created", StringCell.StringCellFactory.TYPE).createSpec())
                  .addBodyColumn(new DataColumnSpecCreator("User", JSONCellFactory.TYPE).createSpec())
                  .addBodyColumn(new DataColumnSpecCreator("Message", StringCell.StringCellFactory.TYPE).createSpec())
                  .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                  .addBodyColumn(new DataColumnSpecCreator("Platform", StringCell.StringCellFactory.TYPE).createSpec())
                  .addBodyColumn(new DataColumnSpecCreator("Event.type", StringCell.StringCellFactory.TYPE).createSpec())
                  .addBodyColumn(new DataColumnSpecCreator("Group ID", StringCell.StringCellFactory.TYPE).createSpec())
                  .addBodyColumn(new DataColumnSpecCreator("Title", StringCell.StringCellFactory.TYPE).createSpec())
                  .build(),
          new SimpleResponseMapper.Builder().withBody().build()
    };


    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * Defaults to the identifier of the first mapper, so a new node produces the column table.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;


    /**
     * Keys here must match the ones loadSettingsFrom reads.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, this.organizationIdOrSlug);
        settings.addString(ISSUE_ID_KEY, this.issueId);
        settings.addBoolean(FULL_KEY, this.full);
        settings.addBoolean(FULL_ENABLED_KEY, this.fullEnabled);
        settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
    }

    /**
     * A missing key falls back to its default; for the result format the fallback is the literal
     * identifier "raw_response", which getResponseMapper then looks up in MAPPERS.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        this.organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
        this.issueId = settings.getString(ISSUE_ID_KEY, ISSUE_ID_DEFAULT_VALUE);
        this.full = settings.getBoolean(FULL_KEY, FULL_DEFAULT_VALUE);
        this.fullEnabled = settings.getBoolean(FULL_ENABLED_KEY, FULL_DEFAULT_VALUE);
        this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Checks the required strings in order and throws on the first one that is null or empty;
     * whitespace-only values pass. The two Full booleans are not checked, since they always hold a
     * value.
     */
    void validateSettings() throws InvalidSettingsException {
        if(this.organizationIdOrSlug == null || this.organizationIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
        }
        if(this.issueId == null || this.issueId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Issue Id” is required.");
        }
        if(this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String organizationIdOrSlug() {
        return this.organizationIdOrSlug;
    }

    void organizationIdOrSlug(String value) {
        this.organizationIdOrSlug = value;
    }

    String issueId() {
        return this.issueId;
    }

    void issueId(String value) {
        this.issueId = value;
    }

    boolean full() {
        return this.full;
    }

    void full(boolean value) {
        this.full = value;
    }

    boolean fullEnabled() {
        return this.fullEnabled;
    }

    void fullEnabled(boolean value) {
        this.fullEnabled = value;
    }

    String resultFormat() {
        return this.resultFormat;
    }

    void resultFormat(String value) {
        this.resultFormat = value;
    }

    /**
     * Searches MAPPERS by identifier and returns the first match; an unknown identifier makes
     * orElseThrow throw NoSuchElementException, which reaches the caller.
     */
    ResponseMapper getResponseMapper() {
        var resultFormat = this.resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }
}
