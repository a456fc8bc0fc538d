/*
 * Holds the node's two options, the JSON request body text and a result format identifier, with
 * their defaults. It stores them under the keys "body" and "resultFormat" and resolves the
 * identifier to one of two response mappers. The first mapper flattens every element of the
 * response's "entities" array into a 31-column table. The second mapper is built with only the
 * response body. Dialog and model each own an instance but share the static MAPPERS array, so both
 * resolve to the same mapper objects.
 */
package com.bratavan.nodes.crunchbase.v4.operation.searchfundingroundentities;

import com.bratavan.nodes.crunchbase.v4.ResponseMapper;
import com.bratavan.nodes.crunchbase.v4.SimpleResponseMapper;
import com.bratavan.nodes.crunchbase.v4.TransformToTableMapper;
import com.bratavan.nodes.crunchbase.v4.Utils;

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

class SearchFundingRoundEntitiesNodeSettings {

  private static final String BODY_KEY = "body";
  /**
   * Read once, when the class is initialised, from a resource located relative to this class.
   */
  private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", SearchFundingRoundEntitiesNodeSettings.class);
  private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
  /**
   * A new instance starts with the example body, so an unconfigured node already has a request to
   * send.
   */
  private String body = BODY_DEFAULT_VALUE;

  /**
   * Array order matters: index 0 is the default format and the dialog lists mappers in this order.
   * In the Jolt shift, each field of an element under "entities" goes to rows[i][k], where #2
   * takes the index i of the element matched by "*" and k is a fixed column. For example,
   * "announced_on" lands in column 0 and "uuid" in column 30. The addBodyColumn calls must keep
   * that same order, since column k of the table is the k-th spec added.
   */
  static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
      new TransformToTableMapper.Builder()
        .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"entities\":{\"*\":{\"announced_on\":\"rows[#2][0]\",\"closed_on\":\"rows[#2][1]\",\"created_at\":\"rows[#2][2]\",\"entity_def_id\":\"rows[#2][3]\",\"funded_organization_categories\":\"rows[#2][4]\",\"funded_organization_description\":\"rows[#2][5]\",\"funded_organization_diversity_spotlights\":\"rows[#2][6]\",\"funded_organization_funding_stage\":\"rows[#2][7]\",\"funded_organization_funding_total\":\"rows[#2][8]\",\"funded_organization_identifier\":\"rows[#2][9]\",\"funded_organization_location\":\"rows[#2][10]\",\"funded_organization_revenue_range\":\"rows[#2][11]\",\"identifier\":\"rows[#2][12]\",\"image_id\":\"rows[#2][13]\",\"investment_stage\":\"rows[#2][14]\",\"investment_type\":\"rows[#2][15]\",\"investor_identifiers\":\"rows[#2][16]\",\"is_equity\":\"rows[#2][17]\",\"lead_investor_identifiers\":\"rows[#2][18]\",\"money_raised\":\"rows[#2][19]\",\"name\":\"rows[#2][20]\",\"num_investors\":\"rows[#2][21]\",\"num_partners\":\"rows[#2][22]\",\"permalink\":\"rows[#2][23]\",\"post_money_valuation\":\"rows[#2][24]\",\"pre_money_valuation\":\"rows[#2][25]\",\"rank_funding_round\":\"rows[#2][26]\",\"short_description\":\"rows[#2][27]\",\"target_money_raised\":\"rows[#2][28]\",\"updated_at\":\"rows[#2][29]\",\"uuid\":\"rows[#2][30]\"}}}}]")

        .addBodyColumn(new DataColumnSpecCreator("Announced On", StringCell.StringCellFactory.TYPE).createSpec())

  .addBodyColumn(new DataColumnSpecCreator("Closed On", JSONCellFactory.TYPE).createSpec())

  .addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())

  .addBodyColumn(new DataColumnSpecCreator("Entity Def Id", StringCell.StringCellFactory.TYPE).createSpec())

  .addBodyColumn(new DataColumnSpecCreator("Funded Organization Categories", JSONCellFactory.TYPE).createSpec())

  .addBodyColumn(new DataColumnSpecCreator("Funded Organization Description", StringCell.StringCellFactory.TYPE).createSpec())

  .addBodyColumn(new DataColumnSpecCreator("Funded Organization Diversity Spotlights", JSONCellFactory.TYPE).createSpec())

  .addBodyColumn(new DataColumnSpecCreator("Funded Organization Funding Stage", StringCell.StringCellFactory.TYPE).createSpec())

  .addBodyColumn(new DataColumnSpecCreator("Funded Organization Funding Total", JSONCellFactory.TYPE).createSpec())

  .addBodyColumn(new DataColumnSpecCreator("Funded Organization Identifier", JSONCellFactory.TYPE).createSpec())

  .addBodyColumn(new DataColumnSpecCreator("Funded Organization Location", JSONCellFactory.TYPE).createSpec())

  .addBodyColumn(new DataColumnSpecCreator("Funded Organization Revenue Range", StringCell.StringCellFactory.TYPE).createSpec())

  .addBodyColumn(new DataColumnSpecCreator("Identifier", JSONCellFactory.TYPE).createSpec())

  .addBodyColumn(new DataColumnSpecCreator("Image Id", StringCell.StringCellFactory.TYPE).createSpec())

  .addBodyColumn(new DataColumnSpecCreator("Investment Stage", StringCell.StringCellFactory.TYPE).createSpec())

  .addBodyColumn(new DataColumnSpecCreator("Investment Type", StringCell.StringCellFactory.TYPE).createSpec())

  .addBodyColumn(new DataColumnSpecCreator("Investor Identifiers", JSONCellFactory.TYPE).createSpec())

  .addBodyColumn(new DataColumnSpecCreator("Is Equity", BooleanCell.BooleanCellFactory.TYPE).createSpec())

  .addBodyColumn(new DataColumnSpecCreator("Lead Investor Identifiers", JSONCellFactory.TYPE).createSpec())

  .addBodyColumn(new DataColumnSpecCreator("Money Raised", JSONCellFactory.TYPE).createSpec())

  .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())

  .addBodyColumn(new DataColumnSpecCreator("Num Investors", DoubleCell.DoubleCellFactory.TYPE).createSpec())

  .addBodyColumn(new DataColumnSpecCreator("Num Partners", DoubleCell.DoubleCellFactory.TYPE).createSpec())

  .addBodyColumn(new DataColumnSpecCreator("Permalink", StringCell.StringCellFactory.TYPE).createSpec())

  .addBodyColumn(new DataColumnSpecCreator("Post Money Valuation", JSONCellFactory.TYPE).createSpec())

  .addBodyColumn(new DataColumnSpecCreator("Pre Money Valuation", JSONCellFactory.TYPE).createSpec())

  .addBodyColumn(new DataColumnSpecCreator("Rank Funding Round", DoubleCell.DoubleCellFactory.TYPE).createSpec())

  .addBodyColumn(new DataColumnSpecCreator("Short Description", StringCell.StringCellFactory.TYPE).createSpec())

  .addBodyColumn(new DataColumnSpecCreator("Target Money Raised", JSONCellFactory.TYPE).createSpec())

  .addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())

  .addBodyColumn(new DataColumnSpecCreator("Uuid", StringCell.StringCellFactory.TYPE).createSpec())
  .build()
    , new SimpleResponseMapper.Builder()
        .withBody()
        .build()
  };

  private static final String RESULT_FORMAT_KEY = "resultFormat";
  /**
   * The default is the identifier of the table-flattening mapper at index 0.
   */
  private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
  private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

  void saveSettingsTo(final NodeSettingsWO settings) {
    // Both values are stored as plain strings; the mapper itself is never serialised, only its
    // identifier.
    settings.addString(BODY_KEY, body);
    settings.addString(RESULT_FORMAT_KEY, resultFormat);
  }

  void loadSettingsFrom(final NodeSettingsRO settings) {
    // When the key is missing, the example body read at class initialisation is used.
    body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);

    // A missing key falls back to the literal "raw_response", not RESULT_FORMAT_DEFAULT_VALUE.
    // getResponseMapper then succeeds only if some mapper in MAPPERS reports that identifier.
    resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
  }

  void validateSettings() throws InvalidSettingsException {
    // Only the result format is checked. An empty or null body passes, while an empty identifier
    // such as "" throws.
    if (resultFormat == null || resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for “Result Format” is required.");
    }
  }

  String body() {
    return body;
  }

  /**
   * No check here; the value is only validated when validateSettings runs.
   */
  void body(String value) {
    this.body = value;
  }

  String resultFormat() {
    return resultFormat;
  }

  /**
   * Any string is accepted; an identifier no mapper reports is caught only when getResponseMapper
   * runs.
   */
  void resultFormat(String value) {
    this.resultFormat = value;
  }

  /**
   * This is a linear search over MAPPERS by identifier, and the first match wins. It returns the
   * shared static instance and throws NoSuchElementException when no mapper has the stored
   * identifier.
   */
  ResponseMapper getResponseMapper() {
    String resultFormat = resultFormat();
    return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
  }
}
