/*
 * Holds the options for looking up one IPO card: the entity and card ids, optional card field ids,
 * after and before ids, order and limit, and the chosen result format. Each optional value is
 * paired with an enabled flag. saveSettingsTo and loadSettingsFrom write and read these under
 * fixed string keys, and validateSettings checks the required ones. getResponseMapper turns the
 * stored result format identifier back into one of the MAPPERS entries: either a table mapper that
 * reshapes the response properties into one row of twenty typed columns, or a second mapper built
 * with withBody().
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupipossinglecard;

import com.bratavan.nodes.crunchbase.v4.ResponseMapper;
import com.bratavan.nodes.crunchbase.v4.SimpleResponseMapper;
import com.bratavan.nodes.crunchbase.v4.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.DoubleCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Mutable and unsynchronized; the setters accept any value, including null and empty strings, and
 * only validateSettings rejects bad input.
 */
class LookupIPOsSingleCardNodeSettings {

    //entityId
    private static final String ENTITY_ID_KEY = "entityId";
    /**
     * A null default means a new instance, or a load where the key is missing, leaves the entity
     * id null, which validateSettings then rejects.
     */
    private static final String ENTITY_ID_DEFAULT_VALUE = null;
    private String entityId = ENTITY_ID_DEFAULT_VALUE;
    //cardId
    private static final String CARD_ID_KEY = "cardId";
    /**
     * Same rule as the entity id: a null default, required by validateSettings.
     */
    private static final String CARD_ID_DEFAULT_VALUE = null;
    private String cardId = CARD_ID_DEFAULT_VALUE;
    //cardFieldIds
    private static final String CARD_FIELD_IDS_KEY = "cardFieldIds";
    /**
     * Optional, and never checked by validateSettings, whatever cardFieldIdsEnabled says.
     */
    private static final String CARD_FIELD_IDS_DEFAULT_VALUE = null;
    private String cardFieldIds = CARD_FIELD_IDS_DEFAULT_VALUE;
    /**
     * The flag is stored under its own key, apart from the text, so a value typed in while the
     * option is disabled survives a save and load.
     */
    private static final String CARD_FIELD_IDS_ENABLED_KEY = "cardFieldIdsEnabled";
    private boolean cardFieldIdsEnabled = false;
    //afterId
    private static final String AFTER_ID_KEY = "afterId";
    private static final String AFTER_ID_DEFAULT_VALUE = null;
    private String afterId = AFTER_ID_DEFAULT_VALUE;
    private static final String AFTER_ID_ENABLED_KEY = "afterIdEnabled";
    private boolean afterIdEnabled = false;
    //beforeId
    private static final String BEFORE_ID_KEY = "beforeId";
    private static final String BEFORE_ID_DEFAULT_VALUE = null;
    private String beforeId = BEFORE_ID_DEFAULT_VALUE;
    private static final String BEFORE_ID_ENABLED_KEY = "beforeIdEnabled";
    private boolean beforeIdEnabled = false;
    //order
    private static final String ORDER_KEY = "order";
    private static final String ORDER_DEFAULT_VALUE = null;
    private String order = ORDER_DEFAULT_VALUE;
    private static final String ORDER_ENABLED_KEY = "orderEnabled";
    private boolean orderEnabled = false;
    //limit
    private static final String LIMIT_KEY = "limit";
    /**
     * A boxed Integer that is unboxed into the int field below and passed to getInt in
     * loadSettingsFrom, so it must stay non-null or construction fails with a
     * NullPointerException.
     */
    static final Integer LIMIT_DEFAULT_VALUE = 0;
    /**
     * These are package-visible next to the default so a spinner model can be built from them; a
     * SpinnerNumberModel treats a null minimum or maximum as no bound on that side.
     */
    static final Integer LIMIT_MINIMUM_VALUE = null;
    static final Integer LIMIT_MAXIMUM_VALUE = null;
    /**
     * There is no range check anywhere in this class: any int, including zero or a negative value,
     * is stored and saved.
     */
    private int limit = LIMIT_DEFAULT_VALUE;
    private static final String LIMIT_ENABLED_KEY = "limitEnabled";
    private boolean limitEnabled = false;
    //result format
    static final ResponseMapper[] MAPPERS = {
            new TransformToTableMapper.Builder()
                    .useJoltMapping("[{\"operation\":\"shift\","
                            + "\"spec\":{\"properties\":{\"amount_raised\":\"rows[0][0]\","
                            + "\"created_at\":\"rows[0][1]\","
                            + "\"delisted_on\":\"rows[0][2]\","
                            + "\"entity_def_id\":\"rows[0][3]\","
                            + "\"identifier\":\"rows[0][4]\","
                            + "\"image_id\":\"rows[0][5]\","
                            + "\"organization_identifier\":\"rows[0][6]\","
                            + "\"permalink\":\"rows[0][7]\","
                            + "\"rank_ipo\":\"rows[0][8]\","
                            + "\"share_price\":\"rows[0][9]\","
                            + "\"shares_outstanding\":\"rows[0][10]\","
                            + "\"shares_sold\":\"rows[0][11]\","
                            + "\"short_description\":\"rows[0][12]\","
                            + "\"stock_exchange_symbol\":\"rows[0][13]\","
                            + "\"stock_full_symbol\":\"rows[0][14]\","
                            + "\"stock_symbol\":\"rows[0][15]\","
                            + "\"updated_at\":\"rows[0][16]\","
                            + "\"uuid\":\"rows[0][17]\","
                            + "\"valuation\":\"rows[0][18]\","
                            + "\"went_public_on\":\"rows[0][19]\""
                            + "}}}]")
                    .addBodyColumn(new DataColumnSpecCreator("Amount Raised", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Delisted On", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Entity Def Id", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Identifier", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Image Id", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Organization Identifier", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Permalink", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Rank Ipo", DoubleCell.DoubleCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Share Price", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Shares Outstanding", DoubleCell.DoubleCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Shares Sold", DoubleCell.DoubleCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Short Description", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Stock Exchange Symbol", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Stock Full Symbol", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Stock Symbol", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Uuid", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Valuation", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Went Public On", StringCell.StringCellFactory.TYPE).createSpec())
                    .build(),
            new SimpleResponseMapper.Builder().withBody().build()
    };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * MAPPERS must stay declared above this line, because static fields initialize in text order
     * and reading MAPPERS[0] earlier would hit a null array. MAPPERS[0] is the table mapper. Its
     * Jolt shift moves each properties field to rows[0][i], where i matches the i-th
     * addBodyColumn. For example, rank_ipo goes to rows[0][8], which is the ninth column, Rank
     * Ipo, typed as a double.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    /**
     * A new instance therefore starts on the table format, which getResponseMapper resolves to
     * MAPPERS[0].
     */
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Writes all thirteen values, disabled options included, under the same keys loadSettingsFrom
     * reads; a key renamed on only one side makes loading fall back to that field's default.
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
        // The limit is written as an int even when limitEnabled is false, so the spinner value is
        // kept.
        settings.addInt(LIMIT_KEY, limit);
        settings.addBoolean(LIMIT_ENABLED_KEY, limitEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Every read supplies a default, so settings that lack any key still load without an exception
     * and the field takes that default. For example, empty settings give null ids, false flags and
     * a limit of 0.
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
        // Unlike the field initializer, a missing key here falls back to the literal
        // "raw_response", not to MAPPERS[0].identifier(). getResponseMapper can only resolve this
        // value if some MAPPERS entry reports that identifier; otherwise it throws.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the entity id, card id and result format are checked, in that order, so the first
     * missing one names the error. The optional fields are not checked even when their flags are
     * on. Both null and the empty string fail, but a string of spaces passes.
     */
    void validateSettings() throws InvalidSettingsException {
        if (entityId == null || entityId.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cEntity Id\u201d is required.");
        }
        if (cardId == null || cardId.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cCard Id\u201d is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }
    }

    /**
     * Plain accessors follow: name() reads a field and name(value) writes it, with no checks, so
     * validation happens only when validateSettings is called.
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
     * Scans MAPPERS in order and returns the first entry whose identifier equals the stored
     * format, so the default format brings back the table mapper. A format with no matching entry
     * makes orElseThrow() throw NoSuchElementException. A null format also throws, since
     * equals(null) is false for every entry.
     */
    ResponseMapper getResponseMapper() {
        final String format = resultFormat();
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(format)).findFirst().orElseThrow();
    }

}
