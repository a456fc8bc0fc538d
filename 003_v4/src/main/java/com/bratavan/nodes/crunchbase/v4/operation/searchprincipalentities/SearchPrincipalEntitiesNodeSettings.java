/*
 * Holds the user-editable settings of a node that posts a JSON request body and turns the response
 * into a table or passes it through, depending on the chosen result format. Two string fields, the
 * body and the result format, are written to and read back from the node's settings under fixed
 * keys. The static MAPPERS array lists the available response mappers, and getResponseMapper picks
 * the one whose identifier equals the stored result format. Its first entry also supplies the
 * initial result format, so a freshly created instance selects the table-producing mapper.
 */
package com.bratavan.nodes.crunchbase.v4.operation.searchprincipalentities;

import com.bratavan.nodes.crunchbase.v4.ResponseMapper;
import com.bratavan.nodes.crunchbase.v4.SimpleResponseMapper;
import com.bratavan.nodes.crunchbase.v4.TransformToTableMapper;
import com.bratavan.nodes.crunchbase.v4.Utils;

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
 * Settings for {@code Search Principal Entities} node.
 *
 */
class SearchPrincipalEntitiesNodeSettings {
  /**
   * Key under which the request body is stored; saveSettingsTo and loadSettingsFrom must use the
   * same key or a saved body is lost and replaced by the default on load.
   */
  private static final String BODY_KEY = "body";
  /**
   * Loaded once when the class is initialized, by reading the resource named body_example.json
   * through this class; every new instance and every load without a stored body starts from this
   * text.
   */
  private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", SearchPrincipalEntitiesNodeSettings.class);
  private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
  /**
   * Raw JSON text of the request body, not parsed or checked here; validateSettings leaves it
   * alone, so it may be empty or null when set through the setter.
   */
  private String body = BODY_DEFAULT_VALUE;

  /**
   * Candidate mappers, looked up by identifier in getResponseMapper; the order matters because
   * index 0 also provides the default result format. The first mapper reshapes the response with a
   * Jolt shift: for each element of the entities array, the "*" match index, reached by #2 two
   * levels up, becomes the row number, and each named field gets a fixed column index from 0 to
   * 87. The 88 addBodyColumn calls follow the same order, so a field and its column must be added
   * or removed together at matching positions. For example, the entity at position 3 with a "name"
   * field lands in rows[3][41], and the 42nd column added, index 41, is "Name". The second mapper
   * keeps the response body as is.
   */
  static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
        (new TransformToTableMapper.Builder()).useJoltMapping(
                  "[{\"operation\":\"shift\",\"spec\":{\"entities\":{\"*\":{\"aliases\":\"rows[#2][0]\",\"born_on\":\"rows[#2][1]\",\"categories\":\"rows[#2][2]\",\"category_groups\":\"rows[#2][3]\",\"closed_on\":\"rows[#2][4]\",\"company_type\":\"rows[#2][5]\",\"contact_email\":\"rows[#2][6]\",\"created_at\":\"rows[#2][7]\",\"delisted_on\":\"rows[#2][8]\",\"description\":\"rows[#2][9]\",\"died_on\":\"rows[#2][10]\",\"diversity_spotlights\":\"rows[#2][11]\",\"entity_def_id\":\"rows[#2][12]\",\"equity_funding_total\":\"rows[#2][13]\",\"exited_on\":\"rows[#2][14]\",\"facebook\":\"rows[#2][15]\",\"facet_ids\":\"rows[#2][16]\",\"first_name\":\"rows[#2][17]\",\"founded_on\":\"rows[#2][18]\",\"founder_identifiers\":\"rows[#2][19]\",\"funding_stage\":\"rows[#2][20]\",\"funding_total\":\"rows[#2][21]\",\"gender\":\"rows[#2][22]\",\"hub_tags\":\"rows[#2][23]\",\"identifier\":\"rows[#2][24]\",\"image_id\":\"rows[#2][25]\",\"image_url\":\"rows[#2][26]\",\"investor_identifiers\":\"rows[#2][27]\",\"investor_stage\":\"rows[#2][28]\",\"investor_type\":\"rows[#2][29]\",\"ipo_status\":\"rows[#2][30]\",\"last_equity_funding_total\":\"rows[#2][31]\",\"last_equity_funding_type\":\"rows[#2][32]\",\"last_funding_at\":\"rows[#2][33]\",\"last_funding_total\":\"rows[#2][34]\",\"last_funding_type\":\"rows[#2][35]\",\"last_name\":\"rows[#2][36]\",\"layout_id\":\"rows[#2][37]\",\"linkedin\":\"rows[#2][38]\",\"location_group_identifiers\":\"rows[#2][39]\",\"location_identifiers\":\"rows[#2][40]\",\"name\":\"rows[#2][41]\",\"num_alumni\":\"rows[#2][42]\",\"num_articles\":\"rows[#2][43]\",\"num_diversity_spotlight_investments\":\"rows[#2][44]\",\"num_employees_enum\":\"rows[#2][45]\",\"num_enrollments\":\"rows[#2][46]\",\"num_event_appearances\":\"rows[#2][47]\",\"num_exits\":\"rows[#2][48]\",\"num_exits_ipo\":\"rows[#2][49]\",\"num_founded_organizations\":\"rows[#2][50]\",\"num_founders\":\"rows[#2][51]\",\"num_funding_rounds\":\"rows[#2][52]\",\"num_funds\":\"rows[#2][53]\",\"num_investments\":\"rows[#2][54]\",\"num_investors\":\"rows[#2][55]\",\"num_jobs\":\"rows[#2][56]\",\"num_lead_investments\":\"rows[#2][57]\",\"num_lead_investors\":\"rows[#2][58]\",\"num_partner_investments\":\"rows[#2][59]\",\"num_portfolio_organizations\":\"rows[#2][60]\",\"operating_status\":\"rows[#2][61]\",\"permalink\":\"rows[#2][62]\",\"permalink_aliases\":\"rows[#2][63]\",\"phone_number\":\"rows[#2][64]\",\"primary_job_title\":\"rows[#2][65]\",\"primary_organization\":\"rows[#2][66]\",\"program_application_deadline\":\"rows[#2][67]\",\"program_duration\":\"rows[#2][68]\",\"program_type\":\"rows[#2][69]\",\"rank_delta_d30\":\"rows[#2][70]\",\"rank_delta_d7\":\"rows[#2][71]\",\"rank_delta_d90\":\"rows[#2][72]\",\"rank_principal\":\"rows[#2][73]\",\"revenue_range\":\"rows[#2][74]\",\"school_method\":\"rows[#2][75]\",\"school_program\":\"rows[#2][76]\",\"school_type\":\"rows[#2][77]\",\"short_description\":\"rows[#2][78]\",\"status\":\"rows[#2][79]\",\"stock_exchange_symbol\":\"rows[#2][80]\",\"stock_symbol\":\"rows[#2][81]\",\"twitter\":\"rows[#2][82]\",\"updated_at\":\"rows[#2][83]\",\"uuid\":\"rows[#2][84]\",\"website\":\"rows[#2][85]\",\"website_url\":\"rows[#2][86]\",\"went_public_on\":\"rows[#2][87]\"}}}}]")
            .addBodyColumn(new DataColumnSpecCreator("Aliases", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Born On", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Categories", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Category Groups", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Closed On", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Company Type", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Contact Email", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Delisted On", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Description", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Died On", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Diversity Spotlights", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Entity Def Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Equity Funding Total", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Exited On", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Facebook", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Facet Ids", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("First Name", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Founded On", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Founder Identifiers", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Funding Stage", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Funding Total", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Gender", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Hub Tags", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Identifier", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Image Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Image Url", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Investor Identifiers", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Investor Stage", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Investor Type", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Ipo Status", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Last Equity Funding Total", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Last Equity Funding Type", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Last Funding At", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Last Funding Total", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Last Funding Type", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Last Name", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Layout Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Linkedin", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Location Group Identifiers", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Location Identifiers", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Num Alumni", DoubleCell.DoubleCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Num Articles", DoubleCell.DoubleCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Num Diversity Spotlight Investments", DoubleCell.DoubleCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Num Employees Enum", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Num Enrollments", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Num Event Appearances", DoubleCell.DoubleCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Num Exits", DoubleCell.DoubleCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Num Exits Ipo", DoubleCell.DoubleCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Num Founded Organizations", DoubleCell.DoubleCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Num Founders", DoubleCell.DoubleCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Num Funding Rounds", DoubleCell.DoubleCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Num Funds", DoubleCell.DoubleCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Num Investments", DoubleCell.DoubleCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Num Investors", DoubleCell.DoubleCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Num Jobs", DoubleCell.DoubleCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Num Lead Investments", DoubleCell.DoubleCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Num Lead Investors", DoubleCell.DoubleCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Num Partner Investments", DoubleCell.DoubleCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Num Portfolio Organizations", DoubleCell.DoubleCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Operating Status", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Permalink", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Permalink Aliases", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Phone Number", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Primary Job Title", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Primary Organization", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Program Application Deadline", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Program Duration", DoubleCell.DoubleCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Program Type", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Rank Delta D30", DoubleCell.DoubleCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Rank Delta D7", DoubleCell.DoubleCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Rank Delta D90", DoubleCell.DoubleCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Rank Principal", DoubleCell.DoubleCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Revenue Range", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("School Method", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("School Program", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("School Type", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Short Description", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Status", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Stock Exchange Symbol", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Stock Symbol", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Twitter", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Uuid", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Website", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Website Url", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Went Public On", StringCell.StringCellFactory.TYPE).createSpec())
            .build(),
        (new SimpleResponseMapper.Builder()).withBody().build()
  };

  /**
   * Key under which the chosen mapper's identifier is stored.
   */
  private static final String RESULT_FORMAT_KEY = "resultFormat";
  /**
   * Taken from the first mapper, so the default follows whatever mapper is placed at index 0.
   * MAPPERS must stay declared above this line; referring to it by simple name before its
   * declaration is an illegal forward reference and would not compile.
   */
  private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
  /**
   * Identifier of the selected mapper; it must equal one of the MAPPERS identifiers, otherwise
   * getResponseMapper throws.
   */
  private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

  /**
   * Writes both values as plain strings, including null if a setter stored null; loadSettingsFrom
   * reads the same two keys back.
   */
  void saveSettingsTo(NodeSettingsWO settings) {
    settings.addString(BODY_KEY, body);
    settings.addString(RESULT_FORMAT_KEY, resultFormat);
  }

  /**
   * Restores both fields from stored settings, using the default-taking form of getString, which
   * returns the given fallback when a key is absent.
   */
  void loadSettingsFrom(NodeSettingsRO settings) {
    // A missing body key brings back the example body read from the resource.
    body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
    // A missing result format key falls back to the literal identifier "raw_response", not to
    // RESULT_FORMAT_DEFAULT_VALUE, so the selected mapper is the one whose identifier is that
    // string.
    resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
  }

  /**
   * Checks only that a result format was chosen; it does not check that the value matches a mapper
   * or that the body is valid JSON.
   */
  void validateSettings() throws InvalidSettingsException {
    // Both null and the empty string count as missing, so resultFormat("") is rejected here just
    // like resultFormat(null).
    if (resultFormat == null || resultFormat.isEmpty()) {
      // The message names the setting as shown to the user, with typographic quotes given as
      // Unicode escapes.
      throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
    }
  }

  /**
   * Returns the stored body text exactly as set or loaded.
   */
  String body() {
    return body;
  }

  /**
   * Replaces the body without any checks; a null value is kept and later written as is by
   * saveSettingsTo.
   */
  void body(final String value) {
    body = value;
  }

  /**
   * Returns the stored identifier, which getResponseMapper compares against the mappers'
   * identifiers.
   */
  String resultFormat() {
   return resultFormat;
  }

  /**
   * Stores the identifier without checking it against MAPPERS; an unknown value only fails later
   * in getResponseMapper, and an empty or null one in validateSettings.
   */
  void resultFormat(final String value) {
    resultFormat = value;
  }

  /**
   * Resolves the stored identifier to a mapper by scanning MAPPERS in order and returning the
   * first one whose identifier equals it; if two mappers shared an identifier, the earlier one
   * wins.
   */
  ResponseMapper getResponseMapper() {
    // Reads the field once into a local variable so the lambda compares every mapper against the
    // same value.
    String resultFormat = resultFormat();
    // The comparison calls equals on each mapper's identifier, so a null result format gives no
    // match rather than an exception here; with no match, the no-argument orElseThrow throws
    // NoSuchElementException. For example, with the initial value every call returns MAPPERS[0],
    // the table mapper.
    return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
  }
}
