/*
 * Holds the settings for a node that updates a file of an organization's release: three path
 * values, a JSON request body and the chosen result format. saveSettingsTo and loadSettingsFrom
 * copy each value to and from KNIME settings under a fixed key. validateSettings checks the
 * values, and getResponseMapper resolves the stored format identifier to one entry of MAPPERS. The
 * values live in mutable fields written by the setters and by loadSettingsFrom, so validation and
 * mapper lookup see whatever was set last.
 */
package com.bratavan.nodes.sentry.v0.operation.updateanorganizationreleasefile;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.TransformToTableMapper;
import com.bratavan.nodes.sentry.v0.Utils;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class UpdateAnOrganizationReleaseFileNodeSettings {

  private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
  /**
   * A null default means a fresh settings object fails validateSettings until a value is set;
   * version and file id follow the same rule.
   */
  private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
  private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

  private static final String VERSION_KEY = "version";
  private static final String VERSION_DEFAULT_VALUE = null;
  private String version = VERSION_DEFAULT_VALUE;

  private static final String FILE_ID_KEY = "fileId";
  private static final String FILE_ID_DEFAULT_VALUE = null;
  private String fileId = FILE_ID_DEFAULT_VALUE;

  private static final String BODY_KEY = "body";
  /**
   * The default body is the text of the bundled body_example.json resource, read once when the
   * class loads, so a new node starts with a sample body.
   */
  private static final String BODY_DEFAULT_VALUE =
      Utils.readToString("body_example.json", UpdateAnOrganizationReleaseFileNodeSettings.class);
  /**
   * Resource name of the JSON schema that validateSettings checks the body against.
   */
  private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
  private String body = BODY_DEFAULT_VALUE;

  /**
   * These are the result format choices, and their order matters because index 0 is the default
   * format. The first mapper turns the JSON response into a one-row table: the Jolt shift moves
   * each top-level field to rows[0][n], and column n is the nth addBodyColumn. For example,
   * dateCreated goes to rows[0][3] and so to the zoned date-time column Date Created, and size
   * goes to rows[0][6], the Long column Size. The second mapper is built with only the body
   * option.
   */
  static final ResponseMapper[] MAPPERS =
      new ResponseMapper[] {
        new TransformToTableMapper.Builder()
            .useJoltMapping(
                "[{\"operation\":\"shift\",\"spec\":{\"sha1\":\"rows[0][0]\",\"dist\":\"rows[0][1]\",\"name\":\"rows[0][2]\",\"dateCreated\":\"rows[0][3]\",\"headers\":\"rows[0][4]\",\"id\":\"rows[0][5]\",\"size\":\"rows[0][6]\"}}]")
            .addBodyColumn(new DataColumnSpecCreator("Sha1", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Dist", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(
                new DataColumnSpecCreator("Date Created", ZonedDateTimeCellFactory.TYPE)
                    .createSpec())
            .addBodyColumn(
                new DataColumnSpecCreator("Headers", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(
                new DataColumnSpecCreator("Size", LongCell.LongCellFactory.TYPE).createSpec())
            .build(),
        new SimpleResponseMapper.Builder().withBody().build(),
      };

  private static final String RESULT_FORMAT_KEY = "resultFormat";
  /**
   * The default format is the identifier of the table mapper at index 0.
   */
  private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
  private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

  /**
   * Writes every field under its key, so the stored settings always contain all five keys.
   */
  void saveSettingsTo(final NodeSettingsWO settings) {
    settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
    settings.addString(VERSION_KEY, version);
    settings.addString(FILE_ID_KEY, fileId);
    settings.addString(BODY_KEY, body);
    settings.addString(RESULT_FORMAT_KEY, resultFormat);
  }

  /**
   * Missing keys fall back to the field defaults, except the result format, which falls back to
   * the literal identifier raw_response rather than to the identifier of MAPPERS[0].
   */
  void loadSettingsFrom(final NodeSettingsRO settings) {
    organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
    version = settings.getString(VERSION_KEY, VERSION_DEFAULT_VALUE);
    fileId = settings.getString(FILE_ID_KEY, FILE_ID_DEFAULT_VALUE);
    body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
    resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
  }

  /**
   * Checks run in order and stop at the first failure: each of the four text values must be
   * non-null and non-empty, then the body must match body_schema.json, then the result format must
   * be present. Because body is checked for emptiness first, the schema check never receives null
   * or empty text.
   */
  void validateSettings() throws InvalidSettingsException {
    if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
      throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
    }
    if (version == null || version.isEmpty()) {
      throw new InvalidSettingsException("Value for “Version” is required.");
    }
    if (fileId == null || fileId.isEmpty()) {
      throw new InvalidSettingsException("Value for “File Id” is required.");
    }
    if (body == null || body.isEmpty()) {
      throw new InvalidSettingsException("Value for “Body” is required.");
    }

    if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, getClass())) {
      throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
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

  String fileId() {
    return fileId;
  }

  void fileId(String value) {
    fileId = value;
  }

  String body() {
    return body;
  }

  void body(String value) {
    body = value;
  }

  String resultFormat() {
    return resultFormat;
  }

  void resultFormat(String value) {
    resultFormat = value;
  }

  /**
   * Returns the first mapper whose identifier equals the stored format. If none matches,
   * orElseThrow throws NoSuchElementException. A null format also throws, because equals(null) is
   * false for every mapper.
   */
  ResponseMapper getResponseMapper() {
    final String resultFormat = resultFormat();
    return Arrays.stream(MAPPERS)
        .filter(m -> m.identifier().equals(resultFormat))
        .findFirst()
        .orElseThrow();
  }
}
