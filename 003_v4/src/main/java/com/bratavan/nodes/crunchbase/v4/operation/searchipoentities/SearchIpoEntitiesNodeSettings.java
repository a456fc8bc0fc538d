/*
 * Holds the node's two options, the request body text and the identifier of a response mapper, and
 * persists both as strings under fixed keys. The static MAPPERS array defines the selectable
 * output formats. The stored identifier is turned back into a mapper by searching that array, so
 * the dialog, configure and execute all resolve to the same shared instances. A new instance
 * starts from defaults, and loadSettingsFrom supplies fallbacks for keys missing from stored
 * settings.
 */
package com.bratavan.nodes.crunchbase.v4.operation.searchipoentities;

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

class SearchIpoEntitiesNodeSettings {
    private static final String BODY_KEY = "body";
    /**
     * The default body is the text of the resource body_example.json, read relative to this class
     * when the class is initialized.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", SearchIpoEntitiesNodeSettings.class);
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
    private String body = BODY_DEFAULT_VALUE;

    /**
     * The first mapper uses a Jolt shift that takes each element of the response's entities array
     * and writes its fields to rows[index][column], where #2 is the element's array position. The
     * column numbers must match the order of the addBodyColumn calls. For example, share_price of
     * the third entity goes to rows[2][9], the tenth column, Share Price. The second mapper is
     * built with the body and has no Jolt mapping or column list.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
            new TransformToTableMapper.Builder()
                    .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"entities\":{\"*\":{\"amount_raised\":\"rows[#2][0]\",\"created_at\":\"rows[#2][1]\",\"delisted_on\":\"rows[#2][2]\",\"entity_def_id\":\"rows[#2][3]\",\"identifier\":\"rows[#2][4]\",\"image_id\":\"rows[#2][5]\",\"organization_identifier\":\"rows[#2][6]\",\"permalink\":\"rows[#2][7]\",\"rank_ipo\":\"rows[#2][8]\",\"share_price\":\"rows[#2][9]\",\"shares_outstanding\":\"rows[#2][10]\",\"shares_sold\":\"rows[#2][11]\",\"short_description\":\"rows[#2][12]\",\"stock_exchange_symbol\":\"rows[#2][13]\",\"stock_full_symbol\":\"rows[#2][14]\",\"stock_symbol\":\"rows[#2][15]\",\"updated_at\":\"rows[#2][16]\",\"uuid\":\"rows[#2][17]\",\"valuation\":\"rows[#2][18]\",\"went_public_on\":\"rows[#2][19]\"}}}}]")
                    .addBodyColumn(new DataColumnSpecCreator("Amount Raised", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Delisted On", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Entity Def Id", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Identifier", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Image Id", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Organization Identifier", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Permalink", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Rank Ipo", DoubleCell.DoubleCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Share Price", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Shares Outstanding", DoubleCell.DoubleCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Shares Sold", DoubleCell.DoubleCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Short Description", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Stock Exchange Symbol", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Stock Full Symbol", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Stock Symbol", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Uuid", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Valuation", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Went Public On", StringCell.StringCellFactory.TYPE).createSpec())
                    .build(),
            new SimpleResponseMapper.Builder().withBody().build()
    };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * New settings default to the first mapper's identifier, which is the tabular form.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(BODY_KEY, body);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        // Missing keys fall back as follows: the body to the bundled example, and the result
        // format to the literal identifier raw_response, which then has to match a mapper
        // identifier in getResponseMapper.
        body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the result format is checked; an empty or null body passes.
     */
    void validateSettings() throws InvalidSettingsException {
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String body() {
        return body;
    }

    void body(String value) {
        this.body = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        this.resultFormat = value;
    }

    /**
     * Does a linear search for the first mapper whose identifier equals the stored one. With no
     * match, orElseThrow throws NoSuchElementException. A null result format makes equals return
     * false for every mapper, so it throws the same way.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        return Arrays
                .stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }
}
