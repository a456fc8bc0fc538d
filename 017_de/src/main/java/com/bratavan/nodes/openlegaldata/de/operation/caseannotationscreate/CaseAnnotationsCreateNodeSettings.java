/*
 * Holds the node's three configured values: the JSON request body, the accepted response type and
 * the identifier of the result format, together with their keys and defaults. The body starts from
 * a bundled example file. The result format names one of the mappers in MAPPERS, which the dialog
 * offers and the model uses to turn the HTTP response into a table. Values go in and out through
 * saveSettingsTo and loadSettingsFrom. getResponseMapper turns the stored identifier back into a
 * mapper.
 */
package com.bratavan.nodes.openlegaldata.de.operation.caseannotationscreate;

import com.bratavan.nodes.openlegaldata.de.ResponseMapper;
import com.bratavan.nodes.openlegaldata.de.SimpleResponseMapper;
import com.bratavan.nodes.openlegaldata.de.TransformToTableMapper;
import com.bratavan.nodes.openlegaldata.de.Utils;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Contains the settings of the {@link CaseAnnotationsCreateNodeFactory}.
 */
class CaseAnnotationsCreateNodeSettings {

    private static final String BODY_KEY = "body";
    /**
     * Read once when the class loads, so every new instance starts with the same example body.
     */
    private static final String BODY_DEFAULT_VALUE =
            Utils.readToString("body_example.json", CaseAnnotationsCreateNodeSettings.class);
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
    private String body = BODY_DEFAULT_VALUE;

    /**
     * The dialog's response type chooser lists these values in this order.
     */
    static final String[] RESPONSE_TYPE_VALUES = new String[] {"application/json",
        "application/xml"};
    private static final String RESPONSE_TYPE_KEY = "responseType";
    static final String RESPONSE_TYPE_DEFAULT_VALUE = "application/json";
    private String responseType = RESPONSE_TYPE_DEFAULT_VALUE;

    /**
     * The Jolt shift moves each named field of one JSON object into row 0 at a fixed column, e.g.
     * "id" goes to column 0 and "updated_at" to column 6. The seven body columns are added in the
     * same order, so the value at column n fills the nth column: ids, label and value_int become
     * longs, value_str a string, and the two timestamps zoned date-times.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            // table response
            new TransformToTableMapper.Builder().useJoltMapping("""
                    [{"operation":"shift","spec":{"id":"rows[0][0]","belongs_to":"rows[0][1]","label":"rows[0][2]","value_str":"rows[0][3]","value_int":"rows[0][4]","created_at":"rows[0][5]","updated_at":"rows[0][6]"}}]""")
                    .addBodyColumn(new DataColumnSpecCreator("Id", LongCell.LongCellFactory.TYPE).createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Belongs To", LongCell.LongCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Label", LongCell.LongCellFactory.TYPE).createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Value Str", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Value Int", LongCell.LongCellFactory.TYPE).createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())
                    .build(),
            // raw response
            new SimpleResponseMapper.Builder().withBody().build()};
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * New instances default to the first mapper, the table mapper.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(BODY_KEY, body);
        settings.addString(RESPONSE_TYPE_KEY, responseType);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        // Each value falls back to its default when its key is missing, so settings saved without
        // a key still load.
        body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
        responseType = settings.getString(RESPONSE_TYPE_KEY, RESPONSE_TYPE_DEFAULT_VALUE);
        // When the key is missing, the result format falls back to the literal identifier
        // "raw_response" rather than RESULT_FORMAT_DEFAULT_VALUE.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the result format is checked, and only for null or empty. Body and response type are
     * not checked, and a non-empty identifier that matches no mapper still passes.
     */
    void validateSettings() throws InvalidSettingsException {
        if (resultFormat == null || resultFormat.isEmpty())
            throw new InvalidSettingsException("Value for “Result Format” is required.");
    }

    String body() {
        return body;
    }

    void body(String value) {
        body = value;
    }

    String responseType() {
        return responseType;
    }

    void responseType(String value) {
        responseType = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        var resultFormat = resultFormat();
        // Returns the first mapper whose identifier equals the stored result format. If none
        // matches, orElseThrow raises NoSuchElementException.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
