/*
 * Holds the options for the deleted-entities request: four query values (collection ids, before
 * id, after id, limit) and a deleted-at order, each paired with an enabled flag, plus a result
 * format that selects a response mapper. Values are saved as node settings under fixed keys and
 * read back with fallbacks, so missing keys give null ids, limit 0, order "asc", disabled flags
 * and a result format of "raw_response". The model reads the getters to build the query and calls
 * getResponseMapper in both configure and execute to decide how the JSON response becomes a table.
 * Validation only requires a non-empty result format.
 */
package com.bratavan.nodes.crunchbase.v4.operation.retrievedeletedentities;

import com.bratavan.nodes.crunchbase.v4.ResponseMapper;
import com.bratavan.nodes.crunchbase.v4.SimpleResponseMapper;
import com.bratavan.nodes.crunchbase.v4.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Settings of the node model that retrieves deleted entities.
 */
class RetrieveDeletedEntitiesNodeSettings {

    private static final String COLLECTION_IDS_KEY = "collectionIds";

    private static final String COLLECTION_IDS_DEFAULT_VALUE = null;

    /**
     * Stored and sent as one string, so the whole value becomes a single collection_ids query
     * parameter.
     */
    private String collectionIds = COLLECTION_IDS_DEFAULT_VALUE;

    private static final String COLLECTION_IDS_ENABLED_KEY = "collectionIdsEnabled";

    /**
     * Enabled flags default to false, so a fresh node sends no query parameters at all.
     */
    private boolean collectionIdsEnabled = false;

    private static final String BEFORE_ID_KEY = "beforeId";

    private static final String BEFORE_ID_DEFAULT_VALUE = null;

    private String beforeId = BEFORE_ID_DEFAULT_VALUE;

    private static final String BEFORE_ID_ENABLED_KEY = "beforeIdEnabled";

    private boolean beforeIdEnabled = false;

    private static final String AFTER_ID_KEY = "afterId";

    private static final String AFTER_ID_DEFAULT_VALUE = null;

    private String afterId = AFTER_ID_DEFAULT_VALUE;

    private static final String AFTER_ID_ENABLED_KEY = "afterIdEnabled";

    private boolean afterIdEnabled = false;

    private static final String LIMIT_KEY = "limit";

    /**
     * The Integer default is unboxed into the int field; minimum and maximum are null, so no
     * bounds are defined in this class.
     */
    static final Integer LIMIT_DEFAULT_VALUE = 0;

    static final Integer LIMIT_MINIMUM_VALUE = null;

    static final Integer LIMIT_MAXIMUM_VALUE = null;

    private int limit = LIMIT_DEFAULT_VALUE;

    private static final String LIMIT_ENABLED_KEY = "limitEnabled";

    private boolean limitEnabled = false;

    /**
     * Allowed orderings; index 0, "asc", is the default, though loadSettingsFrom keeps any stored
     * string without checking it against this list.
     */
    static final String[] DELETED_AT_ORDER_VALUES = { "asc", "desc" };

    private static final String DELETED_AT_ORDER_KEY = "deletedAtOrder";

    private static final String DELETED_AT_ORDER_DEFAULT_VALUE = DELETED_AT_ORDER_VALUES[0];

    private String deletedAtOrder = DELETED_AT_ORDER_DEFAULT_VALUE;

    private static final String DELETED_AT_ORDER_ENABLED_KEY = "deletedAtOrderEnabled";

    private boolean deletedAtOrderEnabled = false;

    /**
     * Order matters, since the first mapper's identifier is the default format. The first applies
     * a Jolt shift that moves the top-level entities value to rows[0][0], the first cell of the
     * first row, and declares that column as Entities of JSON type; the second is built with the
     * response body only.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new TransformToTableMapper.Builder()
                    .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"entities\":\"rows[0][0]\"}}]")
                    .addBodyColumn(new DataColumnSpecCreator("Entities", JSONCellFactory.TYPE).createSpec())
                    .build(),
            new SimpleResponseMapper.Builder()
                    .withBody()
                    .build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    /**
     * Used only for a freshly created settings object; a load with the key missing uses
     * "raw_response" instead.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Every field is written, including null strings and values of disabled options, so a
     * save/load round trip restores disabled options unchanged.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(COLLECTION_IDS_KEY, this.collectionIds);
        settings.addBoolean(COLLECTION_IDS_ENABLED_KEY, this.collectionIdsEnabled);
        settings.addString(BEFORE_ID_KEY, this.beforeId);
        settings.addBoolean(BEFORE_ID_ENABLED_KEY, this.beforeIdEnabled);
        settings.addString(AFTER_ID_KEY, this.afterId);
        settings.addBoolean(AFTER_ID_ENABLED_KEY, this.afterIdEnabled);
        settings.addInt(LIMIT_KEY, this.limit);
        settings.addBoolean(LIMIT_ENABLED_KEY, this.limitEnabled);
        settings.addString(DELETED_AT_ORDER_KEY, this.deletedAtOrder);
        settings.addBoolean(DELETED_AT_ORDER_ENABLED_KEY, this.deletedAtOrderEnabled);
        settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
    }

    /**
     * Each read supplies a fallback for a missing key and performs no range or membership checks,
     * e.g. a stored deletedAtOrder of "sideways" is kept as is and would be sent if enabled.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        this.collectionIds = settings.getString(COLLECTION_IDS_KEY, COLLECTION_IDS_DEFAULT_VALUE);
        this.collectionIdsEnabled = settings.getBoolean(COLLECTION_IDS_ENABLED_KEY, false);
        this.beforeId = settings.getString(BEFORE_ID_KEY, BEFORE_ID_DEFAULT_VALUE);
        this.beforeIdEnabled = settings.getBoolean(BEFORE_ID_ENABLED_KEY, false);
        this.afterId = settings.getString(AFTER_ID_KEY, AFTER_ID_DEFAULT_VALUE);
        this.afterIdEnabled = settings.getBoolean(AFTER_ID_ENABLED_KEY, false);
        this.limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
        this.limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);
        this.deletedAtOrder = settings.getString(DELETED_AT_ORDER_KEY, DELETED_AT_ORDER_DEFAULT_VALUE);
        this.deletedAtOrderEnabled = settings.getBoolean(DELETED_AT_ORDER_ENABLED_KEY, false);
        // The fallback here differs from RESULT_FORMAT_DEFAULT_VALUE; whichever value is stored
        // must equal a mapper identifier for getResponseMapper to succeed.
        this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the result format is checked: null or "" fails, any other string passes even if no
     * mapper has that identifier.
     */
    void validateSettings() throws InvalidSettingsException {
        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Getter
     */
    String collectionIds() {
        return this.collectionIds;
    }

    /**
     * Setter
     */
    void collectionIds(final String collectionIds) {
        // No validation on set; the value reaches the query only when collectionIdsEnabled is
        // true.
        this.collectionIds = collectionIds;
    }

    /**
     * Getter
     */
    boolean collectionIdsEnabled() {
        return this.collectionIdsEnabled;
    }

    /**
     * Setter
     */
    void collectionIdsEnabled(final boolean collectionIdsEnabled) {
        this.collectionIdsEnabled = collectionIdsEnabled;
    }

    /**
     * Getter
     */
    String beforeId() {
        return this.beforeId;
    }

    /**
     * Setter
     */
    void beforeId(final String beforeId) {
        this.beforeId = beforeId;
    }

    /**
     * Getter
     */
    boolean beforeIdEnabled() {
        return this.beforeIdEnabled;
    }

    /**
     * Setter
     */
    void beforeIdEnabled(final boolean beforeIdEnabled) {
        this.beforeIdEnabled = beforeIdEnabled;
    }

    /**
     * Getter
     */
    String afterId() {
        return this.afterId;
    }

    /**
     * Setter
     */
    void afterId(final String afterId) {
        this.afterId = afterId;
    }

    /**
     * Getter
     */
    boolean afterIdEnabled() {
        return this.afterIdEnabled;
    }

    /**
     * Setter
     */
    void afterIdEnabled(final boolean afterIdEnabled) {
        this.afterIdEnabled = afterIdEnabled;
    }

    /**
     * Getter
     */
    int limit() {
        return this.limit;
    }

    /**
     * Setter
     */
    void limit(final int limit) {
        // Any int is accepted, including negatives, since no bounds are enforced here.
        this.limit = limit;
    }

    /**
     * Getter
     */
    boolean limitEnabled() {
        return this.limitEnabled;
    }

    /**
     * Setter
     */
    void limitEnabled(final boolean limitEnabled) {
        this.limitEnabled = limitEnabled;
    }

    /**
     * Getter
     */
    String deletedAtOrder() {
        return this.deletedAtOrder;
    }

    /**
     * Setter
     */
    void deletedAtOrder(final String deletedAtOrder) {
        this.deletedAtOrder = deletedAtOrder;
    }

    /**
     * Getter
     */
    boolean deletedAtOrderEnabled() {
        return this.deletedAtOrderEnabled;
    }

    /**
     * Setter
     */
    void deletedAtOrderEnabled(final boolean deletedAtOrderEnabled) {
        this.deletedAtOrderEnabled = deletedAtOrderEnabled;
    }

    /**
     * Getter
     */
    String resultFormat() {
        return this.resultFormat;
    }

    /**
     * Setter
     */
    void resultFormat(final String resultFormat) {
        // Setting an identifier that matches no mapper passes validateSettings but makes
        // getResponseMapper throw.
        this.resultFormat = resultFormat;
    }

    /**
     * Returns the mapper matching the selected result format.
     */
    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        // Linear search over MAPPERS comparing identifiers with the stored format; the first match
        // wins, and no match makes orElseThrow raise NoSuchElementException, which propagates out
        // of configure and execute.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

}
