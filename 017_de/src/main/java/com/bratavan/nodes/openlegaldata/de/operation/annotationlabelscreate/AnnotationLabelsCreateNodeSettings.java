/*
 * Holds the three user settings of a node that sends a JSON body, a response type and a result
 * format, and saves and loads them as KNIME node settings under fixed keys. MAPPERS lists the ways
 * a response can become a table. The stored result format is an identifier that getResponseMapper
 * matches against those mappers. Defaults come from static constants, so a new instance can be
 * used before any settings are loaded, and validateSettings checks only the result format.
 */
package com.bratavan.nodes.openlegaldata.de.operation.annotationlabelscreate;

import com.bratavan.nodes.openlegaldata.de.ResponseMapper;
import com.bratavan.nodes.openlegaldata.de.SimpleResponseMapper;
import com.bratavan.nodes.openlegaldata.de.TransformToTableMapper;
import com.bratavan.nodes.openlegaldata.de.Utils;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell.BooleanCellFactory;
import org.knime.core.data.def.LongCell.LongCellFactory;
import org.knime.core.data.def.StringCell.StringCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class AnnotationLabelsCreateNodeSettings {

    ///////////////////////// HTTP Body /////////////////////////
    private static final String BODY_KEY = "body";
    /**
     * Read once, when the class is initialized, through Utils.readToString with the example file
     * name and this class. It seeds new instances and is the fallback when stored settings lack a
     * body.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json",
            AnnotationLabelsCreateNodeSettings.class);
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
    private String body = BODY_DEFAULT_VALUE;

    ///////////////////////// HTTP Response Type /////////////////////////
    private static final String RESPONSE_TYPE_KEY = "responseType";
    /**
     * Choices offered for the response type. The setter accepts any string, and validateSettings
     * does not compare the value against this list.
     */
    static final String[] RESPONSE_TYPE_VALUES = {"application/json", "application/xml"};


    static final String RESPONSE_TYPE_DEFAULT_VALUE = "application/json";
    private String responseType = RESPONSE_TYPE_DEFAULT_VALUE;

    /**
     * Order matters: index 0 supplies the default result format, and getResponseMapper returns the
     * first mapper whose identifier matches. The Jolt shift moves each top-level field of the
     * response object into row 0 at a fixed column index, and the body columns are added in that
     * same order. For example, "color" lands at rows[0][9], the tenth column, Color, so one JSON
     * object yields a one-row table of twelve columns.
     */
    static final ResponseMapper[] MAPPERS =  {
        new TransformToTableMapper.Builder()
            .useJoltMapping(
                "[" +
                    "{\"operation\":\"shift\",\"spec\":" +
                        "{" +
                            "\"id\":\"rows[0][0]\"," +
                            "\"owner\":\"rows[0][1]\"," +
                            "\"trusted\":\"rows[0][2]\"," +
                            "\"name\":\"rows[0][3]\"," +
                            "\"slug\":\"rows[0][4]\"," +
                            "\"private\":\"rows[0][5]\"," +
                            "\"many_annotations_per_label\":\"rows[0][6]\"," +
                            "\"use_marker\":\"rows[0][7]\"," +
                            "\"annotation_value_type\":\"rows[0][8]\"," +
                            "\"color\":\"rows[0][9]\"," +
                            "\"created_at\":\"rows[0][10]\"," +
                            "\"updated_at\":\"rows[0][11]\"" +
                        "}" +
                    "}" +
                "]"
            )
            .addBodyColumn(new DataColumnSpecCreator("Id", LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Owner", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Trusted", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Name", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Slug", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Private", BooleanCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Many Annotations Per Label", BooleanCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Use Marker", BooleanCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Annotation Value Type", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Color", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())
            .build(),
        new SimpleResponseMapper.Builder()
            .withBody()
            .build()
    };

    ///////////////////////// Result Format /////////////////////////
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * Reads MAPPERS during static initialization, which works because MAPPERS is declared earlier.
     * Declaring this field above MAPPERS would be an illegal forward reference.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;


    /////////////////////////////////////////////////////////////////////////////
    void saveSettingsTo(final NodeSettingsWO settings) {
        // Writes all three values as strings under the same keys that loadSettingsFrom reads, so
        // the two methods must stay in step.
        settings.addString(BODY_KEY, body);
        settings.addString(RESPONSE_TYPE_KEY, responseType);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }
        
    void loadSettingsFrom(final NodeSettingsRO settings) {
        // Each getString falls back to a default when its key is absent, so settings saved without
        // a field still load. The result format falls back to the literal "raw_response", not to
        // the first mapper's identifier.
        body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
        responseType = settings.getString(RESPONSE_TYPE_KEY, RESPONSE_TYPE_DEFAULT_VALUE);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }
    
    void validateSettings() throws InvalidSettingsException {
        // Only the result format is checked; an empty body or response type passes.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }
    
    /////////////////////////////////////////////////////////////////////////////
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


    /**
     * Matches identifiers across MAPPERS and returns the shared static instance. If no identifier
     * equals the stored format, orElseThrow raises NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
    }
        

}
