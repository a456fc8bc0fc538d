/*
 * Holds the settings for a press-references lookup on one card of one entity and moves them
 * between its fields and KNIME NodeSettings. saveSettingsTo and loadSettingsFrom write and read
 * every field under a fixed string key, so the key constants must stay unchanged for saved
 * workflows to reload. validateSettings checks only the required values. Each optional value is
 * paired with a separate boolean flag. The result format is stored as a mapper identifier, which
 * getResponseMapper turns back into one of the MAPPERS entries.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookuppressreferencessinglecard;

import com.bratavan.nodes.crunchbase.v4.ResponseMapper;
import com.bratavan.nodes.crunchbase.v4.SimpleResponseMapper;
import com.bratavan.nodes.crunchbase.v4.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Package-private, so only classes in this operation package use it; a new instance starts with
 * every field at its default.
 */
class LookupPressReferencesSingleCardNodeSettings {

    private static final String ENTITY_ID_KEY = "entityId";
    private static final String ENTITY_ID_DEFAULT_VALUE = null;
    /**
     * Null until set or loaded, and validateSettings rejects both null and the empty string, so a
     * fresh instance fails validation until entityId and cardId are filled.
     */
    private String entityId = ENTITY_ID_DEFAULT_VALUE;

    private static final String CARD_ID_KEY = "cardId";
    private static final String CARD_ID_DEFAULT_VALUE = null;
    private String cardId = CARD_ID_DEFAULT_VALUE;

    private static final String CARD_FIELD_IDS_KEY = "cardFieldIds";
    private static final String CARD_FIELD_IDS_DEFAULT_VALUE = null;
    private String cardFieldIds = CARD_FIELD_IDS_DEFAULT_VALUE;

    /**
     * A value and its flag are independent fields: clearing the flag keeps the value, and both are
     * saved and loaded either way.
     */
    private static final String CARD_FIELD_IDS_ENABLED_KEY = "cardFieldIdsEnabled";
    private boolean cardFieldIdsEnabled = false;

    private static final String AFTER_ID_KEY = "afterId";
    private static final String AFTER_ID_DEFAULT_VALUE = null;
    private String afterId = AFTER_ID_DEFAULT_VALUE;

    private static final String AFTER_ID_ENABLED_KEY = "afterIdEnabled";
    private boolean afterIdEnabled = false;

    private static final String BEFORE_ID_KEY = "beforeId";
    private static final String BEFORE_ID_DEFAULT_VALUE = null;
    private String beforeId = BEFORE_ID_DEFAULT_VALUE;

    private static final String BEFORE_ID_ENABLED_KEY = "beforeIdEnabled";
    private boolean beforeIdEnabled = false;

    private static final String ORDER_KEY = "order";
    private static final String ORDER_DEFAULT_VALUE = null;
    private String order = ORDER_DEFAULT_VALUE;

    private static final String ORDER_ENABLED_KEY = "orderEnabled";
    private boolean orderEnabled = false;

    private static final String LIMIT_KEY = "limit";
    /**
     * Boxed constants; the primitive limit field unboxes the default 0, while the null minimum and
     * maximum are not read anywhere in this class.
     */
    static final Integer LIMIT_DEFAULT_VALUE = 0;
    static final Integer LIMIT_MINIMUM_VALUE = null;
    static final Integer LIMIT_MAXIMUM_VALUE = null;
    private int limit = LIMIT_DEFAULT_VALUE;

    private static final String LIMIT_ENABLED_KEY = "limitEnabled";
    private boolean limitEnabled = false;

    /**
     * Order matters: index 0 supplies RESULT_FORMAT_DEFAULT_VALUE, and getResponseMapper takes the
     * first mapper whose identifier matches. The Jolt shift copies each key under properties into
     * rows[0][n], giving one row of twelve cells, and cell n lands in the nth addBodyColumn. For
     * example, posted_on goes to rows[0][5], which is the sixth column, "Posted On". Adding or
     * reordering a property means changing the spec index and the column list together.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"properties\":{\"activity_entities\":\"rows[0][0]\",\"author\":\"rows[0][1]\",\"created_at\":\"rows[0][2]\",\"entity_def_id\":\"rows[0][3]\",\"identifier\":\"rows[0][4]\",\"posted_on\":\"rows[0][5]\",\"publisher\":\"rows[0][6]\",\"thumbnail_url\":\"rows[0][7]\",\"title\":\"rows[0][8]\",\"updated_at\":\"rows[0][9]\",\"url\":\"rows[0][10]\",\"uuid\":\"rows[0][11]\"}}}]")
            .addBodyColumn(new org.knime.core.data.DataColumnSpecCreator("Activity Entities", org.knime.core.data.json.JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new org.knime.core.data.DataColumnSpecCreator("Author", org.knime.core.data.def.StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new org.knime.core.data.DataColumnSpecCreator("Created At", org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new org.knime.core.data.DataColumnSpecCreator("Entity Def Id", org.knime.core.data.def.StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new org.knime.core.data.DataColumnSpecCreator("Identifier", org.knime.core.data.json.JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new org.knime.core.data.DataColumnSpecCreator("Posted On", org.knime.core.data.def.StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new org.knime.core.data.DataColumnSpecCreator("Publisher", org.knime.core.data.def.StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new org.knime.core.data.DataColumnSpecCreator("Thumbnail Url", org.knime.core.data.def.StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new org.knime.core.data.DataColumnSpecCreator("Title", org.knime.core.data.def.StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new org.knime.core.data.DataColumnSpecCreator("Updated At", org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new org.knime.core.data.DataColumnSpecCreator("Url", org.knime.core.data.json.JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new org.knime.core.data.DataColumnSpecCreator("Uuid", org.knime.core.data.def.StringCell.StringCellFactory.TYPE).createSpec()).build(),
        new SimpleResponseMapper.Builder().withBody().build(),
    };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * Static initializers run top to bottom, so this must stay below MAPPERS; above it, MAPPERS
     * would still be null and class initialization would fail.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Writes all thirteen values, including disabled optional ones and null strings;
     * loadSettingsFrom reads the same keys back.
     */
    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addString(ENTITY_ID_KEY, entityId);
        settings.addString(CARD_ID_KEY, cardId);
        settings.addString(CARD_FIELD_IDS_KEY, cardFieldIds);
        settings.addBoolean(CARD_FIELD_IDS_ENABLED_KEY, cardFieldIdsEnabled);
        settings.addString(AFTER_ID_KEY, afterId);
        settings.addBoolean(AFTER_ID_ENABLED_KEY, afterIdEnabled);
        settings.addString(BEFORE_ID_KEY, beforeId);
        settings.addBoolean(BEFORE_ID_ENABLED_KEY, beforeIdEnabled);
        settings.addString(ORDER_KEY, order);
        settings.addBoolean(ORDER_ENABLED_KEY, orderEnabled);
        settings.addInt(LIMIT_KEY, limit);
        settings.addBoolean(LIMIT_ENABLED_KEY, limitEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Every read has a fallback, so settings lacking a key still load: strings become null, flags
     * false, limit 0.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        entityId = settings.getString(ENTITY_ID_KEY, ENTITY_ID_DEFAULT_VALUE);
        cardId = settings.getString(CARD_ID_KEY, CARD_ID_DEFAULT_VALUE);
        cardFieldIds = settings.getString(CARD_FIELD_IDS_KEY, CARD_FIELD_IDS_DEFAULT_VALUE);
        cardFieldIdsEnabled = settings.getBoolean(CARD_FIELD_IDS_ENABLED_KEY, false);
        afterId = settings.getString(AFTER_ID_KEY, AFTER_ID_DEFAULT_VALUE);
        afterIdEnabled = settings.getBoolean(AFTER_ID_ENABLED_KEY, false);
        beforeId = settings.getString(BEFORE_ID_KEY, BEFORE_ID_DEFAULT_VALUE);
        beforeIdEnabled = settings.getBoolean(BEFORE_ID_ENABLED_KEY, false);
        order = settings.getString(ORDER_KEY, ORDER_DEFAULT_VALUE);
        orderEnabled = settings.getBoolean(ORDER_ENABLED_KEY, false);
        limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
        limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);
        // An absent key yields the literal "raw_response", and getResponseMapper then succeeds
        // only if some mapper reports that identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Throws on the first required value that is null or empty, in this order; optional values,
     * flags and limit are not checked, so a negative limit or an enabled but empty afterId passes.
     */
    void validateSettings() throws InvalidSettingsException {
        if (entityId == null || entityId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Entity Id” is required.");
        }
        if (cardId == null || cardId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Card Id” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * These accessors are plain reads and writes with no checks, so callers must run
     * validateSettings themselves.
     */
    String entityId() {
        return entityId;
    }

    void entityId(final String value) {
        entityId = value;
    }

    String cardId() {
        return cardId;
    }

    void cardId(final String value) {
        cardId = value;
    }

    String cardFieldIds() {
        return cardFieldIds;
    }

    void cardFieldIds(final String value) {
        cardFieldIds = value;
    }

    boolean cardFieldIdsEnabled() {
        return cardFieldIdsEnabled;
    }

    void cardFieldIdsEnabled(final boolean value) {
        cardFieldIdsEnabled = value;
    }

    String afterId() {
        return afterId;
    }

    void afterId(final String value) {
        afterId = value;
    }

    boolean afterIdEnabled() {
        return afterIdEnabled;
    }

    void afterIdEnabled(final boolean value) {
        afterIdEnabled = value;
    }

    String beforeId() {
        return beforeId;
    }

    void beforeId(final String value) {
        beforeId = value;
    }

    boolean beforeIdEnabled() {
        return beforeIdEnabled;
    }

    void beforeIdEnabled(final boolean value) {
        beforeIdEnabled = value;
    }

    String order() {
        return order;
    }

    void order(final String value) {
        order = value;
    }

    boolean orderEnabled() {
        return orderEnabled;
    }

    void orderEnabled(final boolean value) {
        orderEnabled = value;
    }

    int limit() {
        return limit;
    }

    void limit(final int value) {
        limit = value;
    }

    boolean limitEnabled() {
        return limitEnabled;
    }

    void limitEnabled(final boolean value) {
        limitEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        resultFormat = value;
    }


    /**
     * Returns the mapper whose identifier equals resultFormat; the default value, for example,
     * matches MAPPERS[0]. With no match, and also with a null resultFormat since equals(null) is
     * false, orElseThrow throws NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        final var resultFormat = resultFormat();
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
