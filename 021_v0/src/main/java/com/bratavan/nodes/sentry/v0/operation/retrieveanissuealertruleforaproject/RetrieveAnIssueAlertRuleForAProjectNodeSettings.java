/*
 * Holds the four values the node needs, namely organization, project, rule id and result format,
 * and moves them to and from NodeSettings under fixed keys. The dialog and the model each own an
 * instance, fill it through loadSettingsFrom or the setters, and call validateSettings before
 * saving or running. The result format is stored as an identifier string and resolved when used
 * against the MAPPERS array. That array offers a table mapper that spreads the rule over named
 * columns and a simple mapper built with withBody().
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveanissuealertruleforaproject;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class RetrieveAnIssueAlertRuleForAProjectNodeSettings {

    private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";

    /**
     * Null defaults mean a freshly created node fails validateSettings until both slugs are
     * entered.
     */
    private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;

    private String organizationIdOrSlug = RetrieveAnIssueAlertRuleForAProjectNodeSettings.ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

    private static final String PROJECT_ID_OR_SLUG_KEY = "projectIdOrSlug";

    private static final String PROJECT_ID_OR_SLUG_DEFAULT_VALUE = null;

    private String projectIdOrSlug = RetrieveAnIssueAlertRuleForAProjectNodeSettings.PROJECT_ID_OR_SLUG_DEFAULT_VALUE;

    private static final String RULE_ID_KEY = "ruleId";

    /**
     * The rule id defaults to 0 and, unlike the two slugs, is not checked by validateSettings.
     */
    static final Integer RULE_ID_DEFAULT_VALUE = Integer.valueOf(0);

    /**
     * A null minimum and maximum leave the dialog's spinner unbounded, so any int may be stored.
     */
    static final Integer RULE_ID_MINIMUM_VALUE = null;

    static final Integer RULE_ID_MAXIMUM_VALUE = null;

    private int ruleId = RetrieveAnIssueAlertRuleForAProjectNodeSettings.RULE_ID_DEFAULT_VALUE.intValue();

    /**
     * The first mapper's Jolt shift spec moves each of 18 top-level response fields to rows[0][n],
     * for n from 0 to 17, giving a single row. The body columns are declared in the same order: n
     * = 0 is "Owner" and n = 17 is "Snooze", with nested fields such as conditions and actions
     * typed as JSON cells. Adding a field means adding a key at the next index and a column at the
     * matching position.
     */
    static final ResponseMapper[] MAPPERS = {
        new TransformToTableMapper.Builder().useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"owner\":\"rows[0][0]\",\"createdBy\":\"rows[0][1]\",\"environment\":\"rows[0][2]\",\"lastTriggered\":\"rows[0][3]\",\"snoozeCreatedBy\":\"rows[0][4]\",\"snoozeForEveryone\":\"rows[0][5]\",\"id\":\"rows[0][6]\",\"conditions\":\"rows[0][7]\",\"filters\":\"rows[0][8]\",\"actions\":\"rows[0][9]\",\"actionMatch\":\"rows[0][10]\",\"filterMatch\":\"rows[0][11]\",\"frequency\":\"rows[0][12]\",\"name\":\"rows[0][13]\",\"dateCreated\":\"rows[0][14]\",\"projects\":\"rows[0][15]\",\"status\":\"rows[0][16]\",\"snooze\":\"rows[0][17]\"}}]").addBodyColumn(new DataColumnSpecCreator("Owner", StringCell.StringCellFactory.TYPE).createSpec()).addBodyColumn(new DataColumnSpecCreator("Created By", JSONCellFactory.TYPE).createSpec()).addBodyColumn(new DataColumnSpecCreator("Environment", StringCell.StringCellFactory.TYPE).createSpec()).addBodyColumn(new DataColumnSpecCreator("Last Triggered", StringCell.StringCellFactory.TYPE).createSpec()).addBodyColumn(new DataColumnSpecCreator("Snooze Created By", StringCell.StringCellFactory.TYPE).createSpec()).addBodyColumn(new DataColumnSpecCreator("Snooze for Everyone", BooleanCell.BooleanCellFactory.TYPE).createSpec()).addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()).addBodyColumn(new DataColumnSpecCreator("Conditions", JSONCellFactory.TYPE).createSpec()).addBodyColumn(new DataColumnSpecCreator("Filters", JSONCellFactory.TYPE).createSpec()).addBodyColumn(new DataColumnSpecCreator("Actions", JSONCellFactory.TYPE).createSpec()).addBodyColumn(new DataColumnSpecCreator("Action Match", StringCell.StringCellFactory.TYPE).createSpec()).addBodyColumn(new DataColumnSpecCreator("Filter Match", StringCell.StringCellFactory.TYPE).createSpec()).addBodyColumn(new DataColumnSpecCreator("Frequency", LongCell.LongCellFactory.TYPE).createSpec()).addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec()).addBodyColumn(new DataColumnSpecCreator("Date Created", StringCell.StringCellFactory.TYPE).createSpec()).addBodyColumn(new DataColumnSpecCreator("Projects", JSONCellFactory.TYPE).createSpec()).addBodyColumn(new DataColumnSpecCreator("Status", StringCell.StringCellFactory.TYPE).createSpec()).addBodyColumn(new DataColumnSpecCreator("Snooze", BooleanCell.BooleanCellFactory.TYPE).createSpec()).build(), 
        new SimpleResponseMapper.Builder().withBody().build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    /**
     * The table mapper's identifier is the default format for a new settings object.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = RetrieveAnIssueAlertRuleForAProjectNodeSettings.MAPPERS[0].identifier();

    private String resultFormat = RetrieveAnIssueAlertRuleForAProjectNodeSettings.RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Null strings are written as they are, so an unconfigured node saves null slugs that load
     * back as null.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(RetrieveAnIssueAlertRuleForAProjectNodeSettings.ORGANIZATION_ID_OR_SLUG_KEY, this.organizationIdOrSlug);
        settings.addString(RetrieveAnIssueAlertRuleForAProjectNodeSettings.PROJECT_ID_OR_SLUG_KEY, this.projectIdOrSlug);
        settings.addInt(RetrieveAnIssueAlertRuleForAProjectNodeSettings.RULE_ID_KEY, this.ruleId);
        settings.addString(RetrieveAnIssueAlertRuleForAProjectNodeSettings.RESULT_FORMAT_KEY, this.resultFormat);
    }

    /**
     * Each missing key falls back to a default. For resultFormat the fallback is the literal
     * "raw_response", which getResponseMapper later resolves like any stored identifier.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        this.organizationIdOrSlug = settings.getString(RetrieveAnIssueAlertRuleForAProjectNodeSettings.ORGANIZATION_ID_OR_SLUG_KEY, RetrieveAnIssueAlertRuleForAProjectNodeSettings.ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
        this.projectIdOrSlug = settings.getString(RetrieveAnIssueAlertRuleForAProjectNodeSettings.PROJECT_ID_OR_SLUG_KEY, RetrieveAnIssueAlertRuleForAProjectNodeSettings.PROJECT_ID_OR_SLUG_DEFAULT_VALUE);
        this.ruleId = settings.getInt(RetrieveAnIssueAlertRuleForAProjectNodeSettings.RULE_ID_KEY, RetrieveAnIssueAlertRuleForAProjectNodeSettings.RULE_ID_DEFAULT_VALUE.intValue());
        this.resultFormat = settings.getString(RetrieveAnIssueAlertRuleForAProjectNodeSettings.RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * The checks run in field order and stop at the first failure, so with both slugs empty only
     * the organization message is reported. The rule id is never checked.
     */
    void validateSettings() throws InvalidSettingsException {
        if (this.organizationIdOrSlug == null || this.organizationIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
        }
        if (this.projectIdOrSlug == null || this.projectIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Project Id or Slug” is required.");
        }
        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String organizationIdOrSlug() {
        return this.organizationIdOrSlug;
    }

    void organizationIdOrSlug(final String value) {
        this.organizationIdOrSlug = value;
    }

    String projectIdOrSlug() {
        return this.projectIdOrSlug;
    }

    void projectIdOrSlug(final String value) {
        this.projectIdOrSlug = value;
    }

    int ruleId() {
        return this.ruleId;
    }

    void ruleId(final int value) {
        this.ruleId = value;
    }

    String resultFormat() {
        return this.resultFormat;
    }

    void resultFormat(final String value) {
        this.resultFormat = value;
    }

    /**
     * Returns the first mapper in MAPPERS whose identifier equals the stored format. If none
     * matches, including when the format is null, orElseThrow raises NoSuchElementException in
     * whichever caller asked: configure, execute or the dialog's load.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = this.resultFormat();
        return Arrays.stream(RetrieveAnIssueAlertRuleForAProjectNodeSettings.MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
