/*
 * Holds the node's three settings: the city id, the response type and the result-format
 * identifier. It defines their keys, defaults and allowed values, and writes them to or reads them
 * from NodeSettings. MAPPERS lists the result formats, and getResponseMapper finds the mapper
 * whose identifier matches the stored one.
 */
package com.bratavan.nodes.openlegaldata.de.operation.citiesread;

import com.bratavan.nodes.openlegaldata.de.ResponseMapper;
import com.bratavan.nodes.openlegaldata.de.SimpleResponseMapper;
import com.bratavan.nodes.openlegaldata.de.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * This class holds the settings for CitiesReadNodeModel.
 * This node reads out a city by its id
 *
 */
class CitiesReadNodeSettings {
    
    private static final String ID_KEY = "id";
    static final Integer ID_DEFAULT_VALUE = 0;
    /**
     * Null bounds are passed to the dialog's spinner model, which then imposes no limit.
     */
    static final Integer ID_MINIMUM_VALUE = null;
    static final Integer ID_MAXIMUM_VALUE = null;
    private int id = ID_DEFAULT_VALUE;

    private static final String RESPONSE_TYPE_KEY = "responseType";
    /**
     * Offered in the dialog and sent as the accept header.
     */
    static final String[] RESPONSE_TYPE_VALUES = new String[] {"application/json", "application/xml"};
    static final String RESPONSE_TYPE_DEFAULT_VALUE = "application/json";
    private String responseType = RESPONSE_TYPE_DEFAULT_VALUE;
    
    /**
     * The Jolt shift moves the fields id, name and state into row 0 at columns 0, 1 and 2, in the
     * same order as the three body columns; for example {"id":7,"name":"A","state":3} becomes one
     * row [7, "A", 3].
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"name\":\"rows[0][1]\",\"state\":\"rows[0][2]\"}}]")
            .addBodyColumn(new DataColumnSpecCreator("Id", LongCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("State", LongCell.TYPE).createSpec())
            .build(),
        new SimpleResponseMapper.Builder()
            .withBody()
            .build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * The default format is the first mapper's identifier.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addInt(ID_KEY, this.id);
        settings.addString(RESPONSE_TYPE_KEY, this.responseType);
        settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
    }
    
    void loadSettingsFrom(final NodeSettingsRO settings) {
        this.id = settings.getInt(ID_KEY, ID_DEFAULT_VALUE);
        this.responseType = settings.getString(RESPONSE_TYPE_KEY, RESPONSE_TYPE_DEFAULT_VALUE);
        // A missing key falls back to "raw_response" rather than RESULT_FORMAT_DEFAULT_VALUE, and
        // getResponseMapper resolves it only if some mapper has that identifier.
        this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }
    
    /**
     * Only the result format is checked; the id and response type are not.
     */
    void validateSettings() throws InvalidSettingsException {
        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    int id() {
        return this.id;
    }
    
    void id(final int id) {
        this.id = id;
    }
    String responseType() {
        return this.responseType;
    }
    
    void responseType(final String responseType) {
        this.responseType = responseType;
    }
    String resultFormat() {
        return this.resultFormat;
    }
    
    void resultFormat(final String resultFormat) {
        this.resultFormat = resultFormat;
    }

    /**
     * Scans MAPPERS in order, so the first match wins if identifiers repeat; with no match,
     * orElseThrow throws NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = this.resultFormat();
        return Arrays.stream(CitiesReadNodeSettings.MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst().orElseThrow();
    }
}
