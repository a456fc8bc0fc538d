/*
 * Holds the node's two settings, the JSON request body and the identifier of the chosen result
 * format, and saves or loads them as strings under fixed keys. It also defines the fixed list of
 * response mappers: one reshapes the returned entities into typed columns through a Jolt shift,
 * and one is built with withBody. The dialog offers these mappers, and the model gets one by
 * identifier through getResponseMapper. The body starts from a bundled example file and the format
 * from the first mapper.
 */
package com.bratavan.nodes.crunchbase.v4.operation.searchinvestmententities;

import com.bratavan.nodes.crunchbase.v4.ResponseMapper;
import com.bratavan.nodes.crunchbase.v4.SimpleResponseMapper;
import com.bratavan.nodes.crunchbase.v4.TransformToTableMapper;
import com.bratavan.nodes.crunchbase.v4.Utils;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class SearchInvestmentEntitiesNodeSettings {
    
    
    // BEGIN Body
    
    private static final String BODY_KEY = "body";
    /**
     * Read once at class load from the resource body_example.json beside this class. It serves as
     * the initial value and as the fallback when a loaded store lacks the key.
     */
    private static final String BODY_DEFAULT_VALUE =
                    Utils.readToString("body_example.json",
                            SearchInvestmentEntitiesNodeSettings.class);
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
    private String body = BODY_DEFAULT_VALUE;
    // END Body


    // BEGIN Result Format
    
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new TransformToTableMapper.Builder()
    .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"entities\":{\"*\":{\"announced_on\":\"rows[#2][0]\",\"created_at\":\"rows[#2][1]\",\"entity_def_id\":\"rows[#2][2]\",\"funding_round_identifier\":\"rows[#2][3]\",\"funding_round_investment_type\":\"rows[#2][4]\",\"funding_round_money_raised\":\"rows[#2][5]\",\"identifier\":\"rows[#2][6]\",\"investor_identifier\":\"rows[#2][7]\",\"investor_stage\":\"rows[#2][8]\",\"investor_type\":\"rows[#2][9]\",\"is_lead_investor\":\"rows[#2][10]\",\"money_invested\":\"rows[#2][11]\",\"name\":\"rows[#2][12]\",\"organization_diversity_spotlights\":\"rows[#2][13]\",\"organization_identifier\":\"rows[#2][14]\",\"partner_identifiers\":\"rows[#2][15]\",\"permalink\":\"rows[#2][16]\",\"updated_at\":\"rows[#2][17]\",\"uuid\":\"rows[#2][18]\"}}}}]")
                        
                        .addBodyColumn(new DataColumnSpecCreator("Announced On", StringCell.TYPE).createSpec())
                        .addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
                        .addBodyColumn(new DataColumnSpecCreator("Entity Def Id", StringCell.TYPE).createSpec())
                        .addBodyColumn(new DataColumnSpecCreator("Funding Round Identifier", JSONCellFactory.TYPE).createSpec())
                        .addBodyColumn(new DataColumnSpecCreator("Funding Round Investment Type", StringCell.TYPE).createSpec())
                        .addBodyColumn(new DataColumnSpecCreator("Funding Round Money Raised", JSONCellFactory.TYPE).createSpec())
                        .addBodyColumn(new DataColumnSpecCreator("Identifier", JSONCellFactory.TYPE).createSpec())
                        .addBodyColumn(new DataColumnSpecCreator("Investor Identifier", JSONCellFactory.TYPE).createSpec())
                        .addBodyColumn(new DataColumnSpecCreator("Investor Stage", JSONCellFactory.TYPE).createSpec())
                        .addBodyColumn(new DataColumnSpecCreator("Investor Type", JSONCellFactory.TYPE).createSpec())
                        .addBodyColumn(new DataColumnSpecCreator("Is Lead Investor", BooleanCell.TYPE).createSpec())
                        .addBodyColumn(new DataColumnSpecCreator("Money Invested", JSONCellFactory.TYPE).createSpec())
                        .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.TYPE).createSpec())
                        .addBodyColumn(new DataColumnSpecCreator("Organization Diversity Spotlights", JSONCellFactory.TYPE).createSpec())
                        .addBodyColumn(new DataColumnSpecCreator("Organization Identifier", JSONCellFactory.TYPE).createSpec())
                        .addBodyColumn(new DataColumnSpecCreator("Partner Identifiers", JSONCellFactory.TYPE).createSpec())
                        .addBodyColumn(new DataColumnSpecCreator("Permalink", StringCell.TYPE).createSpec())
                        .addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())
                        .addBodyColumn(new DataColumnSpecCreator("Uuid", StringCell.TYPE).createSpec())
        .build(),
        new SimpleResponseMapper.Builder().withBody().build()
    };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * New settings default to the first mapper, the table one. Its Jolt spec sends each field of
     * every element under entities to rows[#2][i], where i follows the order of the addBodyColumn
     * calls. For example, is_lead_investor goes to index 10, the eleventh column, the boolean "Is
     * Lead Investor".
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
    // END Result Format

    void saveSettingsTo(final NodeSettingsWO settings) {
        // The mapper is persisted only through its identifier, so lookups depend on identifiers
        // staying stable.
        settings.addString(BODY_KEY, body);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        // Missing keys fall back to defaults instead of throwing, so a store without these entries
        // still loads.
        body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }
    
    /**
     * Only the result format is checked. An empty body passes, and so does an identifier that
     * names no mapper, which then fails later in getResponseMapper.
     */
    void validateSettings() throws InvalidSettingsException {
        if(resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }
    
    String body() {
        return body;
    }
    
    void body(String value) {
        body = value;
    }
    
    String resultFormat() {
        return resultFormat;
    }
    
    void resultFormat(String value) {
        resultFormat = value;
    }
    
    /**
     * Searches MAPPERS in order for the first identifier equal to the stored string, so the
     * default value yields MAPPERS[0]. With no match, orElseThrow raises NoSuchElementException,
     * which surfaces in the dialog's load and in the model's configure and execute.
     */
    ResponseMapper getResponseMapper() {
        // The local copy exists because the lambda can only capture an effectively final variable,
        // and the field is reassigned by the setter.
        String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }
}
