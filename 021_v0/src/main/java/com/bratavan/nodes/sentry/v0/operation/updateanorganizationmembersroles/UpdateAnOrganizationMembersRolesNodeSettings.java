/*
 * Holds four user-set string values: an organization id or slug, a member id, a JSON body and a
 * result format. It also holds the response mappers that turn a reply into a table. Values move
 * between the fields and a KNIME settings object through saveSettingsTo and loadSettingsFrom under
 * fixed string keys, and validateSettings checks them before use. The result format is stored as a
 * mapper identifier, and getResponseMapper resolves it back to a MAPPERS entry by equality. A
 * no-argument accessor reads a field and its one-argument overload writes it.
 */
package com.bratavan.nodes.sentry.v0.operation.updateanorganizationmembersroles;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.TransformToTableMapper;
import com.bratavan.nodes.sentry.v0.Utils;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell.BooleanCellFactory;
import org.knime.core.data.def.StringCell.StringCellFactory;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class UpdateAnOrganizationMembersRolesNodeSettings {

   private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
   /**
    * There is no default, so a fresh instance fails validateSettings until a value is set, because
    * null counts as missing.
    */
   private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
   private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

   private static final String MEMBER_ID_KEY = "memberId";
   /**
    * Like the organization value, this starts as null, so it must be set before validation passes.
    */
   private static final String MEMBER_ID_DEFAULT_VALUE = null;
   private String memberId = MEMBER_ID_DEFAULT_VALUE;

   private static final String BODY_KEY = "body";
   /**
    * The default body is the text of the resource body_example.json. It is read once when the
    * class loads, through Utils.readToString with this class given for the lookup, and every new
    * instance starts with that text.
    */
   private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json",UpdateAnOrganizationMembersRolesNodeSettings.class);
   /**
    * Only the resource name is held here; validateSettings passes it to Utils.validateJsonBySchema
    * along with the body.
    */
   private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
   private String body = BODY_DEFAULT_VALUE;

    /**
     * Order matters because index 0 is the default result format. The first mapper's Jolt shift
     * spec moves each top-level response field into one cell of row 0, and each index must match
     * the position of its addBodyColumn call. For example, roleName goes to rows[0][3], the fourth
     * column added, "Role Name", a string cell. Likewise, dateCreated goes to rows[0][11], the
     * twelfth column, a zoned date-time cell. The spec names 21 fields and 21 columns are added.
     * The second mapper is built with withBody().
     */
    static final ResponseMapper[] MAPPERS = { //
            new TransformToTableMapper.Builder().useJoltMapping(
                    "[{\"operation\":\"shift\",\"spec\":{\"externalUsers\":\"rows[0][0]\",\"user\":\"rows[0][1]\",\"role\":\"rows[0][2]\",\"roleName\":\"rows[0][3]\",\"id\":\"rows[0][4]\",\"email\":\"rows[0][5]\",\"name\":\"rows[0][6]\",\"orgRole\":\"rows[0][7]\",\"pending\":\"rows[0][8]\",\"expired\":\"rows[0][9]\",\"flags\":\"rows[0][10]\",\"dateCreated\":\"rows[0][11]\",\"inviteStatus\":\"rows[0][12]\",\"inviterName\":\"rows[0][13]\",\"teams\":\"rows[0][14]\",\"teamRoles\":\"rows[0][15]\",\"roles\":\"rows[0][16]\",\"invite_link\":\"rows[0][17]\",\"isOnlyOwner\":\"rows[0][18]\",\"orgRoleList\":\"rows[0][19]\",\"teamRoleList\":\"rows[0][20]\"}}]") //
                    .addBodyColumn(new DataColumnSpecCreator("External Users", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("User", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Role", StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Role Name", StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Email", StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Name", StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Org Role", StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Pending", BooleanCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Expired", BooleanCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Flags", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Date Created", ZonedDateTimeCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Invite Status", StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Inviter Name", StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Teams", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Team Roles", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Roles", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Invite Link", StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Is Only Owner", BooleanCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Org Role List", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Team Role List", JSONCellFactory.TYPE).createSpec()).build(),  //
            new SimpleResponseMapper.Builder().withBody().build(),  //
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * This line must stay below MAPPERS. Static fields initialize in text order, and reading
     * MAPPERS before its declaration would be an illegal forward reference.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Every field is written under its key, null values included. loadSettingsFrom reads the same
     * keys, so renaming a key makes previously stored settings fall back to the defaults.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
        settings.addString(MEMBER_ID_KEY, memberId);
        settings.addString(BODY_KEY, body);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Each missing key falls back to a default, and nothing is checked here. For the result format
     * the fallback is the literal "raw_response" rather than the identifier of MAPPERS[0].
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
        memberId = settings.getString(MEMBER_ID_KEY, MEMBER_ID_DEFAULT_VALUE);
        body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Checks run in this order and the first failure throws. An empty body is therefore reported
     * as missing before any schema check, and the schema check only ever sees non-empty text. The
     * result format is only checked for presence; whether it names a mapper surfaces later, in
     * getResponseMapper.
     */
    void validateSettings() throws InvalidSettingsException {
        if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cOrganization Id or Slug\u201d is required.");
        }
        if (memberId == null || memberId.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cMember Id\u201d is required.");
        }
        if (body == null || body.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cBody\u201d is required.");
        }
        if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, getClass())) {
            throw new InvalidSettingsException("\u201cBody\u201d does not conform to the JSON schema.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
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
     * Returns the first mapper whose identifier equals the stored result format. If none matches,
     * orElseThrow throws NoSuchElementException. A null format makes equals return false for every
     * mapper, so it ends in the same exception.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS).
                     filter(m -> m.identifier().equals(resultFormat)).
                     findFirst().orElseThrow();
    }
}
