/*
 * Holds the node's four string settings: three path identifiers and the identifier of the chosen
 * response mapper. It reads and writes them under fixed keys, checks that each is present and
 * non-empty, and resolves the mapper identifier to one of the MAPPERS instances. Both the dialog
 * and the model own a separate instance, and KNIME settings objects carry values between them.
 * MAPPERS also supplies the dialog's combo box entries and the default format.
 */
package com.bratavan.nodes.sentry.v0.operation.addanorganizationmembertoateam;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Settings of the "AddAnOrganizationMemberToATeam" node.
 */
class AddAnOrganizationMemberToATeamNodeSettings {

    private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";

    /**
     * A null default means validateSettings rejects the setting until a value is entered.
     */
    private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;

    private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

    private static final String MEMBER_ID_KEY = "memberId";

    private static final String MEMBER_ID_DEFAULT_VALUE = null;

    private String memberId = MEMBER_ID_DEFAULT_VALUE;

    private static final String TEAM_ID_OR_SLUG_KEY = "teamIdOrSlug";

    private static final String TEAM_ID_OR_SLUG_DEFAULT_VALUE = null;

    private String teamIdOrSlug = TEAM_ID_OR_SLUG_DEFAULT_VALUE;


    /**
     * The first mapper uses a Jolt shift spec that places each top-level response field into row 0
     * at a column index. The columns added below follow the same index order, for example
     * "dateCreated" goes to rows[0][3] and becomes the fourth column, "Date Created", a zoned
     * date-time. Adding or moving a field means changing both lists together. The second mapper
     * keeps the response body. The array order sets the combo box order and the default.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"slug\":\"rows[0][1]\",\"name\":\"rows[0][2]\",\"dateCreated\":\"rows[0][3]\",\"isMember\":\"rows[0][4]\",\"teamRole\":\"rows[0][5]\",\"flags\":\"rows[0][6]\",\"access\":\"rows[0][7]\",\"hasAccess\":\"rows[0][8]\",\"isPending\":\"rows[0][9]\",\"memberCount\":\"rows[0][10]\",\"avatar\":\"rows[0][11]\"}}]")
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Slug", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Date Created", ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Is Member", BooleanCell.BooleanCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Team Role", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Flags", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Access", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Has Access", BooleanCell.BooleanCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Is Pending", BooleanCell.BooleanCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Member Count", LongCell.LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Avatar", JSONCellFactory.TYPE).createSpec())
            .build(),
        new SimpleResponseMapper.Builder()
            .withBody()
            .build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    /**
     * The default format is the first mapper's identifier; it is read after MAPPERS is initialised
     * because static fields are set in declaration order.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;


    /**
     * Null fields are written as null strings under their keys, so an unconfigured node saves and
     * loads back as unconfigured.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
        settings.addString(MEMBER_ID_KEY, memberId);
        settings.addString(TEAM_ID_OR_SLUG_KEY, teamIdOrSlug);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Missing keys fall back to the null defaults, but a missing result format falls back to
     * "raw_response" instead of RESULT_FORMAT_DEFAULT_VALUE; getResponseMapper finds it only if a
     * mapper in MAPPERS has that identifier.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
        memberId = settings.getString(MEMBER_ID_KEY, MEMBER_ID_DEFAULT_VALUE);
        teamIdOrSlug = settings.getString(TEAM_ID_OR_SLUG_KEY, TEAM_ID_OR_SLUG_DEFAULT_VALUE);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Checks run in field order and only the first missing value is reported; an empty string
     * counts as missing. The result format is checked only for presence, not for a matching
     * mapper.
     */
    void validateSettings() throws InvalidSettingsException {
        if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
        }
        if (memberId == null || memberId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Member Id” is required.");
        }
        if (teamIdOrSlug == null || teamIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Team Id or Slug” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Each setting has an overloaded pair of accessors, a no-argument getter and a one-argument
     * setter with the same name; the setters store the value unchecked.
     */
    String organizationIdOrSlug() {
        return organizationIdOrSlug;
    }

    void organizationIdOrSlug(String value) {
        organizationIdOrSlug = value;
    }

    String memberId() {
        return memberId;
    }

    void memberId(String value) {
        memberId = value;
    }

    String teamIdOrSlug() {
        return teamIdOrSlug;
    }

    void teamIdOrSlug(String value) {
        teamIdOrSlug = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        resultFormat = value;
    }

    /**
     * Searches MAPPERS linearly and returns the first mapper whose identifier equals the stored
     * format. If none matches, orElseThrow throws NoSuchElementException, so configure and execute
     * fail at this call.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

}
