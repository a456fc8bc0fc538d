/*
 * Holds the options for a single-card lookup of a category group, together with their storage key
 * names, defaults and a fixed list of ways to turn a response into output. Callers fill the fields
 * through the paired getter and setter methods and call validateSettings. saveSettingsTo then
 * writes every value to a NodeSettingsWO, and loadSettingsFrom reads the values back, using a
 * default for any missing key. Each optional value has its own boolean flag stored under a
 * separate key. getResponseMapper turns the stored resultFormat string back into one of the
 * MAPPERS entries.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupcategorygroupssinglecard;

import com.bratavan.nodes.crunchbase.v4.ResponseMapper;
import com.bratavan.nodes.crunchbase.v4.SimpleResponseMapper;
import com.bratavan.nodes.crunchbase.v4.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class LookupCategoryGroupsSingleCardNodeSettings {

    /**
     * Key strings are the names the values are stored under; renaming one makes earlier saved
     * settings load that value as its default.
     */
    private static final String ENTITY_ID_KEY = "entityId";
    /**
     * A null default means a new instance fails validateSettings until an entity id is set.
     */
    private static final String ENTITY_ID_DEFAULT_VALUE = null;
    private String entityId = ENTITY_ID_DEFAULT_VALUE;

    private static final String CARD_ID_KEY = "cardId";
    private static final String CARD_ID_DEFAULT_VALUE = null;
    private String cardId = CARD_ID_DEFAULT_VALUE;

    private static final String CARD_FIELD_IDS_KEY = "cardFieldIds";
    private static final String CARD_FIELD_IDS_DEFAULT_VALUE = null;
    private String cardFieldIds = CARD_FIELD_IDS_DEFAULT_VALUE;

    /**
     * The flag is stored apart from the cardFieldIds text, and validateSettings checks neither, so
     * an enabled flag with empty text still passes.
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
     * Minimum and maximum are null, so this class enforces no range, and validateSettings does not
     * check limit either.
     */
    static final Integer LIMIT_DEFAULT_VALUE = 0;
    static final Integer LIMIT_MINIMUM_VALUE = null;
    static final Integer LIMIT_MAXIMUM_VALUE = null;
    private int limit = LIMIT_DEFAULT_VALUE;

    private static final String LIMIT_ENABLED_KEY = "limitEnabled";
    private boolean limitEnabled = false;

    /**
     * Entry order matters: the first entry supplies RESULT_FORMAT_DEFAULT_VALUE, and
     * getResponseMapper returns the first entry whose identifier matches. The first entry's Jolt
     * shift copies seven fields under properties into row 0, columns 0 to 6, in the same order as
     * the columns added after it. For example, properties.name goes to rows[0][4], the "Name"
     * string column, and properties.created_at goes to rows[0][1], a zoned date-time column. The
     * second entry is built with withBody() and has no table mapping.
     */
    static final ResponseMapper[] MAPPERS = { //
            new TransformToTableMapper.Builder() //
                    .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"properties\":{\"categories\":\"rows[0][0]\",\"created_at\":\"rows[0][1]\",\"entity_def_id\":\"rows[0][2]\",\"identifier\":\"rows[0][3]\",\"name\":\"rows[0][4]\",\"updated_at\":\"rows[0][5]\",\"uuid\":\"rows[0][6]\"}}}]") //
                    .addBodyColumn(new DataColumnSpecCreator("Categories", JSONCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Entity Def Id", StringCell.StringCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Identifier", JSONCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Uuid", StringCell.StringCellFactory.TYPE).createSpec()) //
                    .build(), //
            new SimpleResponseMapper.Builder().withBody().build(), //
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * MAPPERS must be declared above this line, because a static initializer may not use a static
     * field that is declared later.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Writes every field, including values whose enabled flag is false, so switching an option off
     * keeps its text. Null strings are passed to addString unchanged.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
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
     * A key that is missing from the settings falls back to its default, so settings saved before
     * that key existed still load.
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
        // A missing result format falls back to the literal "raw_response", not to
        // RESULT_FORMAT_DEFAULT_VALUE. getResponseMapper finds a mapper only if one has that
        // identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Stops at the first required value that is null or empty, so each call reports one missing
     * value. Optional values, their flags and limit are not checked.
     */
    void validateSettings() throws InvalidSettingsException {
        if(entityId==null || entityId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Entity Id” is required.");
        }
        if(cardId==null || cardId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Card Id” is required.");
        }
        if(resultFormat==null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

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
     * Scans MAPPERS in order and returns the first mapper whose identifier equals resultFormat. If
     * none matches, orElseThrow raises NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
