/*
 * Holds the four node settings: case-marker id, JSON request body, response media type and
 * result-format identifier. It also holds their defaults, their persistence keys and the fixed
 * list of response mappers. Dialog and model each keep their own instance and exchange values only
 * through saveSettingsTo and loadSettingsFrom, which use the same keys. getResponseMapper turns
 * the stored identifier back into one of MAPPERS.
 */
package com.bratavan.nodes.openlegaldata.de.operation.casemarkersupdate;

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

class CaseMarkersUpdateNodeSettings {

    /* Id */

    private static final String ID_KEY = "id";
    static final Integer ID_DEFAULT_VALUE = 0;
    /**
     * These null bounds reach SpinnerNumberModel in the dialog and leave the id unbounded in both
     * directions.
     */
    static final Integer ID_MINIMUM_VALUE = null;
    static final Integer ID_MAXIMUM_VALUE = null;

    private int id = ID_DEFAULT_VALUE;


    /* Body */

    private static final String BODY_KEY = "body";

    /**
     * Read once at class initialization from a resource next to this class. It is both the initial
     * body and the fallback when the key is missing.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", CaseMarkersUpdateNodeSettings.class);

    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    private String body = BODY_DEFAULT_VALUE;


    /* Response Type */

    private static final String RESPONSE_TYPE_KEY = "responseType";

    /**
     * The first entry is the default and the dialog's initial selection, so order matters.
     */
    static final String[] RESPONSE_TYPE_VALUES = new String[] {
            "application/json",
            "application/xml",
    };

    static final String RESPONSE_TYPE_DEFAULT_VALUE = RESPONSE_TYPE_VALUES[0];

    private String responseType = RESPONSE_TYPE_DEFAULT_VALUE;


    /* Result Format */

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
            new SimpleResponseMapper.Builder()
                    .withBody()
                    .build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    /**
     * The default is the table transform. Its Jolt shift moves each of nine top-level fields into
     * row 0 at a fixed index, in the same order as the body columns: for example, id goes to
     * column 0 (Id) and end to column 8 (End). The second mapper returns the body as it arrives.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /* General */

    void saveSettingsTo(NodeSettingsWO settings) {

        settings.addInt(ID_KEY, id);

        settings.addString(BODY_KEY, body);

        settings.addString(RESPONSE_TYPE_KEY, responseType);

        settings.addString(RESULT_FORMAT_KEY, resultFormat);

    }

    void loadSettingsFrom(NodeSettingsRO settings) {

        // Each getter returns the given default when its key is absent, so older or partial
        // settings still load.
        id = settings.getInt(ID_KEY, ID_DEFAULT_VALUE);

        body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);

        responseType = settings.getString(RESPONSE_TYPE_KEY, RESPONSE_TYPE_DEFAULT_VALUE);

        // The fallback here is the literal "raw_response", not RESULT_FORMAT_DEFAULT_VALUE.
        // getResponseMapper resolves it by identifier like any other value.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the result format is checked; id, body and response type pass as they are, including an
     * empty body.
     */
    void validateSettings() throws InvalidSettingsException {


        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /* Id */

    int id() {
        return this.id;
    }

    void id(int value) {
        this.id = value;
    }


    /* Body */

    String body() {
        return body;
    }

    void body(String value) {
        this.body = value;
    }

    /* Response Type */

    String responseType() {
        return responseType;
    }

    void responseType(String value) {
        this.responseType = value;
    }

    /* Result Format */

    String resultFormat() {
        return this.resultFormat;
    }

    void resultFormat(String value) {
        this.resultFormat = value;
    }

    /**
     * Returns the first mapper whose identifier equals the stored string. orElseThrow raises
     * NoSuchElementException when none matches, for example for an unknown value.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();

        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }

}
