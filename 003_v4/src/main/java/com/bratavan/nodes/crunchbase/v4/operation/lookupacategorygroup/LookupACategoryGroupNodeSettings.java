/*
 * Holds the operation's parameters: the entity id, the optional field and card ids with their
 * enabled flags, and the result-format identifier. It persists them under fixed keys and validates
 * the required ones. The dialog and the model each own a separate instance, and the two exchange
 * values only through the node settings written by `saveSettingsTo` and read by
 * `loadSettingsFrom`. `MAPPERS` lists the offered result formats, and `getResponseMapper` turns
 * the stored identifier back into one of them.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupacategorygroup;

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
 * Contains settings for the lookup_category_group operation.
 */
class LookupACategoryGroupNodeSettings {
    /* entity_id */
    private static final String ENTITY_ID_KEY = "entityId";
    /**
     * A null default makes an unconfigured node fail `validateSettings` until an entity id is
     * entered.
     */
    private static final String ENTITY_ID_DEFAULT_VALUE = null;
    private String entityId = ENTITY_ID_DEFAULT_VALUE;

    /* field_ids */
    private static final String FIELD_IDS_KEY = "fieldIds";
    private static final String FIELD_IDS_DEFAULT_VALUE = null;
    private String fieldIds = FIELD_IDS_DEFAULT_VALUE;
    private static final String FIELD_IDS_ENABLED_KEY = "fieldIdsEnabled";
    /**
     * Enabled flags are kept separately from the text, so a disabled value is still stored and
     * restored.
     */
    private boolean fieldIdsEnabled = false;

    /* card_ids */
    private static final String CARD_IDS_KEY = "cardIds";
    private static final String CARD_IDS_DEFAULT_VALUE = null;
    private String cardIds = CARD_IDS_DEFAULT_VALUE;
    private static final String CARD_IDS_ENABLED_KEY = "cardIdsEnabled";
    private boolean cardIdsEnabled = false;

    /* result format */
    static final ResponseMapper[] MAPPERS = {
        new TransformToTableMapper.Builder().useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"properties\":{\"categories\":\"rows[0][0]\",\"created_at\":\"rows[0][1]\",\"entity_def_id\":\"rows[0][2]\",\"identifier\":\"rows[0][3]\",\"name\":\"rows[0][4]\",\"updated_at\":\"rows[0][5]\",\"uuid\":\"rows[0][6]\"}}}]")
        .addBodyColumn(new DataColumnSpecCreator("Categories", JSONCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Entity Def Id", StringCell.StringCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Identifier", JSONCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Uuid", StringCell.StringCellFactory.TYPE).createSpec())
        .build(),
        new SimpleResponseMapper.Builder().withBody().build()
    };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * Default taken from the first mapper, so new settings objects select the table
     * transformation.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Saves this settings object to the given {@link NodeSettingsWO}.
     *
     * @param settings object to save settings to
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        // entity_id
        settings.addString(ENTITY_ID_KEY, entityId);
        // field_ids
        settings.addString(FIELD_IDS_KEY, fieldIds);
        settings.addBoolean(FIELD_IDS_ENABLED_KEY, fieldIdsEnabled);
        // card_ids
        settings.addString(CARD_IDS_KEY, cardIds);
        settings.addBoolean(CARD_IDS_ENABLED_KEY, cardIdsEnabled);
        // result format
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Loads settings from a {@link NodeSettingsRO}.
     *
     * @param settings object to load settings from
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        // entity_id
        entityId = settings.getString(ENTITY_ID_KEY, ENTITY_ID_DEFAULT_VALUE);
        // field_ids
        fieldIds = settings.getString(FIELD_IDS_KEY, FIELD_IDS_DEFAULT_VALUE);
        fieldIdsEnabled = settings.getBoolean(FIELD_IDS_ENABLED_KEY, false);
        // card_ids
        cardIds = settings.getString(CARD_IDS_KEY, CARD_IDS_DEFAULT_VALUE);
        cardIdsEnabled = settings.getBoolean(CARD_IDS_ENABLED_KEY, false);
        // result format
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Checks if these settings are valid.
     *
     * @throws InvalidSettingsException if any setting is invalid
     */
    void validateSettings() throws InvalidSettingsException {
        // entity_id
        if (entityId == null || entityId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Entity Id” is required.");
        }

        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String entityId() {
        return entityId;
    }

    void entityId(String value) {
        entityId = value;
    }

    String fieldIds() {
        return fieldIds;
    }

    void fieldIds(String value) {
        fieldIds = value;
    }

    boolean fieldIdsEnabled() {
        return fieldIdsEnabled;
    }

    void fieldIdsEnabled(boolean value) {
        fieldIdsEnabled = value;
    }

    String cardIds() {
        return cardIds;
    }

    void cardIds(String value) {
        cardIds = value;
    }

    boolean cardIdsEnabled() {
        return cardIdsEnabled;
    }

    void cardIdsEnabled(boolean value) {
        cardIdsEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        resultFormat = value;
    }

    /**
     * Linear search through `MAPPERS` for the first mapper whose identifier equals the stored one.
     * `orElseThrow` raises `NoSuchElementException` when none matches, and that error propagates
     * to configure, execute and the dialog's load.
     */
    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
