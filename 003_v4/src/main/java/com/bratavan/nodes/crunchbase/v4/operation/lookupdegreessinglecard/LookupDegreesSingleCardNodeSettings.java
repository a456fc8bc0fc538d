/*
 * Holds the configuration of a node that looks up a single card. It has two required ids, four
 * optional text values and an integer limit, each optional value paired with an enabled flag, plus
 * the chosen result format. saveSettingsTo and loadSettingsFrom move every field to and from KNIME
 * settings under the string keys declared here, so renaming a key orphans previously saved values.
 * validateSettings checks only the required values. getResponseMapper turns the stored format
 * identifier back into one of the MAPPERS entries.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupdegreessinglecard;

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

/**
 * Plain mutable holder. Each accessor pair below shares its field's name, and the setters accept
 * any value, so all checking is left to validateSettings.
 */
class LookupDegreesSingleCardNodeSettings {

    /*
     * Entity Id
     */
    private static final String ENTITY_ID_KEY = "entityId";

    /**
     * With a null default, a freshly created configuration has no entity id, which
     * validateSettings rejects until one is set.
     */
    private static final String ENTITY_ID_DEFAULT_VALUE = null;

    private String entityId = ENTITY_ID_DEFAULT_VALUE;


    /*
     * Card Id
     */
    private static final String CARD_ID_KEY = "cardId";

    private static final String CARD_ID_DEFAULT_VALUE = null;

    private String cardId = CARD_ID_DEFAULT_VALUE;


    /*
     * Card Field Ids
     */
    private static final String CARD_FIELD_IDS_KEY = "cardFieldIds";

    private static final String CARD_FIELD_IDS_DEFAULT_VALUE = null;

    private String cardFieldIds = CARD_FIELD_IDS_DEFAULT_VALUE;

    private static final String CARD_FIELD_IDS_ENABLED_KEY = "cardFieldIdsEnabled";

    /**
     * The flag and the text are stored separately, so the text survives while the flag is false
     * and reappears when it is switched back on.
     */
    private boolean cardFieldIdsEnabled = false;

    /*
     * Paging
     */
    private static final String AFTER_ID_KEY = "afterId";

    private static final String AFTER_ID_DEFAULT_VALUE = null;

    private String afterId = AFTER_ID_DEFAULT_VALUE;

    private static final String AFTER_ID_ENABLED_KEY = "afterIdEnabled";

    private boolean afterIdEnabled = false;


    /*
     * Paging
     */
    private static final String BEFORE_ID_KEY = "beforeId";

    private static final String BEFORE_ID_DEFAULT_VALUE = null;

    private String beforeId = BEFORE_ID_DEFAULT_VALUE;

    private static final String BEFORE_ID_ENABLED_KEY = "beforeIdEnabled";

    private boolean beforeIdEnabled = false;


    /*
     * Sorting
     */
    private static final String ORDER_KEY = "order";

    private static final String ORDER_DEFAULT_VALUE = null;

    private String order = ORDER_DEFAULT_VALUE;

    private static final String ORDER_ENABLED_KEY = "orderEnabled";

    private boolean orderEnabled = false;


    /*
     * Paging & Ordering
     */
    private static final String LIMIT_KEY = "limit";

    /**
     * Boxed as Integer so that it matches the two bounds below, which are null.
     */
    static final Integer LIMIT_DEFAULT_VALUE = 0;

    static final Integer LIMIT_MINIMUM_VALUE = null;

    static final Integer LIMIT_MAXIMUM_VALUE = null;

    /**
     * Unboxes LIMIT_DEFAULT_VALUE during construction, so that constant must stay non-null, unlike
     * the bounds.
     */
    private int limit = LIMIT_DEFAULT_VALUE;

    private static final String LIMIT_ENABLED_KEY = "limitEnabled";

    private boolean limitEnabled = false;


    /**
     * Result format
     */
    static final ResponseMapper[] MAPPERS = {new TransformToTableMapper.Builder() //
        .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"properties\":{\"completed_on\":\"rows[0][0]\",\"created_at\":\"rows[0][1]\",\"entity_def_id\":\"rows[0][2]\",\"identifier\":\"rows[0][3]\",\"name\":\"rows[0][4]\",\"person_identifier\":\"rows[0][5]\",\"school_identifier\":\"rows[0][6]\",\"started_on\":\"rows[0][7]\",\"subject\":\"rows[0][8]\",\"type_name\":\"rows[0][9]\",\"updated_at\":\"rows[0][10]\",\"uuid\":\"rows[0][11]\"}}}]") //
        .addBodyColumn(new DataColumnSpecCreator("Completed On", JSONCellFactory.TYPE).createSpec()) //
        .addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec()) //
        .addBodyColumn(new DataColumnSpecCreator("Entity Def Id", StringCell.StringCellFactory.TYPE).createSpec()) //
        .addBodyColumn(new DataColumnSpecCreator("Identifier", JSONCellFactory.TYPE).createSpec()) //
        .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec()) //
        .addBodyColumn(new DataColumnSpecCreator("Person Identifier", JSONCellFactory.TYPE).createSpec()) //
        .addBodyColumn(new DataColumnSpecCreator("School Identifier", JSONCellFactory.TYPE).createSpec()) //
        .addBodyColumn(new DataColumnSpecCreator("Started On", JSONCellFactory.TYPE).createSpec()) //
        .addBodyColumn(new DataColumnSpecCreator("Subject", StringCell.StringCellFactory.TYPE).createSpec()) //
        .addBodyColumn(new DataColumnSpecCreator("Type Name", StringCell.StringCellFactory.TYPE).createSpec()) //
        .addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec()) //
        .addBodyColumn(new DataColumnSpecCreator("Uuid", StringCell.StringCellFactory.TYPE).createSpec()).build(), //
        new SimpleResponseMapper.Builder().withBody().build()};

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    /**
     * Defaults to the first mapper, the table transform. Its Jolt shift places each properties
     * field at rows[0][n]; for example created_at goes to rows[0][1], the second body column
     * "Created At". The indexes follow the addBodyColumn order, so a column change must be made in
     * both places. This constant must stay below MAPPERS: static fields initialize in text order,
     * and MAPPERS would still be null here otherwise.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = LookupDegreesSingleCardNodeSettings.MAPPERS[0].identifier();

    private String resultFormat = LookupDegreesSingleCardNodeSettings.RESULT_FORMAT_DEFAULT_VALUE;


    /**
     * Save settings
     *
     * @param settings The node settings object
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        // Every field is written whatever its enabled flag says. The keys must match the ones read
        // in loadSettingsFrom.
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
     * Load settings
     *
     * @param settings The node settings object
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        // The two-argument getters return the given default when a key is absent, so settings
        // saved without some key still load without an exception.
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
        // A missing format key yields the literal identifier "raw_response", not
        // RESULT_FORMAT_DEFAULT_VALUE. getResponseMapper later resolves that identifier by exact
        // match.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }


    /**
     * Validate settings
     *
     * @throws InvalidSettingsException If settings are invalid.
     */
    void validateSettings() throws InvalidSettingsException {
        // Only the three required values are checked, in this order, so the first missing one is
        // the one reported. Null and "" both fail, but whitespace-only text passes. Optional
        // values and their flags are never checked.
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
     * Compares identifiers with equals in MAPPERS order and returns the first match. A null or
     * unknown identifier matches nothing, and orElseThrow then throws NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
