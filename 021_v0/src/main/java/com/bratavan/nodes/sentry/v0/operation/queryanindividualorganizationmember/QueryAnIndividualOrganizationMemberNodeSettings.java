/*
 * Holds the node's three string settings: organization id or slug, member id and result-format
 * identifier. It saves and loads them under fixed keys, checks that none is empty, and resolves
 * the identifier to one of the MAPPERS entries. The dialog and the model each own an instance and
 * exchange values only through saved NodeSettings.
 */
package com.bratavan.nodes.sentry.v0.operation.queryanindividualorganizationmember;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class QueryAnIndividualOrganizationMemberNodeSettings
{
  private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
  /**
   * A null default means an unconfigured node fails validateSettings until a value is entered.
   */
  private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
  private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;
  private static final String MEMBER_ID_KEY = "memberId";
  private static final String MEMBER_ID_DEFAULT_VALUE = null;
  private String memberId = MEMBER_ID_DEFAULT_VALUE;
  /**
   * The first mapper reshapes the JSON with a Jolt shift that puts each top-level field into row
   * 0. The index in each rows[0][n] target matches the position of the column added below; for
   * example, userName goes to rows[0][3], the fourth column "User Name". The second mapper keeps
   * the response body as is.
   */
  static final ResponseMapper[] MAPPERS = {
    new TransformToTableMapper.Builder()
      .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"active\":\"rows[0][0]\",\"schemas\":\"rows[0][1]\",\"id\":\"rows[0][2]\",\"userName\":\"rows[0][3]\",\"name\":\"rows[0][4]\",\"emails\":\"rows[0][5]\",\"meta\":\"rows[0][6]\",\"sentryOrgRole\":\"rows[0][7]\"}}]")
      .addBodyColumn(new DataColumnSpecCreator("Active", BooleanCell.BooleanCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Schemas", JSONCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("User Name", StringCell.StringCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Name", JSONCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Emails", JSONCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Meta", JSONCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Sentry Org Role", StringCell.StringCellFactory.TYPE).createSpec())
      .build(),
    new SimpleResponseMapper.Builder()
      .withBody()
      .build()
  };
  private static final String RESULT_FORMAT_KEY = "resultFormat";
  /**
   * The default identifier is that of the first mapper, the Jolt table mapper.
   */
  private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
  private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

  void saveSettingsTo(final NodeSettingsWO settings) {
    settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
    settings.addString(MEMBER_ID_KEY, memberId);
    settings.addString(RESULT_FORMAT_KEY, resultFormat);
  }

  void loadSettingsFrom(final NodeSettingsRO settings) {
    organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY,
      ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
    memberId = settings.getString(MEMBER_ID_KEY,
      MEMBER_ID_DEFAULT_VALUE);
    // When the key is absent the result format becomes "raw_response", not
    // RESULT_FORMAT_DEFAULT_VALUE.
    resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
  }

  /**
   * The checks run in field order, so only the first missing value is reported. An empty string
   * counts as missing, just like null.
   */
  void validateSettings()
    throws
    InvalidSettingsException
  {
    if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
      throw new InvalidSettingsException(
        "Value for “Organization Id or Slug” is required.");
    }
    if (memberId == null || memberId.isEmpty()) {
      throw new InvalidSettingsException(
        "Value for “Member Id” is required.");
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

  String memberId() {
    return memberId;
  }

  void memberId(final String value) {
    this.memberId = value;
  }

  String resultFormat() {
    return resultFormat;
  }

  void resultFormat(final String value) {
    this.resultFormat = value;
  }

  /**
   * Linear search over MAPPERS by identifier. If no mapper has the stored identifier, orElseThrow
   * raises NoSuchElementException.
   */
  ResponseMapper getResponseMapper() {
    String resultFormat = resultFormat();
    return Arrays.stream(MAPPERS)
      .filter(m -> m.identifier().equals(resultFormat))
      .findFirst()
      .orElseThrow();
  }
}
