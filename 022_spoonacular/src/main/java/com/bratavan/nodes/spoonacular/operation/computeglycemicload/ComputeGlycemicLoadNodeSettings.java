/*
 * Holds the node's four parameters (language, whether language is sent, the JSON body and the
 * result format) along with their keys and defaults. saveSettingsTo and loadSettingsFrom move
 * these values to and from NodeSettings. The static LANGUAGE_VALUES and MAPPERS arrays are shared
 * with the dialog, which fills its combo boxes from them. getResponseMapper turns the stored
 * identifier back into a mapper for the model.
 */
package com.bratavan.nodes.spoonacular.operation.computeglycemicload;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;
import com.bratavan.nodes.spoonacular.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class ComputeGlycemicLoadNodeSettings
{

    /**
     * The dialog's combo box lists these values in this order, and the first one is the default.
     */
    static final String[] LANGUAGE_VALUES = new String[] { "en", "de", };

    // Parameter Language: language
    private static final String LANGUAGE_KEY = "language";

    private static final String LANGUAGE_DEFAULT_VALUE
        = LANGUAGE_VALUES[0];

    private String language = LANGUAGE_DEFAULT_VALUE;

    private static final String LANGUAGE_ENABLED_KEY
        = "languageEnabled";

    /**
     * Off by default, so a newly created node sends no language query parameter.
     */
    private boolean languageEnabled = false;

    // Parameter Body of request: body

    private static final String BODY_KEY = "body";

    /**
     * Read once, when the class is initialized, through Utils.readToString using the class as the
     * resource anchor. Every new instance and every missing body key starts from this text.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString(
        "body_example.json", ComputeGlycemicLoadNodeSettings.class);

    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    private String body = BODY_DEFAULT_VALUE;

    /**
     * Contains a single mapper, which is therefore the default and the only valid result format.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[]
    { //
        new SimpleResponseMapper.Builder().withBody().build(),
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    private static final String RESULT_FORMAT_DEFAULT_VALUE
        = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings)
    {
        settings.addString(LANGUAGE_KEY, this.language);
        settings.addBoolean(LANGUAGE_ENABLED_KEY, this.languageEnabled);
        settings.addString(BODY_KEY, this.body);
        settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
    }

    /**
     * Every read supplies a fallback, so settings that lack a key still load without throwing. The
     * result format falls back to the literal identifier "raw_response".
     */
    void loadSettingsFrom(final NodeSettingsRO settings)
    {
        this.language = settings.getString(LANGUAGE_KEY,
            LANGUAGE_DEFAULT_VALUE);

        this.languageEnabled = settings.getBoolean(
            LANGUAGE_ENABLED_KEY, false);

        this.body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);

        this.resultFormat = settings.getString(RESULT_FORMAT_KEY,
            "raw_response");
    }

    void validateSettings()
        throws InvalidSettingsException
    {
        // Only the result format is checked, and it fails when null or empty. The language and
        // body values are accepted as they are, including an empty body.
        if (this.resultFormat == null || this.resultFormat.isEmpty())
            throw new InvalidSettingsException(
                "Value for \u201cResult Format\u201d is required.");
    }

    String language()
    {
        return this.language;
    }

    void language(final String value)
    {
        this.language = value;
    }

    boolean languageEnabled()
    {
        return this.languageEnabled;
    }

    void languageEnabled(final boolean value)
    {
        this.languageEnabled = value;
    }

    String body()
    {
        return this.body;
    }

    void body(final String value)
    {
        this.body = value;
    }

    String resultFormat()
    {
        return this.resultFormat;
    }

    void resultFormat(final String value)
    {
        this.resultFormat = value;
    }

    /**
     * Searches MAPPERS in order for the first mapper whose identifier equals the stored value. The
     * no-argument orElseThrow raises NoSuchElementException when nothing matches.
     */
    ResponseMapper getResponseMapper()
    {
        final String resultFormat = resultFormat();

        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst().orElseThrow();
    }

}
