/*
 * Holds the node's three user settings (organization id or slug, member id and result format) and
 * maps them to and from the framework's settings under fixed keys. It also owns the list of
 * response mappers offered as result formats and resolves the stored format string back to one of
 * them; both the dialog and the model rely on this. Both path values default to null, so a newly
 * created node fails validateSettings until the user fills them in.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveanorganizationmember;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class RetrieveAnOrganizationMemberNodeSettings {

  private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";

  private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;

  private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

  private static final String MEMBER_ID_KEY = "memberId";

  private static final String MEMBER_ID_DEFAULT_VALUE = null;

  private String memberId = MEMBER_ID_DEFAULT_VALUE;

  /**
   * Result formats, in the order the dialog lists them. The first mapper reads the reply with a
   * Jolt shift spec that puts 21 top-level JSON fields into rows[0], where index k feeds the k-th
   * added body column. For example, email goes to rows[0][5], the sixth column "Email" (a string),
   * and dateCreated goes to rows[0][11], "Date Created" (a zoned date-time). Adding, removing or
   * reordering a field needs the same change in both the spec and the column list.
   */
  static final ResponseMapper[] MAPPERS =
      new ResponseMapper[] {
          new TransformToTableMapper.Builder()
              .useJoltMapping(
                  "[{\"operation\":\"shift\",\"spec\":{\"externalUsers\":\"rows[0][0]\",\"user\":\"rows[0][1]\",\"role\":\"rows[0][2]\",\"roleName\":\"rows[0][3]\",\"id\":\"rows[0][4]\",\"email\":\"rows[0][5]\",\"name\":\"rows[0][6]\",\"orgRole\":\"rows[0][7]\",\"pending\":\"rows[0][8]\",\"expired\":\"rows[0][9]\",\"flags\":\"rows[0][10]\",\"dateCreated\":\"rows[0][11]\",\"inviteStatus\":\"rows[0][12]\",\"inviterName\":\"rows[0][13]\",\"teams\":\"rows[0][14]\",\"teamRoles\":\"rows[0][15]\",\"roles\":\"rows[0][16]\",\"invite_link\":\"rows[0][17]\",\"isOnlyOwner\":\"rows[0][18]\",\"orgRoleList\":\"rows[0][19]\",\"teamRoleList\":\"rows[0][20]\"}}]")
              .addBodyColumn(
                  new DataColumnSpecCreator("External Users", JSONCellFactory.TYPE).createSpec())
              .addBodyColumn(new DataColumnSpecCreator("User", JSONCellFactory.TYPE).createSpec())
              .addBodyColumn(
                  new DataColumnSpecCreator("Role", StringCell.StringCellFactory.TYPE).createSpec())
              .addBodyColumn(
                  new DataColumnSpecCreator("Role Name", StringCell.StringCellFactory.TYPE).createSpec())
              .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
              .addBodyColumn(
                  new DataColumnSpecCreator("Email", StringCell.StringCellFactory.TYPE).createSpec())
              .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
              .addBodyColumn(
                  new DataColumnSpecCreator("Org Role", StringCell.StringCellFactory.TYPE).createSpec())
              .addBodyColumn(
                  new DataColumnSpecCreator("Pending", BooleanCell.BooleanCellFactory.TYPE).createSpec())
              .addBodyColumn(
                  new DataColumnSpecCreator("Expired", BooleanCell.BooleanCellFactory.TYPE).createSpec())
              .addBodyColumn(
                  new DataColumnSpecCreator("Flags", JSONCellFactory.TYPE).createSpec())
              .addBodyColumn(
                  new DataColumnSpecCreator("Date Created", ZonedDateTimeCellFactory.TYPE)
                      .createSpec())
              .addBodyColumn(
                  new DataColumnSpecCreator("Invite Status", StringCell.StringCellFactory.TYPE).createSpec())
              .addBodyColumn(
                  new DataColumnSpecCreator("Inviter Name", StringCell.StringCellFactory.TYPE).createSpec())
              .addBodyColumn(new DataColumnSpecCreator("Teams", JSONCellFactory.TYPE).createSpec())
              .addBodyColumn(
                  new DataColumnSpecCreator("Team Roles", JSONCellFactory.TYPE).createSpec())
              .addBodyColumn(new DataColumnSpecCreator("Roles", JSONCellFactory.TYPE).createSpec())
              .addBodyColumn(
                  new DataColumnSpecCreator("Invite Link", StringCell.StringCellFactory.TYPE).createSpec())
              .addBodyColumn(
                  new DataColumnSpecCreator("Is Only Owner", BooleanCell.BooleanCellFactory.TYPE).createSpec())
              .addBodyColumn(
                  new DataColumnSpecCreator("Org Role List", JSONCellFactory.TYPE).createSpec())
              .addBodyColumn(
                  new DataColumnSpecCreator("Team Role List", JSONCellFactory.TYPE).createSpec())
              .build(),
          new SimpleResponseMapper.Builder()
              .withBody()
              .build()
    };

  private static final String RESULT_FORMAT_KEY = "resultFormat";

  /**
   * Must be declared after MAPPERS: static fields initialize in source order, so reading
   * MAPPERS[0] any earlier would hit a null array.
   */
  private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

  private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

  /**
   * Writes all three values, even those still null.
   */
  void saveSettingsTo(final NodeSettingsWO settings) {
    settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, this.organizationIdOrSlug);
    settings.addString(MEMBER_ID_KEY, this.memberId);
    settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
  }

  /**
   * Missing keys fall back to the null defaults for the two path values. A missing result format
   * falls back to "raw_response", not to RESULT_FORMAT_DEFAULT_VALUE.
   */
  void loadSettingsFrom(final NodeSettingsRO settings) {
    this.organizationIdOrSlug =
        settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
    this.memberId = settings.getString(MEMBER_ID_KEY, MEMBER_ID_DEFAULT_VALUE);
    this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
  }

  /**
   * Checks the fields in order and reports only the first one that is null or empty;
   * whitespace-only text passes. The format string is checked only for presence, not for matching
   * a mapper.
   */
  void validateSettings() throws InvalidSettingsException {
    if (this.organizationIdOrSlug == null || this.organizationIdOrSlug.isEmpty()) {
      throw new InvalidSettingsException(
          "Value for \u201cOrganization Id or Slug\u201d is required.");
    }
    if (this.memberId == null || this.memberId.isEmpty()) {
      throw new InvalidSettingsException("Value for \u201cMember Id\u201d is required.");
    }
    if (this.resultFormat == null || this.resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
    }
  }

  String organizationIdOrSlug() {
    return this.organizationIdOrSlug;
  }

  void organizationIdOrSlug(final String value) {
    this.organizationIdOrSlug = value;
  }

  String memberId() {
    return this.memberId;
  }

  void memberId(final String value) {
    this.memberId = value;
  }

  String resultFormat() {
    return this.resultFormat;
  }

  void resultFormat(final String value) {
    this.resultFormat = value;
  }

  /**
   * Searches MAPPERS in order for the first identifier equal to the stored format. A null or
   * unknown format matches nothing, and orElseThrow then raises NoSuchElementException, which
   * reaches configure, execute and the dialog's load.
   */
  ResponseMapper getResponseMapper() {
    final String resultFormat = this.resultFormat();
    return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst()
        .orElseThrow();
  }
}
