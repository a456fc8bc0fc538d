/*
 * Holds the configuration for looking up a fund: a required entity id, optional field-id and
 * card-id strings that each have an enabled flag, and a result format stored as the identifier of
 * one of the `MAPPERS`. The values are written to and read from KNIME node settings under fixed
 * string keys, so renaming a key stops older saved settings from loading into that field.
 * `validateSettings` checks the two required values. `getResponseMapper` turns the stored
 * identifier back into the `ResponseMapper` object that builds the output table.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupafund;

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

class LookupAFundNodeSettings {

    // Entity Id
    private static final String ENTITY_ID_KEY = "entityId";

    /**
     * Null by default, so a new settings object fails `validateSettings` until an entity id is
     * set.
     */
    private static final String ENTITY_ID_DEFAULT_VALUE = null;

    private String entityId = ENTITY_ID_DEFAULT_VALUE;

    // Field Ids
    private static final String FIELD_IDS_KEY = "fieldIds";

    /**
     * Null means no field ids are given; the text only takes effect together with
     * `fieldIdsEnabled`.
     */
    private static final String FIELD_IDS_DEFAULT_VALUE = null;

    private String fieldIds = FIELD_IDS_DEFAULT_VALUE;

    private static final String FIELD_IDS_ENABLED_KEY = "fieldIdsEnabled";

    private boolean fieldIdsEnabled = false;

    // Card Ids
    private static final String CARD_IDS_KEY = "cardIds";

    private static final String CARD_IDS_DEFAULT_VALUE = null;

    private String cardIds = CARD_IDS_DEFAULT_VALUE;

    private static final String CARD_IDS_ENABLED_KEY = "cardIdsEnabled";

    private boolean cardIdsEnabled = false;

    // Result Format
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            // output format 1
            new TransformToTableMapper.Builder()
                    .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"properties\":{\"announced_on\":\"rows[0][0]\",\"created_at\":\"rows[0][1]\",\"entity_def_id\":\"rows[0][2]\",\"identifier\":\"rows[0][3]\",\"image_id\":\"rows[0][4]\",\"investor_identifiers\":\"rows[0][5]\",\"money_raised\":\"rows[0][6]\",\"name\":\"rows[0][7]\",\"num_investors\":\"rows[0][8]\",\"owner_identifier\":\"rows[0][9]\",\"permalink\":\"rows[0][10]\",\"short_description\":\"rows[0][11]\",\"started_on\":\"rows[0][12]\",\"updated_at\":\"rows[0][13]\",\"uuid\":\"rows[0][14]\"}}}]")
                    .addBodyColumn(new DataColumnSpecCreator("Announced On", StringCell.TYPE)
                            .createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE)
                            .createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Entity Def Id", StringCell.TYPE)
                            .createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Identifier", JSONCellFactory.TYPE)
                            .createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Image Id", StringCell.TYPE)
                            .createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Investor Identifiers", JSONCellFactory.TYPE)
                            .createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Money Raised", JSONCellFactory.TYPE)
                            .createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.TYPE)
                            .createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Num Investors", DoubleCell.TYPE)
                            .createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Owner Identifier", JSONCellFactory.TYPE)
                            .createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Permalink", StringCell.TYPE)
                            .createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Short Description", StringCell.TYPE)
                            .createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Started On", JSONCellFactory.TYPE)
                            .createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE)
                            .createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Uuid", StringCell.TYPE)
                            .createSpec())
                    .build(),

            // output format 2
            new SimpleResponseMapper.Builder()
                    .withBody()
                    .build()
    };

    /**
     * The settings store the chosen mapper's identifier rather than its array index, so reordering
     * `MAPPERS` does not change which format a saved setting selects.
     */
    private static final String RESULT_FORMAT_KEY = "resultFormat";

    /**
     * Derived from whichever mapper comes first in `MAPPERS`, so moving the table mapper from the
     * front changes the format a fresh settings object starts with.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Writes all six values, including null strings, under the same keys that `loadSettingsFrom`
     * reads.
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
     * Every read has a fallback, so settings that lack a key still load; for example, settings
     * without the two flags load with both disabled.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        this.entityId = settings.getString(ENTITY_ID_KEY, ENTITY_ID_DEFAULT_VALUE);
        this.fieldIds = settings.getString(FIELD_IDS_KEY, FIELD_IDS_DEFAULT_VALUE);
        this.fieldIdsEnabled = settings.getBoolean(FIELD_IDS_ENABLED_KEY, false);
        this.cardIds = settings.getString(CARD_IDS_KEY, CARD_IDS_DEFAULT_VALUE);
        this.cardIdsEnabled = settings.getBoolean(CARD_IDS_ENABLED_KEY, false);
        // A missing result-format key falls back to the literal "raw_response", not to
        // `RESULT_FORMAT_DEFAULT_VALUE`. `getResponseMapper` then needs a mapper whose identifier
        // equals that string.
        this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the entity id and the result format are checked, and each must be neither null nor
     * empty. The field-id and card-id text is not checked even when its flag is on.
     */
    void validateSettings() throws InvalidSettingsException {
        if(entityId == null || entityId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Entity Id” is required.");
        }
        if(resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * The accessors use one name for each value: a no-argument getter and a one-argument setter.
     * They store whatever they are given without checking it.
     */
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
     * Does a linear search for the first mapper whose identifier equals the stored string. If none
     * matches, including when `resultFormat` is null (equals(null) is false), `orElseThrow` throws
     * `NoSuchElementException`.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }
}
