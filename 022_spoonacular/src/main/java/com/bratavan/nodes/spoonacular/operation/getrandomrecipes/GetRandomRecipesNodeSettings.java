/*
 * Holds the configuration of a random-recipes request: a license-limit flag, a tags string, a
 * result count and a result format, each with a settings key and a default. The license limit,
 * tags and number each pair their value with a boolean enabled flag, saved under a separate key.
 * saveSettingsTo and loadSettingsFrom write and read the same keys. The accessor pairs read and
 * change the values in between. getResponseMapper turns the stored format identifier into one of
 * the MAPPERS.
 */
package com.bratavan.nodes.spoonacular.operation.getrandomrecipes;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetRandomRecipesNodeSettings
{
    /**
     * Settings key, default value and current value for Limit License.
     */
    private static final String LIMIT_LICENSE_KEY = "limitLicense";

    /**
     * The default is true, but limitLicenseEnabled starts false, so a fresh instance keeps the
     * value while marking it as off.
     */
    private static final boolean LIMIT_LICENSE_DEFAULT_VALUE = true;

    @SuppressWarnings("java:S1640")
    private boolean limitLicense = LIMIT_LICENSE_DEFAULT_VALUE;

    private static final String LIMIT_LICENSE_ENABLED_KEY = "limitLicenseEnabled";

    /**
     * Each enabled flag starts false, so limitLicense, tags and number all begin switched off even
     * though each has a value.
     */
    private boolean limitLicenseEnabled = false;

    /**
     * Settings key, default value and current value for Tags.
     */
    private static final String TAGS_KEY = "tags";

    /**
     * Tags has no default text; the field starts null and is saved as null until a value is set.
     */
    private static final String TAGS_DEFAULT_VALUE = null;

    @SuppressWarnings("java:S1659")
    private String tags = TAGS_DEFAULT_VALUE;

    private static final String TAGS_ENABLED_KEY = "tagsEnabled";

    private boolean tagsEnabled = false;

    /**
     * Settings key, default value, minimum value, maximum value and current value for Number.
     */
    private static final String NUMBER_KEY = "number";

    /**
     * These are boxed Integer constants and package-visible, so other classes can read the default
     * of 10 and the bounds of 1 and 100; the int field below unboxes the default.
     */
    static final Integer NUMBER_DEFAULT_VALUE = 10;

    static final Integer NUMBER_MINIMUM_VALUE = 1;

    static final Integer NUMBER_MAXIMUM_VALUE = 100;

    private int number = NUMBER_DEFAULT_VALUE;

    private static final String NUMBER_ENABLED_KEY = "numberEnabled";

    private boolean numberEnabled = false;

    /**
     * Settings key, list of mappers and current value for Result Format.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] { new SimpleResponseMapper.Builder().withBody().build() };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    @SuppressWarnings("java:S1659")
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Writes every value and enabled flag under its own key; these keys must match the ones read
     * in loadSettingsFrom, or saved values come back as defaults.
     */
    void saveSettingsTo(final NodeSettingsWO settings)
    {
        settings.addBoolean(GetRandomRecipesNodeSettings.LIMIT_LICENSE_KEY, limitLicense);
        settings.addBoolean(GetRandomRecipesNodeSettings.LIMIT_LICENSE_ENABLED_KEY, limitLicenseEnabled);
        settings.addString(GetRandomRecipesNodeSettings.TAGS_KEY, tags);
        settings.addBoolean(GetRandomRecipesNodeSettings.TAGS_ENABLED_KEY, tagsEnabled);
        settings.addInt(GetRandomRecipesNodeSettings.NUMBER_KEY, number);
        settings.addBoolean(GetRandomRecipesNodeSettings.NUMBER_ENABLED_KEY, numberEnabled);
        settings.addString(GetRandomRecipesNodeSettings.RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Each read passes a default, so settings lacking a key yield that default instead of an
     * exception; the enabled flags fall back to false.
     */
    void loadSettingsFrom(final NodeSettingsRO settings)
    {
        limitLicense = settings.getBoolean(GetRandomRecipesNodeSettings.LIMIT_LICENSE_KEY,
                GetRandomRecipesNodeSettings.LIMIT_LICENSE_DEFAULT_VALUE);
        limitLicenseEnabled = settings.getBoolean(GetRandomRecipesNodeSettings.LIMIT_LICENSE_ENABLED_KEY, false);
        tags = settings.getString(GetRandomRecipesNodeSettings.TAGS_KEY, GetRandomRecipesNodeSettings.TAGS_DEFAULT_VALUE);
        tagsEnabled = settings.getBoolean(GetRandomRecipesNodeSettings.TAGS_ENABLED_KEY, false);
        number = settings.getInt(GetRandomRecipesNodeSettings.NUMBER_KEY, GetRandomRecipesNodeSettings.NUMBER_DEFAULT_VALUE);
        numberEnabled = settings.getBoolean(GetRandomRecipesNodeSettings.NUMBER_ENABLED_KEY, false);
        resultFormat = settings.getString(GetRandomRecipesNodeSettings.RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the result format is checked: null or empty fails, while tags, number and the flags
     * accept any value.
     */
    void validateSettings() throws InvalidSettingsException
    {
        if (resultFormat == null || resultFormat.isEmpty())
        {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    boolean limitLicense()
    {
        return limitLicense;
    }

    void limitLicense(final boolean value)
    {
        limitLicense = value;
    }

    boolean limitLicenseEnabled()
    {
        return limitLicenseEnabled;
    }

    void limitLicenseEnabled(final boolean value)
    {
        limitLicenseEnabled = value;
    }

    String tags()
    {
        return tags;
    }

    void tags(final String value)
    {
        tags = value;
    }

    boolean tagsEnabled()
    {
        return tagsEnabled;
    }

    void tagsEnabled(final boolean value)
    {
        tagsEnabled = value;
    }

    int number()
    {
        return number;
    }

    void number(final int value)
    {
        number = value;
    }

    boolean numberEnabled()
    {
        return numberEnabled;
    }

    void numberEnabled(final boolean value)
    {
        numberEnabled = value;
    }

    String resultFormat()
    {
        return resultFormat;
    }

    void resultFormat(final String value)
    {
        resultFormat = value;
    }

    /**
     * The local copy is effectively final so the lambda can capture it. The stream returns the
     * first mapper whose identifier equals it; with no match, orElseThrow throws
     * NoSuchElementException. For example, a format saved from MAPPERS[0].identifier() returns
     * MAPPERS[0].
     */
    ResponseMapper getResponseMapper()
    {
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
