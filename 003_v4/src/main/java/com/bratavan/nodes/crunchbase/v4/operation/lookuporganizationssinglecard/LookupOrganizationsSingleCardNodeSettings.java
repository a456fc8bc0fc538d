/*
 * Holds the parameters of a lookup request and persists them through KNIME node settings. Two ids
 * are required, four optional values each carry their own enabled flag, and a result-format string
 * picks one entry of the MAPPERS array. saveSettingsTo and loadSettingsFrom use the same keys and
 * the same field list, so a value written by one is read back by the other. validateSettings
 * should run before getResponseMapper, which throws when the stored format matches no mapper.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookuporganizationssinglecard;

import com.bratavan.nodes.crunchbase.v4.ResponseMapper;
import com.bratavan.nodes.crunchbase.v4.SimpleResponseMapper;
import com.bratavan.nodes.crunchbase.v4.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell.BooleanCellFactory;
import org.knime.core.data.def.DoubleCell.DoubleCellFactory;
import org.knime.core.data.def.StringCell.StringCellFactory;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Mutable settings holder with no synchronisation; each key constant below pairs with one field,
 * and the save, load and accessor methods all work on that same set of fields.
 */
class LookupOrganizationsSingleCardNodeSettings {
    private static final String ENTITY_ID_KEY = "entityId";
    /**
     * A null default means "no value yet"; validateSettings rejects it, so a freshly built
     * instance is not valid until an entity id is set or loaded.
     */
    private static final String ENTITY_ID_DEFAULT_VALUE = null;
    private String entityId = ENTITY_ID_DEFAULT_VALUE;

    private static final String CARD_ID_KEY = "cardId";
    /**
     * Also null by default, and required in the same way as the entity id, so both must be filled
     * before the settings pass validation.
     */
    private static final String CARD_ID_DEFAULT_VALUE = null;
    private String cardId = CARD_ID_DEFAULT_VALUE;

    private static final String CARD_FIELD_IDS_KEY = "cardFieldIds";
    /**
     * The optional string settings keep a value and a separate boolean flag; the value is stored
     * even while its flag is false, so switching the flag off and back on does not lose what was
     * typed.
     */
    private static final String CARD_FIELD_IDS_DEFAULT_VALUE = null;
    private String cardFieldIds = CARD_FIELD_IDS_DEFAULT_VALUE;

    private static final String CARD_FIELD_IDS_ENABLED_KEY = "cardFieldIdsEnabled";
    /**
     * Primitive flags default to false, and loadSettingsFrom uses the same false fallback, so a
     * settings object that lacks the key behaves like a new instance.
     */
    private boolean cardFieldIdsEnabled = false;

    private static final String AFTER_ID_KEY = "afterId";
    private static final String AFTER_ID_DEFAULT_VALUE = null;
    /**
     * Like the card field ids, the after id pairs a value with its flag, and nothing here checks
     * the value when the flag is set.
     */
    private String afterId = AFTER_ID_DEFAULT_VALUE;

    private static final String AFTER_ID_ENABLED_KEY = "afterIdEnabled";
    private boolean afterIdEnabled = false;

    private static final String BEFORE_ID_KEY = "beforeId";
    private static final String BEFORE_ID_DEFAULT_VALUE = null;
    /**
     * Same value-plus-flag pattern as the after id; no code in this class checks the before id
     * against the after id.
     */
    private String beforeId = BEFORE_ID_DEFAULT_VALUE;

    private static final String BEFORE_ID_ENABLED_KEY = "beforeIdEnabled";
    private boolean beforeIdEnabled = false;

    private static final String ORDER_KEY = "order";
    private static final String ORDER_DEFAULT_VALUE = null;
    /**
     * The order string is persisted verbatim; its allowed values are not checked in this class.
     */
    private String order = ORDER_DEFAULT_VALUE;

    private static final String ORDER_ENABLED_KEY = "orderEnabled";
    private boolean orderEnabled = false;

    private static final String LIMIT_KEY = "limit";
    /**
     * The boxed constant is unboxed into the int field at initialisation and again as the getInt
     * fallback, so it must stay non-null or class loading and loading settings will fail.
     */
    static final Integer LIMIT_DEFAULT_VALUE = 0;
    /**
     * The minimum and maximum are null, meaning no bound, and they are package-visible; neither
     * validateSettings nor the limit setter applies any range, so 0, negative or very large values
     * are stored as given.
     */
    static final Integer LIMIT_MINIMUM_VALUE = null;
    static final Integer LIMIT_MAXIMUM_VALUE = null;
    /**
     * With the default of 0 the limit is stored as 0 until a value is set, whether or not
     * limitEnabled is on.
     */
    private int limit = LIMIT_DEFAULT_VALUE;

    private static final String LIMIT_ENABLED_KEY = "limitEnabled";
    private boolean limitEnabled = false;

    /**
     * Ordered list of the available result formats; getResponseMapper returns the first whose
     * identifier equals resultFormat, and element 0 is the default. The first entry is built with
     * a Jolt shift spec that reads only the fields under "properties" and writes each to
     * rows[0][n], so the reply becomes a single row; keys absent from the reply produce no entry.
     * The index n lines up with the order of the addBodyColumn calls: "name" goes to rows[0][43]
     * and the 44th column added is "Name", a string column. There are 96 fields, indices 0 to 95,
     * and the index list and the column list must stay in step whenever either one changes. The
     * second entry is a builder with only withBody set.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"properties\":{\"acquirer_identifier\":\"rows[0][0]\",\"aliases\":\"rows[0][1]\",\"categories\":\"rows[0][2]\",\"category_groups\":\"rows[0][3]\",\"closed_on\":\"rows[0][4]\",\"company_type\":\"rows[0][5]\",\"contact_email\":\"rows[0][6]\",\"created_at\":\"rows[0][7]\",\"delisted_on\":\"rows[0][8]\",\"demo_days\":\"rows[0][9]\",\"description\":\"rows[0][10]\",\"diversity_spotlights\":\"rows[0][11]\",\"entity_def_id\":\"rows[0][12]\",\"equity_funding_total\":\"rows[0][13]\",\"exited_on\":\"rows[0][14]\",\"facebook\":\"rows[0][15]\",\"facet_ids\":\"rows[0][16]\",\"founded_on\":\"rows[0][17]\",\"founder_identifiers\":\"rows[0][18]\",\"funding_stage\":\"rows[0][19]\",\"funding_total\":\"rows[0][20]\",\"funds_total\":\"rows[0][21]\",\"hub_tags\":\"rows[0][22]\",\"identifier\":\"rows[0][23]\",\"image_id\":\"rows[0][24]\",\"image_url\":\"rows[0][25]\",\"investor_identifiers\":\"rows[0][26]\",\"investor_stage\":\"rows[0][27]\",\"investor_type\":\"rows[0][28]\",\"ipo_status\":\"rows[0][29]\",\"last_equity_funding_total\":\"rows[0][30]\",\"last_equity_funding_type\":\"rows[0][31]\",\"last_funding_at\":\"rows[0][32]\",\"last_funding_total\":\"rows[0][33]\",\"last_funding_type\":\"rows[0][34]\",\"last_key_employee_change_date\":\"rows[0][35]\",\"last_layoff_date\":\"rows[0][36]\",\"layout_id\":\"rows[0][37]\",\"legal_name\":\"rows[0][38]\",\"linkedin\":\"rows[0][39]\",\"listed_stock_symbol\":\"rows[0][40]\",\"location_group_identifiers\":\"rows[0][41]\",\"location_identifiers\":\"rows[0][42]\",\"name\":\"rows[0][43]\",\"num_acquisitions\":\"rows[0][44]\",\"num_alumni\":\"rows[0][45]\",\"num_articles\":\"rows[0][46]\",\"num_current_advisor_positions\":\"rows[0][47]\",\"num_current_positions\":\"rows[0][48]\",\"num_diversity_spotlight_investments\":\"rows[0][49]\",\"num_employees_enum\":\"rows[0][50]\",\"num_enrollments\":\"rows[0][51]\",\"num_event_appearances\":\"rows[0][52]\",\"num_exits\":\"rows[0][53]\",\"num_exits_ipo\":\"rows[0][54]\",\"num_founder_alumni\":\"rows[0][55]\",\"num_founders\":\"rows[0][56]\",\"num_funding_rounds\":\"rows[0][57]\",\"num_funds\":\"rows[0][58]\",\"num_investments\":\"rows[0][59]\",\"num_investors\":\"rows[0][60]\",\"num_lead_investments\":\"rows[0][61]\",\"num_lead_investors\":\"rows[0][62]\",\"num_past_positions\":\"rows[0][63]\",\"num_portfolio_organizations\":\"rows[0][64]\",\"num_sub_organizations\":\"rows[0][65]\",\"operating_status\":\"rows[0][66]\",\"override_layout_id\":\"rows[0][67]\",\"owner_identifier\":\"rows[0][68]\",\"permalink\":\"rows[0][69]\",\"permalink_aliases\":\"rows[0][70]\",\"phone_number\":\"rows[0][71]\",\"program_application_deadline\":\"rows[0][72]\",\"program_duration\":\"rows[0][73]\",\"program_type\":\"rows[0][74]\",\"rank_delta_d30\":\"rows[0][75]\",\"rank_delta_d7\":\"rows[0][76]\",\"rank_delta_d90\":\"rows[0][77]\",\"rank_org\":\"rows[0][78]\",\"rank_principal\":\"rows[0][79]\",\"revenue_range\":\"rows[0][80]\",\"school_method\":\"rows[0][81]\",\"school_program\":\"rows[0][82]\",\"school_type\":\"rows[0][83]\",\"short_description\":\"rows[0][84]\",\"status\":\"rows[0][85]\",\"stock_exchange_symbol\":\"rows[0][86]\",\"stock_symbol\":\"rows[0][87]\",\"twitter\":\"rows[0][88]\",\"updated_at\":\"rows[0][89]\",\"uuid\":\"rows[0][90]\",\"valuation\":\"rows[0][91]\",\"valuation_date\":\"rows[0][92]\",\"website\":\"rows[0][93]\",\"website_url\":\"rows[0][94]\",\"went_public_on\":\"rows[0][95]\"}}}]")
            .addBodyColumn(new DataColumnSpecCreator("Acquirer Identifier", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Aliases", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Categories", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Category Groups", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Closed On", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Company Type", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Contact Email", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Delisted On", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Demo Days", BooleanCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Description", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Diversity Spotlights", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Entity Def Id", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Equity Funding Total", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Exited On", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Facebook", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Facet Ids", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Founded On", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Founder Identifiers", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Funding Stage", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Funding Total", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Funds Total", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Hub Tags", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Identifier", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Image Id", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Image Url", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Investor Identifiers", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Investor Stage", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Investor Type", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Ipo Status", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Last Equity Funding Total", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Last Equity Funding Type", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Last Funding At", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Last Funding Total", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Last Funding Type", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Last Key Employee Change Date", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Last Layoff Date", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Layout Id", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Legal Name", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Linkedin", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Listed Stock Symbol", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Location Group Identifiers", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Location Identifiers", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Name", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Num Acquisitions", DoubleCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Num Alumni", DoubleCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Num Articles", DoubleCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Num Current Advisor Positions", DoubleCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Num Current Positions", DoubleCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Num Diversity Spotlight Investments", DoubleCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Num Employees Enum", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Num Enrollments", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Num Event Appearances", DoubleCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Num Exits", DoubleCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Num Exits Ipo", DoubleCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Num Founder Alumni", DoubleCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Num Founders", DoubleCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Num Funding Rounds", DoubleCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Num Funds", DoubleCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Num Investments", DoubleCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Num Investors", DoubleCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Num Lead Investments", DoubleCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Num Lead Investors", DoubleCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Num Past Positions", DoubleCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Num Portfolio Organizations", DoubleCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Num Sub Organizations", DoubleCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Operating Status", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Override Layout Id", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Owner Identifier", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Permalink", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Permalink Aliases", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Phone Number", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Program Application Deadline", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Program Duration", DoubleCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Program Type", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Rank Delta D30", DoubleCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Rank Delta D7", DoubleCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Rank Delta D90", DoubleCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Rank Org", DoubleCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Rank Principal", DoubleCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Revenue Range", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("School Method", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("School Program", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("School Type", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Short Description", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Status", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Stock Exchange Symbol", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Stock Symbol", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Twitter", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Uuid", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Valuation", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Valuation Date", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Website", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Website Url", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Went Public On", StringCellFactory.TYPE).createSpec())
            .build(),
        new SimpleResponseMapper.Builder()
            .withBody()
            .build()
    };

    /**
     * Holds the identifier of the chosen mapper instead of an index, so the stored value stays
     * valid if mappers are reordered, though not if one is renamed.
     */
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * Static initialisers run in the order they appear in the source, so this line must stay below
     * MAPPERS; moved above it, MAPPERS would still be null and class initialisation would fail.
     * The default therefore selects the table-building mapper.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Saves current values of settings into the given {@link NodeSettingsWO}.
     * 
     * @param settings The settings to write into.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        // Every field is written, including optional values whose flag is off and null strings, so
        // loadSettingsFrom finds each key it reads.
        settings.addString(ENTITY_ID_KEY, entityId);
        settings.addString(CARD_ID_KEY, cardId);
        settings.addString(CARD_FIELD_IDS_KEY, cardFieldIds);
        // Each flag is written next to its value under its own key, so the two halves of an
        // optional setting are saved together.
        settings.addBoolean(CARD_FIELD_IDS_ENABLED_KEY, cardFieldIdsEnabled);
        settings.addString(AFTER_ID_KEY, afterId);
        settings.addBoolean(AFTER_ID_ENABLED_KEY, afterIdEnabled);
        settings.addString(BEFORE_ID_KEY, beforeId);
        settings.addBoolean(BEFORE_ID_ENABLED_KEY, beforeIdEnabled);
        settings.addString(ORDER_KEY, order);
        settings.addBoolean(ORDER_ENABLED_KEY, orderEnabled);
        // The limit is always written as an int, even while limitEnabled is false.
        settings.addInt(LIMIT_KEY, limit);
        settings.addBoolean(LIMIT_ENABLED_KEY, limitEnabled);
        // The format is saved as the mapper identifier string, the same string getResponseMapper
        // later compares with each mapper's identifier().
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Loads current values of settings from the given {@link NodeSettingsRO}.
     * 
     * @param settings The settings to read from.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        // Each read passes a fallback, so settings saved without a key load the field's default
        // instead of throwing; loading never validates, and callers must run validateSettings
        // themselves.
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
        // The fallback is LIMIT_DEFAULT_VALUE unboxed to 0, so a missing key gives the same limit
        // as a new instance.
        limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
        limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);
        // The fallback here is the literal "raw_response", not RESULT_FORMAT_DEFAULT_VALUE, so a
        // settings object without this key loads that string; getResponseMapper then throws unless
        // one mapper reports exactly that identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Checks if settings are valid that means all required values are inserted and valid
     *
     * @throws InvalidSettingsException
     *             if settings are invalid
     */
    void validateSettings() throws InvalidSettingsException {
        // Checks run in a fixed order and stop at the first failure, so with both ids empty only
        // the entity id message is reported; a blank string of spaces passes because only isEmpty
        // is tested.
        if (entityId == null || entityId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Entity Id” is required.");
        }
        if (cardId == null || cardId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Card Id” is required.");
        }
        // Only presence is checked. A non-empty format that matches no mapper passes here and
        // fails later in getResponseMapper.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * The accessors use paired same-name getters and setters with no checks or copying; values set
     * here are only checked when validateSettings runs.
     */
    String entityId() {
        return entityId;
    }
    
    void entityId(final String value) {
        this.entityId = value;
    }

    String cardId() {
        return cardId;
    }
    
    void cardId(final String value) {
        this.cardId = value;
    }

    String cardFieldIds() {
        return cardFieldIds;
    }
    
    /**
     * Stores the value as given, including null, which saveSettingsTo then writes under its key.
     */
    void cardFieldIds(final String value) {
        this.cardFieldIds = value;
    }

    boolean cardFieldIdsEnabled() {
        return cardFieldIdsEnabled;
    }
    
    /**
     * Setting a flag does not touch the paired value, and the reverse holds for the value setter,
     * so a caller must set both.
     */
    void cardFieldIdsEnabled(final boolean value) {
        this.cardFieldIdsEnabled = value;
    }

    String afterId() {
        return afterId;
    }
    
    void afterId(final String value) {
        this.afterId = value;
    }

    boolean afterIdEnabled() {
        return afterIdEnabled;
    }
    
    void afterIdEnabled(final boolean value) {
        this.afterIdEnabled = value;
    }

    String beforeId() {
        return beforeId;
    }
    
    void beforeId(final String value) {
        this.beforeId = value;
    }

    boolean beforeIdEnabled() {
        return beforeIdEnabled;
    }
    
    void beforeIdEnabled(final boolean value) {
        this.beforeIdEnabled = value;
    }

    String order() {
        return order;
    }
    
    void order(final String value) {
        this.order = value;
    }

    boolean orderEnabled() {
        return orderEnabled;
    }
    
    void orderEnabled(final boolean value) {
        this.orderEnabled = value;
    }

    int limit() {
        return limit;
    }
    
    /**
     * Accepts any int, because the minimum and maximum constants are null and no bound is applied.
     */
    void limit(final int value) {
        this.limit = value;
    }

    boolean limitEnabled() {
        return limitEnabled;
    }
    
    void limitEnabled(final boolean value) {
        this.limitEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }
    
    /**
     * The value should be one of the MAPPERS identifiers; any other string is kept and only fails
     * when getResponseMapper runs.
     */
    void resultFormat(final String value) {
        this.resultFormat = value;
    }
    
    /**
     * Linear search over MAPPERS that returns the first mapper whose identifier equals the stored
     * format. If none matches, orElseThrow raises NoSuchElementException; a null format also ends
     * there, because equals(null) is false for every mapper, so validateSettings gives a clearer
     * error if it is called first.
     */
    ResponseMapper getResponseMapper() {
        // The local copy shadows the field and is effectively final, which the filter lambda
        // requires; it also fixes the value used for the whole search.
        var resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }}
