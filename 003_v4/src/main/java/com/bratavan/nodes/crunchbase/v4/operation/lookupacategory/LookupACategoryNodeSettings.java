/*
 * Holds the category lookup's settings and moves them to and from the framework's settings store.
 * These are the entity id, optional field ids and card ids each with an enabled switch, and the
 * result format. The dialog and the model each own an instance and exchange values only through
 * saveSettingsTo and loadSettingsFrom, with validateSettings checking the two required values. The
 * result format is stored as a mapper identifier and resolved against MAPPERS. The first mapper
 * there shifts the response's properties into a typed single-row table, and the second is built
 * with only the body option.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupacategory;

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

class LookupACategoryNodeSettings {

    private static final String ENTITY_ID_KEY = "entityId";

    /**
     * With a null default, a fresh instance fails validation until an entity id is set.
     */
    private static final String ENTITY_ID_DEFAULT_VALUE = null;

    private String entityId;

    private static final String FIELD_IDS_KEY = "fieldIds";

    private static final String FIELD_IDS_DEFAULT_VALUE = null;

    private String fieldIds;

    private static final String FIELD_IDS_ENABLED_KEY = "fieldIdsEnabled";

    private boolean fieldIdsEnabled;

    private static final String CARD_IDS_KEY = "cardIds";

    private static final String CARD_IDS_DEFAULT_VALUE = null;

    private String cardIds;

    private static final String CARD_IDS_ENABLED_KEY = "cardIdsEnabled";

    private boolean cardIdsEnabled;

    /**
     * The Jolt shift copies each field under properties into one cell of row 0, in the same order
     * as the body columns below. For example, properties.name goes to rows[0][4], the fifth column
     * "Name", a string cell, and created_at goes to rows[0][1], a zoned date-time cell.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new TransformToTableMapper.Builder()
            .useJoltMapping(
                "[{\"operation\":\"shift\",\"spec\":{\"properties\":{\"category_groups\":\"rows[0][0]\",\"created_at\":\"rows[0][1]\",\"entity_def_id\":\"rows[0][2]\",\"identifier\":\"rows[0][3]\",\"name\":\"rows[0][4]\",\"updated_at\":\"rows[0][5]\",\"uuid\":\"rows[0][6]\"}}}]")
            .addBodyColumn(new DataColumnSpecCreator("Category Groups", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Entity Def Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Identifier", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Uuid", StringCell.StringCellFactory.TYPE).createSpec())
            .build(),
        new SimpleResponseMapper.Builder()
            .withBody()
            .build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    /**
     * A fresh instance therefore selects the table-building mapper.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat;

    LookupACategoryNodeSettings() {
        entityId = ENTITY_ID_DEFAULT_VALUE;
        fieldIds = FIELD_IDS_DEFAULT_VALUE;
        fieldIdsEnabled = false;
        cardIds = CARD_IDS_DEFAULT_VALUE;
        cardIdsEnabled = false;
        resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
    }

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(ENTITY_ID_KEY, entityId);
        settings.addString(FIELD_IDS_KEY, fieldIds);
        settings.addBoolean(FIELD_IDS_ENABLED_KEY, fieldIdsEnabled);
        settings.addString(CARD_IDS_KEY, cardIds);
        settings.addBoolean(CARD_IDS_ENABLED_KEY, cardIdsEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        // Missing keys fall back to the defaults, so settings saved without one of these keys
        // still load without error.
        entityId = settings.getString(ENTITY_ID_KEY, ENTITY_ID_DEFAULT_VALUE);
        fieldIds = settings.getString(FIELD_IDS_KEY, FIELD_IDS_DEFAULT_VALUE);
        fieldIdsEnabled = settings.getBoolean(FIELD_IDS_ENABLED_KEY, false);
        cardIds = settings.getString(CARD_IDS_KEY, CARD_IDS_DEFAULT_VALUE);
        cardIdsEnabled = settings.getBoolean(CARD_IDS_ENABLED_KEY, false);
        // A missing result format falls back to the literal "raw_response", not to MAPPERS[0]'s
        // identifier. getResponseMapper then succeeds only if some mapper has that identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the entity id and result format are required; field ids and card ids may stay null even
     * when enabled. Whether the format names an existing mapper is not checked here.
     */
    void validateSettings() throws InvalidSettingsException {
        if (entityId == null || entityId.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cEntity Id\u201d is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }
    }

    String entityId() {
        return entityId;
    }

    void entityId(final String value) {
        this.entityId = value;
    }

    String fieldIds() {
        return fieldIds;
    }

    void fieldIds(final String value) {
        this.fieldIds = value;
    }

    boolean fieldIdsEnabled() {
        return fieldIdsEnabled;
    }

    void fieldIdsEnabled(final boolean value) {
        this.fieldIdsEnabled = value;
    }

    String cardIds() {
        return cardIds;
    }

    void cardIds(final String value) {
        this.cardIds = value;
    }

    boolean cardIdsEnabled() {
        return cardIdsEnabled;
    }

    void cardIdsEnabled(final boolean value) {
        this.cardIdsEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        this.resultFormat = value;
    }

    /**
     * Picks the first mapper whose identifier equals the stored format. orElseThrow throws
     * NoSuchElementException when none matches, including when the format is null.
     */
    ResponseMapper getResponseMapper() {
        final var resultFormat = resultFormat();
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
