/*
 * Holds the option values for the image overlay operation and moves them to and from KNIME node
 * settings under fixed string keys. saveSettingsTo and loadSettingsFrom handle the same ten keys,
 * and loadSettingsFrom falls back to a per-field default when a key is absent. Each optional value
 * sits beside a boolean flag stored under its own key, but this class stores both without tying
 * them together. validateSettings checks only the input file and the result format, and
 * getResponseMapper turns the stored format identifier back into one entry of MAPPERS.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.overlayimage;

import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class OverlayImageNodeSettings {

    private static final String FILE_INPUT_KEY = "fileInput";

    /**
     * A null default means the input file starts unset, so validateSettings rejects a fresh
     * instance until a file is assigned.
     */
    private static final String FILE_INPUT_DEFAULT_VALUE = null;

    private String fileInput = FILE_INPUT_DEFAULT_VALUE;

    private static final String IMAGE_FILE_KEY = "imageFile";

    private static final String IMAGE_FILE_DEFAULT_VALUE = null;

    private String imageFile = IMAGE_FILE_DEFAULT_VALUE;

    private static final String IMAGE_FILE_ENABLED_KEY = "imageFileEnabled";

    private boolean imageFileEnabled = false;

    private static final String X_KEY = "x";

    /**
     * x and y are kept as strings and start as null; this class neither parses them nor checks any
     * range.
     */
    private static final String X_DEFAULT_VALUE = null;

    private String x = X_DEFAULT_VALUE;

    private static final String X_ENABLED_KEY = "xEnabled";

    private boolean xEnabled = false;

    private static final String Y_KEY = "y";

    private static final String Y_DEFAULT_VALUE = null;

    private String y = Y_DEFAULT_VALUE;

    private static final String Y_ENABLED_KEY = "yEnabled";

    private boolean yEnabled = false;

    private static final String EVERY_PAGE_KEY = "everyPage";

    private static final boolean EVERY_PAGE_DEFAULT_VALUE = false;

    private boolean everyPage = EVERY_PAGE_DEFAULT_VALUE;

    private static final String EVERY_PAGE_ENABLED_KEY = "everyPageEnabled";

    private boolean everyPageEnabled = false;

    /**
     * Only one mapper is defined, built with withBody(), and its identifier supplies the default
     * result format, so putting another mapper before it would change that default.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new SimpleResponseMapper.Builder()
            .withBody()
            .build(),
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    /**
     * Reads MAPPERS during static initialisation, so MAPPERS must already be set, which its
     * earlier declaration guarantees.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Writes every field, including null strings and values whose enabled flag is off, so a later
     * load restores exactly what was saved.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(FILE_INPUT_KEY, fileInput);
        settings.addString(IMAGE_FILE_KEY, imageFile);
        settings.addBoolean(IMAGE_FILE_ENABLED_KEY, imageFileEnabled);
        settings.addString(X_KEY, x);
        settings.addBoolean(X_ENABLED_KEY, xEnabled);
        settings.addString(Y_KEY, y);
        settings.addBoolean(Y_ENABLED_KEY, yEnabled);
        settings.addBoolean(EVERY_PAGE_KEY, everyPage);
        settings.addBoolean(EVERY_PAGE_ENABLED_KEY, everyPageEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * A missing key leaves that field at its default, except the result format, which falls back
     * to the literal "raw_response".
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        fileInput = settings.getString(FILE_INPUT_KEY, FILE_INPUT_DEFAULT_VALUE);
        imageFile = settings.getString(IMAGE_FILE_KEY, IMAGE_FILE_DEFAULT_VALUE);
        imageFileEnabled = settings.getBoolean(IMAGE_FILE_ENABLED_KEY, false);
        x = settings.getString(X_KEY, X_DEFAULT_VALUE);
        xEnabled = settings.getBoolean(X_ENABLED_KEY, false);
        y = settings.getString(Y_KEY, Y_DEFAULT_VALUE);
        yEnabled = settings.getBoolean(Y_ENABLED_KEY, false);
        everyPage = settings.getBoolean(EVERY_PAGE_KEY, EVERY_PAGE_DEFAULT_VALUE);
        everyPageEnabled = settings.getBoolean(EVERY_PAGE_ENABLED_KEY, false);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * An empty string counts as missing, just like null; the image file, coordinates and page flag
     * are not checked, whatever their enabled flags say.
     */
    void validateSettings() throws InvalidSettingsException {
        if (fileInput == null || fileInput.isEmpty()) {
            throw new InvalidSettingsException("Value for “File Input” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String fileInput() {
        return fileInput;
    }

    void fileInput(final String value) {
        fileInput = value;
    }

    String imageFile() {
        return imageFile;
    }

    void imageFile(final String value) {
        imageFile = value;
    }

    boolean imageFileEnabled() {
        return imageFileEnabled;
    }

    void imageFileEnabled(final boolean value) {
        imageFileEnabled = value;
    }

    String x() {
        return x;
    }

    void x(final String value) {
        x = value;
    }

    boolean xEnabled() {
        return xEnabled;
    }

    void xEnabled(final boolean value) {
        xEnabled = value;
    }

    String y() {
        return y;
    }

    void y(final String value) {
        y = value;
    }

    boolean yEnabled() {
        return yEnabled;
    }

    void yEnabled(final boolean value) {
        yEnabled = value;
    }

    boolean everyPage() {
        return everyPage;
    }

    void everyPage(final boolean value) {
        everyPage = value;
    }

    boolean everyPageEnabled() {
        return everyPageEnabled;
    }

    void everyPageEnabled(final boolean value) {
        everyPageEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        resultFormat = value;
    }

    /**
     * Compares the stored identifier with equals against each mapper in array order and returns
     * the first match; with a null format or no match, orElseThrow raises NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
    }

}
