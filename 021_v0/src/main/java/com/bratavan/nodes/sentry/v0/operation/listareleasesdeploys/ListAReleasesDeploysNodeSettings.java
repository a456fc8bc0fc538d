/*
 * Holds three string settings (organization id or slug, release version and result format
 * identifier) and saves, loads and validates them under fixed keys. The result format selects an
 * entry of MAPPERS. The first entry reshapes the JSON response with a Jolt shift into six typed
 * columns; the second is built with only withBody. getResponseMapper resolves the stored
 * identifier to a mapper for the dialog, configure and execute.
 */
package com.bratavan.nodes.sentry.v0.operation.listareleasesdeploys;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Holds the configuration settings for ListAReleasesDeploys. Returns a list of deploys based on the
 * organization and version
 *
 */
class ListAReleasesDeploysNodeSettings {


  // Organization Id or Slug
  private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
  /**
   * A null default means a new node fails validateSettings until the user enters a value.
   */
  private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
  private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

  // Version
  private static final String VERSION_KEY = "version";
  private static final String VERSION_DEFAULT_VALUE = null;
  private String version = VERSION_DEFAULT_VALUE;

  // Response mapping
  static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
      new TransformToTableMapper.Builder()
          .useJoltMapping(
              "[{\"operation\":\"shift\",\"spec\":{\"*\":{\"environment\":\"rows[#2][0]\",\"name\":\"rows[#2][1]\",\"dateStarted\":\"rows[#2][2]\",\"dateFinished\":\"rows[#2][3]\",\"url\":\"rows[#2][4]\",\"id\":\"rows[#2][5]\"}}}]")
          .addBodyColumn(new DataColumnSpecCreator("Environment", StringCell.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Date Started", ZonedDateTimeCellFactory.TYPE)
              .createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Date Finished", ZonedDateTimeCellFactory.TYPE)
              .createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Url", StringCell.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.TYPE).createSpec())
          .build(),
      new SimpleResponseMapper.Builder().withBody().build()
  };
  private static final String RESULT_FORMAT_KEY = "resultFormat";
  /**
   * Defaults to the first mapper. Its Jolt spec writes each top-level array element's fields into
   * rows[index][0..5]; for example, element 1's "environment" lands in rows[1][0] and its "id" in
   * rows[1][5], matching the six columns in order.
   */
  private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
  private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

  /**
   * Writes the fields as they are, without validating; the dialog validates before calling this,
   * the model's saveSettingsTo does not.
   */
  void saveSettingsTo(final NodeSettingsWO settings) {
    settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
    settings.addString(VERSION_KEY, version);
    settings.addString(RESULT_FORMAT_KEY, resultFormat);
  }

  void loadSettingsFrom(final NodeSettingsRO settings) {
    // Missing keys load as null, which validateSettings then rejects.
    organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY,
        ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
    version = settings.getString(VERSION_KEY, VERSION_DEFAULT_VALUE);
    // A missing result-format key loads as "raw_response", not RESULT_FORMAT_DEFAULT_VALUE;
    // getResponseMapper succeeds only if some mapper reports that identifier.
    resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
  }

  /**
   * Checks run in field order and only the first failure's message is reported; an empty string
   * counts as missing just like null.
   */
  void validateSettings() throws InvalidSettingsException {
    if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
      throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
    }
    if (version == null || version.isEmpty()) {
      throw new InvalidSettingsException("Value for “Version” is required.");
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

  String version() {
    return version;
  }

  void version(final String value) {
    version = value;
  }

  String resultFormat() {
    return resultFormat;
  }

  void resultFormat(final String value) {
    resultFormat = value;
  }

  ResponseMapper getResponseMapper() {
    final String resultFormat = resultFormat();
    // Linear search over MAPPERS; the first matching identifier wins. If none matches, orElseThrow
    // throws NoSuchElementException.
    return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst()
        .orElseThrow();
  }

}
