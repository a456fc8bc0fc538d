/*
 * Holds the node's five configuration values, writes and reads them under fixed keys, and checks
 * which ones are required. It also turns the stored result-format identifier into one of two
 * response mappers. The dialog and the model each own their own instance and exchange values only
 * through KNIME's settings, via saveSettingsTo and loadSettingsFrom.
 */
package com.bratavan.nodes.sentry.v0.operation.listanissueshashes;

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

class ListAnIssuesHashesNodeSettings {

  private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
  /**
   * Required values default to null, so a newly created node fails validateSettings until it is
   * configured.
   */
  private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
  private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

  private static final String ISSUE_ID_KEY = "issueId";
  private static final String ISSUE_ID_DEFAULT_VALUE = null;
  private String issueId = ISSUE_ID_DEFAULT_VALUE;

  private static final String CURSOR_KEY = "cursor";
  private static final String CURSOR_DEFAULT_VALUE = null;
  /**
   * The cursor is stored separately from its flag, so a disabled cursor keeps its text.
   */
  private String cursor = CURSOR_DEFAULT_VALUE;
  private static final String CURSOR_ENABLED_KEY = "cursorEnabled";
  private boolean cursorEnabled = false;

  /**
   * The first mapper's Jolt shift takes the latestEvent and id of each top-level element and puts
   * them at positions 0 and 1 of a row, matching the two body columns in order. For example,
   * {"id":"h1","latestEvent":{...}} becomes a row with the event JSON under Latest Event and "h1"
   * under Id.
   */
  static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
      new TransformToTableMapper.Builder()
          .useJoltMapping(
              "[{\"operation\":\"shift\",\"spec\":{\"*\":{\"latestEvent\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\"}}}]")
          .addBodyColumn(
              new DataColumnSpecCreator("Latest Event", JSONCellFactory.TYPE).createSpec())
          .addBodyColumn(
              new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
          .build(),
      new SimpleResponseMapper.Builder().withBody().build()
  };
  private static final String RESULT_FORMAT_KEY = "resultFormat";
  /**
   * The table-producing mapper is the default for new settings objects.
   */
  private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
  private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

  void saveSettingsTo(final NodeSettingsWO settings) {
    // Null strings are written as they are, so an unconfigured node can still save and reload its
    // nulls.
    settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
    settings.addString(ISSUE_ID_KEY, issueId);
    settings.addString(CURSOR_KEY, cursor);
    settings.addBoolean(CURSOR_ENABLED_KEY, cursorEnabled);
    settings.addString(RESULT_FORMAT_KEY, resultFormat);
  }

  void loadSettingsFrom(NodeSettingsRO settings) {
    organizationIdOrSlug =
        settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
    issueId = settings.getString(ISSUE_ID_KEY, ISSUE_ID_DEFAULT_VALUE);
    cursor = settings.getString(CURSOR_KEY, CURSOR_DEFAULT_VALUE);
    cursorEnabled = settings.getBoolean(CURSOR_ENABLED_KEY, false);
    // If the key is missing, the fallback is "raw_response", not RESULT_FORMAT_DEFAULT_VALUE;
    // getResponseMapper must then find that identifier among MAPPERS or it throws.
    resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
  }

  /**
   * Only organization, issue and result format are required; the cursor is not checked, even when
   * it is enabled.
   */
  void validateSettings() throws InvalidSettingsException {
    if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
      throw new InvalidSettingsException("Value for \u201cOrganization Id or Slug\u201d is required.");
    }
    if (issueId == null || issueId.isEmpty()) {
      throw new InvalidSettingsException("Value for \u201cIssue Id\u201d is required.");
    }
    if (resultFormat == null || resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
    }
  }

  String organizationIdOrSlug() {
    return organizationIdOrSlug;
  }

  void organizationIdOrSlug(String value) {
    organizationIdOrSlug = value;
  }

  String issueId() {
    return issueId;
  }

  void issueId(String value) {
    issueId = value;
  }

  String cursor() {
    return cursor;
  }

  void cursor(String value) {
    cursor = value;
  }

  boolean cursorEnabled() {
    return cursorEnabled;
  }

  void cursorEnabled(boolean value) {
    cursorEnabled = value;
  }

  String resultFormat() {
    return resultFormat;
  }

  void resultFormat(String value) {
    resultFormat = value;
  }

  ResponseMapper getResponseMapper() {
    final String resultFormat = resultFormat();
    // A linear search by identifier: if identifiers repeat, the first match wins, and if none
    // matches, orElseThrow raises NoSuchElementException.
    return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst()
        .orElseThrow();
  }

}
