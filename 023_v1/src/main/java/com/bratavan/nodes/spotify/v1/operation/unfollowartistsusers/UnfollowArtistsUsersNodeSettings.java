package com.bratavan.nodes.spotify.v1.operation.unfollowartistsusers;

import com.bratavan.nodes.spotify.v1.ResponseMapper;
import com.bratavan.nodes.spotify.v1.SimpleResponseMapper;
import com.bratavan.nodes.spotify.v1.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Settings for the "Operation" Node.
 */
class UnfollowArtistsUsersNodeSettings {

    /**
     * Type values.
     */
    static final String[] TYPE_VALUES = new String[] { "artist", "user" };

    /**
     * The name of the setting/preference for "type".
     */
    @SuppressWarnings("hiding")
    private static final String TYPE_KEY = "type";

    /**
     * The default value for "type".
     */
    private static final String TYPE_DEFAULT_VALUE = TYPE_VALUES[0];

    /**
     * The value for "type".
     */
    private String type = TYPE_DEFAULT_VALUE;

    /**
     * The name of the setting/preference for "ids".
     */
    @SuppressWarnings("hiding")
    private static final String IDS_KEY = "ids";

    /**
     * The default value for "ids".
     */
    private static final String IDS_DEFAULT_VALUE = null;

    /**
     * The value for "ids".
     */
    private String ids = IDS_DEFAULT_VALUE;

    /**
     * The name of the setting/preference for "body".
     */
    @SuppressWarnings("hiding")
    private static final String BODY_KEY = "body";

    /**
     * The default value for "body".
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json",
        UnfollowArtistsUsersNodeSettings.class);

    /**
     * validateSettings looks up this name through Utils together with this class.
     */
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    /**
     * The value for "body".
     */
    private String body = BODY_DEFAULT_VALUE;

    /**
     * {@link ResponseMapper}s available for the node.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        /* ------------------------------------------------------------
         * Simple Response Mapper
         */
        new SimpleResponseMapper.Builder()
            .build()
    };

    /**
     * The name of the setting/preference for "resultFormat".
     */
    @SuppressWarnings("hiding")
    private static final String RESULT_FORMAT_KEY = "resultFormat";

    /**
     * The default value for "resultFormat".
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    /**
     * The value for "resultFormat".
     */
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Save current settings to a {@link NodeSettings} instance.
     *
     * @param settings the {@link NodeSettings} instance to save to
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        // The keys must match those read in loadSettingsFrom. ids may be written as null when
        // never set.
        settings.addString(TYPE_KEY, type);
        settings.addString(IDS_KEY, ids);
        settings.addString(BODY_KEY, body);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Load settings from a {@link NodeSettings} instance.
     *
     * @param settings the {@link NodeSettings} instance to load from
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        // Absent keys yield the defaults: type "artist", ids null, and the example body. A fresh
        // node therefore fails validation until ids are entered.
        type = settings.getString(TYPE_KEY, TYPE_DEFAULT_VALUE);
        ids = settings.getString(IDS_KEY, IDS_DEFAULT_VALUE);
        body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
        // A missing key yields "raw_response". getResponseMapper resolves this only if a mapper
        // carries that identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Validate current settings.
     *
     * @throws InvalidSettingsException if any {@link String} instances are {@code NULL} or
     *             of length 0, or if the body does not conform to its JSON schema.
     */
    void validateSettings() throws InvalidSettingsException {
        // The checks run in order and the first failure is thrown. The emptiness check on body
        // comes before the schema check, so the schema validator never receives null.
        if (type == null || type.isEmpty()) {
            throw new InvalidSettingsException("Value for "
                + '\u201c' + "Type" + '\u201d' + " is required.");
        }
        if (ids == null || ids.isEmpty()) {
            throw new InvalidSettingsException("Value for "
                + '\u201c' + "Ids" + '\u201d' + " is required.");
        }
        if (body == null || body.isEmpty()) {
            throw new InvalidSettingsException("Value for "
                + '\u201c' + "Body" + '\u201d' + " is required.");
        }
        // Validation fails both when the body is not valid JSON for the schema and when it
        // violates the schema.
        if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, getClass())) {
            throw new InvalidSettingsException(
                '\u201c' + "Body" + '\u201d' + " does not conform to the JSON schema.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for "
                + '\u201c' + "Result Format" + '\u201d' + " is required.");
        }
    }

    /**
     * Getter for {@link #type}.
     *
     * @return the value of {@link #type}
     */
    String type() {
        return type;
    }

    /**
     * Setter for {@link #type}.
     *
     * @param value the value for {@link #type}
     */
    void type(final String value) {
        type = value;
    }

    /**
     * Getter for {@link #ids}.
     *
     * @return the value of {@link #ids}
     */
    String ids() {
        return ids;
    }

    /**
     * Setter for {@link #ids}.
     *
     * @param value the value for {@link #ids}
     */
    void ids(final String value) {
        ids = value;
    }

    /**
     * Getter for {@link #body}.
     *
     * @return the value of {@link #body}
     */
    String body() {
        return body;
    }

    /**
     * Setter for {@link #body}.
     *
     * @param value the value for {@link #body}
     */
    void body(final String value) {
        body = value;
    }

    /**
     * Getter for {@link #resultFormat}.
     *
     * @return the value of {@link #resultFormat}
     */
    String resultFormat() {
        return resultFormat;
    }

    /**
     * Setter for {@link #resultFormat}.
     *
     * @param value the value for {@link #resultFormat}
     */
    void resultFormat(final String value) {
        resultFormat = value;
    }

    /**
     * @return the {@link ResponseMapper} for {@link #resultFormat}
     */
    ResponseMapper getResponseMapper() {
        // The local variable shadows the field; the lambda reads this effectively final copy.
        final String resultFormat = resultFormat();
        // The first mapper with an equal identifier wins. orElseThrow throws
        // NoSuchElementException when none matches.
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
    }
}
