/*
 * Holds the two user settings of a KNIME node that sends a JSON request body and turns the
 * entities list in the reply into output: the body text and the identifier of the chosen result
 * format. saveSettingsTo and loadSettingsFrom copy both strings to and from KNIME's settings store
 * under fixed keys, and validateSettings checks that a result format is present. The static
 * MAPPERS array offers two ways to render a response: a table built by a Jolt shift with one row
 * per entity and 96 typed columns, or the plain response body. getResponseMapper picks the mapper
 * whose identifier equals the stored result format, so that string has to match one of the mapper
 * identifiers or the lookup throws.
 */
package com.bratavan.nodes.crunchbase.v4.operation.searchorganizationentities;

import com.bratavan.nodes.crunchbase.v4.ResponseMapper;
import com.bratavan.nodes.crunchbase.v4.SimpleResponseMapper;
import com.bratavan.nodes.crunchbase.v4.TransformToTableMapper;
import com.bratavan.nodes.crunchbase.v4.Utils;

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
 * Mutable holder with package-private access: the two instance fields change through the setters
 * and loadSettingsFrom, while MAPPERS and the default values are static and shared by every
 * instance. The annotation suppresses Eclipse access-restriction warnings for the class.
 */
@SuppressWarnings("restriction")
class SearchOrganizationEntitiesNodeSettings {

    /**
     * KNIME node setting for the request body parameter {@code body}.
     */
    private static final String BODY_KEY = "body";
    /**
     * Read once, when the class initializes, from a resource named body_example.json that is
     * resolved against this class; every new instance and every load without a stored body starts
     * from this same text.
     */
    private static final String BODY_DEFAULT_VALUE = Utils
        .readToString("body_example.json", SearchOrganizationEntitiesNodeSettings.class);
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    /**
     * Starts at the example body, so an instance saved before any load or setter call writes the
     * example JSON rather than an empty value.
     */
    private String body = BODY_DEFAULT_VALUE;

    /**
     * Index 0 reshapes the reply with a Jolt shift: for each element of the top-level entities
     * array, "#2" takes that element's array index, so the name field of the third entity (index
     * 2) lands at rows[2][43]. The indices 0 to 95 in the spec run in the same order as the 96
     * addBodyColumn calls, so index 43 pairs with the "Name" column; adding or moving a field
     * means changing both in step. Counts and ranks are doubles, nested values JSON, Demo Days
     * boolean, and only Created At and Updated At zoned date-times. Index 1 returns the body
     * unchanged.
     */
    static final ResponseMapper[] MAPPERS = {
        new TransformToTableMapper.Builder() //
            .useJoltMapping(
                "[{\"operation\":\"shift\",\"spec\":{\"entities\":{\"*\":{\"acquirer_identifier\":\"rows[#2][0]\",\"aliases\":\"rows[#2][1]\",\"categories\":\"rows[#2][2]\",\"category_groups\":\"rows[#2][3]\",\"closed_on\":\"rows[#2][4]\",\"company_type\":\"rows[#2][5]\",\"contact_email\":\"rows[#2][6]\",\"created_at\":\"rows[#2][7]\",\"delisted_on\":\"rows[#2][8]\",\"demo_days\":\"rows[#2][9]\",\"description\":\"rows[#2][10]\",\"diversity_spotlights\":\"rows[#2][11]\",\"entity_def_id\":\"rows[#2][12]\",\"equity_funding_total\":\"rows[#2][13]\",\"exited_on\":\"rows[#2][14]\",\"facebook\":\"rows[#2][15]\",\"facet_ids\":\"rows[#2][16]\",\"founded_on\":\"rows[#2][17]\",\"founder_identifiers\":\"rows[#2][18]\",\"funding_stage\":\"rows[#2][19]\",\"funding_total\":\"rows[#2][20]\",\"funds_total\":\"rows[#2][21]\",\"hub_tags\":\"rows[#2][22]\",\"identifier\":\"rows[#2][23]\",\"image_id\":\"rows[#2][24]\",\"image_url\":\"rows[#2][25]\",\"investor_identifiers\":\"rows[#2][26]\",\"investor_stage\":\"rows[#2][27]\",\"investor_type\":\"rows[#2][28]\",\"ipo_status\":\"rows[#2][29]\",\"last_equity_funding_total\":\"rows[#2][30]\",\"last_equity_funding_type\":\"rows[#2][31]\",\"last_funding_at\":\"rows[#2][32]\",\"last_funding_total\":\"rows[#2][33]\",\"last_funding_type\":\"rows[#2][34]\",\"last_key_employee_change_date\":\"rows[#2][35]\",\"last_layoff_date\":\"rows[#2][36]\",\"layout_id\":\"rows[#2][37]\",\"legal_name\":\"rows[#2][38]\",\"linkedin\":\"rows[#2][39]\",\"listed_stock_symbol\":\"rows[#2][40]\",\"location_group_identifiers\":\"rows[#2][41]\",\"location_identifiers\":\"rows[#2][42]\",\"name\":\"rows[#2][43]\",\"num_acquisitions\":\"rows[#2][44]\",\"num_alumni\":\"rows[#2][45]\",\"num_articles\":\"rows[#2][46]\",\"num_current_advisor_positions\":\"rows[#2][47]\",\"num_current_positions\":\"rows[#2][48]\",\"num_diversity_spotlight_investments\":\"rows[#2][49]\",\"num_employees_enum\":\"rows[#2][50]\",\"num_enrollments\":\"rows[#2][51]\",\"num_event_appearances\":\"rows[#2][52]\",\"num_exits\":\"rows[#2][53]\",\"num_exits_ipo\":\"rows[#2][54]\",\"num_founder_alumni\":\"rows[#2][55]\",\"num_founders\":\"rows[#2][56]\",\"num_funding_rounds\":\"rows[#2][57]\",\"num_funds\":\"rows[#2][58]\",\"num_investments\":\"rows[#2][59]\",\"num_investors\":\"rows[#2][60]\",\"num_lead_investments\":\"rows[#2][61]\",\"num_lead_investors\":\"rows[#2][62]\",\"num_past_positions\":\"rows[#2][63]\",\"num_portfolio_organizations\":\"rows[#2][64]\",\"num_sub_organizations\":\"rows[#2][65]\",\"operating_status\":\"rows[#2][66]\",\"override_layout_id\":\"rows[#2][67]\",\"owner_identifier\":\"rows[#2][68]\",\"permalink\":\"rows[#2][69]\",\"permalink_aliases\":\"rows[#2][70]\",\"phone_number\":\"rows[#2][71]\",\"program_application_deadline\":\"rows[#2][72]\",\"program_duration\":\"rows[#2][73]\",\"program_type\":\"rows[#2][74]\",\"rank_delta_d30\":\"rows[#2][75]\",\"rank_delta_d7\":\"rows[#2][76]\",\"rank_delta_d90\":\"rows[#2][77]\",\"rank_org\":\"rows[#2][78]\",\"rank_principal\":\"rows[#2][79]\",\"revenue_range\":\"rows[#2][80]\",\"school_method\":\"rows[#2][81]\",\"school_program\":\"rows[#2][82]\",\"school_type\":\"rows[#2][83]\",\"short_description\":\"rows[#2][84]\",\"status\":\"rows[#2][85]\",\"stock_exchange_symbol\":\"rows[#2][86]\",\"stock_symbol\":\"rows[#2][87]\",\"twitter\":\"rows[#2][88]\",\"updated_at\":\"rows[#2][89]\",\"uuid\":\"rows[#2][90]\",\"valuation\":\"rows[#2][91]\",\"valuation_date\":\"rows[#2][92]\",\"website\":\"rows[#2][93]\",\"website_url\":\"rows[#2][94]\",\"went_public_on\":\"rows[#2][95]\"}}}}]")//
            .addBodyColumn(
                new DataColumnSpecCreator("Acquirer Identifier", JSONCellFactory.TYPE)
                    .createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Aliases", JSONCellFactory.TYPE).createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Categories", JSONCellFactory.TYPE)
                    .createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Category Groups", JSONCellFactory.TYPE)
                    .createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Closed On", JSONCellFactory.TYPE)
                    .createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Company Type", StringCellFactory.TYPE)
                    .createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Contact Email", StringCellFactory.TYPE)
                    .createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE)
                    .createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Delisted On", JSONCellFactory.TYPE)
                    .createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Demo Days", BooleanCellFactory.TYPE)
                    .createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Description", StringCellFactory.TYPE)
                    .createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Diversity Spotlights", JSONCellFactory.TYPE)
                    .createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Entity Def Id", StringCellFactory.TYPE)
                    .createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Equity Funding Total", JSONCellFactory.TYPE)
                    .createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Exited On", JSONCellFactory.TYPE).createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Facebook", JSONCellFactory.TYPE).createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Facet Ids", JSONCellFactory.TYPE).createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Founded On", JSONCellFactory.TYPE)
                    .createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Founder Identifiers", JSONCellFactory.TYPE)
                    .createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Funding Stage", StringCellFactory.TYPE)
                    .createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Funding Total", JSONCellFactory.TYPE)
                    .createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Funds Total", JSONCellFactory.TYPE).createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Hub Tags", JSONCellFactory.TYPE).createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Identifier", JSONCellFactory.TYPE)
                    .createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Image Id", StringCellFactory.TYPE)
                    .createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Image Url", StringCellFactory.TYPE)
                    .createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Investor Identifiers", JSONCellFactory.TYPE)
                    .createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Investor Stage", JSONCellFactory.TYPE)
                    .createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Investor Type", JSONCellFactory.TYPE)
                    .createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Ipo Status", StringCellFactory.TYPE)
                    .createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Last Equity Funding Total", JSONCellFactory.TYPE)
                    .createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Last Equity Funding Type", StringCellFactory.TYPE)
                    .createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Last Funding At", StringCellFactory.TYPE)
                    .createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Last Funding Total", JSONCellFactory.TYPE)
                    .createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Last Funding Type", StringCellFactory.TYPE)
                    .createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Last Key Employee Change Date",
                    StringCellFactory.TYPE).createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Last Layoff Date", StringCellFactory.TYPE)
                    .createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Layout Id", StringCellFactory.TYPE)
                    .createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Legal Name", StringCellFactory.TYPE)
                    .createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Linkedin", JSONCellFactory.TYPE).createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Listed Stock Symbol", StringCellFactory.TYPE)
                    .createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Location Group Identifiers",
                    JSONCellFactory.TYPE).createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Location Identifiers", JSONCellFactory.TYPE)
                    .createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Name", StringCellFactory.TYPE).createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Num Acquisitions", DoubleCellFactory.TYPE)
                    .createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Num Alumni", DoubleCellFactory.TYPE)
                    .createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Num Articles", DoubleCellFactory.TYPE)
                    .createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Num Current Advisor Positions",
                    DoubleCellFactory.TYPE).createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Num Current Positions", DoubleCellFactory.TYPE)
                    .createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Num Diversity Spotlight Investments",
                    DoubleCellFactory.TYPE).createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Num Employees Enum", StringCellFactory.TYPE)
                    .createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Num Enrollments", StringCellFactory.TYPE)
                    .createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Num Event Appearances",
                    DoubleCellFactory.TYPE).createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Num Exits", DoubleCellFactory.TYPE)
                    .createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Num Exits Ipo", DoubleCellFactory.TYPE)
                    .createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Num Founder Alumni", DoubleCellFactory.TYPE)
                    .createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Num Founders", DoubleCellFactory.TYPE)
                    .createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Num Funding Rounds", DoubleCellFactory.TYPE)
                    .createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Num Funds", DoubleCellFactory.TYPE)
                    .createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Num Investments", DoubleCellFactory.TYPE)
                    .createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Num Investors", DoubleCellFactory.TYPE)
                    .createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Num Lead Investments", DoubleCellFactory.TYPE)
                    .createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Num Lead Investors", DoubleCellFactory.TYPE)
                    .createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Num Past Positions", DoubleCellFactory.TYPE)
                    .createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Num Portfolio Organizations",
                    DoubleCellFactory.TYPE).createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Num Sub Organizations", DoubleCellFactory.TYPE)
                    .createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Operating Status", StringCellFactory.TYPE)
                    .createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Override Layout Id", StringCellFactory.TYPE)
                    .createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Owner Identifier", JSONCellFactory.TYPE)
                    .createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Permalink", StringCellFactory.TYPE)
                    .createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Permalink Aliases", JSONCellFactory.TYPE)
                    .createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Phone Number", StringCellFactory.TYPE)
                    .createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Program Application Deadline",
                    StringCellFactory.TYPE).createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Program Duration", DoubleCellFactory.TYPE)
                    .createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Program Type", StringCellFactory.TYPE)
                    .createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Rank Delta D30", DoubleCellFactory.TYPE)
                    .createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Rank Delta D7", DoubleCellFactory.TYPE)
                    .createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Rank Delta D90", DoubleCellFactory.TYPE)
                    .createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Rank Org", DoubleCellFactory.TYPE)
                    .createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Rank Principal", DoubleCellFactory.TYPE)
                    .createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Revenue Range", StringCellFactory.TYPE)
                    .createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("School Method", StringCellFactory.TYPE)
                    .createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("School Program", StringCellFactory.TYPE)
                    .createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("School Type", StringCellFactory.TYPE)
                    .createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Short Description", StringCellFactory.TYPE)
                    .createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Status", StringCellFactory.TYPE).createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Stock Exchange Symbol", StringCellFactory.TYPE)
                    .createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Stock Symbol", JSONCellFactory.TYPE)
                    .createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Twitter", JSONCellFactory.TYPE).createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE)
                    .createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Uuid", StringCellFactory.TYPE).createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Valuation", JSONCellFactory.TYPE)
                    .createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Valuation Date", StringCellFactory.TYPE)
                    .createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Website", JSONCellFactory.TYPE).createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Website Url", StringCellFactory.TYPE)
                    .createSpec())//
            .addBodyColumn(
                new DataColumnSpecCreator("Went Public On", StringCellFactory.TYPE)
                    .createSpec())//
            .build(), //
        new SimpleResponseMapper.Builder().withBody().build() };

    /**
     * KNIME node setting for {@code resultFormat}.
     */
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * Taken from the table mapper at index 0, so a new instance defaults to table output. MAPPERS
     * is read here during static initialization, so it must stay declared above this field; a
     * forward reference by simple name would not compile.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    /**
     * Used until loadSettingsFrom or the setter replaces it; with no stored settings,
     * getResponseMapper therefore returns the index 0 table mapper.
     */
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Writes both values without any checks; catching a null or empty result format is left to
     * validateSettings, which callers run separately.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        // The keys written here must match those read in loadSettingsFrom; if one key changed on
        // only one side, stored values would no longer be found and loading would silently fall
        // back to its default.
        settings.addString(BODY_KEY, body);

        // Each value is stored under its own key, so the order of the two writes has no effect on
        // what loadSettingsFrom reads back.
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Reads each setting through the overload that takes a default, so settings lacking either key
     * still load and return the fallback instead of throwing InvalidSettingsException.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        // A missing body key yields the same example JSON that a new instance starts with.
        body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);

        // The fallback here is the literal "raw_response" rather than RESULT_FORMAT_DEFAULT_VALUE;
        // getResponseMapper resolves it like any other stored value and throws
        // NoSuchElementException if no mapper identifier equals it.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the result format is checked. The body may hold any string, and a result format that is
     * non-empty but names no mapper passes here and fails only later, in getResponseMapper.
     */
    void validateSettings() throws InvalidSettingsException {
        // Null and the empty string both count as unset; a value made only of spaces has non-zero
        // length and passes this check.
        final boolean resultFormatFieldNotSet = resultFormat == null || resultFormat.isEmpty();
        // Throwing InvalidSettingsException is how a KNIME node reports a bad configuration, so
        // the message below reaches the user rather than failing later during execution.
        if (resultFormatFieldNotSet) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }

    }

    /**
     * Returns the stored JSON text as is; nothing in this class parses it or checks it against a
     * schema.
     */
    String body() {
        return body;
    }

    /**
     * Accepts any value, including null or malformed JSON, without validation; saveSettingsTo then
     * stores it unchanged.
     */
    void body(final String value) {
        body = value;
    }

    /**
     * Returns the stored identifier that getResponseMapper compares against the identifier of each
     * entry in MAPPERS.
     */
    String resultFormat() {
        return resultFormat;
    }

    /**
     * No check that the value names a mapper or is non-empty; validateSettings catches null and
     * empty, and getResponseMapper throws for any value that matches no mapper.
     */
    void resultFormat(final String value) {
        resultFormat = value;
    }

    /**
     * Get the response mapper which implements the {@link #resultFormat()} of the
     * user.
     *
     * @return the current {@link ResponseMapper}
     * @throws java.util.NoSuchElementException if no id of the response mapper
     *                                          identifies {@link #resultFormat()}
     */
    ResponseMapper getResponseMapper() {
        // Reads the value once into an effectively final local that the filter lambda captures, so
        // every comparison in the stream uses the same value even if the field were reassigned
        // meanwhile.
        final String resultFormat = resultFormat();
        // Scans MAPPERS in array order and stops at the first match, so with duplicate identifiers
        // the earlier mapper wins. With the default format, the index 0 identifier matches on the
        // first comparison and the table mapper is returned; the no-argument orElseThrow raises
        // the exception only when the scan finds nothing.
        return Arrays.stream(MAPPERS)//
            .filter(m -> m.identifier().equals(resultFormat))//
            .findFirst()//
            .orElseThrow();
    }
}
