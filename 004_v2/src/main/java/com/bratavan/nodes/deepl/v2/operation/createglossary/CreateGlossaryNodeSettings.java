/*
 * Holds the six string options of a glossary-creation node (name, source and target language,
 * entries text, entries format and result format) and moves them to and from KNIME node settings
 * under fixed keys. A caller loads or sets the values, then runs validateSettings to ensure none
 * is null or empty. It then asks getResponseMapper for the mapper whose identifier matches the
 * stored result format. The static MAPPERS table offers two mappers: one spreads the reply's JSON
 * fields over a single row of seven typed columns, and one is built with only the body option.
 */
package com.bratavan.nodes.deepl.v2.operation.createglossary;

import com.bratavan.nodes.deepl.v2.ResponseMapper;
import com.bratavan.nodes.deepl.v2.SimpleResponseMapper;
import com.bratavan.nodes.deepl.v2.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class CreateGlossaryNodeSettings {

    private static final String NAME_KEY = "name";
    private static final String NAME_DEFAULT_VALUE = null;
    private String name = NAME_DEFAULT_VALUE;

    /**
     * Package-visible list of codes; validateSettings checks only presence, not membership in this
     * list, so any non-empty loaded code passes.
     */
    static final String[] SOURCE_LANG_VALUES = { "da", "de", "en", "es", "fr", "it", "ja", "ko", "nb", "nl", "pl", "pt", "ro", "ru", "sv", "zh" };
    private static final String SOURCE_LANG_KEY = "sourceLang";
    /**
     * The default is the first entry, "da", so reordering the array changes the default for new
     * instances.
     */
    private static final String SOURCE_LANG_DEFAULT_VALUE = SOURCE_LANG_VALUES[0];
    private String sourceLang = SOURCE_LANG_DEFAULT_VALUE;

    static final String[] TARGET_LANG_VALUES = { "da", "de", "en", "es", "fr", "it", "ja", "ko", "nb", "nl", "pl", "pt", "ro", "ru", "sv", "zh" };
    private static final String TARGET_LANG_KEY = "targetLang";
    private static final String TARGET_LANG_DEFAULT_VALUE = TARGET_LANG_VALUES[0];
    private String targetLang = TARGET_LANG_DEFAULT_VALUE;

    private static final String ENTRIES_KEY = "entries";
    private static final String ENTRIES_DEFAULT_VALUE = null;
    private String entries = ENTRIES_DEFAULT_VALUE;

    static final String[] ENTRIES_FORMAT_VALUES = { "tsv", "csv" };
    private static final String ENTRIES_FORMAT_KEY = "entriesFormat";
    private static final String ENTRIES_FORMAT_DEFAULT_VALUE = "tsv";
    private String entriesFormat = ENTRIES_FORMAT_DEFAULT_VALUE;

    /**
     * Each shift target rows[0][i] puts one reply field into cell i of a single row, and the body
     * columns are declared in that same index order. So glossary_id lands in "Glossary ID" and
     * entry_count, at index 6, lands in the long-typed "Entry Count". Adding a field needs both a
     * new index in the spec and a column at that position.
     */
    static final ResponseMapper[] MAPPERS = {
        new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"glossary_id\":\"rows[0][0]\",\"name\":\"rows[0][1]\",\"ready\":\"rows[0][2]\",\"source_lang\":\"rows[0][3]\","
                        + "\"target_lang\":\"rows[0][4]\",\"creation_time\":\"rows[0][5]\",\"entry_count\":\"rows[0][6]\"}}]")
                .addBodyColumn(new DataColumnSpecCreator("Glossary ID", StringCell.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Ready", BooleanCell.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Source Language", StringCell.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Target Language", StringCell.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Creation Time", ZonedDateTimeCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Entry Count", LongCell.TYPE).createSpec())
                .build(),
        new SimpleResponseMapper.Builder().withBody().build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * Static fields initialise in textual order, so this must stay below MAPPERS; placed above it,
     * MAPPERS would still be null here and class initialisation would fail.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * The keys written here must match those read in loadSettingsFrom, or saved settings reload
     * with defaults.
     */
    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addString(NAME_KEY, name);
        settings.addString(SOURCE_LANG_KEY, sourceLang);
        settings.addString(TARGET_LANG_KEY, targetLang);
        settings.addString(ENTRIES_KEY, entries);
        settings.addString(ENTRIES_FORMAT_KEY, entriesFormat);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(NodeSettingsRO settings) {
        name = settings.getString(NAME_KEY, NAME_DEFAULT_VALUE);
        sourceLang = settings.getString(SOURCE_LANG_KEY, SOURCE_LANG_DEFAULT_VALUE);
        targetLang = settings.getString(TARGET_LANG_KEY, TARGET_LANG_DEFAULT_VALUE);
        entries = settings.getString(ENTRIES_KEY, ENTRIES_DEFAULT_VALUE);
        entriesFormat = settings.getString(ENTRIES_FORMAT_KEY, ENTRIES_FORMAT_DEFAULT_VALUE);
        // A missing result-format key falls back to "raw_response", not to
        // RESULT_FORMAT_DEFAULT_VALUE, so settings saved without it resolve to whichever mapper
        // has that identifier, and getResponseMapper throws if none does.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Checks only that each option is non-null and non-empty, throwing on the first failure in
     * field order; a fresh instance fails at once because name defaults to null.
     */
    void validateSettings() throws InvalidSettingsException {
        if (name == null || name.isEmpty()) {
            throw new InvalidSettingsException("Value for “Name” is required.");
        }
        if (sourceLang == null || sourceLang.isEmpty()) {
            throw new InvalidSettingsException("Value for “Source Language” is required.");
        }
        if (targetLang == null || targetLang.isEmpty()) {
            throw new InvalidSettingsException("Value for “Target Language” is required.");
        }
        if (entries == null || entries.isEmpty()) {
            throw new InvalidSettingsException("Value for “Entries” is required.");
        }
        if (entriesFormat == null || entriesFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Entries Format” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String name() {
        return name;
    }

    void name(String value) {
        name = value;
    }

    String sourceLang() {
        return sourceLang;
    }

    void sourceLang(String value) {
        sourceLang = value;
    }

    String targetLang() {
        return targetLang;
    }

    void targetLang(String value) {
        targetLang = value;
    }

    String entries() {
        return entries;
    }

    void entries(String value) {
        entries = value;
    }

    String entriesFormat() {
        return entriesFormat;
    }

    void entriesFormat(String value) {
        entriesFormat = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        resultFormat = value;
    }

    /**
     * Returns the first MAPPERS entry whose identifier equals the stored result format. A null
     * format makes equals return false for every mapper, and no match ends in
     * NoSuchElementException from orElseThrow.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
               .filter(m -> m.identifier().equals(resultFormat))
               .findFirst()
               .orElseThrow();
    }
}
