/*
 * Holds the parameters of one request as plain fields and moves them to and from KNIME node
 * settings under fixed string keys. Each optional parameter pairs a value with its own boolean
 * flag, while the entity id, card id and result format are mandatory, as validateSettings checks.
 * The result format is kept as a string identifier that getResponseMapper resolves against the
 * static MAPPERS array, so a stored value only works if some mapper carries that identifier.
 * Validation is a separate call: neither saveSettingsTo nor loadSettingsFrom checks any value.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookuplocationssinglecard;

import com.bratavan.nodes.crunchbase.v4.ResponseMapper;
import com.bratavan.nodes.crunchbase.v4.SimpleResponseMapper;
import com.bratavan.nodes.crunchbase.v4.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell.StringCellFactory;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

@SuppressWarnings({
    "PMD.BeanMembersShouldSerialize",
    "PMD.DefaultPackage"
})
class LookupLocationsSingleCardNodeSettings {

    private static final String ENTITY_ID_KEY = "entityId";
    // A null default means a fresh instance fails validateSettings until an entity id and a card
    // id are supplied.
    private static final String ENTITY_ID_DEFAULT_VALUE = null;
    private String entityId = ENTITY_ID_DEFAULT_VALUE;

    private static final String CARD_ID_KEY = "cardId";
    private static final String CARD_ID_DEFAULT_VALUE = null;
    private String cardId = CARD_ID_DEFAULT_VALUE;

    private static final String CARD_FIELD_IDS_KEY = "cardFieldIds";
    private static final String CARD_FIELD_IDS_DEFAULT_VALUE = null;
    private String cardFieldIds = CARD_FIELD_IDS_DEFAULT_VALUE;

    // The flag and the cardFieldIds value are stored independently; switching the flag off does
    // not clear the value, and both are persisted either way, as with the other optional pairs
    // below.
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
    static final Integer LIMIT_DEFAULT_VALUE = 0;
    // Left null, so no minimum or maximum is declared here for the limit.
    static final Integer LIMIT_MINIMUM_VALUE = null;
    static final Integer LIMIT_MAXIMUM_VALUE = null;
    // Primitive int, so the Integer default 0 is unboxed on assignment and the limit can never be
    // null.
    private int limit = LIMIT_DEFAULT_VALUE;

    private static final String LIMIT_ENABLED_KEY = "limitEnabled";
    private boolean limitEnabled = false;

    // The two response formats offered; index 0, the table mapper, supplies the default result
    // format. Its Jolt shift copies each listed key under "properties" into row 0 at the given
    // column index, e.g. "name" goes to rows[0][8], which must match the ninth addBodyColumn spec
    // "Name" (a string column). Adding or reordering a column therefore means changing both the
    // Jolt index and the addBodyColumn order. The second mapper is built with only the body
    // enabled.
    static final ResponseMapper MAPPERS[] = {
        new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"properties\":{\"country_code\":\"rows[0][0]\",\"country_code_ext\":\"rows[0][1]\",\"created_at\":\"rows[0][2]\",\"entity_def_id\":\"rows[0][3]\",\"facet_ids\":\"rows[0][4]\",\"groups\":\"rows[0][5]\",\"identifier\":\"rows[0][6]\",\"locations\":\"rows[0][7]\",\"name\":\"rows[0][8]\",\"permalink\":\"rows[0][9]\",\"permalink_aliases\":\"rows[0][10]\",\"region_code\":\"rows[0][11]\",\"short_description\":\"rows[0][12]\",\"updated_at\":\"rows[0][13]\",\"uuid\":\"rows[0][14]\"}}}]")
            .addBodyColumn(new DataColumnSpecCreator("Country Code", StringCellFactory.TYPE)
                .createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Country Code Ext", StringCellFactory.TYPE)
                .createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE)
                .createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Entity Def Id", StringCellFactory.TYPE)
                .createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Facet Ids", JSONCellFactory.TYPE)
                .createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Groups", JSONCellFactory.TYPE)
                .createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Identifier", JSONCellFactory.TYPE)
                .createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Locations", JSONCellFactory.TYPE)
                .createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Name", StringCellFactory.TYPE)
                .createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Permalink", StringCellFactory.TYPE)
                .createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Permalink Aliases", JSONCellFactory.TYPE)
                .createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Region Code", StringCellFactory.TYPE)
                .createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Short Description", StringCellFactory.TYPE)
                .createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE)
                .createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Uuid", StringCellFactory.TYPE)
                .createSpec())
            .build(),
        new SimpleResponseMapper.Builder()
            .withBody()
            .build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    // Static initializers run in textual order, so this default can read MAPPERS[0] only because
    // the array is declared above it.
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    // Writes every field, including null strings and values whose flag is off, so a later load
    // restores exactly what was set; the keys must stay in step with loadSettingsFrom.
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

    // Every read passes a default, so a missing key never throws; settings with none of the keys
    // yield null strings, false flags and a limit of 0.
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
        // A missing key falls back to the literal identifier "raw_response", not
        // RESULT_FORMAT_DEFAULT_VALUE; getResponseMapper resolves it only if a mapper in MAPPERS
        // has that identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    // Checks the three mandatory strings in this order and stops at the first that is null or
    // empty. Optional values, their flags and the limit are not checked, so a flag may be on while
    // its value is empty.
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

    // Each accessor pair below shares the field name: the no-argument form reads, and the
    // one-argument form overwrites without any check.
    String entityId() {
        return entityId;
    }

    void entityId(final String entityId) {
        this.entityId = entityId;
    }

    String cardId() {
        return cardId;
    }

    void cardId(final String cardId) {
        this.cardId = cardId;
    }

    String cardFieldIds() {
        return cardFieldIds;
    }

    void cardFieldIds(final String cardFieldIds) {
        this.cardFieldIds = cardFieldIds;
    }

    boolean cardFieldIdsEnabled() {
        return cardFieldIdsEnabled;
    }

    void cardFieldIdsEnabled(final boolean cardFieldIdsEnabled) {
        this.cardFieldIdsEnabled = cardFieldIdsEnabled;
    }

    String afterId() {
        return afterId;
    }

    void afterId(final String afterId) {
        this.afterId = afterId;
    }

    boolean afterIdEnabled() {
        return afterIdEnabled;
    }

    void afterIdEnabled(final boolean afterIdEnabled) {
        this.afterIdEnabled = afterIdEnabled;
    }

    String beforeId() {
        return beforeId;
    }

    void beforeId(final String beforeId) {
        this.beforeId = beforeId;
    }

    boolean beforeIdEnabled() {
        return beforeIdEnabled;
    }

    void beforeIdEnabled(final boolean beforeIdEnabled) {
        this.beforeIdEnabled = beforeIdEnabled;
    }

    String order() {
        return order;
    }

    void order(final String order) {
        this.order = order;
    }

    boolean orderEnabled() {
        return orderEnabled;
    }

    void orderEnabled(final boolean orderEnabled) {
        this.orderEnabled = orderEnabled;
    }

    int limit() {
        return limit;
    }

    void limit(final int limit) {
        this.limit = limit;
    }

    boolean limitEnabled() {
        return limitEnabled;
    }

    void limitEnabled(final boolean limitEnabled) {
        this.limitEnabled = limitEnabled;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String resultFormat) {
        this.resultFormat = resultFormat;
    }

    // Returns the first entry in MAPPERS whose identifier equals the stored format. The
    // argument-less orElseThrow throws NoSuchElementException when nothing matches, so an unknown
    // identifier or a null format throws here instead of returning null.
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
