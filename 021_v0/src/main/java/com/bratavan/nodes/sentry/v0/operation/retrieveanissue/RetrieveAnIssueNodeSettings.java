/*
 * Holds the node's three values, organization, issue and result format, and reads, writes and
 * checks them against KNIME node settings under fixed keys. It also defines the two response
 * mappers a user can pick from. Only the chosen mapper's identifier is stored, and
 * getResponseMapper turns it back into the mapper object. The dialog and the model each keep their
 * own instance and exchange values through saveSettingsTo and loadSettingsFrom.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveanissue;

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

class RetrieveAnIssueNodeSettings {

    private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
    /**
     * A null default marks the value as unset; validateSettings rejects it, so the node stays
     * unconfigured until a value is entered.
     */
    private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
    private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

    private static final String ISSUE_ID_KEY = "issueId";
    private static final String ISSUE_ID_DEFAULT_VALUE = null;
    private String issueId = ISSUE_ID_DEFAULT_VALUE;

    /**
     * Index 0 flattens the JSON reply into one row of 36 typed columns; index 1 is a simple mapper
     * built with the body option, and this order sets the combo box order and the default. The
     * Jolt shift spec sends each top-level field to row 0 at a fixed index, and those indexes
     * follow the order of the addBodyColumn calls. For example, activity goes to index 0, the
     * Activity column, and numComments to index 17, the long-typed Num Comments column. A new
     * field therefore needs both a spec entry and a column at the matching position.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new TransformToTableMapper.Builder().useJoltMapping(
            "[{\"operation\":\"shift\",\"spec\":{\"activity\":\"rows[0][0]\",\"annotations\":\"rows[0][1]\",\"assignedTo\":\"rows[0][2]\",\"count\":\"rows[0][3]\",\"culprit\":\"rows[0][4]\",\"firstRelease\":\"rows[0][5]\",\"firstSeen\":\"rows[0][6]\",\"hasSeen\":\"rows[0][7]\",\"id\":\"rows[0][8]\",\"isBookmarked\":\"rows[0][9]\",\"isPublic\":\"rows[0][10]\",\"isSubscribed\":\"rows[0][11]\",\"lastRelease\":\"rows[0][12]\",\"lastSeen\":\"rows[0][13]\",\"level\":\"rows[0][14]\",\"logger\":\"rows[0][15]\",\"metadata\":\"rows[0][16]\",\"numComments\":\"rows[0][17]\",\"participants\":\"rows[0][18]\",\"permalink\":\"rows[0][19]\",\"pluginActions\":\"rows[0][20]\",\"pluginContexts\":\"rows[0][21]\",\"pluginIssues\":\"rows[0][22]\",\"project\":\"rows[0][23]\",\"seenBy\":\"rows[0][24]\",\"shareId\":\"rows[0][25]\",\"shortId\":\"rows[0][26]\",\"stats\":\"rows[0][27]\",\"status\":\"rows[0][28]\",\"statusDetails\":\"rows[0][29]\",\"subscriptionDetails\":\"rows[0][30]\",\"tags\":\"rows[0][31]\",\"title\":\"rows[0][32]\",\"type\":\"rows[0][33]\",\"userCount\":\"rows[0][34]\",\"userReportCount\":\"rows[0][35]\"}}]")
            .addBodyColumn(new DataColumnSpecCreator("Activity",JSONCellFactory.TYPE).createSpec()) 
            .addBodyColumn(new DataColumnSpecCreator("Annotations",JSONCellFactory.TYPE).createSpec()) 
            .addBodyColumn(new DataColumnSpecCreator("Assigned To",JSONCellFactory.TYPE).createSpec()) 
            .addBodyColumn(new DataColumnSpecCreator("Count",StringCell.StringCellFactory.TYPE).createSpec()) 
            .addBodyColumn(new DataColumnSpecCreator("Culprit",StringCell.StringCellFactory.TYPE).createSpec()) 
            .addBodyColumn(new DataColumnSpecCreator("First Release",JSONCellFactory.TYPE).createSpec()) 
            .addBodyColumn(new DataColumnSpecCreator("First Seen",StringCell.StringCellFactory.TYPE).createSpec()) 
            .addBodyColumn(new DataColumnSpecCreator("Has Seen",BooleanCell.BooleanCellFactory.TYPE).createSpec()) 
            .addBodyColumn(new DataColumnSpecCreator("Id",StringCell.StringCellFactory.TYPE).createSpec()) 
            .addBodyColumn(new DataColumnSpecCreator("Is Bookmarked",BooleanCell.BooleanCellFactory.TYPE).createSpec()) 
            .addBodyColumn(new DataColumnSpecCreator("Is Public",BooleanCell.BooleanCellFactory.TYPE).createSpec()) 
            .addBodyColumn(new DataColumnSpecCreator("Is Subscribed",BooleanCell.BooleanCellFactory.TYPE).createSpec()) 
            .addBodyColumn(new DataColumnSpecCreator("Last Release",JSONCellFactory.TYPE).createSpec()) 
            .addBodyColumn(new DataColumnSpecCreator("Last Seen",StringCell.StringCellFactory.TYPE).createSpec()) 
            .addBodyColumn(new DataColumnSpecCreator("Level",StringCell.StringCellFactory.TYPE).createSpec()) 
            .addBodyColumn(new DataColumnSpecCreator("Logger",StringCell.StringCellFactory.TYPE).createSpec()) 
            .addBodyColumn(new DataColumnSpecCreator("Metadata",StringCell.StringCellFactory.TYPE).createSpec()) 
            .addBodyColumn(new DataColumnSpecCreator("Num Comments",LongCell.LongCellFactory.TYPE).createSpec()) 
            .addBodyColumn(new DataColumnSpecCreator("Participants",JSONCellFactory.TYPE).createSpec()) 
            .addBodyColumn(new DataColumnSpecCreator("Permalink",StringCell.StringCellFactory.TYPE).createSpec()) 
            .addBodyColumn(new DataColumnSpecCreator("Plugin Actions",JSONCellFactory.TYPE).createSpec()) 
            .addBodyColumn(new DataColumnSpecCreator("Plugin Contexts",JSONCellFactory.TYPE).createSpec()) 
            .addBodyColumn(new DataColumnSpecCreator("Plugin Issues",JSONCellFactory.TYPE).createSpec()) 
            .addBodyColumn(new DataColumnSpecCreator("Project",JSONCellFactory.TYPE).createSpec()) 
            .addBodyColumn(new DataColumnSpecCreator("Seen By",JSONCellFactory.TYPE).createSpec()) 
            .addBodyColumn(new DataColumnSpecCreator("Share Id",StringCell.StringCellFactory.TYPE).createSpec()) 
            .addBodyColumn(new DataColumnSpecCreator("Short Id",StringCell.StringCellFactory.TYPE).createSpec()) 
            .addBodyColumn(new DataColumnSpecCreator("Stats",JSONCellFactory.TYPE).createSpec()) 
            .addBodyColumn(new DataColumnSpecCreator("Status",StringCell.StringCellFactory.TYPE).createSpec()) 
            .addBodyColumn(new DataColumnSpecCreator("Status Details",JSONCellFactory.TYPE).createSpec()) 
            .addBodyColumn(new DataColumnSpecCreator("Subscription Details",JSONCellFactory.TYPE).createSpec()) 
            .addBodyColumn(new DataColumnSpecCreator("Tags",JSONCellFactory.TYPE).createSpec()) 
            .addBodyColumn(new DataColumnSpecCreator("Title",StringCell.StringCellFactory.TYPE).createSpec()) 
            .addBodyColumn(new DataColumnSpecCreator("Type",StringCell.StringCellFactory.TYPE).createSpec()) 
            .addBodyColumn(new DataColumnSpecCreator("User Count",LongCell.LongCellFactory.TYPE).createSpec()) 
            .addBodyColumn(new DataColumnSpecCreator("User Report Count",LongCell.LongCellFactory.TYPE).createSpec()) 
            .build(),
        new SimpleResponseMapper.Builder().withBody().build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * Computed from MAPPERS, so MAPPERS must stay declared above this line. Static fields
     * initialize in text order, and reading MAPPERS before it is set would fail class
     * initialization.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = 
        MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Saves current parameters to settings object.
     *
     * @param settings To save to.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        // Null values are written as they are, so an unset field stays unset after a save and
        // reload.
        settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
        settings.addString(ISSUE_ID_KEY, issueId);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Loads parameters in NodeModel.
     *
     * @param settings To load from.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
        issueId = settings.getString(ISSUE_ID_KEY, ISSUE_ID_DEFAULT_VALUE);
        // When the key is absent, the format falls back to the identifier raw_response rather than
        // RESULT_FORMAT_DEFAULT_VALUE. getResponseMapper then needs a mapper with that identifier,
        // or it throws.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Validates settings.
     *
     * @throws InvalidSettingsException If validation failed.
     */
    void validateSettings() throws InvalidSettingsException {
        // The checks run in field order and stop at the first failure, so only one missing value
        // is reported at a time. Null and empty strings are both rejected.
        if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
        }
        if (issueId == null || issueId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Issue Id” is required.");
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

    String issueId() {
        return issueId;
    }

    void issueId(final String value) {
        this.issueId = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    /**
     * The value is not checked here; an identifier that matches no mapper is only caught when
     * getResponseMapper runs.
     */
    void resultFormat(final String value) {
        this.resultFormat = value;
    }

    /**
     * Returns the first mapper whose identifier equals the stored one. A null or unknown
     * identifier matches none, and orElseThrow then throws NoSuchElementException, for example
     * from configure, execute or the dialog's load.
     */
    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
    }
    
}
