/*
 * Holds the node's six parameters, their config keys and defaults, and the list of available
 * result formats. The dialog and the model each own an instance, read and write it through paired
 * getter and setter methods, and persist it with saveSettingsTo and loadSettingsFrom, which use
 * the same keys. The result format is stored as a mapper identifier and resolved to a mapper
 * object by getResponseMapper.
 */
package com.bratavan.nodes.crunchbase.v4.operation.suggestmatchingentities;

import com.bratavan.nodes.crunchbase.v4.ResponseMapper;
import com.bratavan.nodes.crunchbase.v4.SimpleResponseMapper;
import com.bratavan.nodes.crunchbase.v4.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class SuggestMatchingEntitiesNodeSettings {

    // settings for the default node dialog

    private static final String QUERY_KEY = "query";
    private static final String QUERY_DEFAULT_VALUE = null;
    private String query = QUERY_DEFAULT_VALUE;

    private static final String COLLECTION_IDS_KEY = "collectionIds";
    private static final String COLLECTION_IDS_DEFAULT_VALUE = null;
    private String collectionIds = COLLECTION_IDS_DEFAULT_VALUE;

    private static final String COLLECTION_IDS_ENABLED_KEY = "collectionIdsEnabled";
    private boolean collectionIdsEnabled = false;

    private static final String LIMIT_KEY = "limit";
    static final Integer LIMIT_DEFAULT_VALUE = 0;
    static final Integer LIMIT_MINIMUM_VALUE = null;
    static final Integer LIMIT_MAXIMUM_VALUE = null;
    private int limit = LIMIT_DEFAULT_VALUE;

    private static final String LIMIT_ENABLED_KEY = "limitEnabled";
    private boolean limitEnabled = false;

    /**
     * The first mapper applies a Jolt shift that turns each element of the entities array into one
     * row. Its identifier, facet_ids and short_description go to columns 0, 1 and 2 of the row at
     * that element's index, so entities[1].short_description becomes rows[1][2]. The body columns
     * are added in that same order, so column 0 is Identifier.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"entities\":{\"*\":{\"identifier\":\"rows[#2][0]\",\"facet_ids\":\"rows[#2][1]\",\"short_description\":\"rows[#2][2]\"}}}}]")
            .addBodyColumn(new DataColumnSpecCreator("Identifier", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Facet Ids", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Short Description", StringCell.StringCellFactory.TYPE).createSpec())
            .build(),
            new SimpleResponseMapper.Builder().withBody().build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * The first mapper is the default, so a new instance resolves to the table mapping.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    // -- //

    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addString(QUERY_KEY, query);
        settings.addString(COLLECTION_IDS_KEY, collectionIds);
        settings.addBoolean(COLLECTION_IDS_ENABLED_KEY, collectionIdsEnabled);
        settings.addInt(LIMIT_KEY, limit);
        settings.addBoolean(LIMIT_ENABLED_KEY, limitEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Each missing key falls back to a default instead of throwing, so a settings object that
     * lacks some keys still loads.
     */
    void loadSettingsFrom(NodeSettingsRO settings) {
        query = settings.getString(QUERY_KEY, QUERY_DEFAULT_VALUE);
        collectionIds = settings.getString(COLLECTION_IDS_KEY, COLLECTION_IDS_DEFAULT_VALUE);
        collectionIdsEnabled = settings.getBoolean(COLLECTION_IDS_ENABLED_KEY, false);
        limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
        limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {

        // Only query and result format are required; collection ids are not checked even when
        // enabled, and the limit gets no range check here.
        if (query == null || query.isEmpty()) {
            throw new InvalidSettingsException("Value for “Query” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    // -- //

    String query() {
        return query;
    }

    void query(String value) {
        query = value;
    }

    String collectionIds() {
        return collectionIds;
    }

    void collectionIds(String value) {
        collectionIds = value;
    }

    boolean collectionIdsEnabled() {
        return collectionIdsEnabled;
    }

    void collectionIdsEnabled(boolean value) {
        collectionIdsEnabled = value;
    }

    int limit() {
        return limit;
    }

    void limit(int value) {
        limit = value;
    }

    boolean limitEnabled() {
        return limitEnabled;
    }

    void limitEnabled(boolean value) {
        limitEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        // Linear search by identifier over MAPPERS; orElseThrow raises NoSuchElementException when
        // no mapper matches the stored format.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
