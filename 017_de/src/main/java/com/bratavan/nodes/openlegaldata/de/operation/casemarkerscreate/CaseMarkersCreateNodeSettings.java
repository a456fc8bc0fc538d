/*
 * Holds the node's three settings, which are the JSON request body, the response media type and
 * the result-format identifier, together with their defaults. Reads and writes them under fixed
 * keys in KNIME node settings. MAPPERS lists the available result formats; the dialog offers them,
 * and getResponseMapper resolves the stored identifier back to one of them at configure and
 * execute time. The getter and setter pairs are plain field accesses without checks.
 */
package com.bratavan.nodes.openlegaldata.de.operation.casemarkerscreate;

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
 * This class provides getter methods and logic for the node settings
 *
 */
class CaseMarkersCreateNodeSettings {
    // ============================================================================================
    // Body
    private static final String BODY_KEY = "body";
    /**
     * Read from a resource beside this class when the class loads, so a new node starts with an
     * example request body.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", CaseMarkersCreateNodeSettings.class);
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
    private String body = BODY_DEFAULT_VALUE;
    // ============================================================================================
    // Response Type
    private static final String RESPONSE_TYPE_KEY = "responseType";
    /**
     * Shown in the dialog in this order; the default is the first entry.
     */
    static final String[] RESPONSE_TYPE_VALUES = new String[] {"application/json", "application/xml"};
    static final String RESPONSE_TYPE_DEFAULT_VALUE = "application/json";
    private String responseType = RESPONSE_TYPE_DEFAULT_VALUE;
    // ============================================================================================
    // Result Format
    @SuppressWarnings("SpellCheckingInspection")
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"belongs_to\":\"rows[0][1]\",\"label\":\"rows[0][2]\",\"value_str\":\"rows[0][3]\",\"value_int\":\"rows[0][4]\",\"created_at\":\"rows[0][5]\",\"updated_at\":\"rows[0][6]\",\"start\":\"rows[0][7]\",\"end\":\"rows[0][8]\"}}]")
                .addBodyColumn(new DataColumnSpecCreator("Id", LongCell.LongCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Belongs To", LongCell.LongCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Label", LongCell.LongCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Value Str", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Value Int", LongCell.LongCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Start", LongCell.LongCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("End", LongCell.LongCellFactory.TYPE).createSpec())
                .build(),
        new SimpleResponseMapper.Builder().withBody().build(),
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * The first mapper is the default. Its Jolt shift writes each JSON field to rows[0][i] in the
     * same order as the addBodyColumn calls, e.g. "label" goes to position 2 and lands in the
     * "Label" column. The two lists must therefore change together. The second mapper builds its
     * table from the response body.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
    // ============================================================================================

    void saveSettingsTo(final NodeSettingsWO settings) {
        // Keys must match those in loadSettingsFrom so a saved node reloads the same values.
        settings.addString(BODY_KEY, body);
        settings.addString(RESPONSE_TYPE_KEY, responseType);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
        responseType = settings.getString(RESPONSE_TYPE_KEY, RESPONSE_TYPE_DEFAULT_VALUE);
        // Each missing key falls back to a default; for the result format the fallback is the
        // literal identifier "raw_response".
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // Only the result format is checked here: null or empty fails, while body and response
        // type are accepted as they are.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    // ============================================================================================

    String body() {
        return body;
    }

    void body(final String value) {
        body = value;
    }

    String responseType() {
        return responseType;
    }

    void responseType(final String value) {
        responseType = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        resultFormat = value;
    }

    // ============================================================================================

    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        // Returns the first mapper in MAPPERS whose identifier equals the stored one. When none
        // matches, orElseThrow throws NoSuchElementException, so an identifier not found in
        // MAPPERS fails both configure and execute.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    // ============================================================================================
}
