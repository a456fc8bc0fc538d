/*
 * Holds the inputs for an entity lookup whose response carries organization properties: a required
 * entity id, optional field ids and card ids that each have their own on/off flag, and a result
 * format. The values move to and from KNIME node settings under six fixed keys. They are checked
 * by validateSettings, and the result format string picks one of the two response mappers in
 * MAPPERS. That mapper turns the response either into a single-row table with typed columns or
 * into a simple body-only result. Values must be loaded or set before validateSettings and
 * getResponseMapper read them.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupanorganization;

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
 * Mutable, package-private holder with no locking. Each field is read and written only through the
 * accessor pairs and the load method below.
 */
class LookupAnOrganizationNodeSettings {
    
    /**
     * The key strings are part of the saved format. If one is renamed, settings saved under the
     * old key fall back to the default on load.
     */
    private static final String ENTITY_ID_KEY = "entityId";
    
    /**
     * A null default means a fresh or never-saved entity id fails validateSettings until a value
     * is set.
     */
    private static final String ENTITY_ID_DEFAULT_VALUE = null;
    
    private String entityId = ENTITY_ID_DEFAULT_VALUE;
    
    /**
     * Field ids are stored apart from their enabled flag. Switching the flag off leaves the typed
     * text in place, and that text is still saved.
     */
    private static final String FIELD_IDS_KEY = "fieldIds";
    
    /**
     * Null until the user types something; validateSettings does not check this value in any
     * state.
     */
    private static final String FIELD_IDS_DEFAULT_VALUE = null;
    
    private String fieldIds = FIELD_IDS_DEFAULT_VALUE;
    
    /**
     * Saved as a boolean next to the text it controls, under its own key.
     */
    private static final String FIELD_IDS_ENABLED_KEY = "fieldIdsEnabled";
    
    /**
     * Starts false, and loadSettingsFrom also uses a literal false as its fallback, so a change to
     * this default has to be made in both places.
     */
    private boolean fieldIdsEnabled = false;
    
    /**
     * Same pattern as the field ids: optional text plus a separate flag, neither required by
     * validateSettings.
     */
    private static final String CARD_IDS_KEY = "cardIds";
    
    private static final String CARD_IDS_DEFAULT_VALUE = null;
    
    private String cardIds = CARD_IDS_DEFAULT_VALUE;
    
    /**
     * Stored under its own key so it can be restored independently of the card id text.
     */
    private static final String CARD_IDS_ENABLED_KEY = "cardIdsEnabled";
    
    /**
     * Defaults to false here and in loadSettingsFrom's fallback.
     */
    private boolean cardIdsEnabled = false;
    
    /**
     * The two mappers a result format can select, found by identifier in getResponseMapper. The
     * first uses a Jolt shift spec that copies each named key under "properties" to a cell in row
     * 0. For example, "name" goes to rows[0][43], and "went_public_on" goes to rows[0][95]. Keys
     * not listed are dropped, and listed keys that are absent leave their cell unset. The
     * addBodyColumn calls follow the same order as those indices, 96 of them, so "Name" is the
     * 44th column. Adding, removing or reordering a property means changing both lists in step.
     * The second mapper is built with only its body option.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new TransformToTableMapper.Builder()
                    .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"properties\":{\"acquirer_identifier\":\"rows[0][0]\",\"aliases\":\"rows[0][1]\",\"categories\":\"rows[0][2]\",\"category_groups\":\"rows[0][3]\",\"closed_on\":\"rows[0][4]\",\"company_type\":\"rows[0][5]\",\"contact_email\":\"rows[0][6]\",\"created_at\":\"rows[0][7]\",\"delisted_on\":\"rows[0][8]\",\"demo_days\":\"rows[0][9]\",\"description\":\"rows[0][10]\",\"diversity_spotlights\":\"rows[0][11]\",\"entity_def_id\":\"rows[0][12]\",\"equity_funding_total\":\"rows[0][13]\",\"exited_on\":\"rows[0][14]\",\"facebook\":\"rows[0][15]\",\"facet_ids\":\"rows[0][16]\",\"founded_on\":\"rows[0][17]\",\"founder_identifiers\":\"rows[0][18]\",\"funding_stage\":\"rows[0][19]\",\"funding_total\":\"rows[0][20]\",\"funds_total\":\"rows[0][21]\",\"hub_tags\":\"rows[0][22]\",\"identifier\":\"rows[0][23]\",\"image_id\":\"rows[0][24]\",\"image_url\":\"rows[0][25]\",\"investor_identifiers\":\"rows[0][26]\",\"investor_stage\":\"rows[0][27]\",\"investor_type\":\"rows[0][28]\",\"ipo_status\":\"rows[0][29]\",\"last_equity_funding_total\":\"rows[0][30]\",\"last_equity_funding_type\":\"rows[0][31]\",\"last_funding_at\":\"rows[0][32]\",\"last_funding_total\":\"rows[0][33]\",\"last_funding_type\":\"rows[0][34]\",\"last_key_employee_change_date\":\"rows[0][35]\",\"last_layoff_date\":\"rows[0][36]\",\"layout_id\":\"rows[0][37]\",\"legal_name\":\"rows[0][38]\",\"linkedin\":\"rows[0][39]\",\"listed_stock_symbol\":\"rows[0][40]\",\"location_group_identifiers\":\"rows[0][41]\",\"location_identifiers\":\"rows[0][42]\",\"name\":\"rows[0][43]\",\"num_acquisitions\":\"rows[0][44]\",\"num_alumni\":\"rows[0][45]\",\"num_articles\":\"rows[0][46]\",\"num_current_advisor_positions\":\"rows[0][47]\",\"num_current_positions\":\"rows[0][48]\",\"num_diversity_spotlight_investments\":\"rows[0][49]\",\"num_employees_enum\":\"rows[0][50]\",\"num_enrollments\":\"rows[0][51]\",\"num_event_appearances\":\"rows[0][52]\",\"num_exits\":\"rows[0][53]\",\"num_exits_ipo\":\"rows[0][54]\",\"num_founder_alumni\":\"rows[0][55]\",\"num_founders\":\"rows[0][56]\",\"num_funding_rounds\":\"rows[0][57]\",\"num_funds\":\"rows[0][58]\",\"num_investments\":\"rows[0][59]\",\"num_investors\":\"rows[0][60]\",\"num_lead_investments\":\"rows[0][61]\",\"num_lead_investors\":\"rows[0][62]\",\"num_past_positions\":\"rows[0][63]\",\"num_portfolio_organizations\":\"rows[0][64]\",\"num_sub_organizations\":\"rows[0][65]\",\"operating_status\":\"rows[0][66]\",\"override_layout_id\":\"rows[0][67]\",\"owner_identifier\":\"rows[0][68]\",\"permalink\":\"rows[0][69]\",\"permalink_aliases\":\"rows[0][70]\",\"phone_number\":\"rows[0][71]\",\"program_application_deadline\":\"rows[0][72]\",\"program_duration\":\"rows[0][73]\",\"program_type\":\"rows[0][74]\",\"rank_delta_d30\":\"rows[0][75]\",\"rank_delta_d7\":\"rows[0][76]\",\"rank_delta_d90\":\"rows[0][77]\",\"rank_org\":\"rows[0][78]\",\"rank_principal\":\"rows[0][79]\",\"revenue_range\":\"rows[0][80]\",\"school_method\":\"rows[0][81]\",\"school_program\":\"rows[0][82]\",\"school_type\":\"rows[0][83]\",\"short_description\":\"rows[0][84]\",\"status\":\"rows[0][85]\",\"stock_exchange_symbol\":\"rows[0][86]\",\"stock_symbol\":\"rows[0][87]\",\"twitter\":\"rows[0][88]\",\"updated_at\":\"rows[0][89]\",\"uuid\":\"rows[0][90]\",\"valuation\":\"rows[0][91]\",\"valuation_date\":\"rows[0][92]\",\"website\":\"rows[0][93]\",\"website_url\":\"rows[0][94]\",\"went_public_on\":\"rows[0][95]\"}}}]")
                    .addBodyColumn(new DataColumnSpecCreator("Acquirer Identifier", JSONCellFactory.TYPE)
                            .createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Aliases", JSONCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Categories", JSONCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Category Groups", JSONCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Closed On", JSONCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Company Type", StringCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Contact Email", StringCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Delisted On", JSONCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Demo Days", BooleanCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Description", StringCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Diversity Spotlights", JSONCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Entity Def Id", StringCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Equity Funding Total", JSONCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Exited On", JSONCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Facebook", JSONCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Facet Ids", JSONCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Founded On", JSONCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Founder Identifiers", JSONCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Funding Stage", StringCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Funding Total", JSONCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Funds Total", JSONCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Hub Tags", JSONCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Identifier", JSONCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Image Id", StringCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Image Url", StringCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Investor Identifiers", JSONCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Investor Stage", JSONCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Investor Type", JSONCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Ipo Status", StringCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Last Equity Funding Total", JSONCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Last Equity Funding Type", StringCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Last Funding At", StringCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Last Funding Total", JSONCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Last Funding Type", StringCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Last Key Employee Change Date", StringCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Last Layoff Date", StringCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Layout Id", StringCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Legal Name", StringCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Linkedin", JSONCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Listed Stock Symbol", StringCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Location Group Identifiers", JSONCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Location Identifiers", JSONCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Name", StringCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Num Acquisitions", DoubleCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Num Alumni", DoubleCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Num Articles", DoubleCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Num Current Advisor Positions", DoubleCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Num Current Positions", DoubleCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Num Diversity Spotlight Investments", DoubleCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Num Employees Enum", StringCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Num Enrollments", StringCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Num Event Appearances", DoubleCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Num Exits", DoubleCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Num Exits Ipo", DoubleCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Num Founder Alumni", DoubleCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Num Founders", DoubleCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Num Funding Rounds", DoubleCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Num Funds", DoubleCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Num Investments", DoubleCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Num Investors", DoubleCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Num Lead Investments", DoubleCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Num Lead Investors", DoubleCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Num Past Positions", DoubleCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Num Portfolio Organizations", DoubleCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Num Sub Organizations", DoubleCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Operating Status", StringCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Override Layout Id", StringCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Owner Identifier", JSONCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Permalink", StringCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Permalink Aliases", JSONCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Phone Number", StringCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Program Application Deadline", StringCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Program Duration", DoubleCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Program Type", StringCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Rank Delta D30", DoubleCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Rank Delta D7", DoubleCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Rank Delta D90", DoubleCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Rank Org", DoubleCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Rank Principal", DoubleCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Revenue Range", StringCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("School Method", StringCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("School Program", StringCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("School Type", StringCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Short Description", StringCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Status", StringCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Stock Exchange Symbol", StringCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Stock Symbol", JSONCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Twitter", JSONCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Uuid", StringCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Valuation", JSONCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Valuation Date", StringCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Website", JSONCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Website Url", StringCellFactory.TYPE)
        					.createSpec())
        			.addBodyColumn(new DataColumnSpecCreator("Went Public On", StringCellFactory.TYPE)
        					.createSpec())
                    .build(), 
            new SimpleResponseMapper.Builder()
                    .withBody()
                    .build() };
    
    /**
     * The stored value is compared against mapper identifiers, so it must equal one of them for
     * getResponseMapper to succeed.
     */
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    
    /**
     * This must stay below MAPPERS, because static fields are initialized in textual order. As a
     * result, the default always names the table-building mapper.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    
    /**
     * A new instance starts with the first mapper's identifier, before any settings are loaded.
     */
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
    
    /**
     * Writes all six values unconditionally. This includes null strings and the text of options
     * whose flag is off, so a later load restores exactly what was held.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(ENTITY_ID_KEY, entityId);
        settings.addString(FIELD_IDS_KEY, fieldIds);
        settings.addBoolean(FIELD_IDS_ENABLED_KEY, fieldIdsEnabled);
        settings.addString(CARD_IDS_KEY, cardIds);
        settings.addBoolean(CARD_IDS_ENABLED_KEY, cardIdsEnabled);
        // The result format is saved as the raw identifier string, not as an index into MAPPERS,
        // so reordering MAPPERS does not change what a saved value selects.
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }
    
    /**
     * Each getter with a fallback returns that fallback when its key is absent. A settings object
     * missing some keys therefore still loads, with defaults for those keys.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        // A missing key yields null here, which validateSettings then rejects.
        entityId = settings.getString(ENTITY_ID_KEY, ENTITY_ID_DEFAULT_VALUE);
        fieldIds = settings.getString(FIELD_IDS_KEY, FIELD_IDS_DEFAULT_VALUE);
        // A missing flag reads as false, so the matching text is treated as switched off.
        fieldIdsEnabled = settings.getBoolean(FIELD_IDS_ENABLED_KEY, false);
        cardIds = settings.getString(CARD_IDS_KEY, CARD_IDS_DEFAULT_VALUE);
        cardIdsEnabled = settings.getBoolean(CARD_IDS_ENABLED_KEY, false);
        // The fallback here is the literal "raw_response", not RESULT_FORMAT_DEFAULT_VALUE. So a
        // settings object without this key selects whichever mapper reports that identifier, and
        // getResponseMapper throws if none does.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }
    
    /**
     * Checks the values currently held, so it must run after loadSettingsFrom or the setters. Only
     * the entity id and result format are required. The field and card id options pass in any
     * combination of text and flag.
     */
    void validateSettings() throws InvalidSettingsException {
        // Both null and "" count as missing. A string of spaces passes, because only isEmpty is
        // tested.
        if (entityId == null || entityId.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201CEntity Id\u201D is required.");
        }
        // This only checks that some text is present. Whether it matches a mapper identifier is
        // not checked here, but later in getResponseMapper.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201CResult Format\u201D is required.");
        }
    }
    
    /**
     * Plain accessors in getter/setter pairs named after each field. Setters store the argument as
     * given, with no validation; the checks happen only in validateSettings.
     */
    String entityId() {
        return entityId;
    }
    
    /**
     * Accepts null or empty values; validateSettings is where those are rejected.
     */
    void entityId(final String entityId) {
        this.entityId = entityId;
    }
    
    String fieldIds() {
        return fieldIds;
    }
    
    /**
     * Setting text does not change fieldIdsEnabled; callers toggle the flag separately.
     */
    void fieldIds(final String fieldIds) {
        this.fieldIds = fieldIds;
    }
    
    boolean fieldIdsEnabled() {
        return fieldIdsEnabled;
    }
    
    /**
     * Turning the flag off leaves the stored field ids untouched.
     */
    void fieldIdsEnabled(final boolean fieldIdsEnabled) {
        this.fieldIdsEnabled = fieldIdsEnabled;
    }
    
    String cardIds() {
        return cardIds;
    }
    
    /**
     * Independent of cardIdsEnabled, like the field ids setter.
     */
    void cardIds(final String cardIds) {
        this.cardIds = cardIds;
    }
    
    boolean cardIdsEnabled() {
        return cardIdsEnabled;
    }
    
    /**
     * Has no effect on the stored card id text.
     */
    void cardIdsEnabled(final boolean cardIdsEnabled) {
        this.cardIdsEnabled = cardIdsEnabled;
    }
    
    String resultFormat() {
        return resultFormat;
    }
    
    /**
     * Any string is accepted. A value matching no identifier in MAPPERS makes getResponseMapper
     * throw.
     */
    void resultFormat(final String resultFormat) {
        this.resultFormat = resultFormat;
    }
    
    /**
     * Looks up the mapper whose identifier equals the stored result format. With the default, this
     * returns MAPPERS[0]. If two mappers shared an identifier, the earlier one in the array would
     * win. If none matches, orElseThrow raises NoSuchElementException; a null format also fails,
     * because findFirst finds nothing.
     */
    ResponseMapper getResponseMapper() {
        // The local copy goes through the accessor and shadows the field. It is effectively final,
        // which lets the lambda below capture it.
        final String resultFormat = resultFormat();
        // A linear scan over the two mappers. It calls equals on each mapper's identifier, so it
        // does not call a method on the stored format and never dereferences a null value.
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst().orElseThrow();
    }
    
}
