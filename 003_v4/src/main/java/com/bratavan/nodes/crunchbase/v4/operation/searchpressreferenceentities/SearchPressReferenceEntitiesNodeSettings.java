/*
 * Keeps the node's two options, the JSON request body and the identifier of the response mapper,
 * and stores them under fixed keys in the framework settings. MAPPERS lists the available ways to
 * turn a response into a table: the dialog shows them, and getResponseMapper picks one by
 * identifier. The dialog and the model each hold their own instance and share values only through
 * saved settings.
 */
package com.bratavan.nodes.crunchbase.v4.operation.searchpressreferenceentities;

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

class SearchPressReferenceEntitiesNodeSettings {

    
    private static final String BODY_KEY = "body";

    
    /**
     * Read once when the class loads, through Utils.readToString, from the resource
     * body_example.json looked up relative to this class. Every new instance starts with this
     * body.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", SearchPressReferenceEntitiesNodeSettings.class);

    
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    
    private String body = BODY_DEFAULT_VALUE;

    
    /**
     * The Jolt shift sends each element of the entities array to one row, using the element's
     * array position as the row index. Each field goes to a fixed column, from activity_entities
     * at column 0 to uuid at column 11, matching the twelve body columns added below in the same
     * order. The second entry is a SimpleResponseMapper built with withBody.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"entities\":{\"*\":{\"activity_entities\":\"rows[#2][0]\",\"author\":\"rows[#2][1]\",\"created_at\":\"rows[#2][2]\",\"entity_def_id\":\"rows[#2][3]\",\"identifier\":\"rows[#2][4]\",\"posted_on\":\"rows[#2][5]\",\"publisher\":\"rows[#2][6]\",\"thumbnail_url\":\"rows[#2][7]\",\"title\":\"rows[#2][8]\",\"updated_at\":\"rows[#2][9]\",\"url\":\"rows[#2][10]\",\"uuid\":\"rows[#2][11]\"}}}}]")
            .addBodyColumn(new DataColumnSpecCreator("Activity Entities", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Author", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Entity Def Id", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Identifier", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Posted On", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Publisher", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Thumbnail Url", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Title", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Url", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Uuid", StringCell.TYPE).createSpec())
            .build(), new SimpleResponseMapper.Builder().withBody().build()};

    
    private static final String RESULT_FORMAT_KEY = "resultFormat";

    
    /**
     * This needs MAPPERS to be set already, which holds because static fields initialise in
     * declaration order. Placing this field above MAPPERS would throw a NullPointerException.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(BODY_KEY, body);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
        // A missing result format key gives the literal "raw_response", while a missing body key
        // gives the example body.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // Only the result format is checked, so an empty body passes.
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
        String resultFormat = resultFormat();
        // Returns the first mapper whose identifier equals the stored value. With no match,
        // orElseThrow throws NoSuchElementException.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
