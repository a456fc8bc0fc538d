/*
 * Holds the configuration of a job lookup node: an entity id, optional field id and card id
 * strings each paired with an enabled flag, and a result format identifier. The constructor sets
 * defaults, saveSettingsTo and loadSettingsFrom move the values to and from KNIME node settings
 * under fixed keys, and validateSettings requires the entity id and result format.
 * getResponseMapper turns the stored format identifier back into one of the two entries of
 * MAPPERS. The first mapper flattens the response's properties into sixteen typed columns of one
 * row; the second keeps the body as returned.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupajob;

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

/**
 * Settings of the "LookupAJob" node.
 */
class LookupAJobNodeSettings {

    /**
     * Keys are the names stored in the node settings; because loading falls back to defaults for
     * missing keys, renaming a key makes previously saved settings load as the default.
     */
    private static final String ENTITY_ID_KEY = "entityId";
    /**
     * A null default means a freshly created node fails validateSettings until an entity id is
     * entered.
     */
    private static final String ENTITY_ID_DEFAULT_VALUE = null;
    private String entityId;

    private static final String FIELD_IDS_KEY = "fieldIds";
    private static final String FIELD_IDS_DEFAULT_VALUE = null;
    private String fieldIds;

    /**
     * Saved independently of fieldIds, so the text is kept even while this flag is false.
     */
    private static final String FIELD_IDS_ENABLED_KEY = "fieldIdsEnabled";
    private boolean fieldIdsEnabled;

    private static final String CARD_IDS_KEY = "cardIds";
    private static final String CARD_IDS_DEFAULT_VALUE = null;
    private String cardIds;

    private static final String CARD_IDS_ENABLED_KEY = "cardIdsEnabled";
    private boolean cardIdsEnabled;

    /**
     * The Jolt shift moves each field of the response's "properties" object to a fixed index in
     * row 0, e.g. "is_current" to rows[0][5]; the addBodyColumn calls follow that same index
     * order, so index 5 lines up with the sixth column, "Is Current", and index 15 with "Uuid".
     * The second entry is the body-only alternative format.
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
    	new SimpleResponseMapper.Builder().withBody().build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * Must stay below MAPPERS: static initializers run in textual order and Java rejects a forward
     * reference here, so the default is the first (table) mapper's identifier.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat;

    /**
     * Both optional parameters start disabled and the format starts at the table mapper.
     */
    LookupAJobNodeSettings() {
        entityId = ENTITY_ID_DEFAULT_VALUE;
        fieldIds = FIELD_IDS_DEFAULT_VALUE;
        fieldIdsEnabled = false;
        cardIds = CARD_IDS_DEFAULT_VALUE;
        cardIdsEnabled = false;
        resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
    }

    /**
     * Writes every field, including null strings for ids never entered, under the same keys that
     * loadSettingsFrom reads.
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
     * Missing keys fall back to the constructor's defaults, except resultFormat, whose fallback is
     * the literal "raw_response".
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
     * Only entity id and result format are required; an empty string counts as missing, while
     * field and card ids may be null or empty even with their flags set.
     */
    void validateSettings() throws InvalidSettingsException {
            if (entityId == null || entityId.isEmpty()) throw new InvalidSettingsException("Value for “Entity Id” is required.");
            if (resultFormat == null || resultFormat.isEmpty()) throw new InvalidSettingsException("Value for “Result Format” is required.");
    }

    /**
     * Each getter and setter pair shares the field's name; setters do no checking, so values are
     * only checked in validateSettings.
     */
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
     * Returns the first mapper whose identifier equals the stored format; if none matches,
     * including a null format, orElseThrow raises NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }

}
