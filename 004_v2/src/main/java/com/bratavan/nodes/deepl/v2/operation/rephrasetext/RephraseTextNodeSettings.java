/*
 * Holds the rephrase options with their allowed values and defaults, and reads and writes them
 * under fixed keys in the node settings. Target language, writing style and tone each have a value
 * from a fixed list and a separate enabled flag, which default to the first list entry and to
 * disabled. MAPPERS supplies the result format choices, and getResponseMapper resolves the stored
 * identifier back to one of them. The dialog and the model each use their own instance, and the
 * two meet only through saveSettingsTo and loadSettingsFrom.
 */
package com.bratavan.nodes.deepl.v2.operation.rephrasetext;

import com.bratavan.nodes.deepl.v2.ResponseMapper;
import com.bratavan.nodes.deepl.v2.SimpleResponseMapper;
import com.bratavan.nodes.deepl.v2.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class RephraseTextNodeSettings {

    private static final String TEXT_KEY = "text";
    /**
     * A one-element array whose only entry is null, so the default passes the length check in
     * validateSettings.
     */
    private static final String[] TEXT_DEFAULT_VALUE = new String[1];
    private String[] text = TEXT_DEFAULT_VALUE;

    /**
     * These lists feed the dialog's combo boxes in this order, and each default is the list's
     * first entry, so reordering a list changes its default.
     */
    static final String[] TARGET_LANG_VALUES = new String[]{
            "de",
            "en",
            "en-GB",
            "en-US",
            "fr",
            "it",
            "pt",
            "pt-BR",
            "pt-PT"
    };
    private static final String TARGET_LANG_KEY = "targetLang";
    private static final String TARGET_LANG_DEFAULT_VALUE = TARGET_LANG_VALUES[0];
    private String targetLang = TARGET_LANG_DEFAULT_VALUE;
    private static final String TARGET_LANG_ENABLED_KEY = "targetLangEnabled";
    /**
     * Disabled by default, so the option stays out of the request until it is ticked in the
     * dialog.
     */
    private boolean targetLangEnabled = false;

    static final String[] WRITING_STYLE_VALUES = new String[]{
            "academic",
            "business",
            "casual",
            "default",
            "simple",
            "prefer_academic",
            "prefer_business",
            "prefer_casual",
            "prefer_simple"
    };
    private static final String WRITING_STYLE_KEY = "writingStyle";
    private static final String WRITING_STYLE_DEFAULT_VALUE = WRITING_STYLE_VALUES[0];
    private String writingStyle = WRITING_STYLE_DEFAULT_VALUE;
    private static final String WRITING_STYLE_ENABLED_KEY = "writingStyleEnabled";
    private boolean writingStyleEnabled = false;

    static final String[] TONE_VALUES = new String[]{
            "confident",
            "default",
            "diplomatic",
            "enthusiastic",
            "friendly",
            "prefer_confident",
            "prefer_diplomatic",
            "prefer_enthusiastic",
            "prefer_friendly"
    };
    private static final String TONE_KEY = "tone";
    private static final String TONE_DEFAULT_VALUE = TONE_VALUES[0];
    private String tone = TONE_DEFAULT_VALUE;
    private static final String TONE_ENABLED_KEY = "toneEnabled";
    private boolean toneEnabled = false;

    /**
     * Order matters: the first mapper is the default result format, and the dialog lists the
     * mappers in this order. The first uses a Jolt shift that turns each element of the reply's
     * improvements array into one row, with its detected_source_language in column 0 and its text
     * in column 1, matching the two body columns. The second is a SimpleResponseMapper built with
     * the body option.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
            new TransformToTableMapper.Builder()
                    .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"improvements\":{\"*\":{\"detected_source_language\":\"rows[#2][0]\",\"text\":\"rows[#2][1]\"}}}}]")
                    .addBodyColumn(new DataColumnSpecCreator("Detected Source Language", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Text", StringCell.StringCellFactory.TYPE).createSpec())
                    .build(),
            new SimpleResponseMapper.Builder().withBody().build()
    };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * Taken from the mapper instead of written out, so the default follows whatever identifier
     * MAPPERS[0] reports.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Writes every field, including options whose enabled flag is off, so a disabled value is kept
     * until the option is ticked again.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {

        settings.addStringArray(TEXT_KEY, text);
        settings.addString(TARGET_LANG_KEY, targetLang);
        settings.addBoolean(TARGET_LANG_ENABLED_KEY, targetLangEnabled);
        settings.addString(WRITING_STYLE_KEY, writingStyle);
        settings.addBoolean(WRITING_STYLE_ENABLED_KEY, writingStyleEnabled);
        settings.addString(TONE_KEY, tone);
        settings.addBoolean(TONE_ENABLED_KEY, toneEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Missing keys fall back to the defaults above, except the result format, which falls back to
     * the identifier raw_response.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {

        text = settings.getStringArray(TEXT_KEY, TEXT_DEFAULT_VALUE);
        targetLang = settings.getString(TARGET_LANG_KEY, TARGET_LANG_DEFAULT_VALUE);
        targetLangEnabled = settings.getBoolean(TARGET_LANG_ENABLED_KEY, false);
        writingStyle = settings.getString(WRITING_STYLE_KEY, WRITING_STYLE_DEFAULT_VALUE);
        writingStyleEnabled = settings.getBoolean(WRITING_STYLE_ENABLED_KEY, false);
        tone = settings.getString(TONE_KEY, TONE_DEFAULT_VALUE);
        toneEnabled = settings.getBoolean(TONE_ENABLED_KEY, false);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Checks only that the text array exists and is non-empty and that a result format is set; the
     * array's entries and the option values are not checked, and the result format is not matched
     * against MAPPERS here.
     */
    void validateSettings() throws InvalidSettingsException {

        if (text == null || text.length == 0) {
            throw new InvalidSettingsException("Value for \u201cText\u201d is required.");
        }

        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }
    }

    /**
     * Paired accessors: the no-argument form returns the field and the one-argument form replaces
     * it; the array is stored and returned as given.
     */
    String[] text() { return text; }

    void text(final String[] value) { text = value; }

    String targetLang() { return targetLang; }

    void targetLang(final String value) { targetLang = value; }

    boolean targetLangEnabled() { return targetLangEnabled; }

    void targetLangEnabled(boolean value) { targetLangEnabled = value; }

    String writingStyle() { return writingStyle; }

    void writingStyle(final String value) { writingStyle = value; }

    boolean writingStyleEnabled() { return writingStyleEnabled; }

    void writingStyleEnabled(boolean value) { writingStyleEnabled = value; }

    String tone() { return tone; }

    void tone(final String value) { tone = value; }

    boolean toneEnabled() { return toneEnabled; }

    void toneEnabled(boolean value) { toneEnabled = value; }

    String resultFormat() { return resultFormat; }

    void resultFormat(final String value) { resultFormat = value; }

    /**
     * Searches MAPPERS in order by identifier, and the first match wins. When the stored result
     * format matches no mapper, orElseThrow raises NoSuchElementException, which configure and the
     * dialog's loadSettingsFrom pass on uncaught.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }
}
