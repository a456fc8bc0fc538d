/*
 * Holds the category search operation's settings, a JSON request body and a response mapper
 * identifier, and reads or writes them under the keys "body" and "resultFormat". MAPPERS offers
 * two result formats: a table with one row per element of the response's entities array, and the
 * unmodified body. The node model and the dialog each own an instance and call getResponseMapper
 * after loading to get the mapper that turns the HTTP reply into a table.
 */
package com.bratavan.nodes.crunchbase.v4.operation.searchcategoryentities;

import com.bratavan.nodes.crunchbase.v4.ResponseMapper;
import com.bratavan.nodes.crunchbase.v4.SimpleResponseMapper;
import com.bratavan.nodes.crunchbase.v4.TransformToTableMapper;
import com.bratavan.nodes.crunchbase.v4.Utils;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell.StringCellFactory;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class SearchCategoryEntitiesNodeSettings {

    private static final String BODY_KEY = "body";
    /**
     * Loaded from a resource beside this class when the class initialises. It seeds new nodes and
     * replaces a missing body key on load.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", SearchCategoryEntitiesNodeSettings.class);
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    private String body = BODY_DEFAULT_VALUE;

    /**
     * Each Jolt target index picks the column. category_groups of entity k goes to rows[k][0] and
     * fills "Category Groups", while uuid goes to rows[k][6] and fills "Uuid". Adding a field
     * therefore means adding both a spec entry and a column at the same position.
     */
    static final ResponseMapper[] MAPPERS = {
            new TransformToTableMapper.Builder()
                    .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"entities\":{\"*\":{\"category_groups\":\"rows[#2][0]\",\"created_at\":\"rows[#2][1]\",\"entity_def_id\":\"rows[#2][2]\",\"identifier\":\"rows[#2][3]\",\"name\":\"rows[#2][4]\",\"updated_at\":\"rows[#2][5]\",\"uuid\":\"rows[#2][6]\"}}}}]")
                    .addBodyColumn(new DataColumnSpecCreator("Category Groups", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Entity Def Id", StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Identifier", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Name", StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Uuid", StringCellFactory.TYPE).createSpec())
                    .build(),
            new SimpleResponseMapper.Builder()
                    .withBody()
                    .build()};

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * Must follow MAPPERS, because static initialisers run top to bottom and the array would still
     * be null above it.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addString(BODY_KEY, body);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(NodeSettingsRO settings) {
        body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
        // A missing format key falls back to the literal "raw_response", not to
        // RESULT_FORMAT_DEFAULT_VALUE.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // Null or empty is rejected, but any other string passes even if no mapper carries that
        // identifier.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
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

    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        // With no identifier match, orElseThrow raises NoSuchElementException, which propagates
        // out of configure, execute or the dialog's loadSettingsFrom.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
