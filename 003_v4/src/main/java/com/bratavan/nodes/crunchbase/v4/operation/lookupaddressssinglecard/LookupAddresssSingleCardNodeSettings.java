/*
 * Holds the configuration of a node that fetches one card of an address record. The configuration
 * is two required ids, four optional strings each paired with an enabled flag, a limit with its
 * own flag, and the identifier of the chosen response format. saveSettingsTo and loadSettingsFrom
 * write and read every field under fixed keys, and validateSettings checks only the required
 * strings. getResponseMapper turns the stored format identifier back into one of the shared
 * MAPPERS instances, so the format must be set or loaded before that call.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupaddressssinglecard;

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
 * Plain mutable holder with a getter and setter per field; instances carry no other state beyond
 * what saveSettingsTo and loadSettingsFrom transfer.
 */
class LookupAddresssSingleCardNodeSettings {

    private static final String ENTITY_ID_KEY = "entityId";

    /**
     * A null default means a fresh instance fails validateSettings until a non-empty entity id is
     * set or loaded.
     */
    private static final String ENTITY_ID_DEFAULT_VALUE = null;

    private String entityId = ENTITY_ID_DEFAULT_VALUE;

    private static final String CARD_ID_KEY = "cardId";

    private static final String CARD_ID_DEFAULT_VALUE = null;

    private String cardId = CARD_ID_DEFAULT_VALUE;

    private static final String CARD_FIELD_IDS_KEY = "cardFieldIds";

    /**
     * Optional string values default to null and are kept separate from their enabled flag, so
     * disabling an option never erases its text.
     */
    private static final String CARD_FIELD_IDS_DEFAULT_VALUE = null;

    private String cardFieldIds = CARD_FIELD_IDS_DEFAULT_VALUE;

    private static final String CARD_FIELD_IDS_ENABLED_KEY = "cardFieldIdsEnabled";

    /**
     * Every enabled flag starts false, so optional values are only meant to be used after the flag
     * is switched on.
     */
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
     * The limit defaults to 0 and is unboxed into the primitive field; the null minimum and
     * maximum declare no bounds in this class.
     */
    static final Integer LIMIT_DEFAULT_VALUE = 0;

    static final Integer LIMIT_MINIMUM_VALUE = null;

    static final Integer LIMIT_MAXIMUM_VALUE = null;

    private int limit = LIMIT_DEFAULT_VALUE;

    private static final String LIMIT_ENABLED_KEY = "limitEnabled";

    private boolean limitEnabled = false;

    /**
     * Two response formats. The first uses a Jolt shift that moves each key under "properties" of
     * the JSON body to rows[0][i], giving a single-row table whose column i is the i-th
     * addBodyColumn below. For example, postal_code goes to rows[0][7], the eighth column "Postal
     * Code", as a string. Reordering or inserting a column requires renumbering the indices in the
     * spec to match. The second mapper passes the response body through as is.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {new TransformToTableMapper.Builder()
            .useJoltMapping(
    "[{\"operation\":\"shift\",\"spec\":{\"properties\":{\"country_code\":\"rows[0][0]\",\"created_at\":\"rows[0][1]\",\"entity_def_id\":\"rows[0][2]\",\"headquartered_organization_identifier\":\"rows[0][3]\",\"identifier\":\"rows[0][4]\",\"location_identifiers\":\"rows[0][5]\",\"name\":\"rows[0][6]\",\"postal_code\":\"rows[0][7]\",\"region_code\":\"rows[0][8]\",\"street_1\":\"rows[0][9]\",\"street_2\":\"rows[0][10]\",\"updated_at\":\"rows[0][11]\",\"uuid\":\"rows[0][12]\"}}}]")
            .addBodyColumn(new DataColumnSpecCreator("Country Code", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Entity Def Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Headquartered Organization Identifier", JSONCellFactory.TYPE)
                    .createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Identifier", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Location Identifiers", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Postal Code", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Region Code", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Street 1", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Street 2", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Uuid", StringCell.StringCellFactory.TYPE).createSpec()).build(),
            new SimpleResponseMapper.Builder().withBody().build()};

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    /**
     * Static fields initialise in textual order, so MAPPERS must stay above this line; the default
     * is the identifier of the table mapper.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Writes all thirteen values, including optional values whose flag is off, so a disabled value
     * survives a save and load.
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
     * Missing keys fall back to the declared defaults. A missing result format falls back to the
     * literal "raw_response", and getResponseMapper can only resolve that if some mapper has
     * exactly that identifier.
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
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Checks run in order and the first failing one throws. The optional strings, the flags and
     * the limit are never checked, and a whitespace-only id passes because only null and empty are
     * rejected.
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
     * Linear scan of MAPPERS comparing identifiers, returning the first match. If no mapper
     * matches the stored format, orElseThrow raises NoSuchElementException; a null format raises
     * NullPointerException from equals.
     */
    ResponseMapper getResponseMapper() {
        var resultFormat = resultFormat();
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
