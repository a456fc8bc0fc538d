/*
 * Holds the options for the case-annotations list request and persists them in the node settings.
 * Four optional query values (belongs_to, label, limit, offset) each have their own enabled flag,
 * and the model sends a value only when its flag is set. The response type is sent as the accept
 * header. The result format selects one of the MAPPERS by identifier, which decides the output
 * columns. Loading falls back to a default for each missing key, and validation checks only the
 * result format.
 */
package com.bratavan.nodes.openlegaldata.de.operation.caseannotationslist;

import com.bratavan.nodes.openlegaldata.de.ResponseMapper;
import com.bratavan.nodes.openlegaldata.de.SimpleResponseMapper;
import com.bratavan.nodes.openlegaldata.de.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class CaseAnnotationsListNodeSettings {

    private static final String BELONGS_TO_KEY = "belongsTo";
    /**
     * With a null default, a never-set belongs_to is stored and reloaded as null.
     */
    private static final String BELONGS_TO_DEFAULT_VALUE = null;
    private String belongsTo = BELONGS_TO_DEFAULT_VALUE;

    private static final String BELONGS_TO_ENABLED_KEY = "belongsToEnabled";
    private boolean belongsToEnabled = false;

    private static final String LABEL_KEY = "label";
    private static final String LABEL_DEFAULT_VALUE = null;
    private String label = LABEL_DEFAULT_VALUE;

    private static final String LABEL_ENABLED_KEY = "labelEnabled";
    private boolean labelEnabled = false;

    private static final String LIMIT_KEY = "limit";
    /**
     * The null minimum and maximum mean no range is applied here, so any int is kept.
     */
    static final Integer LIMIT_DEFAULT_VALUE = 0;
    static final Integer LIMIT_MINIMUM_VALUE = null;
    static final Integer LIMIT_MAXIMUM_VALUE = null;
    private int limit = LIMIT_DEFAULT_VALUE.intValue();

    private static final String LIMIT_ENABLED_KEY = "limitEnabled";
    private boolean limitEnabled = false;

    private static final String OFFSET_KEY = "offset";
    static final Integer OFFSET_DEFAULT_VALUE = 0;
    static final Integer OFFSET_MINIMUM_VALUE = null;
    static final Integer OFFSET_MAXIMUM_VALUE = null;
    private int offset = OFFSET_DEFAULT_VALUE.intValue();

    private static final String OFFSET_ENABLED_KEY = "offsetEnabled";
    private boolean offsetEnabled = false;

    private static final String RESPONSE_TYPE_KEY = "responseType";
    /**
     * These are the only two types the mappers are given here; the field itself accepts any
     * string.
     */
    static final String[] RESPONSE_TYPE_VALUES = { "application/json", "application/xml" };
    static final String RESPONSE_TYPE_DEFAULT_VALUE = "application/json";
    private String responseType = RESPONSE_TYPE_DEFAULT_VALUE;

    /**
     * The first mapper uses a Jolt shift to move each element of results into rows[i], where i is
     * the element's index. Its fields fill columns 0 to 6 in the order of the body columns below,
     * so results[1].label lands in rows[1][2], the "Label" column. The second mapper is built from
     * the response body alone.
     */
    static final ResponseMapper[] MAPPERS = { new TransformToTableMapper.Builder()
        .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"results\":{\"*\":{\"id\":\"rows[#2][0]\",\"belongs_to\":\"rows[#2][1]\",\"label\":\"rows[#2][2]\",\"value_str\":\"rows[#2][3]\",\"value_int\":\"rows[#2][4]\",\"created_at\":\"rows[#2][5]\",\"updated_at\":\"rows[#2][6]\"}}}}]")
        .addBodyColumn(new DataColumnSpecCreator("Id", LongCell.LongCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Belongs To", LongCell.LongCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Label", LongCell.LongCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Value Str", StringCell.StringCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Value Int", LongCell.LongCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec()).build(),
        new SimpleResponseMapper.Builder().withBody().build() };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * A fresh settings object therefore selects the table-producing mapper.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * The key names here must match those in loadSettingsFrom, or saved values will come back as
     * defaults.
     */
    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addString(BELONGS_TO_KEY, belongsTo);
        settings.addBoolean(BELONGS_TO_ENABLED_KEY, belongsToEnabled);
        settings.addString(LABEL_KEY, label);
        settings.addBoolean(LABEL_ENABLED_KEY, labelEnabled);
        settings.addInt(LIMIT_KEY, limit);
        settings.addBoolean(LIMIT_ENABLED_KEY, limitEnabled);
        settings.addInt(OFFSET_KEY, offset);
        settings.addBoolean(OFFSET_ENABLED_KEY, offsetEnabled);
        settings.addString(RESPONSE_TYPE_KEY, responseType);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Each missing key falls back to a default. The result format falls back to "raw_response"
     * rather than RESULT_FORMAT_DEFAULT_VALUE, so old settings without that key do not get the
     * first mapper.
     */
    void loadSettingsFrom(NodeSettingsRO settings) {
        belongsTo = settings.getString(BELONGS_TO_KEY, BELONGS_TO_DEFAULT_VALUE);
        belongsToEnabled = settings.getBoolean(BELONGS_TO_ENABLED_KEY, false);
        label = settings.getString(LABEL_KEY, LABEL_DEFAULT_VALUE);
        labelEnabled = settings.getBoolean(LABEL_ENABLED_KEY, false);
        limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
        limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);
        offset = settings.getInt(OFFSET_KEY, OFFSET_DEFAULT_VALUE);
        offsetEnabled = settings.getBoolean(OFFSET_ENABLED_KEY, false);
        responseType = settings.getString(RESPONSE_TYPE_KEY, RESPONSE_TYPE_DEFAULT_VALUE);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the result format must be non-empty. Null strings and any int for limit or offset pass
     * this check.
     */
    void validateSettings() throws InvalidSettingsException {
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String belongsTo() {
        return belongsTo;
    }

    void belongsTo(String value) {
        belongsTo = value;
    }

    boolean belongsToEnabled() {
        return belongsToEnabled;
    }

    void belongsToEnabled(boolean value) {
        belongsToEnabled = value;
    }

    String label() {
        return label;
    }

    void label(String value) {
        label = value;
    }

    boolean labelEnabled() {
        return labelEnabled;
    }

    void labelEnabled(boolean value) {
        labelEnabled = value;
    }

    int limit() {
        return limit;
    }

    void limit(int value) {
        limit = value;
    }

    boolean limitEnabled() {
        return limitEnabled;
    }

    void limitEnabled(boolean value) {
        limitEnabled = value;
    }

    int offset() {
        return offset;
    }

    void offset(int value) {
        offset = value;
    }

    boolean offsetEnabled() {
        return offsetEnabled;
    }

    void offsetEnabled(boolean value) {
        offsetEnabled = value;
    }

    String responseType() {
        return responseType;
    }

    void responseType(String value) {
        responseType = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        // Picks the first mapper whose identifier equals the result format. If none matches,
        // orElseThrow raises NoSuchElementException, which fails both configure and execute.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
