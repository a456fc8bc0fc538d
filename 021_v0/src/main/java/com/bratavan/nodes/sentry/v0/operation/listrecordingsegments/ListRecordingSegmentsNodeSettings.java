/*
 * Holds the configuration for one request that lists recording segments, and moves it into and out
 * of KNIME settings under fixed string keys. The configuration has three required identifiers, an
 * optional cursor and an optional page size, and a result format. The cursor and the page size
 * each have their own enabled flag. validateSettings checks whatever the fields hold at the moment
 * it is called, so it reflects the last load or setter call. getResponseMapper turns the stored
 * result format string into one of the MAPPERS entries.
 */
package com.bratavan.nodes.sentry.v0.operation.listrecordingsegments;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Stores, validates and loads settings for the node.
 */
class ListRecordingSegmentsNodeSettings {

  /**
   * Each value is stored under its own key, and the same key is used when the value is saved and
   * when it is loaded back.
   */
  private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
  /**
   * A null default makes validateSettings reject the setting until a non-empty value is supplied.
   */
  private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
  private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

  private static final String PROJECT_ID_OR_SLUG_KEY = "projectIdOrSlug";
  private static final String PROJECT_ID_OR_SLUG_DEFAULT_VALUE = null;
  private String projectIdOrSlug = PROJECT_ID_OR_SLUG_DEFAULT_VALUE;

  private static final String REPLAY_ID_KEY = "replayId";
  private static final String REPLAY_ID_DEFAULT_VALUE = null;
  private String replayId = REPLAY_ID_DEFAULT_VALUE;

  private static final String CURSOR_KEY = "cursor";
  private static final String CURSOR_DEFAULT_VALUE = null;
  private String cursor = CURSOR_DEFAULT_VALUE;

  private static final String CURSOR_ENABLED_KEY = "cursorEnabled";
  /**
   * The value of the cursor field only matters when this flag is on, and the flag is saved as its
   * own setting.
   */
  private boolean cursorEnabled = false;

  private static final String PER_PAGE_KEY = "perPage";
  /**
   * The default page size is 0, and validateSettings applies no range check to perPage.
   */
  static final Integer PER_PAGE_DEFAULT_VALUE = 0;
  static final Integer PER_PAGE_MINIMUM_VALUE = null;
  static final Integer PER_PAGE_MAXIMUM_VALUE = null;
  private int perPage = PER_PAGE_DEFAULT_VALUE;

  private static final String PER_PAGE_ENABLED_KEY = "perPageEnabled";
  private boolean perPageEnabled = false;

  /**
   * Lists every result format offered, in order; the first entry supplies the default format.
   */
  static final ResponseMapper[] MAPPERS = {new SimpleResponseMapper.Builder().withBody().build()};

  private static final String RESULT_FORMAT_KEY = "resultFormat";
  /**
   * The default is held as the mapper's identifier string rather than the mapper object, so it can
   * be saved as a plain setting.
   */
  private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
  private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

  /**
   * Writes all eight values unconditionally, including null strings and values whose enabled flag
   * is off.
   */
  void saveSettingsTo(final NodeSettingsWO settings) {
    settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
    settings.addString(PROJECT_ID_OR_SLUG_KEY, projectIdOrSlug);
    settings.addString(REPLAY_ID_KEY, replayId);
    settings.addString(CURSOR_KEY, cursor);
    settings.addBoolean(CURSOR_ENABLED_KEY, cursorEnabled);
    settings.addInt(PER_PAGE_KEY, perPage);
    settings.addBoolean(PER_PAGE_ENABLED_KEY, perPageEnabled);
    settings.addString(RESULT_FORMAT_KEY, resultFormat);
  }

  /**
   * A missing key falls back to the listed default, so settings saved before a key existed still
   * load.
   */
  void loadSettingsFrom(final NodeSettingsRO settings) {
    organizationIdOrSlug =
        settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
    projectIdOrSlug = settings.getString(PROJECT_ID_OR_SLUG_KEY, PROJECT_ID_OR_SLUG_DEFAULT_VALUE);
    replayId = settings.getString(REPLAY_ID_KEY, REPLAY_ID_DEFAULT_VALUE);
    cursor = settings.getString(CURSOR_KEY, CURSOR_DEFAULT_VALUE);
    cursorEnabled = settings.getBoolean(CURSOR_ENABLED_KEY, false);
    perPage = settings.getInt(PER_PAGE_KEY, PER_PAGE_DEFAULT_VALUE);
    perPageEnabled = settings.getBoolean(PER_PAGE_ENABLED_KEY, false);
    // A missing key falls back to the literal "raw_response" instead of MAPPERS[0].identifier().
    // getResponseMapper only resolves it if some mapper has that identifier.
    resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
  }

  /**
   * Checks the required strings in a fixed order and throws at the first one that is null or
   * empty. The cursor and the page size are never checked, whatever their flags say.
   */
  void validateSettings() throws InvalidSettingsException {
    if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
      throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
    }
    if (projectIdOrSlug == null || projectIdOrSlug.isEmpty()) {
      throw new InvalidSettingsException("Value for “Project Id or Slug” is required.");
    }
    if (replayId == null || replayId.isEmpty()) {
      throw new InvalidSettingsException("Value for “Replay Id” is required.");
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

  String projectIdOrSlug() {
    return projectIdOrSlug;
  }

  void projectIdOrSlug(final String value) {
    projectIdOrSlug = value;
  }

  String replayId() {
    return replayId;
  }

  void replayId(final String value) {
    replayId = value;
  }

  String cursor() {
    return cursor;
  }

  void cursor(final String value) {
    cursor = value;
  }

  boolean cursorEnabled() {
    return cursorEnabled;
  }

  void cursorEnabled(final boolean value) {
    cursorEnabled = value;
  }

  int perPage() {
    return perPage;
  }

  void perPage(final int value) {
    perPage = value;
  }

  boolean perPageEnabled() {
    return perPageEnabled;
  }

  void perPageEnabled(final boolean value) {
    perPageEnabled = value;
  }

  String resultFormat() {
    return resultFormat;
  }

  void resultFormat(final String value) {
    resultFormat = value;
  }

  /**
   * Returns the first mapper whose identifier equals the stored format. If none matches, or the
   * format is null, orElseThrow throws NoSuchElementException.
   */
  ResponseMapper getResponseMapper() {
    final String resultFormat = resultFormat();
    return Arrays.stream(MAPPERS)
        .filter(m -> m.identifier().equals(resultFormat))
        .findFirst()
        .orElseThrow();
  }
}
