/*
 * Holds the options of a request that fetches the deleted entities of one collection, and moves
 * them to and from KNIME node settings under fixed keys. Each optional query value (before id,
 * after id, limit, deleted-at order) sits beside a boolean that records whether it is enabled. A
 * dialog or model keeps one instance. It fills the instance with loadSettingsFrom or the setters,
 * checks it with validateSettings, and writes it back with saveSettingsTo. The chosen result
 * format is stored as a mapper identifier, and getResponseMapper turns it back into one of
 * MAPPERS.
 */
package com.bratavan.nodes.crunchbase.v4.operation.retrievedeletedentitiesforacollectionid;

import com.bratavan.nodes.crunchbase.v4.ResponseMapper;
import com.bratavan.nodes.crunchbase.v4.SimpleResponseMapper;
import com.bratavan.nodes.crunchbase.v4.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class RetrieveDeletedEntitiesForACollectionIdNodeSettings {
    private static final String COLLECTION_ID_KEY = "collectionId";
    private static final String COLLECTION_ID_DEFAULT_VALUE = null;
    private String collectionId =
        COLLECTION_ID_DEFAULT_VALUE;
    private static final String BEFORE_ID_KEY = "beforeId";
    private static final String BEFORE_ID_DEFAULT_VALUE = null;
    private String beforeId =
        BEFORE_ID_DEFAULT_VALUE;
    private static final String BEFORE_ID_ENABLED_KEY = "beforeIdEnabled";
    private boolean beforeIdEnabled = false;
    private static final String AFTER_ID_KEY = "afterId";
    private static final String AFTER_ID_DEFAULT_VALUE = null;
    private String afterId =
        AFTER_ID_DEFAULT_VALUE;
    private static final String AFTER_ID_ENABLED_KEY = "afterIdEnabled";
    private boolean afterIdEnabled = false;
    private static final String LIMIT_KEY = "limit";
    /**
     * The limit is kept in an int field, so this Integer is unboxed. A fresh instance and a
     * missing key both give a limit of 0.
     */
    static final Integer LIMIT_DEFAULT_VALUE = 0;
    static final Integer LIMIT_MINIMUM_VALUE = null;
    static final Integer LIMIT_MAXIMUM_VALUE = null;
    private int limit =
        LIMIT_DEFAULT_VALUE;
    private static final String LIMIT_ENABLED_KEY = "limitEnabled";
    private boolean limitEnabled = false;
    /**
     * These are the allowed values for the deleted-at order, and the first, "asc", is the default.
     */
    static final String[] DELETED_AT_ORDER_VALUES =
    {
        "asc",
        "desc"
    };
    private static final String DELETED_AT_ORDER_KEY = "deletedAtOrder";
    private static final String DELETED_AT_ORDER_DEFAULT_VALUE =
        DELETED_AT_ORDER_VALUES[0];
    private String deletedAtOrder =
        DELETED_AT_ORDER_DEFAULT_VALUE;
    private static final String DELETED_AT_ORDER_ENABLED_KEY = "deletedAtOrderEnabled";
    private boolean deletedAtOrderEnabled = false;
    /**
     * These are the ways to turn a response into a table, in the order they are offered. The first
     * uses a Jolt shift that moves the response's top-level "entities" value into row 0, column 0,
     * giving a one-row table with a single JSON column named "Entities". The second is a
     * SimpleResponseMapper built with withBody.
     */
    static final ResponseMapper[] MAPPERS = {
        new TransformToTableMapper.Builder().useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"entities\":\"rows[0][0]\"}}]")
            .addBodyColumn(
                new DataColumnSpecCreator("Entities", JSONCellFactory.TYPE)
                    .createSpec()).build(),
                    new SimpleResponseMapper.Builder().withBody().build()};private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * A fresh instance uses the first mapper's identifier.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Every field is written, including the enabled flags, so a value stays stored while its flag
     * is off. The keys must match those read in loadSettingsFrom.
     */
    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addString(COLLECTION_ID_KEY, collectionId);
        settings.addString(BEFORE_ID_KEY, beforeId);
        settings.addBoolean(BEFORE_ID_ENABLED_KEY, beforeIdEnabled);
        settings.addString(AFTER_ID_KEY, afterId);
        settings.addBoolean(AFTER_ID_ENABLED_KEY, afterIdEnabled);
        settings.addInt(LIMIT_KEY, limit);
        settings.addBoolean(LIMIT_ENABLED_KEY, limitEnabled);
        settings.addString(DELETED_AT_ORDER_KEY, deletedAtOrder);
        settings.addBoolean(DELETED_AT_ORDER_ENABLED_KEY, deletedAtOrderEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Each getter takes a default, so settings written without a key still load: strings fall back
     * to null, flags to false, limit to 0 and the order to "asc". A missing result format becomes
     * the identifier "raw_response", which getResponseMapper then looks up among MAPPERS.
     */
    void loadSettingsFrom(NodeSettingsRO settings) {
        collectionId = settings.getString(COLLECTION_ID_KEY, COLLECTION_ID_DEFAULT_VALUE);
        beforeId = settings.getString(BEFORE_ID_KEY, BEFORE_ID_DEFAULT_VALUE);
        beforeIdEnabled = settings.getBoolean(BEFORE_ID_ENABLED_KEY, false);
        afterId = settings.getString(AFTER_ID_KEY, AFTER_ID_DEFAULT_VALUE);
        afterIdEnabled = settings.getBoolean(AFTER_ID_ENABLED_KEY, false);
        limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
        limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);
        deletedAtOrder = settings.getString(DELETED_AT_ORDER_KEY, DELETED_AT_ORDER_DEFAULT_VALUE);
        deletedAtOrderEnabled = settings.getBoolean(DELETED_AT_ORDER_ENABLED_KEY, false);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }


    /**
     * Only the collection id and the result format are required, and both reject null and the
     * empty string. A value made only of spaces passes, and the optional values and their flags
     * are not checked.
     */
    void validateSettings() throws InvalidSettingsException {
        if (collectionId == null || collectionId.isEmpty())
            throw new InvalidSettingsException("Value for “Collection Id” is required.");
        if (resultFormat == null || resultFormat.isEmpty())
            throw new InvalidSettingsException("Value for “Result Format” is required.");
    }

    String collectionId() {
        return collectionId;
    }

    void collectionId(String collectionId) {
        this.collectionId = collectionId;
    }

    String beforeId() {
        return beforeId;
    }

    void beforeId(String beforeId) {
        this.beforeId = beforeId;
    }

    boolean beforeIdEnabled() {
        return beforeIdEnabled;
    }

    void beforeIdEnabled(boolean beforeIdEnabled) {
        this.beforeIdEnabled = beforeIdEnabled;
    }

    String afterId() {
        return afterId;
    }

    void afterId(String afterId) {
        this.afterId = afterId;
    }

    boolean afterIdEnabled() {
        return afterIdEnabled;
    }

    void afterIdEnabled(boolean afterIdEnabled) {
        this.afterIdEnabled = afterIdEnabled;
    }

    int limit() {
        return limit;
    }

    void limit(int limit) {
        this.limit = limit;
    }

    boolean limitEnabled() {
        return limitEnabled;
    }

    void limitEnabled(boolean limitEnabled) {
        this.limitEnabled = limitEnabled;
    }

    String deletedAtOrder() {
        return deletedAtOrder;
    }

    void deletedAtOrder(String deletedAtOrder) {
        this.deletedAtOrder = deletedAtOrder;
    }

    boolean deletedAtOrderEnabled() {
        return deletedAtOrderEnabled;
    }

    void deletedAtOrderEnabled(boolean deletedAtOrderEnabled) {
        this.deletedAtOrderEnabled = deletedAtOrderEnabled;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String resultFormat) {
        this.resultFormat = resultFormat;
    }

    /**
     * Returns the first entry of MAPPERS whose identifier equals the stored result format. If none
     * matches, including when the format is null, orElseThrow raises NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        var resultFormatName = resultFormat();
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormatName)).findFirst().orElseThrow();
    }
}
