/*
 * Holds the node's options, stores them under fixed keys and maps the chosen result format to a
 * response mapper. The dialog and the model each own an instance and exchange values only through
 * NodeSettings, via saveSettingsTo and loadSettingsFrom. Full and cursor each pair a value with an
 * enable flag that decides whether its query parameter is sent. Missing keys fall back to defaults
 * on load. validateSettings requires organization, project and result format, but not cursor.
 */
package com.bratavan.nodes.sentry.v0.operation.listaprojectserrorevents;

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

/**
 * Settings for List a Project’s Error Events node.
 */
class ListAProjectsErrorEventsNodeSettings {
  private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
  /**
   * A null default means a fresh node fails validation until a value is entered.
   */
  private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
  private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

  private static final String PROJECT_ID_OR_SLUG_KEY = "projectIdOrSlug";
  private static final String PROJECT_ID_OR_SLUG_DEFAULT_VALUE = null;
  private String projectIdOrSlug = PROJECT_ID_OR_SLUG_DEFAULT_VALUE;

  private static final String FULL_KEY = "full";
  private static final boolean FULL_DEFAULT_VALUE = false;
  private boolean full = FULL_DEFAULT_VALUE;

  private static final String FULL_ENABLED_KEY = "fullEnabled";
  /**
   * The enable flags have no default constant; the literal false here and in loadSettingsFrom
   * keeps both parameters off for new nodes.
   */
  private boolean fullEnabled = false;

  private static final String CURSOR_KEY = "cursor";
  private static final String CURSOR_DEFAULT_VALUE = null;
  private String cursor = CURSOR_DEFAULT_VALUE;

  private static final String CURSOR_ENABLED_KEY = "cursorEnabled";
  private boolean cursorEnabled = false;
  
  // Response Mapping Options

  static final ResponseMapper[] MAPPERS = {
          new TransformToTableMapper.Builder()
                  .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"*\":{\"eventID\":\"rows[#2][0]\",\"tags\":\"rows[#2][1]\",\"dateCreated\":\"rows[#2][2]\",\"user\":\"rows[#2][3]\",\"message\":\"rows[#2][4]\",\"id\":\"rows[#2][5]\",\"platform\":\"rows[#2][6]\",\"event.type\":\"rows[#2][7]\",\"groupID\":\"rows[#2][8]\",\"title\":\"rows[#2][9]\"}}}]")
                  .addBodyColumn(new DataColumnSpecCreator("Event ID", StringCell.TYPE).createSpec())
                  .addBodyColumn(new DataColumnSpecCreator("Tags", JSONCellFactory.TYPE).createSpec())
                  .addBodyColumn(new DataColumnSpecCreator("Date Created", StringCell.TYPE).createSpec())
                  .addBodyColumn(new DataColumnSpecCreator("User", JSONCellFactory.TYPE).createSpec())
                  .addBodyColumn(new DataColumnSpecCreator("Message", StringCell.TYPE).createSpec())
                  .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.TYPE).createSpec())
                  .addBodyColumn(new DataColumnSpecCreator("Platform", StringCell.TYPE).createSpec())
                  .addBodyColumn(new DataColumnSpecCreator("Event.type", StringCell.TYPE).createSpec())
                  .addBodyColumn(new DataColumnSpecCreator("Group ID", StringCell.TYPE).createSpec())
                  .addBodyColumn(new DataColumnSpecCreator("Title", StringCell.TYPE).createSpec())
                  .build(),
          new SimpleResponseMapper.Builder()
                  .withBody()
                  .build(),
  };

  /**
   * Stores a mapper identifier and defaults to the first MAPPERS entry. That mapper's Jolt shift
   * takes each element of the top-level JSON array and uses its array index as the row. It writes
   * ten named fields into columns 0–9, matching the ten columns added in the same order; Tags and
   * User stay JSON, the rest are strings. The second mapper keeps the raw body.
   */
  private static final String RESULT_FORMAT_KEY = "resultFormat";
  private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
  private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE; 
 
  /**
   * Writes every field, including nulls and values whose enable flag is off, so a reload restores
   * exactly what was saved.
   */
  void saveSettingsTo(NodeSettingsWO settings) {
    settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, this.organizationIdOrSlug);
    settings.addString(PROJECT_ID_OR_SLUG_KEY, this.projectIdOrSlug);
    settings.addBoolean(FULL_KEY, this.full);
    settings.addBoolean(FULL_ENABLED_KEY, this.fullEnabled);
    settings.addString(CURSOR_KEY, this.cursor);
    settings.addBoolean(CURSOR_ENABLED_KEY, this.cursorEnabled);
    settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
  }

  void loadSettingsFrom(NodeSettingsRO settings) {
    this.organizationIdOrSlug = settings
        .getString(ORGANIZATION_ID_OR_SLUG_KEY,
            ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
    this.projectIdOrSlug = settings
        .getString(PROJECT_ID_OR_SLUG_KEY, PROJECT_ID_OR_SLUG_DEFAULT_VALUE);
    this.full = settings.getBoolean(FULL_KEY, FULL_DEFAULT_VALUE);
    this.fullEnabled = settings.getBoolean(FULL_ENABLED_KEY, false);
    this.cursor = settings.getString(CURSOR_KEY, CURSOR_DEFAULT_VALUE);
    this.cursorEnabled = settings.getBoolean(CURSOR_ENABLED_KEY, false);
    // A missing result-format key loads as "raw_response" rather than RESULT_FORMAT_DEFAULT_VALUE,
    // and getResponseMapper must then find a mapper with that identifier.
    this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
  }

  /**
   * Only null and empty values are rejected; any other text passes and is placed into the URL path
   * as entered.
   */
  void validateSettings() throws InvalidSettingsException {
    if (this.organizationIdOrSlug == null || this.organizationIdOrSlug.isEmpty()) {
      throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
    }

    if (this.projectIdOrSlug == null || this.projectIdOrSlug.isEmpty()) {
      throw new InvalidSettingsException("Value for “Project Id or Slug” is required.");
    }
    
    if (this.resultFormat == null || this.resultFormat.isEmpty()){
      throw new InvalidSettingsException("Value for “Result Format” is required.");
    }
  }

  String organizationIdOrSlug() {
    return this.organizationIdOrSlug;
  }

  void organizationIdOrSlug(final String value) {
    this.organizationIdOrSlug = value;
  }

  String projectIdOrSlug() {
    return this.projectIdOrSlug;
  }

  void projectIdOrSlug(final String value) {
    this.projectIdOrSlug = value;
  }

  boolean full() {
    return this.full;
  }

  void full(final boolean value) {
    this.full = value;
  }

  boolean fullEnabled() {
    return this.fullEnabled;
  }

  void fullEnabled(final boolean value) {
    this.fullEnabled = value;
  }

  String cursor() {
    return this.cursor;
  }

  void cursor(final String value) {
    this.cursor = value;
  }

  boolean cursorEnabled() {
    return this.cursorEnabled;
  }

  void cursorEnabled(final boolean value) {
    this.cursorEnabled = value;
  }
  
  String resultFormat() {
    return this.resultFormat;
  }
  
  void resultFormat(final String value) {
    this.resultFormat = value;
  }
  
  /**
   * A linear search by identifier in which the first match wins. orElseThrow raises
   * NoSuchElementException when no mapper's identifier equals the stored string.
   */
  ResponseMapper getResponseMapper() {
    String resultFormat = this.resultFormat();
    return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
  }
}
