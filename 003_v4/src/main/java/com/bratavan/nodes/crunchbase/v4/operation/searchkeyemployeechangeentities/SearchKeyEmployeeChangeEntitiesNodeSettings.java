/*
 * Holds two node settings, the JSON request body and the result-format identifier, and defines the
 * response mappers that identifier may select. The body starts from a bundled example file and the
 * format from the first mapper's identifier. Both values are written and read under fixed keys.
 * getResponseMapper turns the stored identifier back into a mapper by matching it against MAPPERS.
 */
package com.bratavan.nodes.crunchbase.v4.operation.searchkeyemployeechangeentities;

import com.bratavan.nodes.crunchbase.v4.ResponseMapper;
import com.bratavan.nodes.crunchbase.v4.SimpleResponseMapper;
import com.bratavan.nodes.crunchbase.v4.TransformToTableMapper;
import com.bratavan.nodes.crunchbase.v4.Utils;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class SearchKeyEmployeeChangeEntitiesNodeSettings {

    private static final String BODY_KEY = "body";
    private static final String BODY_DEFAULT_VALUE
            = Utils.readToString("body_example.json", SearchKeyEmployeeChangeEntitiesNodeSettings.class);
    @SuppressWarnings("unused")
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
    private String body = BODY_DEFAULT_VALUE;

    /**
     * Order matters here: the dialog lists the mappers in this order, and the default format is
     * the first entry's identifier. The first mapper's Jolt shift turns each element of the
     * response's entities array into one row. It puts that element's fields at column positions 0
     * to 6, in the same order as the addBodyColumn calls. For example, the uuid of the third
     * entity lands at rows[2][6], which is the Uuid column.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new TransformToTableMapper.Builder()
                    .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"entities\":{\"*\":{\"created_at\":\"rows[#2][0]\",\"entity_def_id\":\"rows[#2][1]\",\"identifier\":\"rows[#2][2]\",\"key_event_date\":\"rows[#2][3]\",\"organization_identifier\":\"rows[#2][4]\",\"updated_at\":\"rows[#2][5]\",\"uuid\":\"rows[#2][6]\"}}}}]")
                    .addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Entity Def Id", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Identifier", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Key Event Date", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Organization Identifier", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Uuid", StringCell.StringCellFactory.TYPE).createSpec())
                    .build(),
            new SimpleResponseMapper.Builder().withBody().build() };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * The default is whatever identifier the table-building mapper reports, so reordering MAPPERS
     * changes the default.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;


    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addString(BODY_KEY, body);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(NodeSettingsRO settings) {
        body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
        // When the key is absent the identifier "raw_response" is used, and getResponseMapper then
        // needs a mapper whose identifier is exactly that string.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // Only the result format is checked; an empty or null body passes validation.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String body() {
        return body;
    }

    void body(final String value) {
        body = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        resultFormat = value;
    }

    /**
     * The first mapper whose identifier equals the stored one wins; if none matches, orElseThrow
     * throws NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }

}
