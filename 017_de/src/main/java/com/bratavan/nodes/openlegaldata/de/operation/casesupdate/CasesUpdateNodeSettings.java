/*
 * Holds the node's four settings (case id, JSON body, response type and result format) with their
 * keys, defaults and choices, and is shared by the dialog and the model. MAPPERS lists the
 * available ways to turn a response into a table, and the result format stores one mapper's
 * identifier, which getResponseMapper resolves back to the mapper. Saving writes all four values;
 * loading reads each with a fallback when its key is absent.
 */
package com.bratavan.nodes.openlegaldata.de.operation.casesupdate;

import com.bratavan.nodes.openlegaldata.de.ResponseMapper;
import com.bratavan.nodes.openlegaldata.de.SimpleResponseMapper;
import com.bratavan.nodes.openlegaldata.de.TransformToTableMapper;
import com.bratavan.nodes.openlegaldata.de.Utils;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Settings and settings keys for the update case node.
 *
 */
class CasesUpdateNodeSettings {

    private static final String ID_KEY = "id";
    /**
     * A null minimum and maximum make the dialog's spinner unbounded.
     */
    static final Integer ID_DEFAULT_VALUE = 0;
    static final Integer ID_MINIMUM_VALUE = null;
    static final Integer ID_MAXIMUM_VALUE = null;
    private int id = ID_DEFAULT_VALUE;

    private static final String BODY_KEY = "body";
    /**
     * Read once at class initialisation from a resource next to this class.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", CasesUpdateNodeSettings.class);

    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
    private String body = BODY_DEFAULT_VALUE;

    private static final String RESPONSE_TYPE_KEY = "responseType";
    /**
     * Offered in the dialog and sent as the Accept header; the first entry is the default.
     */
    static final String[] RESPONSE_TYPE_VALUES = new String[] {"application/json", "application/xml"};
    static final String RESPONSE_TYPE_DEFAULT_VALUE = RESPONSE_TYPE_VALUES[0];
    private String responseType = RESPONSE_TYPE_DEFAULT_VALUE;


    /**
     * The first mapper uses a Jolt shift to move each top-level field of the returned case into
     * one row, and its column order must match the indices. For example, "court" goes to
     * rows[0][2], the third column, "Court", typed as JSON, and "created_date" goes to rows[0][5],
     * a zoned date-time. The second mapper is a SimpleResponseMapper built with withBody().
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"slug\":\"rows[0][1]\",\"court\":\"rows[0][2]\",\"file_number\":\"rows[0][3]\",\"date\":\"rows[0][4]\",\"created_date\":\"rows[0][5]\",\"updated_date\":\"rows[0][6]\",\"type\":\"rows[0][7]\",\"ecli\":\"rows[0][8]\",\"content\":\"rows[0][9]\"}}]")
            .addBodyColumn(new DataColumnSpecCreator("Id", LongCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Slug", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Court", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("File Number", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Date", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Created Date", ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Updated Date", ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Ecli", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Content", StringCell.TYPE).createSpec())
            .build(),
           new SimpleResponseMapper.Builder()
           .withBody()
           .build()
    };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * The default is the first mapper, the one that maps the case into a row.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;


    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addInt(ID_KEY, this.id);
        settings.addString(BODY_KEY, this.body);
        settings.addString(RESPONSE_TYPE_KEY, this.responseType);
        settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
    }

    /**
     * Each missing key falls back to its default, except the result format, which falls back to
     * the literal "raw_response". getResponseMapper needs that value to be a mapper identifier, or
     * it throws.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        this.id = settings.getInt(ID_KEY, ID_DEFAULT_VALUE);
        this.body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
        this.responseType = settings.getString(RESPONSE_TYPE_KEY, RESPONSE_TYPE_DEFAULT_VALUE);
        this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the result format is checked, for null or empty; the id, body and response type are not
     * validated.
     */
    void validateSettings() throws InvalidSettingsException {
        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }


    int id() {
        return this.id;
    }

    void id(int value) {
        this.id = value;
    }

    String body() {
        return this.body;
    }

    void body(String value) {
        this.body = value;
    }

    String responseType() {
        return this.responseType;
    }

    void responseType(String value) {
        this.responseType = value;
    }

    String resultFormat() {
        return this.resultFormat;
    }

    void resultFormat(String value) {
        this.resultFormat = value;
    }

    /**
     * Linear search of MAPPERS by identifier, in which the first match wins; orElseThrow raises
     * NoSuchElementException when no identifier matches.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = this.resultFormat();
        return Arrays.stream(MAPPERS)
             .filter(m -> m.identifier().equals(resultFormat))
            .findFirst()
                .orElseThrow();
    }


}
