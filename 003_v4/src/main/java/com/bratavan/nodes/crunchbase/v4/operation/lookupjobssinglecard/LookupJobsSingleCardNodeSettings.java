/*
 * Holds the user's choices for the job card lookup: two required path ids, five optional query
 * values each paired with an enabled flag, and a result format that picks one of two response
 * mappers. saveSettingsTo and loadSettingsFrom write and read every field under a fixed key.
 * validateSettings checks only the required values. getResponseMapper resolves the stored format
 * to a mapper by identifier. The node model reads everything through the accessor pairs when it
 * builds the request URL and the output table.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupjobssinglecard;

import com.bratavan.nodes.crunchbase.v4.ResponseMapper;
import com.bratavan.nodes.crunchbase.v4.SimpleResponseMapper;
import com.bratavan.nodes.crunchbase.v4.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.DoubleCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class LookupJobsSingleCardNodeSettings {
    
    /**
     * Each setting is a key constant, a default and a current value. The two required ids default
     * to null, so a fresh instance fails validation until both are set.
     */
    private static final String ENTITY_ID_KEY = "entityId";
    private static final String ENTITY_ID_DEFAULT_VALUE = null;
    private String entityId = ENTITY_ID_DEFAULT_VALUE;
    private static final String CARD_ID_KEY = "cardId";
    private static final String CARD_ID_DEFAULT_VALUE = null;
    private String cardId = CARD_ID_DEFAULT_VALUE;
    private static final String CARD_FIELD_IDS_KEY = "cardFieldIds";
    private static final String CARD_FIELD_IDS_DEFAULT_VALUE = null;
    private String cardFieldIds = CARD_FIELD_IDS_DEFAULT_VALUE;
    private static final String CARD_FIELD_IDS_ENABLED_KEY = "cardFieldIdsEnabled";
    /**
     * Every enabled flag starts false, so a fresh instance sends no query parameters regardless of
     * the stored values.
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
     * Limit is a primitive int defaulting to 0, so it can never be null; only limitEnabled decides
     * whether it is sent. Its minimum and maximum constants are null, so no range is given here.
     */
    static final Integer LIMIT_DEFAULT_VALUE = 0;
    static final Integer LIMIT_MINIMUM_VALUE = null;
    static final Integer LIMIT_MAXIMUM_VALUE = null;
    private int limit = LIMIT_DEFAULT_VALUE;
    private static final String LIMIT_ENABLED_KEY = "limitEnabled";
    private boolean limitEnabled = false;
    
    /**
     * The array order matters: index 0 supplies the default format. The first mapper's Jolt shift
     * moves each properties.<name> value to rows[0][i], giving one row. The i-th column added must
     * match index i: properties.created_at goes to rows[0][0], which becomes "Created At" as a
     * zoned date-time, and properties.uuid goes to rows[0][15], which becomes "Uuid". Adding a
     * field therefore needs both a new index and a column at the same position. The second mapper
     * is built with the body option only. Identifiers must differ, because lookup takes the first
     * match.
     */
    static final ResponseMapper[] MAPPERS = {
            new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"properties\":{\"created_at\":\"rows[0][0]\",\"employee_featured_order\":\"rows[0][1]\",\"ended_on\":\"rows[0][2]\",\"entity_def_id\":\"rows[0][3]\",\"identifier\":\"rows[0][4]\",\"is_current\":\"rows[0][5]\",\"job_type\":\"rows[0][6]\",\"name\":\"rows[0][7]\",\"organization_identifier\":\"rows[0][8]\",\"permalink\":\"rows[0][9]\",\"person_identifier\":\"rows[0][10]\",\"short_description\":\"rows[0][11]\",\"started_on\":\"rows[0][12]\",\"title\":\"rows[0][13]\",\"updated_at\":\"rows[0][14]\",\"uuid\":\"rows[0][15]\"}}}]")
            .addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Employee Featured Order", DoubleCell.DoubleCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Ended On", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Entity Def Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Identifier", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Is Current", BooleanCell.BooleanCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Job Type", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Organization Identifier", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Permalink", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Person Identifier", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Short Description", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Started On", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Title", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Uuid", StringCell.StringCellFactory.TYPE).createSpec())
            .build(),
            new SimpleResponseMapper.Builder()
            .withBody()
            .build()
    };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * Defaults to the first mapper's identifier, so a fresh instance uses the table transform.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
    
    /**
     * Every field is written, including null strings, under the same keys that loadSettingsFrom
     * reads, so the two lists must change together.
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
     * Missing keys fall back to defaults, so settings saved without a newer key still load. A
     * missing result format falls back to "raw_response" instead of RESULT_FORMAT_DEFAULT_VALUE,
     * and that value resolves only if some mapper has that identifier.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
    
        this.entityId = settings.getString(ENTITY_ID_KEY, ENTITY_ID_DEFAULT_VALUE);
        this.cardId = settings.getString(CARD_ID_KEY, CARD_ID_DEFAULT_VALUE);
        this.cardFieldIds = settings.getString(CARD_FIELD_IDS_KEY, CARD_FIELD_IDS_DEFAULT_VALUE);
        this.cardFieldIdsEnabled = settings.getBoolean(CARD_FIELD_IDS_ENABLED_KEY, false);
        this.afterId = settings.getString(AFTER_ID_KEY, AFTER_ID_DEFAULT_VALUE);
        this.afterIdEnabled = settings.getBoolean(AFTER_ID_ENABLED_KEY, false);
        this.beforeId = settings.getString(BEFORE_ID_KEY, BEFORE_ID_DEFAULT_VALUE);
        this.beforeIdEnabled = settings.getBoolean(BEFORE_ID_ENABLED_KEY, false);
        this.order = settings.getString(ORDER_KEY, ORDER_DEFAULT_VALUE);
        this.orderEnabled = settings.getBoolean(ORDER_ENABLED_KEY, false);
        this.limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
        this.limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);
        this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    
    }
    
    /**
     * The checks run in order and the first failure is thrown; an empty string counts as missing.
     * Optional query values are not checked, even when they are enabled.
     */
    void validateSettings() throws InvalidSettingsException {
    
        if (this.entityId == null || this.entityId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Entity Id” is required.");
        }
        if (this.cardId == null || this.cardId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Card Id” is required.");
        }
        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }
    
    /**
     * Each setting has an unvalidated getter and setter pair sharing its name; the setters accept
     * null and bypass validateSettings.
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
    
    ResponseMapper getResponseMapper() {
        // This is a linear search by identifier. orElseThrow throws NoSuchElementException when no
        // mapper matches, for example a stored format naming an identifier no mapper has, because
        // validateSettings only checks that the format is non-empty.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(this.resultFormat())).findFirst().orElseThrow();
    }
}
