/*
 * Holds the settings of a person lookup: an entity id, optional field id and card id strings each
 * with its own enabled flag, and the chosen result format. saveSettingsTo and loadSettingsFrom
 * copy these values to and from KNIME settings under fixed keys, and validateSettings checks the
 * two required ones. getResponseMapper turns the stored result format string into one of the two
 * mappers in MAPPERS. The first mapper reshapes the response's properties into one typed table
 * row; the second is a SimpleResponseMapper built with only its body option.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupaperson;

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

/**
 * The getters and setters only read and write fields, so nothing about the values is checked until
 * validateSettings runs.
 */
class LookupAPersonNodeSettings {

    /**
     * The key names are what saveSettingsTo writes and loadSettingsFrom reads, so renaming one
     * makes values saved under the old name load as their defaults.
     */
    private static final String ENTITY_ID_KEY = "entityId";

    /**
     * A null default means a fresh instance, or one loaded from settings without this key, fails
     * validateSettings until an entity id is set.
     */
    private static final String ENTITY_ID_DEFAULT_VALUE = null;

    private String entityId = ENTITY_ID_DEFAULT_VALUE;

    private static final String FIELD_IDS_KEY = "fieldIds";

    private static final String FIELD_IDS_DEFAULT_VALUE = null;

    private String fieldIds = FIELD_IDS_DEFAULT_VALUE;

    private static final String FIELD_IDS_ENABLED_KEY = "fieldIdsEnabled";

    /**
     * The flag is stored apart from fieldIds, and this class never ties the two together, so a
     * field id string is kept and saved even while the flag is false.
     */
    private boolean fieldIdsEnabled = false;

    private static final String CARD_IDS_KEY = "cardIds";

    private static final String CARD_IDS_DEFAULT_VALUE = null;

    private String cardIds = CARD_IDS_DEFAULT_VALUE;

    private static final String CARD_IDS_ENABLED_KEY = "cardIdsEnabled";

    private boolean cardIdsEnabled = false;

    /**
     * The first mapper's Jolt shift spec moves each field under the response's properties object
     * to rows[0][i], so the output is a single row whose cell positions, 0 to 52, must line up
     * with the order of the addBodyColumn calls. For example born_on goes to rows[0][1] and lands
     * in the second column, Born On, as a string, while created_at goes to rows[0][2], the Created
     * At date-time column. Adding or removing a field means changing the spec index and the column
     * list together, or values shift into the wrong columns.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"properties\":{\"aliases\":\"rows[0][0]\",\"born_on\":\"rows[0][1]\",\"created_at\":\"rows[0][2]\",\"description\":\"rows[0][3]\",\"died_on\":\"rows[0][4]\",\"entity_def_id\":\"rows[0][5]\",\"facebook\":\"rows[0][6]\",\"facet_ids\":\"rows[0][7]\",\"first_name\":\"rows[0][8]\",\"gender\":\"rows[0][9]\",\"identifier\":\"rows[0][10]\",\"image_id\":\"rows[0][11]\",\"image_url\":\"rows[0][12]\",\"investor_stage\":\"rows[0][13]\",\"investor_type\":\"rows[0][14]\",\"last_name\":\"rows[0][15]\",\"layout_id\":\"rows[0][16]\",\"linkedin\":\"rows[0][17]\",\"location_group_identifiers\":\"rows[0][18]\",\"location_identifiers\":\"rows[0][19]\",\"middle_name\":\"rows[0][20]\",\"name\":\"rows[0][21]\",\"num_articles\":\"rows[0][22]\",\"num_current_advisor_jobs\":\"rows[0][23]\",\"num_current_jobs\":\"rows[0][24]\",\"num_diversity_spotlight_investments\":\"rows[0][25]\",\"num_event_appearances\":\"rows[0][26]\",\"num_exits\":\"rows[0][27]\",\"num_exits_ipo\":\"rows[0][28]\",\"num_founded_organizations\":\"rows[0][29]\",\"num_investments\":\"rows[0][30]\",\"num_jobs\":\"rows[0][31]\",\"num_lead_investments\":\"rows[0][32]\",\"num_partner_investments\":\"rows[0][33]\",\"num_past_advisor_jobs\":\"rows[0][34]\",\"num_past_jobs\":\"rows[0][35]\",\"num_portfolio_organizations\":\"rows[0][36]\",\"override_layout_id\":\"rows[0][37]\",\"permalink\":\"rows[0][38]\",\"permalink_aliases\":\"rows[0][39]\",\"primary_job_title\":\"rows[0][40]\",\"primary_organization\":\"rows[0][41]\",\"rank_delta_d30\":\"rows[0][42]\",\"rank_delta_d7\":\"rows[0][43]\",\"rank_delta_d90\":\"rows[0][44]\",\"rank_person\":\"rows[0][45]\",\"rank_principal\":\"rows[0][46]\",\"short_description\":\"rows[0][47]\",\"twitter\":\"rows[0][48]\",\"updated_at\":\"rows[0][49]\",\"uuid\":\"rows[0][50]\",\"website\":\"rows[0][51]\",\"website_url\":\"rows[0][52]\"}}}]")
            .addBodyColumn(new DataColumnSpecCreator("Aliases", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Born On", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Description", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Died On", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Entity Def Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Facebook", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Facet Ids", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("First Name", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Gender", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Identifier", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Image Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Image Url", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Investor Stage", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Investor Type", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Last Name", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Layout Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Linkedin", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Location Group Identifiers", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Location Identifiers", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Middle Name", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Num Articles", DoubleCell.DoubleCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Num Current Advisor Jobs", DoubleCell.DoubleCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Num Current Jobs", DoubleCell.DoubleCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Num Diversity Spotlight Investments", DoubleCell.DoubleCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Num Event Appearances", DoubleCell.DoubleCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Num Exits", DoubleCell.DoubleCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Num Exits Ipo", DoubleCell.DoubleCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Num Founded Organizations", DoubleCell.DoubleCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Num Investments", DoubleCell.DoubleCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Num Jobs", DoubleCell.DoubleCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Num Lead Investments", DoubleCell.DoubleCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Num Partner Investments", DoubleCell.DoubleCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Num Past Advisor Jobs", DoubleCell.DoubleCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Num Past Jobs", DoubleCell.DoubleCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Num Portfolio Organizations", DoubleCell.DoubleCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Override Layout Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Permalink", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Permalink Aliases", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Primary Job Title", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Primary Organization", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Rank Delta D30", DoubleCell.DoubleCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Rank Delta D7", DoubleCell.DoubleCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Rank Delta D90", DoubleCell.DoubleCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Rank Person", DoubleCell.DoubleCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Rank Principal", DoubleCell.DoubleCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Short Description", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Twitter", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Uuid", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Website", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Website Url", StringCell.StringCellFactory.TYPE).createSpec())
            .build(),
        new SimpleResponseMapper.Builder().withBody().build()
    };

    /**
     * The chosen mapper is stored by its identifier rather than as an object, so it round-trips
     * through settings as a plain string.
     */
    private static final String RESULT_FORMAT_KEY = "resultFormat";

    /**
     * This reads MAPPERS[0] during static initialization, which works only because MAPPERS is
     * declared above; moved above MAPPERS, it would index a null array. A new instance therefore
     * starts with the table-producing mapper selected.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * All six values are written whatever their state, including null strings and id strings whose
     * flag is off, so a later load finds every key.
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
     * The getters that take a default return it when a key is missing instead of throwing, and
     * nothing is validated here; that is left to validateSettings.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {

        entityId = settings.getString(ENTITY_ID_KEY, ENTITY_ID_DEFAULT_VALUE);
        fieldIds = settings.getString(FIELD_IDS_KEY, FIELD_IDS_DEFAULT_VALUE);
        fieldIdsEnabled = settings.getBoolean(FIELD_IDS_ENABLED_KEY, false);
        cardIds = settings.getString(CARD_IDS_KEY, CARD_IDS_DEFAULT_VALUE);
        cardIdsEnabled = settings.getBoolean(CARD_IDS_ENABLED_KEY, false);
        // A missing key falls back to the literal "raw_response" rather than
        // RESULT_FORMAT_DEFAULT_VALUE, so getResponseMapper then needs a mapper in MAPPERS whose
        // identifier equals that string, or it throws.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only entity id and result format are required, and an empty string fails just as null does.
     * fieldIds and cardIds may be null or empty whatever their enabled flags say. Whether
     * resultFormat names an existing mapper is not checked here, so that failure only shows up in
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

    /**
     * Returns the stored string as is, which is null until an id is set or loaded.
     */
    String entityId() {

        return entityId;
    }

    /**
     * Setters store values as given with no checks; call validateSettings afterwards to catch a
     * missing entity id.
     */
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

    /**
     * Changing the flag leaves fieldIds untouched, so switching it off and on again keeps the
     * earlier string.
     */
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

    /**
     * As with fieldIdsEnabled, this flag and cardIds are stored and saved independently.
     */
    void cardIdsEnabled(final boolean value) {

        cardIdsEnabled = value;
    }

    String resultFormat() {

        return resultFormat;
    }

    /**
     * Any string is accepted; one that matches no identifier in MAPPERS fails only when
     * getResponseMapper is called.
     */
    void resultFormat(final String value) {

        resultFormat = value;
    }

    /**
     * Does a linear search over MAPPERS, comparing each identifier with equals and returning the
     * first match. A null or unknown resultFormat matches nothing, and orElseThrow then throws
     * NoSuchElementException. With the default value the match is MAPPERS[0].
     */
    ResponseMapper getResponseMapper() {

        // The getter's result is copied into a local so the lambda below captures an effectively
        // final value.
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
