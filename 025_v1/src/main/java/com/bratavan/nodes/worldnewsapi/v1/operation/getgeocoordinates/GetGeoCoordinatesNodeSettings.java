/*
 * Holds the node's two string settings, a location and a result-format identifier, and stores them
 * under fixed keys. The identifier selects one entry of MAPPERS. The first entry shifts the JSON
 * fields into a one-row Latitude/Longitude/City table, and the second is a SimpleResponseMapper
 * built with the body. The dialog and the model each own an instance. validateSettings requires
 * both strings to be non-empty, and getResponseMapper turns the identifier back into a mapper
 * instance.
 */
package com.bratavan.nodes.worldnewsapi.v1.operation.getgeocoordinates;

import com.bratavan.nodes.worldnewsapi.v1.ResponseMapper;
import com.bratavan.nodes.worldnewsapi.v1.SimpleResponseMapper;
import com.bratavan.nodes.worldnewsapi.v1.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.DoubleCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetGeoCoordinatesNodeSettings {

    // location
    private static final String LOCATION_KEY = "location";
    private static final String LOCATION_DEFAULT_VALUE = null;
    private String location;

    // result format settings
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new TransformToTableMapper.Builder()
                .useJoltMapping(
                        "[{\"operation\":\"shift\",\"spec\":{\"latitude\":\"rows[0][0]\",\"longitude\":\"rows[0][1]\",\"city\":\"rows[0][2]\"}}]")
                .addBodyColumn(
                        new DataColumnSpecCreator("Latitude", DoubleCell.DoubleCellFactory.TYPE).createSpec())
                .addBodyColumn(
                        new DataColumnSpecCreator("Longitude", DoubleCell.DoubleCellFactory.TYPE).createSpec())
                .addBodyColumn(
                        new DataColumnSpecCreator("City", StringCell.StringCellFactory.TYPE).createSpec())
                .build(),
        new SimpleResponseMapper.Builder().withBody().build()
    };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * New settings select the first mapper, the table mapping, by its identifier.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat;

    GetGeoCoordinatesNodeSettings() {
        location = LOCATION_DEFAULT_VALUE;
        resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
    }

    void saveSettingsTo(final NodeSettingsWO settings){
        settings.addString(LOCATION_KEY, location);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings){
        location = settings.getString(LOCATION_KEY, LOCATION_DEFAULT_VALUE);
        // When the key is absent, "raw_response" is used instead of the constructor default. That
        // string must equal some mapper's identifier, or getResponseMapper throws.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {

        // Only null and "" are rejected; a whitespace-only location passes.
        if (location == null || location.isEmpty()) {
            throw new InvalidSettingsException("Value for “Location” is required.");
        }

        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String location() {
        return location;
    }

    void location(String value) {
        this.location = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        this.resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        var rf = resultFormat();
        // Linear search over MAPPERS where the first identifier match wins; it throws
        // NoSuchElementException when none matches. The shared static instance is returned, so the
        // dialog's combo can select it directly.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(rf)).findFirst().orElseThrow();
    }
}
