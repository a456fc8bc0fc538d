/*
 * Holds the three node settings (organization id or slug, JSON request body and result format)
 * with their keys, defaults, validation and persistence. Dialog and model each keep their own
 * instance and exchange values only through NodeSettings, via saveSettingsTo and loadSettingsFrom
 * with the same keys. The result format is stored as a mapper identifier string. getResponseMapper
 * resolves it to one of the MAPPERS entries, which decides how a response becomes a table.
 */
package com.bratavan.nodes.sentry.v0.operation.addamembertoanorganization;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.TransformToTableMapper;
import com.bratavan.nodes.sentry.v0.Utils;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * This is the settings class of the AddAMemberToAnOrganization. Implement settings (and their validation/loading/saving
 * logic) in this class. This class is used in the NodeModel and NodeDialog implementations to ensure consistency.
 */
class AddAMemberToAnOrganizationNodeSettings {

    // organizationIdOrSlug
    private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
    /**
     * A null default means a new node fails validateSettings until an id or slug is entered.
     */
    private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
    private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

    // body
    private static final String BODY_KEY = "body";

    /**
     * Read once from the body_example.json resource next to this class when the class is
     * initialized, so a new node starts with an example request body.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json",
            AddAMemberToAnOrganizationNodeSettings.class);

    /**
     * Resource name passed to Utils.validateJsonBySchema in validateSettings.
     */
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    private String body = BODY_DEFAULT_VALUE;

    /**
     * Two mappers, in this order. The first uses a Jolt shift to place each top-level response
     * field into row 0 at a fixed column index, and the column specs below are added in that same
     * index order. The second keeps the raw body. Example: the field email goes to rows[0][5],
     * which is the sixth added column, "Email", of string type.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new TransformToTableMapper.Builder().useJoltMapping(
                            "[{\"operation\":\"shift\",\"spec\":{\"externalUsers\":\"rows[0][0]\",\"user\":\"rows[0][1]\",\"role\":\"rows[0][2]\",\"roleName\":\"rows[0][3]\",\"id\":\"rows[0][4]\",\"email\":\"rows[0][5]\",\"name\":\"rows[0][6]\",\"orgRole\":\"rows[0][7]\",\"pending\":\"rows[0][8]\",\"expired\":\"rows[0][9]\",\"flags\":\"rows[0][10]\",\"dateCreated\":\"rows[0][11]\",\"inviteStatus\":\"rows[0][12]\",\"inviterName\":\"rows[0][13]\"}}]")
                    .addBodyColumn(
                            new DataColumnSpecCreator("External Users", JSONCellFactory.TYPE)
                                    .createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("User", JSONCellFactory.TYPE)
                                    .createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Role", StringCell.StringCellFactory.TYPE)
                                    .createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Role Name", StringCell.StringCellFactory.TYPE)
                                    .createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE)
                                    .createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Email", StringCell.StringCellFactory.TYPE)
                                    .createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE)
                                    .createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Org Role", StringCell.StringCellFactory.TYPE)
                                    .createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Pending", BooleanCell.BooleanCellFactory.TYPE)
                                    .createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Expired", BooleanCell.BooleanCellFactory.TYPE)
                                    .createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Flags", JSONCellFactory.TYPE)
                                    .createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Date Created", ZonedDateTimeCellFactory.TYPE)
                                    .createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Invite Status", StringCell.StringCellFactory.TYPE)
                                    .createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Inviter Name", StringCell.StringCellFactory.TYPE)
                                    .createSpec())
                    .build(),
            new SimpleResponseMapper.Builder().withBody().build() };

    // resultFormat
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * New instances default to the first mapper's identifier.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
        settings.addString(BODY_KEY, body);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Keys absent from the stored settings fall back: the id to null, the body to the example
     * resource, and the result format to the literal raw_response.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY,
                ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
        body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Checks run in order and stop at the first failure: id present, body present, body matching
     * body_schema.json, result format present. A non-empty identifier is not checked against
     * MAPPERS here; an unknown one only fails in getResponseMapper.
     */
    void validateSettings() throws InvalidSettingsException {
        if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException(
                    "Value for “Organization Id or Slug” is required.");
        }
        if (body == null || body.isEmpty()) {
            throw new InvalidSettingsException("Value for “Body” is required.");
        }
        if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, getClass())) {
            throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String organizationIdOrSlug() {
        return organizationIdOrSlug;
    }

    void organizationIdOrSlug(final String value) {
        organizationIdOrSlug = value;
    }

    String body() {
        return body;
    }

    void body(final String value) {
        body = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        resultFormat = value;
    }

    /**
     * Searches MAPPERS in order and returns the first mapper whose identifier equals the stored
     * one; orElseThrow raises NoSuchElementException when none matches.
     */
    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
