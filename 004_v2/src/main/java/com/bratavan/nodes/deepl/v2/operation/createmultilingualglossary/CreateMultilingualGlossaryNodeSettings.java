/*
 * Holds the name, dictionaries array and result format for the multilingual glossary node, saving
 * and loading them under fixed keys in KNIME settings. Both the dialog and the model keep an
 * instance. validateSettings gates configure and dialog saving, and getResponseMapper picks the
 * MAPPERS entry whose identifier matches the stored format.
 */
package com.bratavan.nodes.deepl.v2.operation.createmultilingualglossary;

import com.bratavan.nodes.deepl.v2.ResponseMapper;
import com.bratavan.nodes.deepl.v2.SimpleResponseMapper;
import com.bratavan.nodes.deepl.v2.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class CreateMultilingualGlossaryNodeSettings {

    private static final String NAME_KEY = "name";
    private static final String NAME_DEFAULT_VALUE = null;
    private String name = NAME_DEFAULT_VALUE;

    private static final String DICTIONARIES_KEY = "dictionaries";
    /**
     * A one-element array whose only slot is null; its length of 1 passes the length check in
     * validateSettings, and this one static array is the starting value of every settings object.
     */
    private static final String[] DICTIONARIES_DEFAULT_VALUE = new String[1];
    private String[] dictionaries = DICTIONARIES_DEFAULT_VALUE;

    /**
     * The shift spec sends each reply field to rows[0][i], matching the i-th body column. So the
     * dictionaries field at index 2 is typed as a JSON cell, and creation_time at index 3 becomes
     * a zoned date-time.
     */
    static final ResponseMapper[] MAPPERS = {
        new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"glossary_id\":\"rows[0][0]\",\"name\":\"rows[0][1]\",\"dictionaries\":\"rows[0][2]\",\"creation_time\":\"rows[0][3]\"}}]")
                .addBodyColumn(new DataColumnSpecCreator("Glossary ID", StringCell.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Dictionaries", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Creation Time", ZonedDateTimeCellFactory.TYPE).createSpec())
                .build(),
        new SimpleResponseMapper.Builder().withBody().build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * Must stay below MAPPERS, since static fields initialise in textual order.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addString(NAME_KEY, name);
        settings.addStringArray(DICTIONARIES_KEY, dictionaries);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(NodeSettingsRO settings) {
        name = settings.getString(NAME_KEY, NAME_DEFAULT_VALUE);
        dictionaries = settings.getStringArray(DICTIONARIES_KEY, DICTIONARIES_DEFAULT_VALUE);
        // A missing key falls back to "raw_response" rather than to the first mapper's identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        if (name == null || name.isEmpty()) {
            throw new InvalidSettingsException("Value for “Name” is required.");
        }
        // Only the array length is checked, not the elements, so a non-empty array holding null or
        // empty strings passes.
        if (dictionaries == null || dictionaries.length == 0) {
            throw new InvalidSettingsException("Value for “Dictionaries” is required.");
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

    String[] dictionaries() {
        return dictionaries;
    }

    void dictionaries(String[] value) {
        dictionaries = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        resultFormat = value;
    }

    /**
     * No matching identifier, including a null format, ends in NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
               .filter(m -> m.identifier().equals(resultFormat))
               .findFirst()
               .orElseThrow();
    }
}
