/*
 * Holds the rotate-PDF node's four options, reads and writes them under fixed keys, and checks
 * that a file input and a result format are present. The dialog and the model each own an instance
 * and exchange values through saveSettingsTo and loadSettingsFrom. getResponseMapper turns the
 * stored result-format identifier back into one of MAPPERS.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.rotatepdf;

import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class RotatePDFNodeSettings {

    private static final String FILE_INPUT_KEY = "fileInput";
    /**
     * A null default means no file is chosen until the user picks one, and validateSettings
     * rejects that state.
     */
    private static final String FILE_INPUT_DEFAULT_VALUE = null;
    private String fileInput = FILE_INPUT_DEFAULT_VALUE;

    private static final String ANGLE_KEY = "angle";
    static final Integer ANGLE_DEFAULT_VALUE = 0;
    /**
     * Null bounds make the dialog's spinner unbounded in both directions.
     */
    static final Integer ANGLE_MINIMUM_VALUE = null;
    static final Integer ANGLE_MAXIMUM_VALUE = null;
    private int angle = ANGLE_DEFAULT_VALUE;

    private static final String ANGLE_ENABLED_KEY = "angleEnabled";
    /**
     * Decides whether the angle is sent; when false, the angle is still stored but left out of the
     * request.
     */
    private boolean angleEnabled = false;

    /**
     * Only one mapper is offered, and its identifier also serves as the default result format.
     */
    static final ResponseMapper[] MAPPERS = {
            new SimpleResponseMapper.Builder()
                    .withBody()
                    .build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addString(FILE_INPUT_KEY, fileInput);
        settings.addInt(ANGLE_KEY, angle);
        settings.addBoolean(ANGLE_ENABLED_KEY, angleEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Each key falls back to a default when absent, so settings saved without a given key still
     * load.
     */
    void loadSettingsFrom(NodeSettingsRO settings) {
        fileInput = settings.getString(FILE_INPUT_KEY, FILE_INPUT_DEFAULT_VALUE);
        angle = settings.getInt(ANGLE_KEY, ANGLE_DEFAULT_VALUE);
        angleEnabled = settings.getBoolean(ANGLE_ENABLED_KEY, false);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the file input and the result format are checked; the angle is accepted at any value.
     */
    void validateSettings() throws InvalidSettingsException {
        if (fileInput == null || fileInput.isEmpty()){
            throw new InvalidSettingsException("Value for “File Input” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()){
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String fileInput() {
        return fileInput;
    }

    void fileInput(final String value) {
        this.fileInput = value;
    }

    int angle() {
        return angle;
    }

    void angle(final int value) {
        this.angle = value;
    }

    boolean angleEnabled() {
        return angleEnabled;
    }

    void angleEnabled(final boolean value) {
        this.angleEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        this.resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        // Searches MAPPERS by identifier; orElseThrow raises NoSuchElementException when the
        // stored result format matches no mapper.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

}
