/*
 * Holds the OCR node's parameters with their settings keys, defaults and allowed choices, and the
 * dialog and the model each keep their own instance. Each optional parameter is paired with an
 * enabled flag stored under its own key, and the model sends the parameter only when that flag is
 * set. loadSettingsFrom falls back to a default for each missing key, and validateSettings
 * requires only a file input and a result format. resultFormat stores a mapper identifier, which
 * getResponseMapper looks up in MAPPERS.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.processpdfwithocr;

import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class ProcessPdfWithOCRNodeSettings {

    private static final String FILE_INPUT_KEY = "fileInput";
    private static final String FILE_INPUT_DEFAULT_VALUE = null;
    private String fileInput = FILE_INPUT_DEFAULT_VALUE;

    private static final String LANGUAGES_KEY = "languages";
    /**
     * The default is a one-element array whose only element is null, not an empty array.
     */
    private static final String[] LANGUAGES_DEFAULT_VALUE = new String[1];
    private String[] languages = LANGUAGES_DEFAULT_VALUE;
    private static final String LANGUAGES_ENABLED_KEY = "languagesEnabled";
    private boolean languagesEnabled = false;
    /**
     * Order matters: the first entry is the default ocrType, and the dialog's combo lists these
     * values in this order.
     */
    static final String[] OCR_TYPE_VALUES = {"skip-text","force-ocr","Normal"};
    private static final String OCR_TYPE_KEY = "ocrType";
    private static final String OCR_TYPE_DEFAULT_VALUE = OCR_TYPE_VALUES[0];
    private String ocrType = OCR_TYPE_DEFAULT_VALUE;
    private static final String OCR_TYPE_ENABLED_KEY = "ocrTypeEnabled";
    private boolean ocrTypeEnabled = false;
    static final String[] OCR_RENDER_TYPE_VALUES = {"hocr","sandwich"};
    private static final String OCR_RENDER_TYPE_KEY = "ocrRenderType";
    /**
     * Equals the first entry of OCR_RENDER_TYPE_VALUES.
     */
    private static final String OCR_RENDER_TYPE_DEFAULT_VALUE = "hocr";
    private String ocrRenderType = OCR_RENDER_TYPE_DEFAULT_VALUE;
    private static final String OCR_RENDER_TYPE_ENABLED_KEY = "ocrRenderTypeEnabled";
    private boolean ocrRenderTypeEnabled = false;

    /**
     * Only one mapper is defined, so the dialog offers a single result format and the default is
     * its identifier.
     */
    final static ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new SimpleResponseMapper.Builder()
                    .withBody()
                    .build()
    };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * Computed from MAPPERS, so it must come after MAPPERS in the source for static initialisation
     * to see it built.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addString(FILE_INPUT_KEY, fileInput);
        settings.addStringArray(LANGUAGES_KEY, languages);
        settings.addBoolean(LANGUAGES_ENABLED_KEY, languagesEnabled);
        settings.addString(OCR_TYPE_KEY, ocrType);
        settings.addBoolean(OCR_TYPE_ENABLED_KEY, ocrTypeEnabled);
        settings.addString(OCR_RENDER_TYPE_KEY, ocrRenderType);
        settings.addBoolean(OCR_RENDER_TYPE_ENABLED_KEY, ocrRenderTypeEnabled);

        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(NodeSettingsRO settings) {
        // Each getter with a default returns that default when the key is absent, so older or
        // partial settings load without throwing.
        fileInput = settings.getString(FILE_INPUT_KEY, FILE_INPUT_DEFAULT_VALUE);
        languages = settings.getStringArray(LANGUAGES_KEY, LANGUAGES_DEFAULT_VALUE);
        languagesEnabled = settings.getBoolean(LANGUAGES_ENABLED_KEY, false);
        ocrType = settings.getString(OCR_TYPE_KEY, OCR_TYPE_DEFAULT_VALUE);
        ocrTypeEnabled = settings.getBoolean(OCR_TYPE_ENABLED_KEY, false);
        ocrRenderType = settings.getString(OCR_RENDER_TYPE_KEY, OCR_RENDER_TYPE_DEFAULT_VALUE);
        ocrRenderTypeEnabled = settings.getBoolean(OCR_RENDER_TYPE_ENABLED_KEY, false);

        // A missing result format falls back to the literal "raw_response", not to
        // RESULT_FORMAT_DEFAULT_VALUE.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the two required values are checked; the OCR choices, the languages and the enabled
     * flags are not.
     */
    void validateSettings() throws InvalidSettingsException {
        if (fileInput == null || fileInput.isEmpty()) {
            throw new InvalidSettingsException("Value for “File Input” is required.");
        }

        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String fileInput() {return fileInput;}
    void fileInput(String value) {fileInput = value;}

    String[] languages() {return languages;}
    void languages(String[] value) {languages = value;}

    boolean languagesEnabled() {return languagesEnabled;}
    void languagesEnabled(boolean value) {languagesEnabled = value;}

    String ocrType() {return ocrType;}
    void ocrType(String value) {ocrType = value;}

    boolean ocrTypeEnabled() {return ocrTypeEnabled;}
    void ocrTypeEnabled(boolean value) {ocrTypeEnabled = value;}

    String ocrRenderType() {return ocrRenderType;}
    void ocrRenderType(String value) {ocrRenderType = value;}

    boolean ocrRenderTypeEnabled() {return ocrRenderTypeEnabled;}
    void ocrRenderTypeEnabled(boolean value) {ocrRenderTypeEnabled = value;}

    String resultFormat() {
        return resultFormat;
    }
    void resultFormat(final String value) {
        resultFormat = value;
    }

    /**
     * Returns the first mapper whose identifier equals the stored string; if none matches,
     * orElseThrow throws NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
