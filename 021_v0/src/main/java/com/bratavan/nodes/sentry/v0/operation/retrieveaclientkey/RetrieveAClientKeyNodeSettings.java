/*
 * Holds the node's four user settings, the response mappers a user can pick from, and the code
 * that writes them to and reads them from KNIME settings under fixed keys. The dialog and the
 * model each own one instance. The dialog fills its instance from widgets, validates it and saves
 * it. The model loads its instance and asks getResponseMapper for the mapper matching the stored
 * result format identifier.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveaclientkey;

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

// This class contains the node settings (user settings) for the `retrieve-a-client-key` node.
class RetrieveAClientKeyNodeSettings {
  /**
   * Each setting pairs a storage key with a default. The three path identifiers default to null,
   * so a fresh instance fails validateSettings until they are set.
   */
  private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
  private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
  private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

  private static final String PROJECT_ID_OR_SLUG_KEY = "projectIdOrSlug";
  private static final String PROJECT_ID_OR_SLUG_DEFAULT_VALUE = null;
  private String projectIdOrSlug = PROJECT_ID_OR_SLUG_DEFAULT_VALUE;

  private static final String KEY_ID_KEY = "keyId";
  private static final String KEY_ID_DEFAULT_VALUE = null;
  private String keyId = KEY_ID_DEFAULT_VALUE;

  /**
   * The first mapper, which is the default, uses a Jolt shift spec that moves each top-level JSON
   * field to rows[0][n] and declares one body column per index in the same order. For example,
   * "isActive" goes to rows[0][6], matching the seventh column "Is Active" of boolean type, and
   * "dateCreated" at index 11 becomes a zoned date-time cell. Adding or reordering a field means
   * changing the spec and the column list together. The second entry is a SimpleResponseMapper
   * built withBody().
   */
  final static ResponseMapper[] MAPPERS = new ResponseMapper[] {
      new TransformToTableMapper.Builder()
      .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"name\":\"rows[0][1]\",\"label\":\"rows[0][2]\",\"public\":\"rows[0][3]\",\"secret\":\"rows[0][4]\",\"projectId\":\"rows[0][5]\",\"isActive\":\"rows[0][6]\",\"rateLimit\":\"rows[0][7]\",\"dsn\":\"rows[0][8]\",\"browserSdkVersion\":\"rows[0][9]\",\"browserSdk\":\"rows[0][10]\",\"dateCreated\":\"rows[0][11]\",\"dynamicSdkLoaderOptions\":\"rows[0][12]\",\"useCase\":\"rows[0][13]\"}}]")
      .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
  .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
  .addBodyColumn(new DataColumnSpecCreator("Label", StringCell.StringCellFactory.TYPE).createSpec())
  .addBodyColumn(new DataColumnSpecCreator("Public", StringCell.StringCellFactory.TYPE).createSpec())
  .addBodyColumn(new DataColumnSpecCreator("Secret", StringCell.StringCellFactory.TYPE).createSpec())
  .addBodyColumn(new DataColumnSpecCreator("Project Id", LongCell.LongCellFactory.TYPE).createSpec())
  .addBodyColumn(new DataColumnSpecCreator("Is Active", BooleanCell.BooleanCellFactory.TYPE).createSpec())
  .addBodyColumn(new DataColumnSpecCreator("Rate Limit", JSONCellFactory.TYPE).createSpec())
  .addBodyColumn(new DataColumnSpecCreator("Dsn", JSONCellFactory.TYPE).createSpec())
  .addBodyColumn(new DataColumnSpecCreator("Browser Sdk Version", StringCell.StringCellFactory.TYPE).createSpec())
  .addBodyColumn(new DataColumnSpecCreator("Browser Sdk", JSONCellFactory.TYPE).createSpec())
  .addBodyColumn(new DataColumnSpecCreator("Date Created", ZonedDateTimeCellFactory.TYPE).createSpec())
  .addBodyColumn(new DataColumnSpecCreator("Dynamic Sdk Loader Options", JSONCellFactory.TYPE).createSpec())
  .addBodyColumn(new DataColumnSpecCreator("Use Case", StringCell.StringCellFactory.TYPE).createSpec())
      .build(),
    new SimpleResponseMapper.Builder().withBody().build()
  , };

  /**
   * The default is the first mapper's identifier, so a new instance selects the table mapper.
   */
  private static final String RESULT_FORMAT_KEY = "resultFormat";
  private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
  private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

  /**
   * Writes all four values under their keys, with null path values written as given.
   */
  void saveSettingsTo(NodeSettingsWO settings) {
    settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
    settings.addString(PROJECT_ID_OR_SLUG_KEY, projectIdOrSlug);
    settings.addString(KEY_ID_KEY, keyId);
    settings.addString(RESULT_FORMAT_KEY, resultFormat);
  }

  /**
   * Absent keys fall back to the null defaults, except the result format, which falls back to the
   * fixed identifier "raw_response" rather than RESULT_FORMAT_DEFAULT_VALUE.
   */
  void loadSettingsFrom(NodeSettingsRO settings) {
    organizationIdOrSlug = settings.getString(
        ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
    projectIdOrSlug = settings.getString(
        PROJECT_ID_OR_SLUG_KEY, PROJECT_ID_OR_SLUG_DEFAULT_VALUE);
    keyId = settings.getString(
        KEY_ID_KEY, KEY_ID_DEFAULT_VALUE);
    resultFormat = settings.getString(
        RESULT_FORMAT_KEY, "raw_response");
  }

  /**
   * Checks fields in order and stops at the first null or empty value, so one call reports only
   * one missing field, and whitespace-only text passes.
   */
  void validateSettings() throws InvalidSettingsException {
    if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
      throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
    }
    if (projectIdOrSlug == null || projectIdOrSlug.isEmpty()) {
      throw new InvalidSettingsException("Value for “Project Id or Slug” is required.");
    }
    if (keyId == null || keyId.isEmpty()) {
      throw new InvalidSettingsException("Value for “Key Id” is required.");
    }
    if (resultFormat == null || resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for “Result Format” is required.");
    }
  }

  // accessors

  String organizationIdOrSlug() {
    return organizationIdOrSlug;
  }

  /**
   * Setters store values unchecked; validation happens only when validateSettings is called.
   */
  void organizationIdOrSlug(String value) {
    organizationIdOrSlug = value;
  }

  String projectIdOrSlug() {
    return projectIdOrSlug;
  }

  void projectIdOrSlug(String value) {
    projectIdOrSlug = value;
  }

  String keyId() {
    return keyId;
  }

  void keyId(String value) {
    keyId = value;
  }

  String resultFormat() {
    return resultFormat;
  }

  void resultFormat(String value) {
    resultFormat = value;
  }

  /**
   * Searches MAPPERS linearly by identifier. If the stored result format matches no entry,
   * orElseThrow raises NoSuchElementException, which both dialog loading and configure can reach.
   */
  ResponseMapper getResponseMapper() {
    final var resultFormat = resultFormat();
    return Arrays.stream(MAPPERS)
        .filter(m -> m.identifier().equals(resultFormat)).findFirst()
        .orElseThrow();
  }
}
