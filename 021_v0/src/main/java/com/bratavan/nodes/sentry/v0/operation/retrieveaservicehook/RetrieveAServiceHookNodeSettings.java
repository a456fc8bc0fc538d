/*
 * Holds the node's four string settings, persists them under fixed keys, checks that each is
 * non-empty, and resolves the stored result-format identifier to one of two response mappers. The
 * dialog and the model each keep their own instance. Each fills it through loadSettingsFrom or the
 * setters and writes it back with saveSettingsTo. The dialog calls validateSettings before saving,
 * and the model calls it in configure.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveaservicehook;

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

@SuppressWarnings("nls")
class RetrieveAServiceHookNodeSettings {

  private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
  /**
   * Null defaults make an unsaved or missing value fail validateSettings until the user enters
   * one.
   */
  private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
  private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

  private static final String PROJECT_ID_OR_SLUG_KEY = "projectIdOrSlug";
  private static final String PROJECT_ID_OR_SLUG_DEFAULT_VALUE = null;
  private String projectIdOrSlug = PROJECT_ID_OR_SLUG_DEFAULT_VALUE;

  private static final String HOOK_ID_KEY = "hookId";
  private static final String HOOK_ID_DEFAULT_VALUE = null;
  private String hookId = HOOK_ID_DEFAULT_VALUE;

  /**
   * Result formats in dialog order. The first uses a Jolt shift to place the dateCreated, events,
   * id, secret, status and url fields of the JSON body into cells 0 to 5 of a single row. Those
   * cells match the six body columns added below in the same order: events is kept as JSON and the
   * rest as strings. The second is a simple mapper built with withBody.
   */
  static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
    new TransformToTableMapper.Builder().useJoltMapping(
"[{\"operation\":\"shift\",\"spec\":{\"dateCreated\":\"rows[0][0]\",\"events\":\"rows[0][1]\",\"id\":\"rows[0][2]\",\"secret\":\"rows[0][3]\",\"status\":\"rows[0][4]\",\"url\":\"rows[0][5]\"}}]"
    )
    .addBodyColumn(new DataColumnSpecCreator("Date Created", StringCell.StringCellFactory.TYPE).createSpec())
    .addBodyColumn(new DataColumnSpecCreator("Events", JSONCellFactory.TYPE).createSpec())
    .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
    .addBodyColumn(new DataColumnSpecCreator("Secret", StringCell.StringCellFactory.TYPE).createSpec())
    .addBodyColumn(new DataColumnSpecCreator("Status", StringCell.StringCellFactory.TYPE).createSpec())
    .addBodyColumn(new DataColumnSpecCreator("Url", StringCell.StringCellFactory.TYPE).createSpec())
    .build(),
    new SimpleResponseMapper.Builder().withBody().build()
  };

  private static final String RESULT_FORMAT_KEY = "resultFormat";
  /**
   * New settings start with the table mapper selected, since it is first in MAPPERS.
   */
  private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
  private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

  void saveSettingsTo(NodeSettingsWO settings) {
    settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
    settings.addString(PROJECT_ID_OR_SLUG_KEY, projectIdOrSlug);
    settings.addString(HOOK_ID_KEY, hookId);
    settings.addString(RESULT_FORMAT_KEY, resultFormat);
  }

  void loadSettingsFrom(NodeSettingsRO settings) {
    organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
    projectIdOrSlug = settings.getString(PROJECT_ID_OR_SLUG_KEY, PROJECT_ID_OR_SLUG_DEFAULT_VALUE);
    hookId = settings.getString(HOOK_ID_KEY, HOOK_ID_DEFAULT_VALUE);
    // When the key is absent, the format becomes the identifier raw_response, which
    // getResponseMapper then looks up in MAPPERS like any other stored value.
    resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
  }

  /**
   * Checks fields in declaration order and throws at the first null or empty one, so only one
   * message is reported at a time.
   */
  void validateSettings() throws InvalidSettingsException {
    if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
      throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
    }
    if (projectIdOrSlug == null || projectIdOrSlug.isEmpty()) {
      throw new InvalidSettingsException("Value for “Project Id or Slug” is required.");
    }
    if (hookId == null || hookId.isEmpty()) {
      throw new InvalidSettingsException("Value for “Hook Id” is required.");
    }
    if (resultFormat == null || resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for “Result Format” is required.");
    }
  }

  String organizationIdOrSlug() {
    return organizationIdOrSlug;
  }

  void organizationIdOrSlug(String value) {
    this.organizationIdOrSlug = value;
  }

  String projectIdOrSlug() {
    return projectIdOrSlug;
  }

  void projectIdOrSlug(String value) {
    this.projectIdOrSlug = value;
  }

  String hookId() {
    return hookId;
  }

  void hookId(String value) {
    this.hookId = value;
  }

  String resultFormat() {
    return resultFormat;
  }

  void resultFormat(String value) {
    this.resultFormat = value;
  }

  /**
   * Compares the stored identifier exactly against each mapper. If none matches, orElseThrow
   * throws NoSuchElementException; if several match, the first in MAPPERS wins.
   */
  ResponseMapper getResponseMapper() {
    String resultFormat = resultFormat();
    return Arrays.stream(MAPPERS)
    .filter(m -> m.identifier().equals(resultFormat))
    .findFirst()
    .orElseThrow();
  }

}
