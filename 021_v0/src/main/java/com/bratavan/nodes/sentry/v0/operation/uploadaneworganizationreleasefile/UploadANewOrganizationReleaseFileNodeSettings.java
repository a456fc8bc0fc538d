/*
 * Holds the node's configuration values and moves them to and from KNIME settings under fixed
 * keys. Dialog and model each own an instance: the dialog fills one from its widgets and saves it,
 * and the model loads its own and reads the values in configure and execute. Organization,
 * version, file path and result format are required, while name, dist and header each pair a text
 * value with an enabled flag that decides whether the model sends it.
 */
package com.bratavan.nodes.sentry.v0.operation.uploadaneworganizationreleasefile;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class UploadANewOrganizationReleaseFileNodeSettings {
  
  private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";

  /**
   * The required strings start as null, so an unconfigured node fails validateSettings until the
   * user fills them.
   */
  private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;

  private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

  private static final String VERSION_KEY = "version";

  private static final String VERSION_DEFAULT_VALUE = null;

  private String version = VERSION_DEFAULT_VALUE;

  private static final String FILE_KEY = "file";

  private static final String FILE_DEFAULT_VALUE = null;

  private String file = FILE_DEFAULT_VALUE;

  private static final String NAME_KEY = "name";

  private static final String NAME_DEFAULT_VALUE = null;

  private String name = NAME_DEFAULT_VALUE;

  private static final String NAME_ENABLED_KEY = "nameEnabled";

  /**
   * Text values are kept whatever these flags say; only the model's execute consults the flags.
   */
  private boolean nameEnabled = false;

  private static final String DIST_KEY = "dist";

  private static final String DIST_DEFAULT_VALUE = null;

  private String dist = DIST_DEFAULT_VALUE;

  private static final String DIST_ENABLED_KEY = "distEnabled";

  private boolean distEnabled = false;

  private static final String HEADER_KEY = "header";

  private static final String HEADER_DEFAULT_VALUE = null;

  private String header = HEADER_DEFAULT_VALUE;

  private static final String HEADER_ENABLED_KEY = "headerEnabled";

  private boolean headerEnabled = false;

  /**
   * Both the dialog's combo box and getResponseMapper draw from this one-entry array, so an entry
   * added here shows up in both.
   */
  static final ResponseMapper[] MAPPERS = new ResponseMapper[]{new SimpleResponseMapper.Builder().build()};

  private static final String RESULT_FORMAT_KEY = "resultFormat";

  /**
   * New instances default to the first mapper's identifier.
   */
  private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

  private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

  /**
   * Writes every value, including nulls and the text of disabled optional fields, so a reload
   * restores the dialog exactly.
   */
  void saveSettingsTo(NodeSettingsWO settings) {
    settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
    settings.addString(VERSION_KEY, version);
    settings.addString(FILE_KEY, file);
    settings.addString(NAME_KEY, name);
    settings.addBoolean(NAME_ENABLED_KEY, nameEnabled);
    settings.addString(DIST_KEY, dist);
    settings.addBoolean(DIST_ENABLED_KEY, distEnabled);
    settings.addString(HEADER_KEY, header);
    settings.addBoolean(HEADER_ENABLED_KEY, headerEnabled);
    settings.addString(RESULT_FORMAT_KEY, resultFormat);
  }

  /**
   * Each key falls back to a default when absent, so settings lacking a key still load; a missing
   * result format falls back to the literal raw_response, not to the first mapper's identifier.
   */
  void loadSettingsFrom(NodeSettingsRO settings) {
    organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
    version = settings.getString(VERSION_KEY, VERSION_DEFAULT_VALUE);
    file = settings.getString(FILE_KEY, FILE_DEFAULT_VALUE);
    name = settings.getString(NAME_KEY, NAME_DEFAULT_VALUE);
    nameEnabled = settings.getBoolean(NAME_ENABLED_KEY, false);
    dist = settings.getString(DIST_KEY, DIST_DEFAULT_VALUE);
    distEnabled = settings.getBoolean(DIST_ENABLED_KEY, false);
    header = settings.getString(HEADER_KEY, HEADER_DEFAULT_VALUE);
    headerEnabled = settings.getBoolean(HEADER_ENABLED_KEY, false);
    resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
  }

  /**
   * Checks only the four required values in a fixed order and reports just the first missing one;
   * an empty string counts as missing. Optional values are not checked even when enabled.
   */
  void validateSettings() throws InvalidSettingsException {
    if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
      throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
    }
    if (version == null || version.isEmpty()) {
      throw new InvalidSettingsException("Value for “Version” is required.");
    }
    if (file == null || file.isEmpty()) {
      throw new InvalidSettingsException("Value for “File” is required.");
    }
    if (resultFormat == null || resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for “Result Format” is required.");
    }
  }

  String organizationIdOrSlug() {
    return organizationIdOrSlug;
  }

  void organizationIdOrSlug(String value) {
    organizationIdOrSlug = value;
  }

  String version() {
    return version;
  }

  void version(String value) {
    version = value;
  }

  String file() {
    return file;
  }

  void file(String value) {
    file = value;
  }

  String name() {
    return name;
  }

  void name(String value) {
    name = value;
  }

  boolean nameEnabled() {
    return nameEnabled;
  }

  void nameEnabled(boolean value) {
    nameEnabled = value;
  }

  String dist() {
    return dist;
  }

  void dist(String value) {
    dist = value;
  }

  boolean distEnabled() {
    return distEnabled;
  }

  void distEnabled(boolean value) {
    distEnabled = value;
  }

  String header() {
    return header;
  }

  void header(String value) {
    header = value;
  }

  boolean headerEnabled() {
    return headerEnabled;
  }

  void headerEnabled(boolean value) {
    headerEnabled = value;
  }

  String resultFormat() {
    return resultFormat;
  }

  void resultFormat(String value) {
    resultFormat = value;
  }

  /**
   * Returns the mapper whose identifier equals the stored one; if none matches, orElseThrow throws
   * NoSuchElementException, and a null resultFormat also throws because equals(null) is false for
   * every mapper.
   */
  ResponseMapper getResponseMapper() {
    String resultFormat = resultFormat();
    return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
  }
  
}
