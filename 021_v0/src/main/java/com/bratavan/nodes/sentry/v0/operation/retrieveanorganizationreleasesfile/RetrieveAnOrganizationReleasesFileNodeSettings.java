/*
 * Holds the node's parameters with their storage keys and defaults, reads and writes them through
 * KNIME settings, and checks that the required ones are present. It also defines the available
 * response mappers. The result format is stored as a mapper identifier and resolved to a mapper
 * only when needed.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveanorganizationreleasesfile;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class RetrieveAnOrganizationReleasesFileNodeSettings {

  private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
  /**
   * Null default, so an unset identifier fails validateSettings until the user enters one.
   */
  private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
  private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;
  private static final String VERSION_KEY = "version";
  private static final String VERSION_DEFAULT_VALUE = null;
  private String version = VERSION_DEFAULT_VALUE;
  private static final String FILE_ID_KEY = "fileId";
  private static final String FILE_ID_DEFAULT_VALUE = null;
  private String fileId = FILE_ID_DEFAULT_VALUE;
  private static final String DOWNLOAD_KEY = "download";
  private static final boolean DOWNLOAD_DEFAULT_VALUE = false;
  private boolean download = DOWNLOAD_DEFAULT_VALUE;
  private static final String DOWNLOAD_ENABLED_KEY = "downloadEnabled";
  /**
   * There is no named default constant; false is repeated literally in loadSettingsFrom.
   */
  private boolean downloadEnabled = false;
  
  /**
   * Order matters: the first mapper is the default result format, and this order is the order of
   * the dialog's combo box. The first mapper's Jolt shift copies the response fields sha1, dist,
   * name, dateCreated, headers, id and size into row 0, columns 0 to 6. Those columns match the
   * seven body columns added below, in the same order.
   */
  static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
      new TransformToTableMapper.Builder()
          .useJoltMapping(
              "[{\"operation\":\"shift\",\"spec\":{\"sha1\":\"rows[0][0]\",\"dist\":\"rows[0][1]\",\"name\":\"rows[0][2]\",\"dateCreated\":\"rows[0][3]\",\"headers\":\"rows[0][4]\",\"id\":\"rows[0][5]\",\"size\":\"rows[0][6]\"}}]")
          .addBodyColumn(
              new DataColumnSpecCreator("Sha1", StringCell.StringCellFactory.TYPE).createSpec())
          .addBodyColumn(
              new DataColumnSpecCreator("Dist", StringCell.StringCellFactory.TYPE).createSpec())
          .addBodyColumn(
              new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Date Created", ZonedDateTimeCellFactory.TYPE)
              .createSpec())
          .addBodyColumn(
              new DataColumnSpecCreator("Headers", JSONCellFactory.TYPE).createSpec())
          .addBodyColumn(
              new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
          .addBodyColumn(
              new DataColumnSpecCreator("Size", LongCell.LongCellFactory.TYPE).createSpec())
          .build(), //
      new SimpleResponseMapper.Builder().withBody().build()
  };
  private static final String RESULT_FORMAT_KEY = "resultFormat";
  /**
   * The default result format is the first mapper's identifier.
   */
  private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
  private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

  /**
   * Keys must match those read in loadSettingsFrom, or saved values are silently replaced by
   * defaults on load.
   */
  void saveSettingsTo(NodeSettingsWO settings) {
    settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
    settings.addString(VERSION_KEY, version);
    settings.addString(FILE_ID_KEY, fileId);
    settings.addBoolean(DOWNLOAD_KEY, download);
    settings.addBoolean(DOWNLOAD_ENABLED_KEY, downloadEnabled);
    settings.addString(RESULT_FORMAT_KEY, resultFormat);
  }

  /**
   * Missing keys fall back to defaults, so settings without downloadEnabled, for example, load as
   * false. A missing result format yields the literal "raw_response", which getResponseMapper then
   * looks up among the mapper identifiers.
   */
  void loadSettingsFrom(NodeSettingsRO settings) {
    this.organizationIdOrSlug =
        settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
    this.version =
        settings.getString(VERSION_KEY, VERSION_DEFAULT_VALUE);
    this.fileId =
        settings.getString(FILE_ID_KEY, FILE_ID_DEFAULT_VALUE);
    this.download =
        settings.getBoolean(DOWNLOAD_KEY, DOWNLOAD_DEFAULT_VALUE);
    this.downloadEnabled =
        settings.getBoolean(DOWNLOAD_ENABLED_KEY, false);
    this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
  }

  /**
   * Checks run in order and report only the first missing value, treating empty strings like null.
   * The two boolean flags are not checked because they always hold a value.
   */
  void validateSettings() throws InvalidSettingsException {
    if (this.organizationIdOrSlug == null || this.organizationIdOrSlug.isEmpty()) {
      throw new InvalidSettingsException(
          "Value for \u201cOrganization Id or Slug\u201d is required.");
    }
    if (this.version == null || this.version.isEmpty()) {
      throw new InvalidSettingsException("Value for \u201cVersion\u201d is required.");
    }
    if (this.fileId == null || this.fileId.isEmpty()) {
      throw new InvalidSettingsException("Value for \u201cFile Id\u201d is required.");
    }
    if (this.resultFormat == null || this.resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
    }
  }

  String organizationIdOrSlug() {
    return organizationIdOrSlug;
  }

  void organizationIdOrSlug(String value) {
    this.organizationIdOrSlug = value;
  }
  
  String version() {
    return version;
  }

  void version(String value) {
    this.version = value;
  }
  
  String fileId() {
    return fileId;
  }

  void fileId(String value) {
    this.fileId = value;
  }
  
  boolean download() {
    return this.download;
  }
  
  void download(boolean value) {
    this.download = value;
  }
  
  boolean downloadEnabled() {
    return this.downloadEnabled;
  }
  
  void downloadEnabled(boolean value) {
    this.downloadEnabled = value;
  }
  
  String resultFormat() {
    return resultFormat;
  }

  void resultFormat(String value) {
    this.resultFormat = value;
  }

  /**
   * Linear search by identifier; the first match wins. If no mapper matches, orElseThrow throws
   * NoSuchElementException.
   */
  ResponseMapper getResponseMapper() {
    final String resultFormat = resultFormat();
    return Arrays.stream(MAPPERS) //
        .filter(m -> m.identifier().equals(resultFormat)) //
        .findFirst() //
        .orElseThrow();
  }
}
