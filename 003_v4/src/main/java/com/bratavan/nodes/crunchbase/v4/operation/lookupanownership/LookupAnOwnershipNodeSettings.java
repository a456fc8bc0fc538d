/*
 * Holds the node's configuration as plain fields, with defaults, KNIME settings keys, and save,
 * load and validate routines shared by the dialog and the model. MAPPERS defines the result
 * formats on offer. The first one turns the ownership JSON into a one-row table with ten typed
 * columns; the second returns the body through SimpleResponseMapper. resultFormat stores a mapper
 * identifier, and getResponseMapper resolves it back to one of the two mappers.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupanownership;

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

class LookupAnOwnershipNodeSettings {

    private static final String ENTITY_ID_KEY = "entityId";
    /**
     * Null string defaults mean "not set"; validateSettings rejects a null or empty entity id,
     * while field ids and card ids may stay null.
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
     * Order matters: index 0 is the default format and the dialog lists the mappers in this order.
     * The Jolt shift copies each property under "properties" into rows[0][i], and index i lines up
     * with the i-th addBodyColumn call; for example, created_at goes to rows[0][0] and becomes
     * "Created At", a zoned date-time. That gives exactly one row per response.
     */
    static final ResponseMapper[] MAPPERS = {
        new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"properties\":{\"created_at\":\"rows[0][0]\",\"entity_def_id\":\"rows[0][1]\",\"identifier\":\"rows[0][2]\",\"name\":\"rows[0][3]\",\"ownee_identifier\":\"rows[0][4]\",\"owner_identifier\":\"rows[0][5]\",\"ownership_type\":\"rows[0][6]\",\"permalink\":\"rows[0][7]\",\"updated_at\":\"rows[0][8]\",\"uuid\":\"rows[0][9]\"}}}]")
            .addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Entity Def Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Identifier", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Ownee Identifier", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Owner Identifier", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Ownership Type", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Permalink", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Uuid", StringCell.StringCellFactory.TYPE).createSpec())
            .build(), 
        new SimpleResponseMapper.Builder().withBody().build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * The default is the table mapper, not the raw-body mapper.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat;


    /**
     * Gives a new node empty strings as null, both optional parameters turned off, and the table
     * result format.
     */
    LookupAnOwnershipNodeSettings() {
        entityId = ENTITY_ID_DEFAULT_VALUE;
        fieldIds = FIELD_IDS_DEFAULT_VALUE;
        fieldIdsEnabled = false;
        cardIds = CARD_IDS_DEFAULT_VALUE;
        cardIdsEnabled = false;
        resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
    }

    /**
     * Writes all six keys every time, including null strings and the text of disabled parameters.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(ENTITY_ID_KEY, entityId);
        settings.addString(FIELD_IDS_KEY, fieldIds);
        settings.addBoolean(FIELD_IDS_ENABLED_KEY, fieldIdsEnabled);
        settings.addString(CARD_IDS_KEY, cardIds);
        settings.addBoolean(CARD_IDS_ENABLED_KEY, cardIdsEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Keys that are absent fall back to the defaults. The one exception is resultFormat, which
     * falls back to the literal "raw_response" rather than to RESULT_FORMAT_DEFAULT_VALUE.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        entityId = settings.getString(ENTITY_ID_KEY, ENTITY_ID_DEFAULT_VALUE);
        fieldIds = settings.getString(FIELD_IDS_KEY, FIELD_IDS_DEFAULT_VALUE);
        fieldIdsEnabled = settings.getBoolean(FIELD_IDS_ENABLED_KEY, false);
        cardIds = settings.getString(CARD_IDS_KEY, CARD_IDS_DEFAULT_VALUE);
        cardIdsEnabled = settings.getBoolean(CARD_IDS_ENABLED_KEY, false);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Checks only the entity id and the result format. An enabled field ids or card ids entry may
     * still be null or empty, and whether resultFormat names a real mapper is not checked here.
     */
    void validateSettings() throws InvalidSettingsException {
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

    void entityId(final String value) {
        entityId = value;
    }

    String fieldIds() {
        return fieldIds;
    }

    void fieldIds(final String value) {
        fieldIds = value;
    }

    boolean fieldIdsEnabled() {
        return fieldIdsEnabled;
    }

    void fieldIdsEnabled(final boolean value) {
        fieldIdsEnabled = value;
    }

    String cardIds() {
        return cardIds;
    }

    void cardIds(final String value) {
        cardIds = value;
    }

    boolean cardIdsEnabled() {
        return cardIdsEnabled;
    }

    void cardIdsEnabled(final boolean value) {
        cardIdsEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        resultFormat = value;
    }


    /**
     * Linear search over MAPPERS that returns the first mapper whose identifier equals
     * resultFormat. It throws NoSuchElementException if none matches, and that also happens when
     * resultFormat is null, because equals(null) is false for every mapper.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }
}
