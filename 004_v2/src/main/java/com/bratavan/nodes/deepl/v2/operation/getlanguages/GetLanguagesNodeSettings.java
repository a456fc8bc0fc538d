/*
 * Holds the node's three options: the language type, whether to send it, and the result format. It
 * moves them to and from KNIME settings under fixed keys. The dialog fills its widgets from
 * TYPE_VALUES and MAPPERS. The model resolves the stored result-format identifier back to one
 * entry of MAPPERS through getResponseMapper. Defaults depend on the path: a new instance starts
 * with the first mapper's identifier, while loading settings that lack the key uses a fixed
 * fallback string.
 */
package com.bratavan.nodes.deepl.v2.operation.getlanguages;

import com.bratavan.nodes.deepl.v2.ResponseMapper;
import com.bratavan.nodes.deepl.v2.SimpleResponseMapper;
import com.bratavan.nodes.deepl.v2.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetLanguagesNodeSettings {

    static final String[] TYPE_VALUES = {
            "source",
            "target",
    };
    private static final String TYPE_KEY = "type";
    private static final String TYPE_DEFAULT_VALUE = "source";

    private String type = TYPE_DEFAULT_VALUE;

    private static final String TYPE_ENABLED_KEY = "typeEnabled";

    private boolean typeEnabled = false;

    /**
     * Order matters, because the first entry is the default for new instances. The first mapper's
     * Jolt shift turns each element of the JSON array into a row at that element's index. It
     * places language, name and supports_formality in columns 0, 1 and 2, matching the three body
     * columns added after it. The second mapper is built withBody and has no mapping.
     */
    static final ResponseMapper[] MAPPERS = {
            new TransformToTableMapper.Builder()
                    .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"*\":{\"language\":\"rows[#2][0]\",\"name\":\"rows[#2][1]\",\"supports_formality\":\"rows[#2][2]\"}}}]")
                    .addBodyColumn(new DataColumnSpecCreator("Language", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Supports Formality", BooleanCell.BooleanCellFactory.TYPE).createSpec())
                    .build(),
            new SimpleResponseMapper.Builder()
                    .withBody()
                    .build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    /**
     * Static fields are initialised in textual order, so this line must stay below MAPPERS; placed
     * above it, the array would still be null.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(TYPE_KEY, type);
        settings.addBoolean(TYPE_ENABLED_KEY, typeEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Missing keys take defaults instead of throwing, so settings saved without some of these
     * entries still load.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        type = settings.getString(TYPE_KEY, TYPE_DEFAULT_VALUE);
        typeEnabled = settings.getBoolean(TYPE_ENABLED_KEY, false);
        // settings without a stored result format fall back to the raw response
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the result format is checked; type and typeEnabled accept any value.
     */
    void validateSettings() throws InvalidSettingsException {
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String type() {
        return type;
    }

    void type(String value) {
        type = value;
    }

    boolean typeEnabled() {
        return typeEnabled;
    }

    void typeEnabled(boolean value) {
        typeEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        resultFormat = value;
    }

    /**
     * Matches the identifier exactly and takes the first hit; when nothing matches, orElseThrow
     * throws NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();

        return Arrays.stream(GetLanguagesNodeSettings.MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst().orElseThrow();
    }
}
