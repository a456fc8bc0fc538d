/*
 * Holds the node's three string settings, reads and writes them under fixed keys, and maps the
 * result-format string to one of two response mappers. The dialog and the model each create their
 * own instance, and values pass between them only through saveSettingsTo and loadSettingsFrom. The
 * first mapper uses a Jolt shift spec to place fields of the response object into fixed columns of
 * a single row; the second is built with withBody. getResponseMapper looks up the stored
 * identifier in MAPPERS on every call.
 */
package com.bratavan.nodes.sentry.v0.operation.retrievethelatesteventforanissue;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class RetrieveTheLatestEventForAnIssueNodeSettings {

  private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
  /**
   * With a null default, a new node fails validateSettings until both identifiers are entered.
   */
  private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
  private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

  private static final String ISSUE_ID_KEY = "issueId";
  private static final String ISSUE_ID_DEFAULT_VALUE = null;
  private String issueId = ISSUE_ID_DEFAULT_VALUE;

  /**
   * Order matters: index 0 supplies the default result format and the dialog's initial selection.
   * The Jolt spec sends each top-level field to rows[0][n], and n must line up with the n-th
   * addBodyColumn. For example, eventID goes to rows[0][0], the Event ID column, and title goes to
   * rows[0][25], the last of the 26 columns, Title. Adding or removing a field means changing the
   * spec and the column list together.
   */
  static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
      new TransformToTableMapper.Builder()
          .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"eventID\":\"rows[0][0]\",\"dist\":\"rows[0][1]\",\"userReport\":\"rows[0][2]\",\"previousEventID\":\"rows[0][3]\",\"message\":\"rows[0][4]\",\"id\":\"rows[0][5]\",\"size\":\"rows[0][6]\",\"errors\":\"rows[0][7]\",\"platform\":\"rows[0][8]\",\"nextEventID\":\"rows[0][9]\",\"type\":\"rows[0][10]\",\"metadata\":\"rows[0][11]\",\"tags\":\"rows[0][12]\",\"dateCreated\":\"rows[0][13]\",\"dateReceived\":\"rows[0][14]\",\"user\":\"rows[0][15]\",\"entries\":\"rows[0][16]\",\"packages\":\"rows[0][17]\",\"sdk\":\"rows[0][18]\",\"_meta\":\"rows[0][19]\",\"contexts\":\"rows[0][20]\",\"fingerprints\":\"rows[0][21]\",\"context\":\"rows[0][22]\",\"release\":\"rows[0][23]\",\"groupID\":\"rows[0][24]\",\"title\":\"rows[0][25]\"}}]")
          .addBodyColumn(new DataColumnSpecCreator("Event ID", StringCell.StringCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Dist", StringCell.StringCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("User Report", JSONCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Previous Event ID", StringCell.StringCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Message", StringCell.StringCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Size", LongCell.LongCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Errors", JSONCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Platform", StringCell.StringCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Next Event ID", StringCell.StringCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Metadata", StringCell.StringCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Tags", JSONCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Date Created", StringCell.StringCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Date Received", StringCell.StringCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("User", JSONCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Entries", JSONCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Packages", JSONCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Sdk", JSONCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Meta", JSONCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Contexts", JSONCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Fingerprints", JSONCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Context", JSONCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Release", JSONCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Group ID", StringCell.StringCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Title", StringCell.StringCellFactory.TYPE).createSpec())
          .build(),
      new SimpleResponseMapper.Builder().withBody().build()
  };

  private static final String RESULT_FORMAT_KEY = "resultFormat";
  /**
   * Derived from the first mapper, so the default always names an existing entry.
   */
  private static final String RESULT_FORMAT_DEFAULT_VALUE =
      MAPPERS[0].identifier();

  private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

  /**
   * Fields are stored as they are, including null for identifiers never entered.
   */
  void saveSettingsTo(final NodeSettingsWO settings) {
    settings.addString(
        ORGANIZATION_ID_OR_SLUG_KEY,
        organizationIdOrSlug);
    settings.addString(
        ISSUE_ID_KEY,
        issueId);
    settings.addString(
        RESULT_FORMAT_KEY,
        resultFormat);
  }

  /**
   * Missing keys fall back to null for the identifiers and to "raw_response" for the format. That
   * string must match an identifier in MAPPERS when getResponseMapper runs.
   */
  void loadSettingsFrom(final NodeSettingsRO settings) {
    organizationIdOrSlug =
        settings.getString(
            ORGANIZATION_ID_OR_SLUG_KEY,
            ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
    issueId =
        settings.getString(
            ISSUE_ID_KEY,
            ISSUE_ID_DEFAULT_VALUE);
    resultFormat =
        settings.getString(
            RESULT_FORMAT_KEY,
            "raw_response");
  }

  /**
   * Checks only that each value is present, in field order, so only the first missing one is
   * reported. A non-empty but unknown format passes here and surfaces later in getResponseMapper.
   */
  void validateSettings() throws InvalidSettingsException {
    if ((organizationIdOrSlug == null) || organizationIdOrSlug.isEmpty()) {
      throw new InvalidSettingsException(
          "Value for “Organization Id or Slug” is required.");
    }
    if ((issueId == null) || issueId.isEmpty()) {
      throw new InvalidSettingsException("Value for “Issue Id” is required.");
    }
    if ((resultFormat == null) || resultFormat.isEmpty()) {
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

  void resultFormat(final String value) {
    this.resultFormat = value;
  }

  /**
   * Searches the two mappers by identifier. orElseThrow raises NoSuchElementException when none
   * matches, which surfaces in configure, execute or the dialog's load.
   */
  ResponseMapper getResponseMapper() {
    String resultFormat = resultFormat();
    return Arrays.stream(MAPPERS)
        .filter(m -> m.identifier().equals(resultFormat)).findFirst()
        .orElseThrow();
  }
}
