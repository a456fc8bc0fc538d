/*
 * Holds the options of a node that sends a document for translation, and lets the node store them
 * in and restore them from the host's NodeSettings. Each option is a private field with a string
 * key and a default, and optional ones carry a boolean "enabled" flag that starts false.
 * saveSettingsTo and loadSettingsFrom must use the same keys for a round trip to restore the same
 * state. validateSettings checks only the required options, and getResponseMapper turns the stored
 * result format into one of the MAPPERS entries.
 */
package com.bratavan.nodes.deepl.v2.operation.translatedocument;

import com.bratavan.nodes.deepl.v2.ResponseMapper;
import com.bratavan.nodes.deepl.v2.SimpleResponseMapper;
import com.bratavan.nodes.deepl.v2.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class TranslateDocumentNodeSettings {

    // --------------------------------------------------------------------------------------------
    static final String[] SOURCE_LANG_VALUES = new String[]{
            "BG",
            "CS",
            "DA",
            "DE",
            "EL",
            "EN",
            "ES",
            "ET",
            "FI",
            "FR",
            "HU",
            "ID",
            "IT",
            "JA",
            "KO",
            "LT",
            "LV",
            "NB",
            "NL",
            "PL",
            "PT",
            "RO",
            "RU",
            "SK",
            "SL",
            "SV",
            "TR",
            "UK",
            "ZH"
    };
    /**
     * Source language starts as the first entry of SOURCE_LANG_VALUES, "BG", and its flag is
     * false, so it starts switched off even though it holds a value. The setter does not check the
     * value against the list, and neither does validateSettings.
     */
    private static final String SOURCE_LANG_KEY = "sourceLang";
    private static final String SOURCE_LANG_DEFAULT_VALUE = SOURCE_LANG_VALUES[0];
    private String sourceLang = SOURCE_LANG_DEFAULT_VALUE;
    private static final String SOURCE_LANG_ENABLED_KEY = "sourceLangEnabled";
    private boolean sourceLangEnabled = false;

    // --------------------------------------------------------------------------------------------
    static final String[] TARGET_LANG_VALUES = new String[]{
            "BG",
            "CS",
            "DA",
            "DE",
            "EL",
            "EN-GB",
            "EN-US",
            "ES",
            "ET",
            "FI",
            "FR",
            "HU",
            "ID",
            "IT",
            "JA",
            "KO",
            "LT",
            "LV",
            "NB",
            "NL",
            "PL",
            "PT-BR",
            "PT-PT",
            "RO",
            "RU",
            "SK",
            "SL",
            "SV",
            "TR",
            "UK",
            "ZH",
            "ZH-HANS",
    };
    /**
     * Target language has no enabled flag and is one of the three values validateSettings
     * requires. Its list adds regional codes such as "EN-GB" and "PT-BR" that the source list
     * lacks. The default is index 0, "BG".
     */
    private static final String TARGET_LANG_KEY = "targetLang";
    private static final String TARGET_LANG_DEFAULT_VALUE = TARGET_LANG_VALUES[0];
    private String targetLang = TARGET_LANG_DEFAULT_VALUE;

    // --------------------------------------------------------------------------------------------
    private static final String FILE_KEY = "file";
    /**
     * File starts as null, so validateSettings rejects a fresh instance until file(String) sets a
     * non-empty value.
     */
    private static final String FILE_DEFAULT_VALUE = null;
    private String file = FILE_DEFAULT_VALUE;
    /**
     * Filename and output format also default to null but are optional. Each is paired with an
     * enabled flag and is not checked by validateSettings.
     */
    private static final String FILENAME_KEY = "filename";
    private static final String FILENAME_DEFAULT_VALUE = null;
    private String filename = FILENAME_DEFAULT_VALUE;
    private static final String FILENAME_ENABLED_KEY = "filenameEnabled";
    private boolean filenameEnabled = false;

    // --------------------------------------------------------------------------------------------
    private static final String OUTPUT_FORMAT_KEY = "outputFormat";
    private static final String OUTPUT_FORMAT_DEFAULT_VALUE = null;
    private String outputFormat = OUTPUT_FORMAT_DEFAULT_VALUE;
    private static final String OUTPUT_FORMAT_ENABLED_KEY = "outputFormatEnabled";
    private boolean outputFormatEnabled = false;

    // --------------------------------------------------------------------------------------------
    static final String[] FORMALITY_VALUES = new String[]{"default", "more", "less", "prefer_more", "prefer_less"};
    /**
     * The default "default" is spelled out as a literal, although it equals FORMALITY_VALUES[0].
     * The setter accepts any string, not only the five listed values.
     */
    private static final String FORMALITY_KEY = "formality";
    private static final String FORMALITY_DEFAULT_VALUE = "default";
    private String formality = FORMALITY_DEFAULT_VALUE;
    private static final String FORMALITY_ENABLED_KEY = "formalityEnabled";
    private boolean formalityEnabled = false;

    // --------------------------------------------------------------------------------------------
    private static final String GLOSSARY_ID_KEY = "glossaryId";
    /**
     * Glossary ID defaults to null and is optional, with an enabled flag that starts false.
     */
    private static final String GLOSSARY_ID_DEFAULT_VALUE = null;
    private String glossaryId = GLOSSARY_ID_DEFAULT_VALUE;
    private static final String GLOSSARY_ID_ENABLED_KEY = "glossaryIdEnabled";
    private boolean glossaryIdEnabled = false;

    // --------------------------------------------------------------------------------------------
    static final ResponseMapper[] MAPPERS = {
            // ("document_id":{0}, "document_key":{1})
            new TransformToTableMapper.Builder()
                    .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"document_id\":\"rows[0][0]\",\"document_key\":\"rows[0][1]\"}}]")
                    .addBodyColumn(new DataColumnSpecCreator("Document ID", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Document Key", StringCell.StringCellFactory.TYPE).createSpec())
                    .build(),
            // do not transform the response
            new SimpleResponseMapper.Builder().withBody().build(),
    };
    /**
     * resultFormat stores a mapper identifier, not the mapper itself. Its default is the
     * identifier of MAPPERS[0], the table mapper. That mapper's Jolt shift turns
     * {"document_id":"a","document_key":"b"} into one row with "a" under Document ID and "b" under
     * Document Key.
     */
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Every option is written, including null strings and flags that are false. Each key here must
     * match the one read back in loadSettingsFrom, or that option falls back to its default on
     * load.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(SOURCE_LANG_KEY, sourceLang);
        settings.addBoolean(SOURCE_LANG_ENABLED_KEY, sourceLangEnabled);

        settings.addString(TARGET_LANG_KEY, targetLang);

        settings.addString(FILE_KEY, file);

        settings.addString(FILENAME_KEY, filename);
        settings.addBoolean(FILENAME_ENABLED_KEY, filenameEnabled);

        settings.addString(OUTPUT_FORMAT_KEY, outputFormat);
        settings.addBoolean(OUTPUT_FORMAT_ENABLED_KEY, outputFormatEnabled);

        settings.addString(FORMALITY_KEY, formality);
        settings.addBoolean(FORMALITY_ENABLED_KEY, formalityEnabled);

        settings.addString(GLOSSARY_ID_KEY, glossaryId);
        settings.addBoolean(GLOSSARY_ID_ENABLED_KEY, glossaryIdEnabled);

        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Each read passes a fallback, so a key absent from the stored settings yields that fallback
     * instead of throwing. The fallbacks here repeat the field defaults, except for resultFormat.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        sourceLang = settings.getString(SOURCE_LANG_KEY, SOURCE_LANG_DEFAULT_VALUE);
        sourceLangEnabled = settings.getBoolean(SOURCE_LANG_ENABLED_KEY, false);

        targetLang = settings.getString(TARGET_LANG_KEY, TARGET_LANG_DEFAULT_VALUE);

        file = settings.getString(FILE_KEY, FILE_DEFAULT_VALUE);

        filename = settings.getString(FILENAME_KEY, FILENAME_DEFAULT_VALUE);
        filenameEnabled = settings.getBoolean(FILENAME_ENABLED_KEY, false);

        outputFormat = settings.getString(OUTPUT_FORMAT_KEY, OUTPUT_FORMAT_DEFAULT_VALUE);
        outputFormatEnabled = settings.getBoolean(OUTPUT_FORMAT_ENABLED_KEY, false);

        formality = settings.getString(FORMALITY_KEY, FORMALITY_DEFAULT_VALUE);
        formalityEnabled = settings.getBoolean(FORMALITY_ENABLED_KEY, false);

        glossaryId = settings.getString(GLOSSARY_ID_KEY, GLOSSARY_ID_DEFAULT_VALUE);
        glossaryIdEnabled = settings.getBoolean(GLOSSARY_ID_ENABLED_KEY, false);

        // When the key is absent, this falls back to the literal "raw_response", not to
        // RESULT_FORMAT_DEFAULT_VALUE. getResponseMapper returns a mapper for it only if some
        // entry in MAPPERS has that identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only target language, file and result format are required. Null and empty string are both
     * rejected, and the checks run in that order, so the first missing value decides the message.
     * A value outside the allowed lists still passes.
     */
    void validateSettings() throws InvalidSettingsException {
        if (targetLang == null || targetLang.isEmpty()) {
            throw new InvalidSettingsException("Value for “Target Language” is required.");
        }
        if (file == null || file.isEmpty()) {
            throw new InvalidSettingsException("Value for “File” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String sourceLang() {
        return sourceLang;
    }

    /**
     * Getters and setters share a name and differ only by parameter. Setters store the value as
     * given with no checks, so validateSettings is the only gate before use.
     */
    void sourceLang(final String value) {
        sourceLang = value;
    }

    boolean sourceLangEnabled() {
        return sourceLangEnabled;
    }

    void sourceLangEnabled(final boolean value) {
        sourceLangEnabled = value;
    }

    String targetLang() {
        return targetLang;
    }

    void targetLang(final String value) {
        targetLang = value;
    }

    String file() {
        return file;
    }

    void file(final String value) {
        file = value;
    }

    String filename() {
        return filename;
    }

    void filename(final String value) {
        filename = value;
    }

    boolean filenameEnabled() {
        return filenameEnabled;
    }

    void filenameEnabled(final boolean value) {
        filenameEnabled = value;
    }

    String outputFormat() {
        return outputFormat;
    }

    void outputFormat(final String value) {
        outputFormat = value;
    }

    boolean outputFormatEnabled() {
        return outputFormatEnabled;
    }

    void outputFormatEnabled(final boolean value) {
        outputFormatEnabled = value;
    }

    String formality() {
        return formality;
    }

    void formality(final String value) {
        formality = value;
    }

    boolean formalityEnabled() {
        return formalityEnabled;
    }

    void formalityEnabled(final boolean value) {
        formalityEnabled = value;
    }

    String glossaryId() {
        return glossaryId;
    }

    void glossaryId(final String value) {
        glossaryId = value;
    }

    boolean glossaryIdEnabled() {
        return glossaryIdEnabled;
    }

    void glossaryIdEnabled(final boolean value) {
        glossaryIdEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        resultFormat = value;
    }

    /**
     * Resolves the stored resultFormat to a mapper by comparing identifiers, so the identifier
     * saved in the settings is what picks the output shape.
     */
    ResponseMapper getResponseMapper() {
        var resultFormat = resultFormat();
        // A linear search that returns the first mapper whose identifier equals resultFormat. When
        // none matches, orElseThrow throws NoSuchElementException. For example, a null
        // resultFormat makes every equals call return false, so the call throws instead of
        // returning null.
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }
}
