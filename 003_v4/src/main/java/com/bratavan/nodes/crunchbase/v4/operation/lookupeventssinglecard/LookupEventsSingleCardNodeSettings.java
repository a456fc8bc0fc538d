/*
 * Holds one node's configuration for looking up a single card of an entity and turning the
 * response into output. The settings are two required ids, four optional parameters each paired
 * with an enabled flag, a limit and a result format. KNIME persists them through saveSettingsTo
 * and loadSettingsFrom, which must use the same keys. validateSettings checks only the required
 * values. getResponseMapper then resolves the chosen result format against the two entries of
 * MAPPERS, so the stored format string and each mapper's identifier must agree.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupeventssinglecard;

import com.bratavan.nodes.crunchbase.v4.ResponseMapper;
import com.bratavan.nodes.crunchbase.v4.SimpleResponseMapper;
import com.bratavan.nodes.crunchbase.v4.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.DoubleCell.DoubleCellFactory;
import org.knime.core.data.def.StringCell.StringCellFactory;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Mutable and package-private, with fluent getter and setter pairs. A fresh instance has null ids,
 * so validateSettings throws until entityId and cardId have been set or loaded.
 */
class LookupEventsSingleCardNodeSettings {

  private static final String ENTITY_ID_KEY = "entityId";

  /**
   * A null default also means loadSettingsFrom returns null when the key is absent, which
   * validateSettings then rejects.
   */
  private static final String ENTITY_ID_DEFAULT_VALUE = null;

  private String m_entityId = ENTITY_ID_DEFAULT_VALUE;

  private static final String CARD_ID_KEY = "cardId";

  private static final String CARD_ID_DEFAULT_VALUE = null;

  private String m_cardId = CARD_ID_DEFAULT_VALUE;

  private static final String CARD_FIELD_IDS_KEY = "cardFieldIds";

  private static final String CARD_FIELD_IDS_DEFAULT_VALUE = null;

  /**
   * Each optional value is stored apart from its enabled flag, so turning the flag off keeps the
   * text, and the text survives a save and load.
   */
  private String m_cardFieldIds = CARD_FIELD_IDS_DEFAULT_VALUE;

  private static final String CARD_FIELD_IDS_ENABLED_KEY = "cardFieldIdsEnabled";

  private boolean m_cardFieldIdsEnabled = false;

  private static final String AFTER_ID_KEY = "afterId";

  private static final String AFTER_ID_DEFAULT_VALUE = null;

  private String m_afterId = AFTER_ID_DEFAULT_VALUE;

  private static final String AFTER_ID_ENABLED_KEY = "afterIdEnabled";

  private boolean m_afterIdEnabled = false;

  private static final String BEFORE_ID_KEY = "beforeId";

  private static final String BEFORE_ID_DEFAULT_VALUE = null;

  private String m_beforeId = BEFORE_ID_DEFAULT_VALUE;

  private static final String BEFORE_ID_ENABLED_KEY = "beforeIdEnabled";

  private boolean m_beforeIdEnabled = false;

  private static final String ORDER_KEY = "order";

  private static final String ORDER_DEFAULT_VALUE = null;

  private String m_order = ORDER_DEFAULT_VALUE;

  private static final String ORDER_ENABLED_KEY = "orderEnabled";

  private boolean m_orderEnabled = false;

  private static final String LIMIT_KEY = "limit";

  /**
   * The Integer constant is unboxed into the primitive field below, so a limit is never null and
   * starts at 0.
   */
  static final Integer LIMIT_DEFAULT_VALUE = 0;

  /**
   * Both bounds are null, and nothing in this class checks the limit against a range.
   */
  static final Integer LIMIT_MINIMUM_VALUE = null;

  static final Integer LIMIT_MAXIMUM_VALUE = null;

  private int m_limit = LIMIT_DEFAULT_VALUE;

  private static final String LIMIT_ENABLED_KEY = "limitEnabled";

  private boolean m_limitEnabled = false;

  /**
   * The order of this array matters. Index 0, the table mapper, is the default result format, and
   * index 1 passes the response body through unchanged. The Jolt shift copies each key under
   * "properties" to rows[0][n], so one response becomes one row. n must equal the position of the
   * matching addBodyColumn call, from 0 to 28. For example, "name" goes to rows[0][13], the
   * fourteenth column, "Name", a string. Inserting a column means renumbering every later index in
   * the spec.
   */
  static final ResponseMapper[] MAPPERS = {
      new TransformToTableMapper.Builder().useJoltMapping(
          "[{\"operation\":\"shift\",\"spec\":{\"properties\":{\"categories\":\"rows[0][0]\",\"category_groups\":\"rows[0][1]\",\"created_at\":\"rows[0][2]\",\"description\":\"rows[0][3]\",\"ends_on\":\"rows[0][4]\",\"entity_def_id\":\"rows[0][5]\",\"event_type\":\"rows[0][6]\",\"event_url\":\"rows[0][7]\",\"identifier\":\"rows[0][8]\",\"image_id\":\"rows[0][9]\",\"image_url\":\"rows[0][10]\",\"location_group_identifiers\":\"rows[0][11]\",\"location_identifiers\":\"rows[0][12]\",\"name\":\"rows[0][13]\",\"num_contestants\":\"rows[0][14]\",\"num_exhibitors\":\"rows[0][15]\",\"num_organizers\":\"rows[0][16]\",\"num_speakers\":\"rows[0][17]\",\"num_sponsors\":\"rows[0][18]\",\"organizer_identifiers\":\"rows[0][19]\",\"permalink\":\"rows[0][20]\",\"permalink_aliases\":\"rows[0][21]\",\"rank_event\":\"rows[0][22]\",\"registration_url\":\"rows[0][23]\",\"short_description\":\"rows[0][24]\",\"starts_on\":\"rows[0][25]\",\"updated_at\":\"rows[0][26]\",\"uuid\":\"rows[0][27]\",\"venue_name\":\"rows[0][28]\"}}}]")
          .addBodyColumn(
              new DataColumnSpecCreator("Categories", JSONCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Category Groups", JSONCellFactory.TYPE)
              .createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE)
              .createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Description", StringCellFactory.TYPE)
              .createSpec())
          .addBodyColumn(
              new DataColumnSpecCreator("Ends On", StringCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Entity Def Id", StringCellFactory.TYPE)
              .createSpec())
          .addBodyColumn(
              new DataColumnSpecCreator("Event Type", JSONCellFactory.TYPE).createSpec())
          .addBodyColumn(
              new DataColumnSpecCreator("Event Url", JSONCellFactory.TYPE).createSpec())
          .addBodyColumn(
              new DataColumnSpecCreator("Identifier", JSONCellFactory.TYPE).createSpec())
          .addBodyColumn(
              new DataColumnSpecCreator("Image Id", StringCellFactory.TYPE).createSpec())
          .addBodyColumn(
              new DataColumnSpecCreator("Image Url", StringCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Location Group Identifiers",
              JSONCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Location Identifiers", JSONCellFactory.TYPE)
              .createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Name", StringCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Num Contestants", DoubleCellFactory.TYPE)
              .createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Num Exhibitors", DoubleCellFactory.TYPE)
              .createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Num Organizers", DoubleCellFactory.TYPE)
              .createSpec())
          .addBodyColumn(
              new DataColumnSpecCreator("Num Speakers", DoubleCellFactory.TYPE).createSpec())
          .addBodyColumn(
              new DataColumnSpecCreator("Num Sponsors", DoubleCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Organizer Identifiers", JSONCellFactory.TYPE)
              .createSpec())
          .addBodyColumn(
              new DataColumnSpecCreator("Permalink", StringCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Permalink Aliases", JSONCellFactory.TYPE)
              .createSpec())
          .addBodyColumn(
              new DataColumnSpecCreator("Rank Event", DoubleCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Registration Url", JSONCellFactory.TYPE)
              .createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Short Description", StringCellFactory.TYPE)
              .createSpec())
          .addBodyColumn(
              new DataColumnSpecCreator("Starts On", StringCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE)
              .createSpec())
          .addBodyColumn(
              new DataColumnSpecCreator("Uuid", StringCellFactory.TYPE).createSpec())
          .addBodyColumn(
              new DataColumnSpecCreator("Venue Name", StringCellFactory.TYPE).createSpec())
          .build(),
      new SimpleResponseMapper.Builder().withBody().build()};

  /**
   * Must stay below MAPPERS. Static initializers run in text order, so reading MAPPERS[0] earlier
   * would hit a null array.
   */
  private static final String RESULT_FORMAT_KEY = "resultFormat";

  /**
   * Resolved once at class load, so a new instance defaults to the table output.
   */
  private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

  private String m_resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

  /**
   * Writes every field, disabled optional values included. Each key here must match the one read
   * in loadSettingsFrom, or the value falls back to its default on reload.
   */
  void saveSettingsTo(final NodeSettingsWO settings) {

    settings.addString(ENTITY_ID_KEY, m_entityId);
    settings.addString(CARD_ID_KEY, m_cardId);
    settings.addString(CARD_FIELD_IDS_KEY, m_cardFieldIds);
    settings.addBoolean(CARD_FIELD_IDS_ENABLED_KEY, m_cardFieldIdsEnabled);
    settings.addString(AFTER_ID_KEY, m_afterId);
    settings.addBoolean(AFTER_ID_ENABLED_KEY, m_afterIdEnabled);
    settings.addString(BEFORE_ID_KEY, m_beforeId);
    settings.addBoolean(BEFORE_ID_ENABLED_KEY, m_beforeIdEnabled);
    settings.addString(ORDER_KEY, m_order);
    settings.addBoolean(ORDER_ENABLED_KEY, m_orderEnabled);
    settings.addInt(LIMIT_KEY, m_limit);
    settings.addBoolean(LIMIT_ENABLED_KEY, m_limitEnabled);
    settings.addString(RESULT_FORMAT_KEY, m_resultFormat);
  }

  /**
   * Uses the default-taking getters, so a settings object that lacks a key loads without error and
   * gets that key's default.
   */
  void loadSettingsFrom(final NodeSettingsRO settings) {

    m_entityId = settings.getString(ENTITY_ID_KEY, ENTITY_ID_DEFAULT_VALUE);
    m_cardId = settings.getString(CARD_ID_KEY, CARD_ID_DEFAULT_VALUE);
    m_cardFieldIds = settings.getString(CARD_FIELD_IDS_KEY, CARD_FIELD_IDS_DEFAULT_VALUE);
    m_cardFieldIdsEnabled = settings.getBoolean(CARD_FIELD_IDS_ENABLED_KEY, false);
    m_afterId = settings.getString(AFTER_ID_KEY, AFTER_ID_DEFAULT_VALUE);
    m_afterIdEnabled = settings.getBoolean(AFTER_ID_ENABLED_KEY, false);
    m_beforeId = settings.getString(BEFORE_ID_KEY, BEFORE_ID_DEFAULT_VALUE);
    m_beforeIdEnabled = settings.getBoolean(BEFORE_ID_ENABLED_KEY, false);
    m_order = settings.getString(ORDER_KEY, ORDER_DEFAULT_VALUE);
    m_orderEnabled = settings.getBoolean(ORDER_ENABLED_KEY, false);
    m_limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
    m_limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);
    // When the key is missing, the fallback here is the literal "raw_response" rather than
    // RESULT_FORMAT_DEFAULT_VALUE. It still goes through the same identifier lookup in
    // getResponseMapper.
    m_resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
  }

  /**
   * Checks run in order and the first failure is thrown, so a missing entity id hides a missing
   * card id. The optional fields and the limit are not examined here. Whether the result format
   * names an existing mapper is only found out in getResponseMapper.
   */
  void validateSettings() throws InvalidSettingsException {

    // isEmpty tests only for length zero, so a value made of spaces passes.
    if (m_entityId == null || m_entityId.isEmpty()) {
      throw new InvalidSettingsException("Value for “Entity Id” is required.");
    }

    if (m_cardId == null || m_cardId.isEmpty()) {
      throw new InvalidSettingsException("Value for “Card Id” is required.");
    }

    // The field could be null here after resultFormat(null) or a stored null.
    if (m_resultFormat == null || m_resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for “Result Format” is required.");
    }
  }

  /**
   * Getter and setter share one name and differ only in arity. The setters below store their
   * argument with no checks, so validation happens only in validateSettings.
   */
  String entityId() {

    return m_entityId;
  }

  void entityId(final String entityId) {

    m_entityId = entityId;
  }

  String cardId() {

    return m_cardId;
  }

  void cardId(final String cardId) {

    m_cardId = cardId;
  }

  String cardFieldIds() {

    return m_cardFieldIds;
  }

  void cardFieldIds(final String cardFieldIds) {

    m_cardFieldIds = cardFieldIds;
  }

  boolean cardFieldIdsEnabled() {

    return m_cardFieldIdsEnabled;
  }

  /**
   * Changes only the flag; the stored cardFieldIds text stays as it is.
   */
  void cardFieldIdsEnabled(final boolean cardFieldIdsEnabled) {

    m_cardFieldIdsEnabled = cardFieldIdsEnabled;
  }

  String afterId() {

    return m_afterId;
  }

  void afterId(final String afterId) {

    m_afterId = afterId;
  }

  boolean afterIdEnabled() {

    return m_afterIdEnabled;
  }

  void afterIdEnabled(final boolean afterIdEnabled) {

    m_afterIdEnabled = afterIdEnabled;
  }

  String beforeId() {

    return m_beforeId;
  }

  void beforeId(final String beforeId) {

    m_beforeId = beforeId;
  }

  boolean beforeIdEnabled() {

    return m_beforeIdEnabled;
  }

  void beforeIdEnabled(final boolean beforeIdEnabled) {

    m_beforeIdEnabled = beforeIdEnabled;
  }

  String order() {

    return m_order;
  }

  void order(final String order) {

    m_order = order;
  }

  boolean orderEnabled() {

    return m_orderEnabled;
  }

  void orderEnabled(final boolean orderEnabled) {

    m_orderEnabled = orderEnabled;
  }

  int limit() {

    return m_limit;
  }

  /**
   * Accepts any int, including negatives and 0, because no bounds are enforced in this class.
   */
  void limit(final int limit) {

    m_limit = limit;
  }

  boolean limitEnabled() {

    return m_limitEnabled;
  }

  void limitEnabled(final boolean limitEnabled) {

    m_limitEnabled = limitEnabled;
  }

  String resultFormat() {

    return m_resultFormat;
  }

  /**
   * An unknown format is accepted here and surfaces later as an exception from getResponseMapper.
   */
  void resultFormat(final String resultFormat) {

    m_resultFormat = resultFormat;
  }

  /**
   * Scans MAPPERS in array order and returns the first mapper whose identifier equals the stored
   * format. With the default format, the first match is MAPPERS[0], the table mapper. If nothing
   * matches, the no-argument orElseThrow throws NoSuchElementException.
   */
  ResponseMapper getResponseMapper() {

    // Reads the field once into a local, so every comparison in the stream uses the same value.
    final var resultFormat = resultFormat();

    return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst()
        .orElseThrow();
  }
}
