/*
 * Holds the organization id or slug, the short id and the result format identifier, and loads,
 * saves and validates them. The result format names one of the two response mappers in MAPPERS.
 * The first uses a Jolt shift spec to place the response fields organizationSlug, projectSlug,
 * shortId, group and groupId into row 0, columns 0 to 4. Group is kept as a JSON cell and the
 * other four are strings. The second is a SimpleResponseMapper built with withBody.
 * getResponseMapper turns the stored identifier back into one of these mappers for both the dialog
 * and the model.
 */
package com.bratavan.nodes.sentry.v0.operation.resolveashortid;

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

/**
 * Class for holding the node settings of the "ResolveAShortId" Node.
 * Resolve short id
 */
class ResolveAShortIdNodeSettings {


    // ************* organizationIdOrSlug **************************
    private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
    /**
     * With a null default, validateSettings fails until the user enters a value, so a new node
     * cannot run unconfigured.
     */
    private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
    private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;


    // ************* shortId **************************
    private static final String SHORT_ID_KEY = "shortId";
    private static final String SHORT_ID_DEFAULT_VALUE = null;
    private String shortId = SHORT_ID_DEFAULT_VALUE;

    // ************* Data Mapping **************************
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new TransformToTableMapper.Builder()
        .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"organizationSlug\":\"rows[0][0]\",\"projectSlug\":\"rows[0][1]\",\"shortId\":\"rows[0][2]\",\"group\":\"rows[0][3]\",\"groupId\":\"rows[0][4]\"}}]")
         .addBodyColumn(new DataColumnSpecCreator("Organization Slug",
                StringCell.StringCellFactory.TYPE).createSpec())
         .addBodyColumn(new DataColumnSpecCreator("Project Slug",
                StringCell.StringCellFactory.TYPE).createSpec())
         .addBodyColumn(new DataColumnSpecCreator("Short Id",
                StringCell.StringCellFactory.TYPE).createSpec())
         .addBodyColumn(new DataColumnSpecCreator("Group",
                 JSONCellFactory.TYPE).createSpec())
         .addBodyColumn(new DataColumnSpecCreator("Group Id",
                StringCell.StringCellFactory.TYPE).createSpec())
        .build(),
        new SimpleResponseMapper.Builder().withBody().build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * The default is the first mapper, the five-column table, which is also the first entry in the
     * dialog's combo box.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Saves current parameters to settings object.
     *
     * @param settings
     *            to save to
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        // Values are written as they are, including null for an id that was never set.
        settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
        settings.addString(SHORT_ID_KEY, shortId);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Loads parameters in NodeModel.
     *
     * @param settings the settings to load
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        // A missing key yields the default, so settings saved without these entries load as null.
        organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
        shortId = settings.getString(SHORT_ID_KEY, SHORT_ID_DEFAULT_VALUE);
        // A missing result format key yields the text raw_response. getResponseMapper below
        // accepts it only if some mapper's identifier equals that text.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // Checks run in field order and stop at the first failure, so only one missing value is
        // reported at a time. An empty string counts as missing, the same as null.
        if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
        }
        if (shortId == null || shortId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Short Id” is required.");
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

    String shortId() {
        return shortId;
    }

    void shortId(String value) {
        shortId = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
       final String resultFormat = resultFormat();
       // Returns the first mapper whose identifier equals the stored value. When none matches,
       // orElseThrow raises NoSuchElementException.
       return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
