/*
 * Holds the configuration of one lookup node: a required entity id and card id, five optional
 * values (card field ids, after id, before id, order and limit), each paired with an enabled flag,
 * and the name of a result format. saveSettingsTo and loadSettingsFrom copy every value to and
 * from a KNIME settings object under fixed string keys, and loading substitutes a default wherever
 * a key is absent. validateSettings checks only the three required strings, so it is the one place
 * that rejects a missing value. getResponseMapper turns the stored result format name into one of
 * the shared mappers in MAPPERS by matching identifiers.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookuppersonssinglecard;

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
 * Mutable holder whose paired accessors below read and overwrite each field directly, so values
 * set through them are unchecked until validateSettings runs.
 */
class LookupPersonsSingleCardNodeSettings {

    // region entityId
    private static final String ENTITY_ID_KEY = "entityId";

    /**
     * A null default means a new instance, or one loaded from settings lacking this key, has no
     * entity id, which validateSettings then reports as required.
     */
    private static final String ENTITY_ID_DEFAULT_VALUE = null;

    private String entityId = ENTITY_ID_DEFAULT_VALUE;
    // endregion

    // region cardId
    private static final String CARD_ID_KEY = "cardId";

    /**
     * Null by default for the same reason as the entity id; validateSettings rejects it while it
     * stays null or empty.
     */
    private static final String CARD_ID_DEFAULT_VALUE = null;

    private String cardId = CARD_ID_DEFAULT_VALUE;
    // endregion

    // region cardFieldIds
    private static final String CARD_FIELD_IDS_KEY = "cardFieldIds";

    /**
     * Optional value: validateSettings never inspects it, so null is accepted, and the flag below
     * is kept separately from it.
     */
    private static final String CARD_FIELD_IDS_DEFAULT_VALUE = null;

    private String cardFieldIds = CARD_FIELD_IDS_DEFAULT_VALUE;
    // endregion

    // region cardFieldIdsEnabled
    private static final String CARD_FIELD_IDS_ENABLED_KEY = "cardFieldIdsEnabled";

    /**
     * Every enabled flag starts false here and also falls back to false in loadSettingsFrom, so an
     * optional value is off unless it was saved as on.
     */
    private boolean cardFieldIdsEnabled = false;
    // endregion

    // region afterId
    private static final String AFTER_ID_KEY = "afterId";

    private static final String AFTER_ID_DEFAULT_VALUE = null;

    private String afterId = AFTER_ID_DEFAULT_VALUE;
    // endregion

    // region afterIdEnabled
    private static final String AFTER_ID_ENABLED_KEY = "afterIdEnabled";

    /**
     * Like the other flags, toggling it leaves afterId untouched, so the id is kept while the flag
     * is off.
     */
    private boolean afterIdEnabled = false;
    // endregion

    // region beforeId
    private static final String BEFORE_ID_KEY = "beforeId";

    private static final String BEFORE_ID_DEFAULT_VALUE = null;

    private String beforeId = BEFORE_ID_DEFAULT_VALUE;
    // endregion

    // region beforeIdEnabled
    private static final String BEFORE_ID_ENABLED_KEY = "beforeIdEnabled";

    private boolean beforeIdEnabled = false;
    // endregion

    // region order
    private static final String ORDER_KEY = "order";

    /**
     * Null default; like the other optional strings it is saved and loaded even when orderEnabled
     * is false.
     */
    private static final String ORDER_DEFAULT_VALUE = null;

    private String order = ORDER_DEFAULT_VALUE;
    // endregion

    // region orderEnabled
    private static final String ORDER_ENABLED_KEY = "orderEnabled";

    private boolean orderEnabled = false;
    // endregion

    // region limit
    private static final String LIMIT_KEY = "limit";

    /**
     * Boxed Integer that is unboxed both into the int field below and into the getInt default in
     * loadSettingsFrom, so it must stay non-null or those unboxings throw a NullPointerException.
     */
    static final Integer LIMIT_DEFAULT_VALUE = 0;

    /**
     * Package-visible limit bounds; both this and the maximum are null, so they carry no bound
     * value, and nothing in this class range-checks limit.
     */
    static final Integer LIMIT_MINIMUM_VALUE = null;

    static final Integer LIMIT_MAXIMUM_VALUE = null;

    /**
     * Starts at 0 and keeps whatever int it is given, including 0 or a negative number, regardless
     * of limitEnabled.
     */
    private int limit = LIMIT_DEFAULT_VALUE;
    // endregion

    // region limitEnabled
    private static final String LIMIT_ENABLED_KEY = "limitEnabled";

    private boolean limitEnabled = false;
    // endregion

    // region resultFormat
    static final ResponseMapper[] MAPPERS = {
        new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"properties\":{\"aliases\":\"rows[0][0]\",\"born_on\":\"rows[0][1]\",\"created_at\":\"rows[0][2]\",\"description\":\"rows[0][3]\",\"died_on\":\"rows[0][4]\",\"entity_def_id\":\"rows[0][5]\",\"facebook\":\"rows[0][6]\",\"facet_ids\":\"rows[0][7]\",\"first_name\":\"rows[0][8]\",\"gender\":\"rows[0][9]\",\"identifier\":\"rows[0][10]\",\"image_id\":\"rows[0][11]\",\"image_url\":\"rows[0][12]\",\"investor_stage\":\"rows[0][13]\",\"investor_type\":\"rows[0][14]\",\"last_name\":\"rows[0][15]\",\"layout_id\":\"rows[0][16]\",\"linkedin\":\"rows[0][17]\",\"location_group_identifiers\":\"rows[0][18]\",\"location_identifiers\":\"rows[0][19]\",\"middle_name\":\"rows[0][20]\",\"name\":\"rows[0][21]\",\"num_articles\":\"rows[0][22]\",\"num_current_advisor_jobs\":\"rows[0][23]\",\"num_current_jobs\":\"rows[0][24]\",\"num_diversity_spotlight_investments\":\"rows[0][25]\",\"num_event_appearances\":\"rows[0][26]\",\"num_exits\":\"rows[0][27]\",\"num_exits_ipo\":\"rows[0][28]\",\"num_founded_organizations\":\"rows[0][29]\",\"num_investments\":\"rows[0][30]\",\"num_jobs\":\"rows[0][31]\",\"num_lead_investments\":\"rows[0][32]\",\"num_partner_investments\":\"rows[0][33]\",\"num_past_advisor_jobs\":\"rows[0][34]\",\"num_past_jobs\":\"rows[0][35]\",\"num_portfolio_organizations\":\"rows[0][36]\",\"override_layout_id\":\"rows[0][37]\",\"permalink\":\"rows[0][38]\",\"permalink_aliases\":\"rows[0][39]\",\"primary_job_title\":\"rows[0][40]\",\"primary_organization\":\"rows[0][41]\",\"rank_delta_d30\":\"rows[0][42]\",\"rank_delta_d7\":\"rows[0][43]\",\"rank_delta_d90\":\"rows[0][44]\",\"rank_person\":\"rows[0][45]\",\"rank_principal\":\"rows[0][46]\",\"short_description\":\"rows[0][47]\",\"twitter\":\"rows[0][48]\",\"updated_at\":\"rows[0][49]\",\"uuid\":\"rows[0][50]\",\"website\":\"rows[0][51]\",\"website_url\":\"rows[0][52]\"}}}]")
            .addBodyColumn(new DataColumnSpecCreator("Aliases", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Born On", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Description", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Died On", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Entity Def Id", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Facebook", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Facet Ids", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("First Name", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Gender", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Identifier", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Image Id", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Image Url", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Investor Stage", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Investor Type", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Last Name", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Layout Id", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Linkedin", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(
                new DataColumnSpecCreator("Location Group Identifiers", JSONCellFactory.TYPE).createSpec()
            )
            .addBodyColumn(new DataColumnSpecCreator("Location Identifiers", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Middle Name", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Num Articles", DoubleCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Num Current Advisor Jobs", DoubleCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Num Current Jobs", DoubleCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Num Diversity Spotlight Investments", DoubleCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Num Event Appearances", DoubleCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Num Exits", DoubleCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Num Exits Ipo", DoubleCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Num Founded Organizations", DoubleCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Num Investments", DoubleCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Num Jobs", DoubleCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Num Lead Investments", DoubleCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Num Partner Investments", DoubleCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Num Past Advisor Jobs", DoubleCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Num Past Jobs", DoubleCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Num Portfolio Organizations", DoubleCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Override Layout Id", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Permalink", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Permalink Aliases", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Primary Job Title", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Primary Organization", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Rank Delta D30", DoubleCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Rank Delta D7", DoubleCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Rank Delta D90", DoubleCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Rank Person", DoubleCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Rank Principal", DoubleCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Short Description", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Twitter", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Uuid", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Website", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Website Url", StringCell.TYPE).createSpec())
            .build(),
        new SimpleResponseMapper.Builder()
            .withBody()
            .build()
    };

    /**
     * MAPPERS above holds two mappers. The first applies a Jolt shift that moves each named field
     * under "properties" to a cell of a single row, rows[0][i], and declares body columns in that
     * same index order, for example born_on goes to rows[0][1], the second column "Born On".
     * Indices run from 0 to 52 and the builder adds 53 columns, with counts and ranks as doubles,
     * created/updated times as zoned date-times and nested values as JSON. The second mapper is
     * built with only withBody().
     */
    private static final String RESULT_FORMAT_KEY = "resultFormat";

    /**
     * Must stay below MAPPERS: a static initializer may not refer by simple name to a static field
     * declared later, and MAPPERS[0] has to exist when this runs. The default therefore selects
     * the table mapper.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    /**
     * Holds a mapper identifier; getResponseMapper matches it by exact string equality, so any
     * other text here makes that lookup fail.
     */
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
    // endregion

    void saveSettingsTo(final NodeSettingsWO settings) {
        // Each value is written whether or not its flag is on, so a disabled optional value
        // survives a save/load round trip and reappears when re-enabled.
        settings.addString(ENTITY_ID_KEY, entityId);
        settings.addString(CARD_ID_KEY, cardId);
        settings.addString(CARD_FIELD_IDS_KEY, cardFieldIds);
        settings.addBoolean(CARD_FIELD_IDS_ENABLED_KEY, cardFieldIdsEnabled);
        settings.addString(AFTER_ID_KEY, afterId);
        settings.addBoolean(AFTER_ID_ENABLED_KEY, afterIdEnabled);
        settings.addString(BEFORE_ID_KEY, beforeId);
        settings.addBoolean(BEFORE_ID_ENABLED_KEY, beforeIdEnabled);
        settings.addString(ORDER_KEY, order);
        settings.addBoolean(ORDER_ENABLED_KEY, orderEnabled);
        // The only int setting; it is stored with addInt, so loadSettingsFrom must read it back
        // with getInt under the same key.
        settings.addInt(LIMIT_KEY, limit);
        settings.addBoolean(LIMIT_ENABLED_KEY, limitEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Reads each key with a fallback, so settings that lack a key still load; no value is checked
     * here, which leaves rejection to validateSettings.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        entityId = settings.getString(ENTITY_ID_KEY, ENTITY_ID_DEFAULT_VALUE);
        cardId = settings.getString(CARD_ID_KEY, CARD_ID_DEFAULT_VALUE);
        cardFieldIds = settings.getString(CARD_FIELD_IDS_KEY, CARD_FIELD_IDS_DEFAULT_VALUE);
        cardFieldIdsEnabled = settings.getBoolean(CARD_FIELD_IDS_ENABLED_KEY, false);
        afterId = settings.getString(AFTER_ID_KEY, AFTER_ID_DEFAULT_VALUE);
        afterIdEnabled = settings.getBoolean(AFTER_ID_ENABLED_KEY, false);
        beforeId = settings.getString(BEFORE_ID_KEY, BEFORE_ID_DEFAULT_VALUE);
        beforeIdEnabled = settings.getBoolean(BEFORE_ID_ENABLED_KEY, false);
        order = settings.getString(ORDER_KEY, ORDER_DEFAULT_VALUE);
        orderEnabled = settings.getBoolean(ORDER_ENABLED_KEY, false);
        // getInt takes an int default, so LIMIT_DEFAULT_VALUE is unboxed here; a missing key
        // yields 0.
        limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
        limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);
        // A missing key falls back to the literal "raw_response" rather than
        // RESULT_FORMAT_DEFAULT_VALUE; getResponseMapper succeeds afterwards only if some mapper's
        // identifier equals that string.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Checks the required values in a fixed order and throws at the first failure, so a node
     * missing both ids reports only the entity id.
     */
    void validateSettings() throws InvalidSettingsException {
        // Null and the empty string are both rejected; a value of only spaces passes.
        if (entityId == null || entityId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Entity Id” is required.");
        }
        if (cardId == null || cardId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Card Id” is required.");
        }
        // Presence is checked, not membership: a name that matches no identifier in MAPPERS passes
        // here and fails only in getResponseMapper.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
        return;
    }

    /**
     * Each field has a pair of accessors named after it: the no-argument form returns the field
     * and the one-argument form overwrites it with no null or range check.
     */
    String entityId() {
        return entityId;
    }

    void entityId(final String value) {
        entityId = value;
        return;
    }

    String cardId() {
        return cardId;
    }

    void cardId(final String value) {
        cardId = value;
        return;
    }

    String cardFieldIds() {
        return cardFieldIds;
    }

    /**
     * Stores the list as one string exactly as given; nothing in this class splits or parses it.
     */
    void cardFieldIds(final String value) {
        cardFieldIds = value;
        return;
    }

    boolean cardFieldIdsEnabled() {
        return cardFieldIdsEnabled;
    }

    void cardFieldIdsEnabled(final boolean value) {
        cardFieldIdsEnabled = value;
        return;
    }

    String afterId() {
        return afterId;
    }

    void afterId(final String value) {
        afterId = value;
        return;
    }

    boolean afterIdEnabled() {
        return afterIdEnabled;
    }

    void afterIdEnabled(final boolean value) {
        afterIdEnabled = value;
        return;
    }

    String beforeId() {
        return beforeId;
    }

    void beforeId(final String value) {
        beforeId = value;
        return;
    }

    boolean beforeIdEnabled() {
        return beforeIdEnabled;
    }

    void beforeIdEnabled(final boolean value) {
        beforeIdEnabled = value;
        return;
    }

    String order() {
        return order;
    }

    void order(final String value) {
        order = value;
        return;
    }

    boolean orderEnabled() {
        return orderEnabled;
    }

    void orderEnabled(final boolean value) {
        orderEnabled = value;
        return;
    }

    int limit() {
        return limit;
    }

    /**
     * Any int is accepted, negatives included, since no bounds are enforced here.
     */
    void limit(final int value) {
        limit = value;
        return;
    }

    boolean limitEnabled() {
        return limitEnabled;
    }

    void limitEnabled(final boolean value) {
        limitEnabled = value;
        return;
    }

    String resultFormat() {
        return resultFormat;
    }

    /**
     * Accepts any string; only an identifier from MAPPERS lets getResponseMapper return a mapper
     * instead of throwing.
     */
    void resultFormat(final String value) {
        resultFormat = value;
        return;
    }

    /**
     * Resolves the stored result format name to a mapper instance; it relies on resultFormat
     * naming one of MAPPERS, which validateSettings alone does not guarantee.
     */
    ResponseMapper getResponseMapper() {
        // This local shadows the field of the same name and is effectively final, which lets the
        // lambda below capture it.
        final String resultFormat = resultFormat();
        // Calls equals on each identifier rather than on resultFormat, so a null format simply
        // matches nothing. Example: with the default, the identifier of MAPPERS[0] matches and the
        // table mapper is returned; with an unknown name or null, no element survives the filter
        // and orElseThrow raises NoSuchElementException. If two mappers shared an identifier,
        // findFirst would return the earlier one.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

}
