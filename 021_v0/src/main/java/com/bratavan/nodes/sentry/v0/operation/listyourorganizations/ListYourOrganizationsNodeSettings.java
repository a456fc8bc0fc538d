/*
 * Holds the options for a request that lists organizations: four optional query values, each
 * paired with an on/off flag, plus the chosen result format. Callers fill it either through the
 * setters or through loadSettingsFrom, check it with validateSettings and persist it with
 * saveSettingsTo. Both persistence methods use the same fixed keys. getResponseMapper resolves the
 * stored format string against MAPPERS each time it is called, so only the identifier string is
 * stored, never the mapper.
 */
package com.bratavan.nodes.sentry.v0.operation.listyourorganizations;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * A plain mutable holder with no synchronization. A value and its enabled flag are set
 * independently, so a value is kept, and still saved, while its flag is off.
 */
class ListYourOrganizationsNodeSettings {

  // OWNER
  private static final String OWNER_KEY = "owner";
  /**
   * The owner value defaults to false both for a new instance and when the key is missing on load.
   */
  private static final boolean OWNER_DEFAULT_VALUE = false;
  private boolean owner = OWNER_DEFAULT_VALUE;
  private static final String OWNER_ENABLED_KEY = "ownerEnabled";
  /**
   * Every enabled flag starts as false, so a new instance marks all optional values as off until a
   * caller or loaded settings turn them on.
   */
  private boolean ownerEnabled = false;
  
  // CURSOR
  private static final String CURSOR_KEY = "cursor";
  /**
   * With a null default, saveSettingsTo writes null under the key and loadSettingsFrom returns
   * null when the key is absent. The same holds for query and sortBy.
   */
  private static final String CURSOR_DEFAULT_VALUE = null;
  private String cursor = CURSOR_DEFAULT_VALUE;
  private static final String CURSOR_ENABLED_KEY = "cursorEnabled";
  private boolean cursorEnabled = false;
  
  // QUERY
  private static final String QUERY_KEY = "query";
  private static final String QUERY_DEFAULT_VALUE = null;
  private String query = QUERY_DEFAULT_VALUE;
  private static final String QUERY_ENABLED_KEY = "queryEnabled";
  private boolean queryEnabled = false;
  
  // SORT_BY
  private static final String SORT_BY_KEY = "sortBy";
  private static final String SORT_BY_DEFAULT_VALUE = null;
  private String sortBy = SORT_BY_DEFAULT_VALUE;
  private static final String SORT_BY_ENABLED_KEY = "sortByEnabled";
  private boolean sortByEnabled = false;
  
  // RESULT FORMAT
  static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
          new TransformToTableMapper.Builder()
              .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"*\":{\"id\":\"rows[#2][0]\",\"slug\":\"rows[#2][1]\",\"status\":\"rows[#2][2]\",\"name\":\"rows[#2][3]\",\"dateCreated\":\"rows[#2][4]\",\"isEarlyAdopter\":\"rows[#2][5]\",\"require2FA\":\"rows[#2][6]\",\"requireEmailVerification\":\"rows[#2][7]\",\"avatar\":\"rows[#2][8]\",\"features\":\"rows[#2][9]\",\"links\":\"rows[#2][10]\",\"hasAuthProvider\":\"rows[#2][11]\"}}}]")
              .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
              .addBodyColumn(new DataColumnSpecCreator("Slug", StringCell.StringCellFactory.TYPE).createSpec())
              .addBodyColumn(new DataColumnSpecCreator("Status", JSONCellFactory.TYPE).createSpec())
              .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
              .addBodyColumn(new DataColumnSpecCreator("Date Created", ZonedDateTimeCellFactory.TYPE).createSpec())
              .addBodyColumn(new DataColumnSpecCreator("Is Early Adopter", BooleanCell.BooleanCellFactory.TYPE).createSpec())
              .addBodyColumn(new DataColumnSpecCreator("Require2fa", BooleanCell.BooleanCellFactory.TYPE).createSpec())
              .addBodyColumn(new DataColumnSpecCreator("Require Email Verification", BooleanCell.BooleanCellFactory.TYPE).createSpec())
              .addBodyColumn(new DataColumnSpecCreator("Avatar", JSONCellFactory.TYPE).createSpec())
              .addBodyColumn(new DataColumnSpecCreator("Features", JSONCellFactory.TYPE).createSpec())
              .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
              .addBodyColumn(new DataColumnSpecCreator("Has Auth Provider", BooleanCell.BooleanCellFactory.TYPE).createSpec())
              .build(),
          new SimpleResponseMapper.Builder()
              .withBody()
              .build()
  };
  private static final String RESULT_FORMAT_KEY = "resultFormat";
  /**
   * The default is the first mapper, the table mapper. Its Jolt shift spec sends each field of the
   * n-th array element to rows[n][column]. For example, the slug of the third organization lands
   * in rows[2][1], the Slug column. The addBodyColumn order must match those indices.
   */
  private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
  private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

  /**
   * Writes all nine entries unconditionally, including null strings and values whose flag is off.
   * The keys must stay identical to the ones read in loadSettingsFrom.
   */
  void saveSettingsTo(final NodeSettingsWO settings) {
    
    settings.addBoolean(OWNER_KEY, owner);
    settings.addBoolean(OWNER_ENABLED_KEY, ownerEnabled);
    settings.addString(CURSOR_KEY, cursor);
    settings.addBoolean(CURSOR_ENABLED_KEY, cursorEnabled);
    settings.addString(QUERY_KEY, query);
    settings.addBoolean(QUERY_ENABLED_KEY, queryEnabled);
    settings.addString(SORT_BY_KEY, sortBy);
    settings.addBoolean(SORT_BY_ENABLED_KEY, sortByEnabled);
    settings.addString(RESULT_FORMAT_KEY, resultFormat);
    
  }

  /**
   * Every read supplies a default, so a missing key falls back to a default value instead of
   * raising InvalidSettingsException.
   */
  void loadSettingsFrom(final NodeSettingsRO settings) {
    
    owner = settings.getBoolean(OWNER_KEY, OWNER_DEFAULT_VALUE);
    ownerEnabled = settings.getBoolean(OWNER_ENABLED_KEY, false);
    cursor = settings.getString(CURSOR_KEY, CURSOR_DEFAULT_VALUE);
    cursorEnabled = settings.getBoolean(CURSOR_ENABLED_KEY, false);
    query = settings.getString(QUERY_KEY, QUERY_DEFAULT_VALUE);
    queryEnabled = settings.getBoolean(QUERY_ENABLED_KEY, false);
    sortBy = settings.getString(SORT_BY_KEY, SORT_BY_DEFAULT_VALUE);
    sortByEnabled = settings.getBoolean(SORT_BY_ENABLED_KEY, false);
    // When the key is absent, the format becomes "raw_response", not RESULT_FORMAT_DEFAULT_VALUE.
    // Resolving the mapper later succeeds only if some entry in MAPPERS has that identifier.
    resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    
  }

  /**
   * Only the result format is required. The optional values may be null or empty whatever their
   * flags are.
   */
  void validateSettings() throws InvalidSettingsException {
    if(resultFormat == null || resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for \u201CResult Format\u201D is required.");
    }
  }

  // OWNER
  boolean owner() {
    return owner;
  }
  void owner(boolean owner) {
    this.owner = owner;
  }
  boolean ownerEnabled() {
    return ownerEnabled;
  }
  void ownerEnabled(boolean ownerEnabled) {
    this.ownerEnabled = ownerEnabled;
}

  // CURSOR
  String cursor() {
    return cursor;
  }
  void cursor(String cursor) {
    this.cursor = cursor;
  }
  boolean cursorEnabled() {
    return cursorEnabled;
  }
  void cursorEnabled(boolean cursorEnabled) {
    this.cursorEnabled = cursorEnabled;
}

  // QUERY
  String query() {
    return query;
  }
  void query(String query) {
    this.query = query;
  }
  boolean queryEnabled() {
    return queryEnabled;
  }
  void queryEnabled(boolean queryEnabled) {
    this.queryEnabled = queryEnabled;
}

  // SORT_BY
  String sortBy() {
    return sortBy;
  }
  void sortBy(String sortBy) {
    this.sortBy = sortBy;
  }
  boolean sortByEnabled() {
    return sortByEnabled;
  }
  void sortByEnabled(boolean sortByEnabled) {
    this.sortByEnabled = sortByEnabled;
}

  // RESULT_FORMAT
  String resultFormat() {
    return resultFormat;
  }

  void resultFormat(String resultFormat) {
    this.resultFormat = resultFormat;
  }

  /**
   * Scans MAPPERS in order and returns the first mapper whose identifier equals the stored string.
   * If none matches, orElseThrow raises NoSuchElementException. A null format never matches,
   * because equals(null) is false, so it also throws. For example, the default format
   * MAPPERS[0].identifier() yields the table mapper.
   */
  ResponseMapper getResponseMapper() {
    final String resultFormat = resultFormat();
    return Arrays.stream(MAPPERS)
        .filter(m -> m.identifier().equals(resultFormat))
        .findFirst()
        .orElseThrow();
  }

}
