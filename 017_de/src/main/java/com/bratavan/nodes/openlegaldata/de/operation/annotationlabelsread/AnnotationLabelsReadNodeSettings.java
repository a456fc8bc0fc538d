/*
 * Holds the options of the annotation-label read node: an integer id, the accepted response media
 * type and the identifier of the mapper that turns the response into a table. The dialog and the
 * node model each keep their own instance and exchange values through saveSettingsTo and
 * loadSettingsFrom, which use the same three keys. getResponseMapper turns the stored identifier
 * back into one of the MAPPERS entries. validateSettings checks only the result format.
 */
package com.bratavan.nodes.openlegaldata.de.operation.annotationlabelsread;

import com.bratavan.nodes.openlegaldata.de.ResponseMapper;
import com.bratavan.nodes.openlegaldata.de.SimpleResponseMapper;
import com.bratavan.nodes.openlegaldata.de.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class AnnotationLabelsReadNodeSettings {

    private static final String ID_KEY = "id";

    static final Integer ID_DEFAULT_VALUE = 0;

    /**
     * Null bounds make the dialog's spinner unbounded, so any int can be chosen, including
     * negative ones.
     */
    static final Integer ID_MINIMUM_VALUE = null;

    static final Integer ID_MAXIMUM_VALUE = null;

    private int id = ID_DEFAULT_VALUE;

    private static final String RESPONSE_TYPE_KEY = "responseType";

    /**
     * The choices offered in the dialog; the chosen value becomes the request's Accept header and
     * is also handed to the mapper.
     */
    static final String[] RESPONSE_TYPE_VALUES = new String[] {
        "application/json",
        "application/xml"
    };

    static final String RESPONSE_TYPE_DEFAULT_VALUE = "application/json";

    private String responseType = RESPONSE_TYPE_DEFAULT_VALUE;

    /**
     * The dialog lists mappers in array order, and element 0 gives the default result format. The
     * first mapper's Jolt shift spec moves each top-level field of the response object into row 0
     * at a fixed index, which has to match the order of the body columns added after it. For
     * example "created_at" goes to rows[0][10], the eleventh column, "Created At", typed as a
     * zoned date-time.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"owner\":\"rows[0][1]\",\"trusted\":\"rows[0][2]\",\"name\":\"rows[0][3]\",\"slug\":\"rows[0][4]\",\"private\":\"rows[0][5]\",\"many_annotations_per_label\":\"rows[0][6]\",\"use_marker\":\"rows[0][7]\",\"annotation_value_type\":\"rows[0][8]\",\"color\":\"rows[0][9]\",\"created_at\":\"rows[0][10]\",\"updated_at\":\"rows[0][11]\"}}]")
            .addBodyColumn(new DataColumnSpecCreator("Id", LongCell.LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Owner", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Trusted", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Slug", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Private", BooleanCell.BooleanCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Many Annotations Per Label", BooleanCell.BooleanCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Use Marker", BooleanCell.BooleanCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Annotation Value Type", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Color", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())
            .build(),
        new SimpleResponseMapper.Builder().withBody().build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addInt(ID_KEY, id);
        settings.addString(RESPONSE_TYPE_KEY, responseType);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        id = settings.getInt(ID_KEY, ID_DEFAULT_VALUE);
        responseType = settings.getString(RESPONSE_TYPE_KEY, RESPONSE_TYPE_DEFAULT_VALUE);
        // A missing key falls back to the literal "raw_response", not to
        // RESULT_FORMAT_DEFAULT_VALUE. getResponseMapper then looks that string up among the
        // mapper identifiers.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }
    
    /**
     * Called by the dialog before saving and by the model in configure; it rejects only a null or
     * empty result format.
     */
    void validateSettings() throws InvalidSettingsException {
		if (resultFormat == null || resultFormat.isEmpty()) {
	        throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");		}
	}

    int id() {
        return id;
    }

    void id(final int value) {
        this.id = value;
    }

    String responseType() {
        return responseType;
    }

    void responseType(final String value) {
        this.responseType = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        this.resultFormat = value;
    }
    
    /**
     * A linear search of MAPPERS by identifier. An unknown identifier makes orElseThrow raise
     * NoSuchElementException, which the dialog's load and the model's configure and execute pass
     * on to their callers.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
    	return Arrays.stream(MAPPERS)
        		.filter(m -> m.identifier().equals(resultFormat))
        		.findFirst()
        		.orElseThrow();
    }

}
