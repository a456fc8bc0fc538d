/*
 * Holds the settings of an investment lookup: an entity id, optional field-id and card-id strings
 * that each have an on/off flag, and a result format. Each setting has a config key.
 * saveSettingsTo and loadSettingsFrom move the values to and from a KNIME settings object under
 * those keys, and validateSettings checks the required ones. The result format stores the
 * identifier of one of the response mappers in MAPPERS, and getResponseMapper turns that
 * identifier back into the mapper object that will build the output.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupaninvestment;

import com.bratavan.nodes.crunchbase.v4.ResponseMapper;
import com.bratavan.nodes.crunchbase.v4.SimpleResponseMapper;
import com.bratavan.nodes.crunchbase.v4.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class LookupAnInvestmentNodeSettings {

    private static final String ENTITY_ID_KEY = "entityId";

    /**
     * Null means no entity id has been entered yet, and validateSettings rejects it.
     */
    private static final String ENTITY_ID_DEFAULT_VALUE = null;

    private String entityId = ENTITY_ID_DEFAULT_VALUE;

    private static final String FIELD_IDS_KEY = "fieldIds";

    private static final String FIELD_IDS_DEFAULT_VALUE = null;

    /**
     * Holds the field ids as one string, with no splitting. It is saved and loaded even while
     * fieldIdsEnabled is false.
     */
    private String fieldIds = FIELD_IDS_DEFAULT_VALUE;

    private static final String FIELD_IDS_ENABLED_KEY = "fieldIdsEnabled";

    private boolean fieldIdsEnabled = false;

    private static final String CARD_IDS_KEY = "cardIds";

    private static final String CARD_IDS_DEFAULT_VALUE = null;

    /**
     * Like fieldIds, the text is kept whatever the value of cardIdsEnabled.
     */
    private String cardIds = CARD_IDS_DEFAULT_VALUE;

    private static final String CARD_IDS_ENABLED_KEY = "cardIdsEnabled";

    private boolean cardIdsEnabled = false;

    /**
     * Lists the available result formats. The first entry becomes the default through
     * RESULT_FORMAT_DEFAULT_VALUE, so reordering the array changes the default. The Jolt shift
     * moves each field of the response's properties object to rows[0][i], and each index i must
     * match the position of its addBodyColumn call. For example, is_lead_investor goes to
     * rows[0][10], and the 11th column added is "Is Lead Investor" with a Boolean type. The second
     * mapper passes the response body through without this transform.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        (new TransformToTableMapper.Builder())
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"properties\":{\"announced_on\":\"rows[0][0]\",\"created_at\":\"rows[0][1]\",\"entity_def_id\":\"rows[0][2]\",\"funding_round_identifier\":\"rows[0][3]\",\"funding_round_investment_type\":\"rows[0][4]\",\"funding_round_money_raised\":\"rows[0][5]\",\"identifier\":\"rows[0][6]\",\"investor_identifier\":\"rows[0][7]\",\"investor_stage\":\"rows[0][8]\",\"investor_type\":\"rows[0][9]\",\"is_lead_investor\":\"rows[0][10]\",\"money_invested\":\"rows[0][11]\",\"name\":\"rows[0][12]\",\"organization_diversity_spotlights\":\"rows[0][13]\",\"organization_identifier\":\"rows[0][14]\",\"partner_identifiers\":\"rows[0][15]\",\"permalink\":\"rows[0][16]\",\"updated_at\":\"rows[0][17]\",\"uuid\":\"rows[0][18]\"}}}]")
                .addBodyColumn(new DataColumnSpecCreator("Announced On", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Entity Def Id", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Funding Round Identifier", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Funding Round Investment Type", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Funding Round Money Raised", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Identifier", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Investor Identifier", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Investor Stage", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Investor Type", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Is Lead Investor", BooleanCell.BooleanCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Money Invested", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Organization Diversity Spotlights", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Organization Identifier", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Partner Identifiers", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Permalink", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Uuid", StringCell.StringCellFactory.TYPE).createSpec())
                .build(),
        (new SimpleResponseMapper.Builder()).withBody().build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    /**
     * Static fields are initialized in textual order. MAPPERS must therefore stay declared above
     * this line, or MAPPERS[0] would be read while still null during class initialization.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {

        // Each value is written under its own key. loadSettingsFrom reads the same keys back, so a
        // renamed key stops older saved settings from loading their value.
        settings.addString(ENTITY_ID_KEY, entityId);
        settings.addString(FIELD_IDS_KEY, fieldIds);
        settings.addBoolean(FIELD_IDS_ENABLED_KEY, fieldIdsEnabled);
        settings.addString(CARD_IDS_KEY, cardIds);
        settings.addBoolean(CARD_IDS_ENABLED_KEY, cardIdsEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {

        // When a key is absent, entityId, fieldIds and cardIds fall back to null, and both flags
        // fall back to false.
        entityId = settings.getString(ENTITY_ID_KEY, ENTITY_ID_DEFAULT_VALUE);
        fieldIds = settings.getString(FIELD_IDS_KEY, FIELD_IDS_DEFAULT_VALUE);
        fieldIdsEnabled = settings.getBoolean(FIELD_IDS_ENABLED_KEY, false);
        cardIds = settings.getString(CARD_IDS_KEY, CARD_IDS_DEFAULT_VALUE);
        cardIdsEnabled = settings.getBoolean(CARD_IDS_ENABLED_KEY, false);
        // When the key is absent, the fallback here is the literal "raw_response", not
        // RESULT_FORMAT_DEFAULT_VALUE.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only entityId and resultFormat are checked, and each must be non-null and non-empty.
     * fieldIds and cardIds are not checked, even when their flags are on. resultFormat is not
     * checked against the mapper identifiers here either; that mismatch only surfaces in
     * getResponseMapper.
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
     * Scans MAPPERS in order and returns the first mapper whose identifier equals the stored
     * format. If none matches, including when resultFormat is null, orElseThrow throws
     * NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {

        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
