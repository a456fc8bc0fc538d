/*
 * Holds the two settings of the acquisition search node, a JSON request body and a result format,
 * and reads and writes them through KNIME node settings. The body starts as the text of
 * body_example.json, read next to this class. MAPPERS offers the ways a response can become a
 * table, and resultFormat stores only the identifier of the chosen one; getResponseMapper turns
 * that identifier back into the mapper object. The dialog and the model each call saveSettingsTo
 * and loadSettingsFrom with the same two keys, so these methods must stay in step.
 */
package com.bratavan.nodes.crunchbase.v4.operation.searchacquisitionentities;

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

class SearchAcquisitionEntitiesNodeSettings
{

    private static final String BODY_KEY = "body";

    private static final String BODY_DEFAULT_VALUE = Utils.readToString(
            "body_example.json",
            SearchAcquisitionEntitiesNodeSettings.class);

    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    /**
     * Keeps the example body until loadSettingsFrom or body(String) replaces it.
     */
    private String body = BODY_DEFAULT_VALUE;

    /**
     * The first mapper uses a Jolt shift that turns each element of "entities" into one row, and
     * the second mapper passes the response body through. In "rows[#2][k]", #2 is the index
     * matched by the "*" two levels up, which is the entity's position. For example,
     * entities[3].price goes to rows[3][24]. The 31 addBodyColumn calls below must keep the same
     * order as the indices 0 to 30, because column k of the table takes its name and type from the
     * k-th call.
     */
    static final ResponseMapper[] MAPPERS = {
            new TransformToTableMapper.Builder()

                    .useJoltMapping(
                            "[{\"operation\":\"shift\",\"spec\":{\"entities\":{\"*\":{\"acquiree_categories\":\"rows[#2][0]\",\"acquiree_funding_total\":\"rows[#2][1]\",\"acquiree_identifier\":\"rows[#2][2]\",\"acquiree_last_funding_type\":\"rows[#2][3]\",\"acquiree_locations\":\"rows[#2][4]\",\"acquiree_num_funding_rounds\":\"rows[#2][5]\",\"acquiree_revenue_range\":\"rows[#2][6]\",\"acquiree_short_description\":\"rows[#2][7]\",\"acquirer_categories\":\"rows[#2][8]\",\"acquirer_funding_stage\":\"rows[#2][9]\",\"acquirer_funding_total\":\"rows[#2][10]\",\"acquirer_identifier\":\"rows[#2][11]\",\"acquirer_locations\":\"rows[#2][12]\",\"acquirer_num_funding_rounds\":\"rows[#2][13]\",\"acquirer_revenue_range\":\"rows[#2][14]\",\"acquirer_short_description\":\"rows[#2][15]\",\"acquisition_type\":\"rows[#2][16]\",\"announced_on\":\"rows[#2][17]\",\"completed_on\":\"rows[#2][18]\",\"created_at\":\"rows[#2][19]\",\"disposition_of_acquired\":\"rows[#2][20]\",\"entity_def_id\":\"rows[#2][21]\",\"identifier\":\"rows[#2][22]\",\"permalink\":\"rows[#2][23]\",\"price\":\"rows[#2][24]\",\"rank_acquisition\":\"rows[#2][25]\",\"short_description\":\"rows[#2][26]\",\"status\":\"rows[#2][27]\",\"terms\":\"rows[#2][28]\",\"updated_at\":\"rows[#2][29]\",\"uuid\":\"rows[#2][30]\"}}}}]")
                    .addBodyColumn(new DataColumnSpecCreator("Acquiree Categories",
                            JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Acquiree Funding Total",
                                    JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Acquiree Identifier",
                                    JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator(
                            "Acquiree Last Funding Type", StringCell.TYPE)
                            .createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Acquiree Locations",
                                    JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator(
                            "Acquiree Num Funding Rounds",
                            DoubleCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator(
                            "Acquiree Revenue Range", StringCell.TYPE)
                            .createSpec())
                    .addBodyColumn(new DataColumnSpecCreator(
                            "Acquiree Short Description", StringCell.TYPE)
                            .createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Acquirer Categories",
                                    JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator(
                            "Acquirer Funding Stage", StringCell.TYPE)
                            .createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Acquirer Funding Total",
                                    JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Acquirer Identifier",
                                    JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Acquirer Locations",
                                    JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator(
                            "Acquirer Num Funding Rounds",
                            DoubleCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator(
                            "Acquirer Revenue Range", StringCell.TYPE)
                            .createSpec())
                    .addBodyColumn(new DataColumnSpecCreator(
                            "Acquirer Short Description", StringCell.TYPE)
                            .createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Acquisition Type",
                                    StringCell.TYPE).createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Announced On",
                                    JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Completed On",
                                    JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Created At",
                                    ZonedDateTimeCellFactory.TYPE)
                                    .createSpec())
                    .addBodyColumn(new DataColumnSpecCreator(
                            "Disposition of Acquired", StringCell.TYPE)
                            .createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Entity Def Id",
                                    StringCell.TYPE).createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Identifier",
                                    JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Permalink",
                                    StringCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Price",
                            JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Rank Acquisition",
                                    DoubleCell.TYPE).createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Short Description",
                                    StringCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Status",
                            StringCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Terms",
                            StringCell.TYPE).createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Updated At",
                                    ZonedDateTimeCellFactory.TYPE)
                                    .createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Uuid",
                            StringCell.TYPE).createSpec()).build(),
            new SimpleResponseMapper.Builder().withBody().build() };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    /**
     * The default format is the Jolt table mapper. This works only because static fields start in
     * the order they are written, so MAPPERS already exists when this line runs.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Writes both values as plain strings. loadSettingsFrom reads them back from the same keys.
     */
    void saveSettingsTo(final NodeSettingsWO settings)
    {
        settings.addString(BODY_KEY, body);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings)
    {
        // If the key is missing, the example body is used.
        body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
        // A missing key falls back to the literal "raw_response" and not to
        // RESULT_FORMAT_DEFAULT_VALUE. getResponseMapper then works only if some mapper in MAPPERS
        // reports that identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY,
                "raw_response");
    }

    /**
     * Checks only the result format, so an empty or changed body passes.
     */
    void validateSettings() throws InvalidSettingsException
    {
        boolean invalid;

        // Both null and "" count as missing.
        invalid = (resultFormat == null || resultFormat.isEmpty());
        if (invalid)
        {
            throw new InvalidSettingsException(
                    "Value for “Result Format” is required.");
        }
    }

    String body()
    {
        return body;
    }

    void body(String value)
    {
        body = value;
    }

    String resultFormat()
    {
        return resultFormat;
    }

    void resultFormat(String value)
    {
        resultFormat = value;
    }

    ResponseMapper getResponseMapper()
    {
        // The lambda below reads this local copy of the field.
        String resultFormat = resultFormat();
        // The first mapper whose identifier equals the stored string wins. If no mapper matches,
        // orElseThrow throws NoSuchElementException, and validateSettings does not catch that
        // case.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(
                resultFormat)).findFirst().orElseThrow();
    }
}
