/*
 * Holds the three settings of the state read (numeric id, response media type and result-format
 * identifier) and persists them under fixed keys. MAPPERS lists the available result formats, and
 * getResponseMapper turns the stored identifier back into one of them.
 */
package com.bratavan.nodes.openlegaldata.de.operation.statesread;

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

class StatesReadNodeSettings {

    private static final String ID_KEY = "id";

    static final Integer ID_DEFAULT_VALUE = 0;

    /**
     * A null minimum and maximum leave the id unbounded in the dialog spinner.
     */
    static final Integer ID_MINIMUM_VALUE = null;

    static final Integer ID_MAXIMUM_VALUE = null;

    private int id = ID_DEFAULT_VALUE;

    private static final String RESPONSE_TYPE_KEY = "responseType";

    static final String[] RESPONSE_TYPE_VALUES = {"application/json", "application/xml"};

    static final String RESPONSE_TYPE_DEFAULT_VALUE = "application/json";

    private String responseType = RESPONSE_TYPE_DEFAULT_VALUE;

    /**
     * Order matters, because the first mapper is the default result format. The Jolt shift puts
     * the id, name, country and slug fields of the response into row 0, columns 0 to 3, matching
     * the four body columns in the order they are added.
     */
    static final ResponseMapper[] MAPPERS = {
        new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"name\":\"rows[0][1]\",\"country\":\"rows[0][2]\",\"slug\":\"rows[0][3]\"}}]")
            .addBodyColumn(new DataColumnSpecCreator("Id", LongCell.LongCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Country", LongCell.LongCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Slug", StringCell.StringCellFactory.TYPE).createSpec())
            .build(),
        new SimpleResponseMapper.Builder().withBody().build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addInt(ID_KEY, this.id);

        settings.addString(RESPONSE_TYPE_KEY, this.responseType);

        settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
    }

    void loadSettingsFrom(NodeSettingsRO settings) {

        this.id = settings.getInt(ID_KEY, ID_DEFAULT_VALUE);

        this.responseType = settings.getString(RESPONSE_TYPE_KEY, RESPONSE_TYPE_DEFAULT_VALUE);

        // When the key is absent the result format becomes the literal "raw_response", which
        // getResponseMapper resolves only if some mapper carries that identifier.
        this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {

        // Only presence is checked; an identifier that matches no mapper passes here and fails
        // later in getResponseMapper.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    int id() {
        return this.id;
    }

    void id(int id) {
        this.id = id;
    }

    String responseType() {
        return this.responseType;
    }

    void responseType(String responseType) {
        this.responseType = responseType;
    }

    String resultFormat() {
        return this.resultFormat;
    }

    void resultFormat(String resultFormat) {
        this.resultFormat = resultFormat;
    }

    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        // Returns the first mapper whose identifier equals the stored one; when none matches,
        // orElseThrow raises NoSuchElementException.
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
    }

}
