/*
 * Holds the node's configuration: four optional query filters, each paired with an enabled flag,
 * the accept media type, and a result format string naming one of two response mappers. The model
 * reads these through the accessors. saveSettingsTo and loadSettingsFrom persist them under fixed
 * keys, with defaults for any missing key. getResponseMapper resolves the format string to a
 * mapper by identifier. validateSettings checks only that a format is set, so a non-empty format
 * that matches no mapper fails later, at lookup time.
 */
package com.bratavan.nodes.openlegaldata.de.operation.casemarkerslist;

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

class CaseMarkersListNodeSettings {

    private static final String BELONGS_TO_KEY = "belongsTo";
    /**
     * Defaults to null, so saveSettingsTo stores a null string until a value is set.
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
    static final Integer LIMIT_DEFAULT_VALUE = 0;
    /**
     * The minimum and maximum are null and are not enforced anywhere in this class.
     */
    static final Integer LIMIT_MINIMUM_VALUE = null;
    static final Integer LIMIT_MAXIMUM_VALUE = null;
    private int limit = LIMIT_DEFAULT_VALUE;
    private static final String LIMIT_ENABLED_KEY = "limitEnabled";
    private boolean limitEnabled = false;

    private static final String OFFSET_KEY = "offset";
    static final Integer OFFSET_DEFAULT_VALUE = 0;
    static final Integer OFFSET_MINIMUM_VALUE = null;
    static final Integer OFFSET_MAXIMUM_VALUE = null;
    private int offset = OFFSET_DEFAULT_VALUE;
    private static final String OFFSET_ENABLED_KEY = "offsetEnabled";
    private boolean offsetEnabled = false;

    private static final String RESPONSE_TYPE_KEY = "responseType";
    /**
     * The first entry, JSON, is the default accept type.
     */
    static final String[] RESPONSE_TYPE_VALUES = new String[]{
            "application/json",
            "application/xml"
    };
    static final String RESPONSE_TYPE_DEFAULT_VALUE = RESPONSE_TYPE_VALUES[0];
    private String responseType = RESPONSE_TYPE_DEFAULT_VALUE;

    /**
     * The first mapper applies a Jolt shift to each element of the "results" array. Each field is
     * written to rows[#2][i], where #2 is the element's index in results; e.g. results[3].label
     * lands in rows[3][2]. Index i must match the position of the corresponding addBodyColumn call
     * (0 = Id through 8 = End), or values end up in the wrong columns. The second mapper is a
     * SimpleResponseMapper built with withBody.
     */
    final static ResponseMapper[] MAPPERS = new ResponseMapper[]{
            new TransformToTableMapper.Builder()
                    .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"results\":{\"*\":{\"id\":\"rows[#2][0]\",\"belongs_to\":\"rows[#2][1]\",\"label\":\"rows[#2][2]\",\"value_str\":\"rows[#2][3]\",\"value_int\":\"rows[#2][4]\",\"created_at\":\"rows[#2][5]\",\"updated_at\":\"rows[#2][6]\",\"start\":\"rows[#2][7]\",\"end\":\"rows[#2][8]\"}}}}]")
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
                    .withBody().build()
    };
    private final static String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * A fresh settings object selects the first mapper by its identifier.
     */
    private final static String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(NodeSettingsWO settings) {

        // Each filter's value and its enabled flag are saved separately, so a disabled filter
        // keeps its value for when it is re-enabled.
        settings.addString(BELONGS_TO_KEY, this.belongsTo);
        settings.addBoolean(BELONGS_TO_ENABLED_KEY, this.belongsToEnabled);

        settings.addString(LABEL_KEY, this.label);
        settings.addBoolean(LABEL_ENABLED_KEY, this.labelEnabled);

        settings.addInt(LIMIT_KEY, this.limit);
        settings.addBoolean(LIMIT_ENABLED_KEY, this.limitEnabled);

        settings.addInt(OFFSET_KEY, this.offset);
        settings.addBoolean(OFFSET_ENABLED_KEY, this.offsetEnabled);

        settings.addString(RESPONSE_TYPE_KEY, this.responseType);

        settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
    }

    void loadSettingsFrom(NodeSettingsRO settings) {

        this.belongsTo = settings.getString(BELONGS_TO_KEY, BELONGS_TO_DEFAULT_VALUE);
        this.belongsToEnabled = settings.getBoolean(BELONGS_TO_ENABLED_KEY, false);

        this.label = settings.getString(LABEL_KEY, LABEL_DEFAULT_VALUE);
        this.labelEnabled = settings.getBoolean(LABEL_ENABLED_KEY, false);

        this.limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
        this.limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);

        this.offset = settings.getInt(OFFSET_KEY, OFFSET_DEFAULT_VALUE);
        this.offsetEnabled = settings.getBoolean(OFFSET_ENABLED_KEY, false);

        this.responseType = settings.getString(RESPONSE_TYPE_KEY, RESPONSE_TYPE_DEFAULT_VALUE);

        // When the key is missing, this falls back to "raw_response" rather than
        // RESULT_FORMAT_DEFAULT_VALUE. getResponseMapper then resolves that string only if some
        // mapper has that identifier, and throws otherwise.
        this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // Only null or empty is rejected here; whether the value names an existing mapper is
        // checked only in getResponseMapper.
        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String belongsTo() {
        return this.belongsTo;
    }

    void belongsTo(final String value) {
        this.belongsTo = value;
    }

    boolean belongsToEnabled() {
        return this.belongsToEnabled;
    }

    void belongsToEnabled(final boolean value) {
        this.belongsToEnabled = value;
    }

    String label() {
        return this.label;
    }

    void label(final String value) {
        this.label = value;
    }

    boolean labelEnabled() {
        return this.labelEnabled;
    }

    void labelEnabled(final boolean value) {
        this.labelEnabled = value;
    }

    int limit() {
        return this.limit;
    }

    void limit(final int value) {
        this.limit = value;
    }

    boolean limitEnabled() {
        return this.limitEnabled;
    }

    void limitEnabled(final boolean value) {
        this.limitEnabled = value;
    }

    int offset() {
        return this.offset;
    }

    void offset(final int value) {
        this.offset = value;
    }

    boolean offsetEnabled() {
        return this.offsetEnabled;
    }

    void offsetEnabled(final boolean value) {
        this.offsetEnabled = value;
    }

    String responseType() {
        return this.responseType;
    }

    void responseType(final String value) {
        this.responseType = value;
    }

    String resultFormat() {
        return this.resultFormat;
    }

    void resultFormat(final String value) {
        this.resultFormat = value;
    }

    /**
     * Returns the first mapper in MAPPERS whose identifier equals resultFormat. If none matches,
     * orElseThrow throws NoSuchElementException, and a null resultFormat never matches. configure
     * calls validateSettings before this, which catches null and empty values there.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = this.resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }

}
