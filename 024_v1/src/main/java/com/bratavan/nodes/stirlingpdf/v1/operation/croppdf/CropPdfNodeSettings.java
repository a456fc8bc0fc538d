/*
 * Holds the crop node's configuration and maps it to and from KNIME settings under fixed keys. The
 * crop values are optional strings, each paired with an enabled flag that defaults to false, while
 * the file path and result format are the two values validateSettings requires. The result format
 * is stored as a mapper identifier and turned back into a ResponseMapper from MAPPERS by
 * getResponseMapper. The dialog and the model each keep their own instance and exchange values
 * through saveSettingsTo and loadSettingsFrom.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.croppdf;

import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class CropPdfNodeSettings {

    private static final String FILE_INPUT_KEY = "fileInput";
    /**
     * A null default means an unconfigured node fails validateSettings until a file path is set.
     */
    private static final String FILE_INPUT_DEFAULT_VALUE = null;
    private String fileInput = FILE_INPUT_DEFAULT_VALUE;

    private static final String X_KEY = "x";
    private static final String X_DEFAULT_VALUE = null;
    private String x = X_DEFAULT_VALUE;
    private static final String X_ENABLED_KEY = "xEnabled";
    private boolean xEnabled = false;

    private static final String Y_KEY = "y";
    private static final String Y_DEFAULT_VALUE = null;
    private String y = Y_DEFAULT_VALUE;
    private static final String Y_ENABLED_KEY = "yEnabled";
    private boolean yEnabled = false;

    private static final String WIDTH_KEY = "width";
    private static final String WIDTH_DEFAULT_VALUE = null;
    private String width = WIDTH_DEFAULT_VALUE;
    private static final String WIDTH_ENABLED_KEY = "widthEnabled";
    private boolean widthEnabled = false;

    private static final String HEIGHT_KEY = "height";
    private static final String HEIGHT_DEFAULT_VALUE = null;
    private String height = HEIGHT_DEFAULT_VALUE;
    private static final String HEIGHT_ENABLED_KEY = "heightEnabled";
    private boolean heightEnabled = false;

    /**
     * The only mapper offered, built with the body option. Its identifier is the default result
     * format, and the dialog's combo box lists this array.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
            new SimpleResponseMapper.Builder()
                    .withBody()
                    .build()
    };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = CropPdfNodeSettings.MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Writes every field, including crop values whose flag is off, so turning a flag back on
     * restores the earlier text.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {

        settings.addString(FILE_INPUT_KEY, fileInput);
        settings.addString(X_KEY, x);
        settings.addBoolean(X_ENABLED_KEY, xEnabled);
        settings.addString(Y_KEY, y);
        settings.addBoolean(Y_ENABLED_KEY, yEnabled);
        settings.addString(WIDTH_KEY, width);
        settings.addBoolean(WIDTH_ENABLED_KEY, widthEnabled);
        settings.addString(HEIGHT_KEY, height);
        settings.addBoolean(HEIGHT_ENABLED_KEY, heightEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Missing keys fall back to null for the strings and false for the flags, the same as the
     * field initializers.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {

        fileInput = settings.getString(FILE_INPUT_KEY, FILE_INPUT_DEFAULT_VALUE);
        x = settings.getString(X_KEY, X_DEFAULT_VALUE);
        xEnabled = settings.getBoolean(X_ENABLED_KEY, false);
        y = settings.getString(Y_KEY, Y_DEFAULT_VALUE);
        yEnabled = settings.getBoolean(Y_ENABLED_KEY, false);
        width = settings.getString(WIDTH_KEY, WIDTH_DEFAULT_VALUE);
        widthEnabled = settings.getBoolean(WIDTH_ENABLED_KEY, false);
        height = settings.getString(HEIGHT_KEY, HEIGHT_DEFAULT_VALUE);
        heightEnabled = settings.getBoolean(HEIGHT_ENABLED_KEY, false);
        // Result format falls back to the literal "raw_response", not RESULT_FORMAT_DEFAULT_VALUE.
        // A value matching no mapper makes getResponseMapper throw.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the file path and result format are required, and both null and empty fail. Crop values
     * are not checked for presence or number format, whether or not they are enabled.
     */
    void validateSettings() throws InvalidSettingsException {

        if (fileInput == null || fileInput.isEmpty()) {
            throw new InvalidSettingsException("Value for “File Input” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * The accessors share the field name: the form with no argument reads, the form with one
     * argument writes, with no checks or conversion.
     */
    String fileInput() {

        return fileInput;
    }

    void fileInput(String value) {

        fileInput = value;
    }

    String x() {

        return x;
    }

    void x(String value) {

        x = value;
    }

    boolean xEnabled() {

        return xEnabled;
    }

    void xEnabled(boolean value) {

        xEnabled = value;
    }

    String y() {

        return y;
    }

    void y(String value) {

        y = value;
    }

    boolean yEnabled() {

        return yEnabled;
    }

    void yEnabled(boolean value) {

        yEnabled = value;
    }

    String width() {

        return width;
    }

    void width(String value) {

        width = value;
    }

    boolean widthEnabled() {

        return widthEnabled;
    }

    void widthEnabled(boolean value) {

        widthEnabled = value;
    }

    String height() {

        return height;
    }

    void height(String value) {

        height = value;
    }

    boolean heightEnabled() {

        return heightEnabled;
    }

    void heightEnabled(boolean value) {

        heightEnabled = value;
    }

    String resultFormat() {

        return resultFormat;
    }

    void resultFormat(String value) {

        resultFormat = value;
    }

    /**
     * Returns the mapper whose identifier equals the stored result format, for example MAPPERS[0]
     * while the default is in place. With no match, orElseThrow throws NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {

        String resultFormat = resultFormat();

        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
