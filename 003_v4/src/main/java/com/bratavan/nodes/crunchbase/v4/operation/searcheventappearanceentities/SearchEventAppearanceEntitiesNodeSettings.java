/*
 * Holds the two options of the event-appearance search node, the JSON request body and the
 * result-format identifier, and defines the available response mappers. Model and dialog each own
 * an instance and store and restore it through the two string keys. The format is kept as an
 * identifier string and resolved to a MAPPERS entry on demand by getResponseMapper. MAPPERS'
 * identifiers therefore need to stay distinct and unchanged for saved settings to resolve.
 */
package com.bratavan.nodes.crunchbase.v4.operation.searcheventappearanceentities;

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

class SearchEventAppearanceEntitiesNodeSettings {

    private static final String BODY_KEY = "body";
    /**
     * The default body is read once, when the class is initialised, via Utils.readToString from
     * body_example.json.
     */
    private static final String BODY_DEFAULT_VALUE =
            Utils.readToString("body_example.json", SearchEventAppearanceEntitiesNodeSettings.class);
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
    /**
     * Starts as the example body, so a new node already has a request to send.
     */
    private String body = BODY_DEFAULT_VALUE;

    /**
     * Jolt shift spec: for each element of the entities array, [#2] takes that element's position
     * as the row and the number after it as the column, so entities[4].name lands in rows[4][7].
     * Those column indexes 0 to 12 must match the order of the 13 addBodyColumn calls below;
     * reordering one without the other puts values into wrongly typed columns. The second mapper
     * keeps the whole body, and the array order is also the drop-down order.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"entities\":{\"*\":{\"appearance_type\":\"rows[#2][0]\",\"created_at\":\"rows[#2][1]\",\"entity_def_id\":\"rows[#2][2]\",\"event_identifier\":\"rows[#2][3]\",\"event_location_identifiers\":\"rows[#2][4]\",\"event_starts_on\":\"rows[#2][5]\",\"identifier\":\"rows[#2][6]\",\"name\":\"rows[#2][7]\",\"participant_identifier\":\"rows[#2][8]\",\"permalink\":\"rows[#2][9]\",\"short_description\":\"rows[#2][10]\",\"updated_at\":\"rows[#2][11]\",\"uuid\":\"rows[#2][12]\"}}}}]")
            .addBodyColumn(
                    new DataColumnSpecCreator("Appearance Type", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Entity Def Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Event Identifier", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(
                    new DataColumnSpecCreator("Event Location Identifiers", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Event Starts On", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Identifier", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(
                    new DataColumnSpecCreator("Participant Identifier", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(
                    new DataColumnSpecCreator("Permalink", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(
                    new DataColumnSpecCreator("Short Description", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Uuid", StringCell.StringCellFactory.TYPE).createSpec())
            .build(), new SimpleResponseMapper.Builder().withBody().build()};
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * The default format is the identifier of the table transform, the first mapper.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addString(BODY_KEY, body);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(NodeSettingsRO settings) {
        body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
        // When a key is absent, the body falls back to the example and the format to the
        // identifier raw_response, which getResponseMapper then has to find among MAPPERS.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // Only the format is required; the body may be any text, including empty.
        if (resultFormat == null || resultFormat.isEmpty()) {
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

    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        // Linear search by identifier: the first match wins, and no match throws
        // NoSuchElementException from orElseThrow; the default identifier, for example, resolves
        // to MAPPERS[0].
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
