package com.bratavan.nodes.spotify.v1.operation.checkcurrentuserfollows;

import com.bratavan.nodes.spotify.v1.ResponseMapper;
import com.bratavan.nodes.spotify.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Encapsulation of node settings for "CheckCurrentUserFollows" node.
 */
class CheckCurrentUserFollowsNodeSettings {

    /**
     * The first entry is the default type and also the first item in the dialog.
     */
    static final String[] TYPE_VALUES = new String[] { "artist", "user" };
    private static final String TYPE_KEY = "type";
    private static final String TYPE_DEFAULT_VALUE = TYPE_VALUES[0];
    private String type = TYPE_DEFAULT_VALUE;

    private static final String IDS_KEY = "ids";
    /**
     * Ids has no default, so a new node fails validation until a value is entered.
     */
    private static final String IDS_DEFAULT_VALUE = null;
    private String ids = IDS_DEFAULT_VALUE;

    /**
     * There is only one mapper, and it is also the default result format.
     */
    static final ResponseMapper[] MAPPERS =
            new ResponseMapper[] { new SimpleResponseMapper.Builder().withBody().build() };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Saves current parameters to settings object.
     *
     * @param settings
     *            to save to
     */
    void saveSettingsTo(final NodeSettingsWO settings) {

        // A null ids value is stored as null and restored as null.
        settings.addString(TYPE_KEY, type);
        settings.addString(IDS_KEY, ids);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Loads parameters from settings object (does not check for consistency).
     *
     * @param settings
     *            to load from
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {

        // Missing keys fall back to defaults, so loading never throws.
        type = settings.getString(TYPE_KEY, TYPE_DEFAULT_VALUE);
        ids = settings.getString(IDS_KEY, IDS_DEFAULT_VALUE);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Validates current parameters (or combination thereof).
     *
     * @throws InvalidSettingsException
     *             if settings are not valid
     */
    void validateSettings() throws InvalidSettingsException {

        // Throw exceptions if any setting is missing

        if (type == null || type.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cType\u201d is required.");
        }

        // An empty string is rejected like null, but whitespace-only text passes.
        if (ids == null || ids.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cIds\u201d is required.");
        }

        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }
    }

    /**
     * @return string value for parameter "Type".
     */
    String type() {

        return type;
    }

    /**
     * Sets the new value for parameter "Type".
     *
     * @param value
     *            to set
     */
    void type(final String value) {

        type = value;
    }

    /**
     * @return string value for parameter "Ids".
     */
    String ids() {

        return ids;
    }

    /**
     * Sets the new value for parameter "Ids".
     *
     * @param value
     *            to set
     */
    void ids(final String value) {

        ids = value;
    }

    /**
     * @return string value for parameter "Result Format".
     */
    String resultFormat() {

        return resultFormat;
    }

    /**
     * Sets the new value for parameter "Result Format".
     *
     * @param value
     *            to set
     */
    void resultFormat(final String value) {

        resultFormat = value;
    }

    ResponseMapper getResponseMapper() {

        String resultFormat = this.resultFormat();
        // Mappers are matched by identifier string. If none matches, orElseThrow raises
        // NoSuchElementException.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
