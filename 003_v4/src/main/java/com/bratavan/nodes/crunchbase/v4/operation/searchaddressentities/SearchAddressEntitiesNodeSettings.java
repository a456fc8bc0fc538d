/*
 * Holds the two user settings of the address search operation, a JSON request body and the
 * identifier of the chosen response mapper, and moves them to and from a KNIME settings object.
 * MAPPERS lists the ways a response can become a table. The first flattens each element of the
 * response's entities array into one typed row, and the second returns the body as is. Callers set
 * values through the setters or loadSettingsFrom, then call getResponseMapper to get the mapper
 * whose identifier matches the stored format.
 */
package com.bratavan.nodes.crunchbase.v4.operation.searchaddressentities;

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

class SearchAddressEntitiesNodeSettings {

    private static final String BODY_KEY = "body";
    /**
     * Read once at class load from a resource next to this class. It is both the field's initial
     * value and the fallback when a saved settings object has no body key.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", SearchAddressEntitiesNodeSettings.class);
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    private String body = BODY_DEFAULT_VALUE;

    /**
     * Column order must match the indexes in the Jolt spec. Each field of entity k is shifted to
     * rows[k] at the given position, so the third entity's created_at lands in rows[2][1] and
     * fills the "Created At" column with a zoned date-time type.
     */
    static final ResponseMapper[] MAPPERS = {
            new TransformToTableMapper.Builder()
                    .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"entities\":{\"*\":{\"country_code\":\"rows[#2][0]\",\"created_at\":\"rows[#2][1]\",\"entity_def_id\":\"rows[#2][2]\",\"headquartered_organization_identifier\":\"rows[#2][3]\",\"identifier\":\"rows[#2][4]\",\"location_identifiers\":\"rows[#2][5]\",\"name\":\"rows[#2][6]\",\"postal_code\":\"rows[#2][7]\",\"region_code\":\"rows[#2][8]\",\"street_1\":\"rows[#2][9]\",\"street_2\":\"rows[#2][10]\",\"updated_at\":\"rows[#2][11]\",\"uuid\":\"rows[#2][12]\"}}}}]")
                    .addBodyColumn(new DataColumnSpecCreator("Country Code", StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Entity Def Id", StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Headquartered Organization Identifier", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Identifier", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Location Identifiers", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Name", StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Postal Code", StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Region Code", StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Street 1", StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Street 2", StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Uuid", StringCellFactory.TYPE).createSpec())
                    .build(),
            new SimpleResponseMapper.Builder()
                    .withBody()
                    .build()};

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * Must stay below MAPPERS, because static fields initialise in textual order and MAPPERS[0]
     * would otherwise be read while the array is still null.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addString(BODY_KEY, body);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(NodeSettingsRO settings) {
        body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
        // A missing key yields the literal "raw_response" rather than RESULT_FORMAT_DEFAULT_VALUE.
        // getResponseMapper resolves it only if a mapper in MAPPERS reports that identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // Only the presence of a format is checked. Whether it names an existing mapper is left to
        // getResponseMapper, and the body is not checked at all.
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
        // Searches MAPPERS in order and the first identifier match wins. With no match,
        // orElseThrow raises NoSuchElementException, so an unknown stored format fails here rather
        // than in validateSettings.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
