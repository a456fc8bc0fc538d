/*
 * Holds the node's four settings: three path values and the identifier of a response mapper. It
 * saves, loads and validates them as strings in node settings. The dialog and the model each own
 * an instance, and both read and write the same keys, so renaming a key leaves earlier saved
 * values unread and the defaults apply. getResponseMapper turns the stored identifier into one of
 * the MAPPERS entries.
 */
package com.bratavan.nodes.sentry.v0.operation.deleteanorganizationmemberfromateam;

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

class DeleteAnOrganizationMemberFromATeamNodeSettings {

    private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";

    /**
     * Null defaults make an unconfigured node fail validateSettings, which is how configure
     * detects that setup is still needed.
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
     * Output choices, in dialog order. The first uses a Jolt shift that moves twelve top-level
     * response fields into row 0, columns 0 to 11. Those columns match, in order, the twelve body
     * columns declared after it; for example dateCreated goes to rows[0][3] and so to Date
     * Created. Reordering either list alone would put values under the wrong column. The second
     * mapper keeps the response body without reshaping it.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new TransformToTableMapper.Builder().useJoltMapping(
                    "[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"slug\":\"rows[0][1]\",\"name\":\"rows[0][2]\",\"dateCreated\":\"rows[0][3]\",\"isMember\":\"rows[0][4]\",\"teamRole\":\"rows[0][5]\",\"flags\":\"rows[0][6]\",\"access\":\"rows[0][7]\",\"hasAccess\":\"rows[0][8]\",\"isPending\":\"rows[0][9]\",\"memberCount\":\"rows[0][10]\",\"avatar\":\"rows[0][11]\"}}]")
                    .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Slug", StringCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Date Created", ZonedDateTimeCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Is Member", BooleanCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Team Role", StringCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Flags", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Access", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Has Access", BooleanCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Is Pending", BooleanCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Member Count", LongCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Avatar", JSONCellFactory.TYPE).createSpec()).build(),
            new SimpleResponseMapper.Builder().withBody().build() };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    /**
     * The default is the first mapper's identifier, so a fresh node produces the twelve-column
     * table.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Writes all four values under fixed keys, and loadSettingsFrom reads the same keys back.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
        settings.addString(MEMBER_ID_KEY, memberId);
        settings.addString(TEAM_ID_OR_SLUG_KEY, teamIdOrSlug);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        // A missing key falls back to a default instead of failing, so partial settings still
        // load. For the result format, the fallback is the literal raw_response.
        organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
        memberId = settings.getString(MEMBER_ID_KEY, MEMBER_ID_DEFAULT_VALUE);
        teamIdOrSlug = settings.getString(TEAM_ID_OR_SLUG_KEY, TEAM_ID_OR_SLUG_DEFAULT_VALUE);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Checks the fields in a fixed order and throws for the first that is null or empty, so only
     * one problem is reported at a time. A value made only of spaces passes.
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

    String organizationIdOrSlug() {
        return organizationIdOrSlug;
    }

    void organizationIdOrSlug(final String value) {
        organizationIdOrSlug = value;
    }

    String memberId() {
        return memberId;
    }

    void memberId(final String value) {
        memberId = value;
    }

    String teamIdOrSlug() {
        return teamIdOrSlug;
    }

    void teamIdOrSlug(final String value) {
        teamIdOrSlug = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        // Linear search over MAPPERS by identifier, where the first match wins. If nothing
        // matches, orElseThrow throws NoSuchElementException, for example for a stored identifier
        // that is not in this list.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
