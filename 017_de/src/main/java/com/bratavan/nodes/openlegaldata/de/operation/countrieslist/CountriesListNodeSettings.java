/*
 * Holds the countries list node's configuration and persists it to and from KNIME settings under
 * fixed keys. Each optional query parameter has a value plus an enabled flag, and the model adds
 * the parameter only when the flag is set. The result format is stored as a mapper identifier
 * string, and getResponseMapper resolves it back against MAPPERS for configure, execute and the
 * dialog. The dialog and the model each keep their own instance and exchange values only through
 * saveSettingsTo and loadSettingsFrom.
 */
package com.bratavan.nodes.openlegaldata.de.operation.countrieslist;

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

class CountriesListNodeSettings {

    private static final String CODE_KEY = "code";
    private static final String CODE_DEFAULT_VALUE = null;
    private String code = CODE_DEFAULT_VALUE;
    private static final String CODE_ENABLED_KEY = "codeEnabled";
    private boolean codeEnabled = false;
    private static final String LIMIT_KEY = "limit";
    static final Integer LIMIT_DEFAULT_VALUE = 0;
    /**
     * These null bounds are passed straight to the dialog's SpinnerNumberModel, where null means
     * no bound on that side.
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
     * Offered in this order in the dialog; the chosen one is sent as the Accept header.
     */
    static final String[] RESPONSE_TYPE_VALUES = {"application/json", "application/xml"};
    static final String RESPONSE_TYPE_DEFAULT_VALUE = "application/json";
    private String responseType = RESPONSE_TYPE_DEFAULT_VALUE;
    // the first mapper turns each entry of "results" into a row of id, name and code
    static final ResponseMapper[] MAPPERS = {
            new TransformToTableMapper.Builder()
                    .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"results\":{\"*\":{\"id\":\"rows[#2][0]\",\"name\":\"rows[#2][1]\",\"code\":\"rows[#2][2]\"}}}}]")
                    .addBodyColumn(new DataColumnSpecCreator("Id", LongCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Code", StringCell.TYPE).createSpec())
                    .build(),
            new SimpleResponseMapper.Builder()
                    .withBody()
                    .build()
    };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * By default the first mapper, which builds the id, name and code table, is selected.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Keys must match those read in loadSettingsFrom, or stored values fall back to their defaults
     * on load.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(CODE_KEY, code);
        settings.addBoolean(CODE_ENABLED_KEY, codeEnabled);
        settings.addInt(LIMIT_KEY, limit);
        settings.addBoolean(LIMIT_ENABLED_KEY, limitEnabled);
        settings.addInt(OFFSET_KEY, offset);
        settings.addBoolean(OFFSET_ENABLED_KEY, offsetEnabled);
        settings.addString(RESPONSE_TYPE_KEY, responseType);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Every getter takes a default, so a missing key still loads; the result format falls back to
     * the identifier raw_response.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        code = settings.getString(CODE_KEY, CODE_DEFAULT_VALUE);
        codeEnabled = settings.getBoolean(CODE_ENABLED_KEY, false);
        limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
        limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);
        offset = settings.getInt(OFFSET_KEY, OFFSET_DEFAULT_VALUE);
        offsetEnabled = settings.getBoolean(OFFSET_ENABLED_KEY, false);
        responseType = settings.getString(RESPONSE_TYPE_KEY, RESPONSE_TYPE_DEFAULT_VALUE);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the result format is checked: null or empty fails, while the other fields are accepted
     * as they are.
     */
    void validateSettings() throws InvalidSettingsException {
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String code() {
        return code;
    }

    void code(String value) {
        code = value;
    }

    boolean codeEnabled() {
        return codeEnabled;
    }

    void codeEnabled(boolean value) {
        codeEnabled = value;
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
        // Linear search by identifier; orElseThrow raises NoSuchElementException when no mapper in
        // MAPPERS has the stored identifier, and that exception leaves configure, execute or the
        // dialog's load.
        return Arrays.stream(MAPPERS).filter(m -> (m.identifier().equals(resultFormat))).findFirst().orElseThrow();
    }

}
