/*
 * Holds the node's three choices, the case id, the Accept media type and a result-format
 * identifier, and stores them under fixed keys in KNIME settings. It also defines the fixed list
 * of response mappers offered to the user. The stored result format names one of those mappers,
 * and getResponseMapper turns it back into the mapper object. The dialog and the model each keep
 * their own instance and exchange values only through saved settings.
 */
package com.bratavan.nodes.openlegaldata.de.operation.casesread;

import com.bratavan.nodes.openlegaldata.de.ResponseMapper;
import com.bratavan.nodes.openlegaldata.de.SimpleResponseMapper;
import com.bratavan.nodes.openlegaldata.de.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class CasesReadNodeSettings {

    private static final String ID_KEY = "id";
    static final Integer ID_DEFAULT_VALUE = 0;
    /**
     * Null bounds are passed to the dialog's spinner, which then applies no limit.
     */
    static final Integer ID_MINIMUM_VALUE = null;
    static final Integer ID_MAXIMUM_VALUE = null;
    private int id = ID_DEFAULT_VALUE;

    private static final String RESPONSE_TYPE_KEY = "responseType";
    /**
     * Offered in this order, and the first entry is the default.
     */
    static final String[] RESPONSE_TYPE_VALUES = {
        "application/json", "application/xml"
    };
    static final String RESPONSE_TYPE_DEFAULT_VALUE = RESPONSE_TYPE_VALUES[0];
    private String responseType = RESPONSE_TYPE_DEFAULT_VALUE;

    /**
     * The first mapper uses a Jolt shift spec that moves each named field to rows[0][n]. This
     * gives one row whose ten cells line up with the ten body columns in the order they are added.
     * For example, "file_number" goes to rows[0][3], the fourth column, File Number. Court is kept
     * as JSON and the two date-time fields as zoned date-times. The second mapper is a simple one
     * built with withBody.
     */
    static final ResponseMapper[] MAPPERS = {
        new TransformToTableMapper.Builder()
                .useJoltMapping(
                        "[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"slug\":\"rows[0][1]\",\"court\":\"rows[0][2]\",\"file_number\":\"rows[0][3]\",\"date\":\"rows[0][4]\",\"created_date\":\"rows[0][5]\",\"updated_date\":\"rows[0][6]\",\"type\":\"rows[0][7]\",\"ecli\":\"rows[0][8]\",\"content\":\"rows[0][9]\"}}]")
                .addBodyColumn(
                        new DataColumnSpecCreator("Id", org.knime.core.data.def.LongCell.LongCellFactory.TYPE)
                                .createSpec())
                .addBodyColumn(
                        new DataColumnSpecCreator("Slug", org.knime.core.data.def.StringCell.StringCellFactory.TYPE)
                                .createSpec())
                .addBodyColumn(
                        new DataColumnSpecCreator("Court", org.knime.core.data.json.JSONCellFactory.TYPE)
                                .createSpec())
                .addBodyColumn(new DataColumnSpecCreator("File Number",
                        org.knime.core.data.def.StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(
                        new DataColumnSpecCreator("Date", org.knime.core.data.def.StringCell.StringCellFactory.TYPE)
                                .createSpec())
                .addBodyColumn(
                        new DataColumnSpecCreator("Created Date", org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory.TYPE)
                                .createSpec())
                .addBodyColumn(
                        new DataColumnSpecCreator("Updated Date", org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory.TYPE)
                                .createSpec())
                .addBodyColumn(
                        new DataColumnSpecCreator("Type", org.knime.core.data.def.StringCell.StringCellFactory.TYPE)
                                .createSpec())
                .addBodyColumn(
                        new DataColumnSpecCreator("Ecli", org.knime.core.data.def.StringCell.StringCellFactory.TYPE)
                                .createSpec())
                .addBodyColumn(
                        new DataColumnSpecCreator("Content", org.knime.core.data.def.StringCell.StringCellFactory.TYPE)
                                .createSpec())
                .build(),
        new SimpleResponseMapper.Builder().withBody().build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * Taken from the first mapper, so the default always equals whatever identifier that mapper
     * reports.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addInt(ID_KEY, id);
        settings.addString(RESPONSE_TYPE_KEY, responseType);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Each key falls back to a default when absent, so settings saved without a key still load.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        id = settings.getInt(ID_KEY, ID_DEFAULT_VALUE);
        responseType = settings.getString(RESPONSE_TYPE_KEY, RESPONSE_TYPE_DEFAULT_VALUE);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the result format is checked here, and null or empty fails. The id and the response
     * type are accepted as they are.
     */
    void validateSettings() throws InvalidSettingsException {
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    int id() {
        return id;
    }

    void id(final int value) {
        id = value;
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

    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        // A linear search for the first mapper whose identifier equals the stored format. When
        // none matches, orElseThrow raises NoSuchElementException, which then comes out of
        // configure, execute or the dialog's load.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
