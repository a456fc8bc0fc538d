/*
 * Holds the settings of an image-variation request: a required image, an optional model, count,
 * response format, size and user, each paired with its own enabled flag, and a result format.
 * Callers read and write the fields through same-named getter and setter pairs. saveSettingsTo and
 * loadSettingsFrom copy every field to and from KNIME settings under fixed string keys.
 * validateSettings checks the two required values, and getResponseMapper turns the stored
 * result-format identifier into one of the MAPPERS entries.
 */
package com.bratavan.nodes.openai.v1.operation.createimagevariation;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Mutable holder with no synchronization; each field starts at its default, so a fresh instance
 * equals one loaded from empty settings.
 */
class CreateImageVariationNodeSettings {

    private final static String IMAGE_KEY = "image";
    /**
     * Because the default is null, a new instance fails validateSettings until an image is set or
     * loaded.
     */
    private static final String IMAGE_DEFAULT_VALUE = null;
    private String image = IMAGE_DEFAULT_VALUE;
    private final static String MODEL_KEY = "model";
    private static final String MODEL_DEFAULT_VALUE = "dall-e-2";
    private String model = MODEL_DEFAULT_VALUE;
    private final static String MODEL_ENABLED_KEY = "modelEnabled";
    /**
     * Every enabled flag defaults to false and is saved and loaded next to its value, so the value
     * survives even while its flag is off.
     */
    private boolean modelEnabled = false;
    private final static String N_KEY = "n";
    /**
     * Kept as Integer constants and unboxed into the int field; the bounds 1 and 10 are
     * package-visible.
     */
    static final Integer N_DEFAULT_VALUE = 1;
    static final Integer N_MINIMUM_VALUE = 1;
    static final Integer N_MAXIMUM_VALUE = 10;
    private int n = N_DEFAULT_VALUE;
    private final static String N_ENABLED_KEY = "nEnabled";
    private boolean nEnabled = false;
    /**
     * The default "url" is the first entry of this array.
     */
    static final String[] RESPONSE_FORMAT_VALUES = {"url", "b64_json"};
    private final static String RESPONSE_FORMAT_KEY = "responseFormat";
    private static final String RESPONSE_FORMAT_DEFAULT_VALUE = "url";
    private String responseFormat = RESPONSE_FORMAT_DEFAULT_VALUE;
    private final static String RESPONSE_FORMAT_ENABLED_KEY = "responseFormatEnabled";
    private boolean responseFormatEnabled = false;
    /**
     * The default is the last entry, "1024x1024".
     */
    static final String[] SIZE_VALUES = {"256x256", "512x512", "1024x1024"};
    private final static String SIZE_KEY = "size";
    private static final String SIZE_DEFAULT_VALUE = "1024x1024";
    private String size = SIZE_DEFAULT_VALUE;
    private final static String SIZE_ENABLED_KEY = "sizeEnabled";
    private boolean sizeEnabled = false;
    private final static String USER_KEY = "user";
    private static final String USER_DEFAULT_VALUE = null;
    private String user = USER_DEFAULT_VALUE;
    private final static String USER_ENABLED_KEY = "userEnabled";
    private boolean userEnabled = false;
    /**
     * Only one mapper is offered; its identifier becomes the default result format.
     */
    static final ResponseMapper[] MAPPERS =
            {new SimpleResponseMapper.Builder()
                    .withBody()
                    .build()};
    private final static String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * Static fields initialize in textual order, so MAPPERS must be declared above this line;
     * moving it below would be an illegal forward reference.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Writes every field, including values whose flag is off and null strings; the keys must match
     * those read in loadSettingsFrom, or saved workflows silently fall back to defaults.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(IMAGE_KEY, image);
        settings.addString(MODEL_KEY, model);
        settings.addBoolean(MODEL_ENABLED_KEY, modelEnabled);
        settings.addInt(N_KEY, n);
        settings.addBoolean(N_ENABLED_KEY, nEnabled);
        settings.addString(RESPONSE_FORMAT_KEY, responseFormat);
        settings.addBoolean(RESPONSE_FORMAT_ENABLED_KEY, responseFormatEnabled);
        settings.addString(SIZE_KEY, size);
        settings.addBoolean(SIZE_ENABLED_KEY, sizeEnabled);
        settings.addString(USER_KEY, user);
        settings.addBoolean(USER_ENABLED_KEY, userEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Each read supplies a fallback used when the key is absent, so settings saved without a key
     * still load.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        image = settings.getString(IMAGE_KEY, IMAGE_DEFAULT_VALUE);
        model = settings.getString(MODEL_KEY, MODEL_DEFAULT_VALUE);
        modelEnabled = settings.getBoolean(MODEL_ENABLED_KEY, false);
        n = settings.getInt(N_KEY, N_DEFAULT_VALUE);
        nEnabled = settings.getBoolean(N_ENABLED_KEY, false);
        responseFormat = settings.getString(RESPONSE_FORMAT_KEY, RESPONSE_FORMAT_DEFAULT_VALUE);
        responseFormatEnabled = settings.getBoolean(RESPONSE_FORMAT_ENABLED_KEY, false);
        size = settings.getString(SIZE_KEY, SIZE_DEFAULT_VALUE);
        sizeEnabled = settings.getBoolean(SIZE_ENABLED_KEY, false);
        user = settings.getString(USER_KEY, USER_DEFAULT_VALUE);
        userEnabled = settings.getBoolean(USER_ENABLED_KEY, false);
        // The fallback here is the literal "raw_response", not RESULT_FORMAT_DEFAULT_VALUE;
        // getResponseMapper finds a mapper only if one has that identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only image and result format are checked, and an empty string counts as missing; the
     * optional values and the n bounds are not checked here.
     */
    void validateSettings() throws InvalidSettingsException {
        if (image == null || image.isEmpty()) {
            throw new InvalidSettingsException("Value for “Image” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String image() {
        return image;
    }

    void image(final String value) {
        image = value;
    }

    String model() {
        return model;
    }

    void model(final String value) {
        model = value;
    }

    boolean modelEnabled() {
        return modelEnabled;
    }

    void modelEnabled(final boolean value) {
        modelEnabled = value;
    }

    int n() {
        return n;
    }

    void n(final int value) {
        n = value;
    }

    boolean nEnabled() {
        return nEnabled;
    }

    void nEnabled(final boolean value) {
        nEnabled = value;
    }

    String responseFormat() {
        return responseFormat;
    }

    void responseFormat(final String value) {
        responseFormat = value;
    }

    boolean responseFormatEnabled() {
        return responseFormatEnabled;
    }

    void responseFormatEnabled(final boolean value) {
        responseFormatEnabled = value;
    }

    String size() {
        return size;
    }

    void size(final String value) {
        size = value;
    }

    boolean sizeEnabled() {
        return sizeEnabled;
    }

    void sizeEnabled(final boolean value) {
        sizeEnabled = value;
    }

    String user() {
        return user;
    }

    void user(final String value) {
        user = value;
    }

    boolean userEnabled() {
        return userEnabled;
    }

    void userEnabled(final boolean value) {
        userEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        resultFormat = value;
    }

    /**
     * Linear search of MAPPERS by identifier; the local variable shadows the field but holds the
     * same value. If no identifier matches, including when resultFormat is null, orElseThrow
     * raises NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        final var resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }

}
