/*
 * Holds every parameter of the event-appearance card lookup, each with a key for KNIME settings
 * storage and a default used when that key is absent. saveSettingsTo and loadSettingsFrom write
 * and read the same keys, and validateSettings checks that both path ids and the result format are
 * non-empty. getResponseMapper turns the result format into one of the mappers in MAPPERS. Each
 * optional query parameter is paired with an enabled flag, and the node model sends the value only
 * when that flag is true. The mapper list defines both the output columns and how the JSON
 * response body is reshaped into a row.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupeventappearancessinglecard;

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
 * All settings of Lookup Event Appearances Single Card are encapsulated in this class.
 */
class LookupEventAppearancesSingleCardNodeSettings {
    /**
     * The entity and card ids fill the two path placeholders in the request URL, so both default
     * to null and are required by validateSettings.
     */
    private static final String ENTITY_ID_KEY = "entityId";
    private static final String ENTITY_ID_DEFAULT_VALUE = null;
    private String entityId = ENTITY_ID_DEFAULT_VALUE;

    private static final String CARD_ID_KEY = "cardId";
    private static final String CARD_ID_DEFAULT_VALUE = null;
    private String cardId = CARD_ID_DEFAULT_VALUE;

    /**
     * Optional values are saved and loaded independently of their flags, so turning a flag back on
     * restores the earlier value.
     */
    private static final String CARD_FIELD_IDS_KEY = "cardFieldIds";
    private static final String CARD_FIELD_IDS_DEFAULT_VALUE = null;
    private String cardFieldIds = CARD_FIELD_IDS_DEFAULT_VALUE;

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
     * This boxed default unboxes to 0 for the int field and for getInt below; a null here would
     * throw on unboxing.
     */
    static final Integer LIMIT_DEFAULT_VALUE = 0;
    static final Integer LIMIT_MINIMUM_VALUE = null;
    static final Integer LIMIT_MAXIMUM_VALUE = null;
    /**
     * Being a primitive int, limit is never null, unlike the other optional parameters.
     */
    private int limit = LIMIT_DEFAULT_VALUE;

    private static final String LIMIT_ENABLED_KEY = "limitEnabled";
    private boolean limitEnabled = false;
    
    /**
     * Two output formats are offered: a typed-column table and a SimpleResponseMapper built
     * withBody. The shift spec moves each field under properties to a fixed column index of row 0,
     * and the addBodyColumn calls must keep the same order as those indices. For example,
     * properties.name goes to rows[0][7], which is the eighth column, "Name". Thirteen fields map
     * to thirteen columns.
     */
    static final ResponseMapper[] MAPPERS = {
        new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"properties\":{\"appearance_type\":\"rows[0][0]\",\"created_at\":\"rows[0][1]\",\"entity_def_id\":\"rows[0][2]\",\"event_identifier\":\"rows[0][3]\",\"event_location_identifiers\":\"rows[0][4]\",\"event_starts_on\":\"rows[0][5]\",\"identifier\":\"rows[0][6]\",\"name\":\"rows[0][7]\",\"participant_identifier\":\"rows[0][8]\",\"permalink\":\"rows[0][9]\",\"short_description\":\"rows[0][10]\",\"updated_at\":\"rows[0][11]\",\"uuid\":\"rows[0][12]\"}}}]")
            .addBodyColumn(new DataColumnSpecCreator("Appearance Type", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Entity Def Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Event Identifier", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Event Location Identifiers", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Event Starts On", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Identifier", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Participant Identifier", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Permalink", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Short Description", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Uuid", StringCell.StringCellFactory.TYPE).createSpec())
            .build(),
        new SimpleResponseMapper.Builder().withBody().build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * MAPPERS must stay declared above this line, because static fields initialise in textual
     * order and MAPPERS would still be null here otherwise.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
    
    /**
     * Every field is written under its own key whatever its enabled flag, and null strings are
     * stored as they are.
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
     * Every read supplies a fallback, so a missing key from partial settings yields the default
     * instead of an exception.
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
        // A missing key yields the identifier "raw_response", which getResponseMapper then looks
        // up among the MAPPERS identifiers.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }
    
    /**
     * Checks run in order and stop at the first failure, so only one missing field is reported at
     * a time. Optional parameters are not checked, even when they are enabled.
     */
    void validateSettings() throws InvalidSettingsException {
        if (entityId == null || entityId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Entity Id” is required.");
        }
        if (cardId == null || cardId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Card Id” is required.");
        }
        // This only checks that the value is non-empty; a value that matches no mapper passes here
        // and fails later in getResponseMapper.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }
    
    /**
     * Plain accessors follow, with no checks or conversion, and the string setters accept null.
     */
    String entityId() {
        return entityId;
    }

    void entityId(final String value) {
        this.entityId = value;
    }
    
    String cardId() {
        return cardId;
    }

    void cardId(final String value) {
        this.cardId = value;
    }
    
    String cardFieldIds() {
        return cardFieldIds;
    }

    void cardFieldIds(final String value) {
        this.cardFieldIds = value;
    }
    
    boolean cardFieldIdsEnabled() {
        return cardFieldIdsEnabled;
    }

    void cardFieldIdsEnabled(final boolean value) {
        this.cardFieldIdsEnabled = value;
    }
    
    String afterId() {
        return afterId;
    }

    void afterId(final String value) {
        this.afterId = value;
    }
    
    boolean afterIdEnabled() {
        return afterIdEnabled;
    }

    void afterIdEnabled(final boolean value) {
        this.afterIdEnabled = value;
    }
    
    String beforeId() {
        return beforeId;
    }

    void beforeId(final String value) {
        this.beforeId = value;
    }
    
    boolean beforeIdEnabled() {
        return beforeIdEnabled;
    }

    void beforeIdEnabled(final boolean value) {
        this.beforeIdEnabled = value;
    }
    
    String order() {
        return order;
    }

    void order(final String value) {
        this.order = value;
    }
    
    boolean orderEnabled() {
        return orderEnabled;
    }

    void orderEnabled(final boolean value) {
        this.orderEnabled = value;
    }
    
    int limit() {
        return limit;
    }

    void limit(final int value) {
        this.limit = value;
    }
    
    boolean limitEnabled() {
        return limitEnabled;
    }

    void limitEnabled(final boolean value) {
        this.limitEnabled = value;
    }
    
    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        this.resultFormat = value;
    }
    
    /**
     * Returns the first mapper in MAPPERS whose identifier equals the stored result format, so
     * with the default value it returns MAPPERS[0].
     */
    ResponseMapper getResponseMapper() {
        // The value is copied into a local so the lambda below captures it; the local shadows the
        // field of the same name.
        String resultFormat = resultFormat();
        // orElseThrow with no argument throws NoSuchElementException when no identifier matches,
        // for example on an unknown format. configure calls this only after validation, so an
        // unknown but non-empty format surfaces there.
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst().orElseThrow();
    }
}
