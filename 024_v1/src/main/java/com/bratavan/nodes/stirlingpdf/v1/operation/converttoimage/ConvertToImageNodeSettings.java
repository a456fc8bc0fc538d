/*
 * Holds the Convert To Image node's options and moves them to and from KNIME settings under fixed
 * keys. Each optional request parameter has a value plus an "Enabled" flag, and every flag starts
 * false. Choice parameters default to the first entry of their package-visible value array, while
 * free-text parameters default to null. The node calls loadSettingsFrom or the setters to fill the
 * object, validateSettings to check it, and saveSettingsTo to persist it. getResponseMapper turns
 * the stored result-format identifier back into one of the MAPPERS entries.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.converttoimage;

import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class ConvertToImageNodeSettings {

    private static final String FILE_INPUT_KEY = "fileInput";

    /**
     * Null means no file has been chosen yet, and validateSettings rejects that state.
     */
    private static final String FILE_INPUT_DEFAULT_VALUE = null;

    private String fileInput = FILE_INPUT_DEFAULT_VALUE;

    /**
     * Allowed image formats. The array is package-visible so other classes in this package can
     * offer the same list, and its first entry, "png", is the default.
     */
    static final String[] IMAGE_FORMAT_VALUES = new String[] { "png", "jpeg", "jpg", "gif", "webp" };

    private static final String IMAGE_FORMAT_KEY = "imageFormat";

    private static final String IMAGE_FORMAT_DEFAULT_VALUE = IMAGE_FORMAT_VALUES[0];

    private String imageFormat = IMAGE_FORMAT_DEFAULT_VALUE;

    private static final String IMAGE_FORMAT_ENABLED_KEY = "imageFormatEnabled";

    private boolean imageFormatEnabled = false;

    static final String[] SINGLE_OR_MULTIPLE_VALUES = new String[] { "single", "multiple" };

    private static final String SINGLE_OR_MULTIPLE_KEY = "singleOrMultiple";

    private static final String SINGLE_OR_MULTIPLE_DEFAULT_VALUE = SINGLE_OR_MULTIPLE_VALUES[0];

    private String singleOrMultiple = SINGLE_OR_MULTIPLE_DEFAULT_VALUE;

    private static final String SINGLE_OR_MULTIPLE_ENABLED_KEY = "singleOrMultipleEnabled";

    private boolean singleOrMultipleEnabled = false;

    private static final String PAGE_NUMBERS_KEY = "pageNumbers";

    /**
     * The free-text fields pageNumbers and dpi are kept as raw strings and default to null.
     * Nothing in this class parses or range-checks them.
     */
    private static final String PAGE_NUMBERS_DEFAULT_VALUE = null;

    private String pageNumbers = PAGE_NUMBERS_DEFAULT_VALUE;

    private static final String PAGE_NUMBERS_ENABLED_KEY = "pageNumbersEnabled";

    private boolean pageNumbersEnabled = false;

    static final String[] COLOR_TYPE_VALUES = new String[] { "color", "greyscale", "blackwhite" };

    private static final String COLOR_TYPE_KEY = "colorType";

    private static final String COLOR_TYPE_DEFAULT_VALUE = COLOR_TYPE_VALUES[0];

    private String colorType = COLOR_TYPE_DEFAULT_VALUE;

    private static final String COLOR_TYPE_ENABLED_KEY = "colorTypeEnabled";

    private boolean colorTypeEnabled = false;

    private static final String DPI_KEY = "dpi";

    private static final String DPI_DEFAULT_VALUE = null;

    private String dpi = DPI_DEFAULT_VALUE;

    private static final String DPI_ENABLED_KEY = "dpiEnabled";

    private boolean dpiEnabled = false;

    /**
     * Only one mapper is offered, so RESULT_FORMAT_DEFAULT_VALUE is that mapper's identifier and
     * getResponseMapper can resolve only that one value.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] { //
            new SimpleResponseMapper.Builder().withBody().build() //
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Writes all twelve keys, including null strings and disabled values. A value whose flag is
     * off is still kept, so re-enabling it later restores the earlier choice.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(FILE_INPUT_KEY, fileInput);
        settings.addString(IMAGE_FORMAT_KEY, imageFormat);
        settings.addBoolean(IMAGE_FORMAT_ENABLED_KEY, imageFormatEnabled);
        settings.addString(SINGLE_OR_MULTIPLE_KEY, singleOrMultiple);
        settings.addBoolean(SINGLE_OR_MULTIPLE_ENABLED_KEY, singleOrMultipleEnabled);
        settings.addString(PAGE_NUMBERS_KEY, pageNumbers);
        settings.addBoolean(PAGE_NUMBERS_ENABLED_KEY, pageNumbersEnabled);
        settings.addString(COLOR_TYPE_KEY, colorType);
        settings.addBoolean(COLOR_TYPE_ENABLED_KEY, colorTypeEnabled);
        settings.addString(DPI_KEY, dpi);
        settings.addBoolean(DPI_ENABLED_KEY, dpiEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Each read supplies a default, so settings saved without some key still load instead of
     * throwing. Values are not checked against the value arrays here.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        fileInput = settings.getString(FILE_INPUT_KEY, FILE_INPUT_DEFAULT_VALUE);
        imageFormat = settings.getString(IMAGE_FORMAT_KEY, IMAGE_FORMAT_DEFAULT_VALUE);
        imageFormatEnabled = settings.getBoolean(IMAGE_FORMAT_ENABLED_KEY, false);
        singleOrMultiple = settings.getString(SINGLE_OR_MULTIPLE_KEY, SINGLE_OR_MULTIPLE_DEFAULT_VALUE);
        singleOrMultipleEnabled = settings.getBoolean(SINGLE_OR_MULTIPLE_ENABLED_KEY, false);
        pageNumbers = settings.getString(PAGE_NUMBERS_KEY, PAGE_NUMBERS_DEFAULT_VALUE);
        pageNumbersEnabled = settings.getBoolean(PAGE_NUMBERS_ENABLED_KEY, false);
        colorType = settings.getString(COLOR_TYPE_KEY, COLOR_TYPE_DEFAULT_VALUE);
        colorTypeEnabled = settings.getBoolean(COLOR_TYPE_ENABLED_KEY, false);
        dpi = settings.getString(DPI_KEY, DPI_DEFAULT_VALUE);
        dpiEnabled = settings.getBoolean(DPI_ENABLED_KEY, false);
        // When the key is absent, the fallback is the literal "raw_response" rather than
        // RESULT_FORMAT_DEFAULT_VALUE. getResponseMapper then resolves it only if a mapper reports
        // that identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the two mandatory fields are checked, and an empty string counts as missing just like
     * null. Disabled optional fields and out-of-list choices pass without complaint.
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
     * The getter and setter pairs below are overloaded by name and store values as given, without
     * validation or copying.
     */
    String fileInput() {
        return fileInput;
    }

    void fileInput(String value) {
        this.fileInput = value;
    }

    String imageFormat() {
        return imageFormat;
    }

    void imageFormat(String value) {
        this.imageFormat = value;
    }

    boolean imageFormatEnabled() {
        return imageFormatEnabled;
    }

    void imageFormatEnabled(boolean value) {
        this.imageFormatEnabled = value;
    }

    String singleOrMultiple() {
        return singleOrMultiple;
    }

    void singleOrMultiple(String value) {
        this.singleOrMultiple = value;
    }

    boolean singleOrMultipleEnabled() {
        return singleOrMultipleEnabled;
    }

    void singleOrMultipleEnabled(boolean value) {
        this.singleOrMultipleEnabled = value;
    }

    String pageNumbers() {
        return pageNumbers;
    }

    void pageNumbers(String value) {
        this.pageNumbers = value;
    }

    boolean pageNumbersEnabled() {
        return pageNumbersEnabled;
    }

    void pageNumbersEnabled(boolean value) {
        this.pageNumbersEnabled = value;
    }

    String colorType() {
        return colorType;
    }

    void colorType(String value) {
        this.colorType = value;
    }

    boolean colorTypeEnabled() {
        return colorTypeEnabled;
    }

    void colorTypeEnabled(boolean value) {
        this.colorTypeEnabled = value;
    }

    String dpi() {
        return dpi;
    }

    void dpi(String value) {
        this.dpi = value;
    }

    boolean dpiEnabled() {
        return dpiEnabled;
    }

    void dpiEnabled(boolean value) {
        this.dpiEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        this.resultFormat = value;
    }

    /**
     * Searches MAPPERS linearly for the first identifier equal to the stored string. If nothing
     * matches, including when resultFormat is null (equals(null) is false), orElseThrow raises
     * NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        return Arrays //
                .stream(MAPPERS) //
                .filter(m -> m.identifier().equals(resultFormat)) //
                .findFirst() //
                .orElseThrow();
    }
}
