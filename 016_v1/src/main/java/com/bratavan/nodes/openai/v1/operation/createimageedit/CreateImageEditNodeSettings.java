/*
 * Holds the parameters for an image-edit request and moves them to and from KNIME node settings.
 * Each optional request parameter (mask, model, n, size, response format, user) is stored as a
 * value plus a boolean enabled flag, and the flag is stored under its own key. `saveSettingsTo`
 * and `loadSettingsFrom` use the same keys, so a save followed by a load restores every field.
 * `validateSettings` checks only image, prompt and result format. `getResponseMapper` turns the
 * stored result-format identifier back into one of the `MAPPERS`.
 */
package com.bratavan.nodes.openai.v1.operation.createimageedit;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class CreateImageEditNodeSettings {

    private static final String IMAGE_KEY = "image";

    /**
     * With a null default, a fresh instance fails `validateSettings` until an image is set.
     */
    private static final String IMAGE_DEFAULT_VALUE = null;

    private String image = IMAGE_DEFAULT_VALUE;

    private static final String PROMPT_KEY = "prompt";

    private static final String PROMPT_DEFAULT_VALUE = null;

    private String prompt = PROMPT_DEFAULT_VALUE;

    private static final String MASK_KEY = "mask";

    private static final String MASK_DEFAULT_VALUE = null;

    private String mask = MASK_DEFAULT_VALUE;

    private static final String MASK_ENABLED_KEY = "maskEnabled";

    /**
     * All enabled flags start false, so a new node has every optional parameter switched off until
     * the user turns it on.
     */
    private boolean maskEnabled = false;

    private static final String MODEL_KEY = "model";

    private static final String MODEL_DEFAULT_VALUE = "dall-e-2";

    private String model = MODEL_DEFAULT_VALUE;

    private static final String MODEL_ENABLED_KEY = "modelEnabled";

    private boolean modelEnabled = false;

    private static final String N_KEY = "n";

    /**
     * These bounds are declared for callers; neither `loadSettingsFrom` nor `validateSettings`
     * checks `n` against them.
     */
    static final Integer N_DEFAULT_VALUE = 1;
    static final Integer N_MINIMUM_VALUE = 1;
    static final Integer N_MAXIMUM_VALUE = 10;

    private int n = N_DEFAULT_VALUE;

    private static final String N_ENABLED_KEY = "nEnabled";

    private boolean nEnabled = false;

    /**
     * These are the offered choices; `size` itself is not checked against this list when loaded or
     * validated.
     */
    static final String[] SIZE_VALUES = {
            "256x256",
            "512x512",
            "1024x1024",
    };

    private static final String SIZE_KEY = "size";

    private static final String SIZE_DEFAULT_VALUE = "1024x1024";

    private String size = SIZE_DEFAULT_VALUE;

    private static final String SIZE_ENABLED_KEY = "sizeEnabled";

    private boolean sizeEnabled = false;

    static final String[] RESPONSE_FORMAT_VALUES = {
            "url",
            "b64_json",
    };

    private static final String RESPONSE_FORMAT_KEY = "responseFormat";

    private static final String RESPONSE_FORMAT_DEFAULT_VALUE = "url";

    private String responseFormat = RESPONSE_FORMAT_DEFAULT_VALUE;

    private static final String RESPONSE_FORMAT_ENABLED_KEY = "responseFormatEnabled";

    private boolean responseFormatEnabled = false;

    private static final String USER_KEY = "user";

    private static final String USER_DEFAULT_VALUE = null;

    private String user = USER_DEFAULT_VALUE;

    private static final String USER_ENABLED_KEY = "userEnabled";

    private boolean userEnabled = false;

    /**
     * This array must stay declared above `RESULT_FORMAT_DEFAULT_VALUE`. Static initializers run
     * in textual order, so if the two were swapped, `MAPPERS` would still be null when the default
     * is computed, and class initialization would fail.
     */
    static final ResponseMapper[] MAPPERS = {
            new SimpleResponseMapper.Builder().withBody().build(),
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Disabled values are written as well as their flags, so text the user typed into a
     * switched-off field survives a save and reload.
     */
    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addString(IMAGE_KEY, image);
        settings.addString(PROMPT_KEY, prompt);
        settings.addString(MASK_KEY, mask);
        settings.addBoolean(MASK_ENABLED_KEY, maskEnabled);
        settings.addString(MODEL_KEY, model);
        settings.addBoolean(MODEL_ENABLED_KEY, modelEnabled);
        settings.addInt(N_KEY, n);
        settings.addBoolean(N_ENABLED_KEY, nEnabled);
        settings.addString(SIZE_KEY, size);
        settings.addBoolean(SIZE_ENABLED_KEY, sizeEnabled);
        settings.addString(RESPONSE_FORMAT_KEY, responseFormat);
        settings.addBoolean(RESPONSE_FORMAT_ENABLED_KEY, responseFormatEnabled);
        settings.addString(USER_KEY, user);
        settings.addBoolean(USER_ENABLED_KEY, userEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Each getter falls back to its default when the key is absent. For example, settings saved
     * before a key existed load with that field at its default instead of throwing.
     */
    void loadSettingsFrom(NodeSettingsRO settings) {
        image = settings.getString(IMAGE_KEY, IMAGE_DEFAULT_VALUE);
        prompt = settings.getString(PROMPT_KEY, PROMPT_DEFAULT_VALUE);
        mask = settings.getString(MASK_KEY, MASK_DEFAULT_VALUE);
        maskEnabled = settings.getBoolean(MASK_ENABLED_KEY, false);
        model = settings.getString(MODEL_KEY, MODEL_DEFAULT_VALUE);
        modelEnabled = settings.getBoolean(MODEL_ENABLED_KEY, false);
        n = settings.getInt(N_KEY, N_DEFAULT_VALUE);
        nEnabled = settings.getBoolean(N_ENABLED_KEY, false);
        size = settings.getString(SIZE_KEY, SIZE_DEFAULT_VALUE);
        sizeEnabled = settings.getBoolean(SIZE_ENABLED_KEY, false);
        responseFormat = settings.getString(RESPONSE_FORMAT_KEY, RESPONSE_FORMAT_DEFAULT_VALUE);
        responseFormatEnabled = settings.getBoolean(RESPONSE_FORMAT_ENABLED_KEY, false);
        user = settings.getString(USER_KEY, USER_DEFAULT_VALUE);
        userEnabled = settings.getBoolean(USER_ENABLED_KEY, false);
        // A missing key yields "raw_response", not `RESULT_FORMAT_DEFAULT_VALUE`.
        // `getResponseMapper` then succeeds only if some mapper carries that identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * The checks run in order and stop at the first failure. If both image and prompt are empty,
     * only the image message is reported.
     */
    void validateSettings() throws InvalidSettingsException {

        if (image == null || image.isEmpty()) {
            throw new InvalidSettingsException("Value for “Image” is required.");
        }

        if (prompt == null || prompt.isEmpty()) {
            throw new InvalidSettingsException("Value for “Prompt” is required.");
        }

        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }

    }

    String image() {
        return image;
    }

    void image(String value) {
        image = value;
    }

    String prompt() {
        return prompt;
    }

    void prompt(String value) {
        prompt = value;
    }

    String mask() {
        return mask;
    }

    void mask(String value) {
        mask = value;
    }

    boolean maskEnabled() {
        return maskEnabled;
    }

    void maskEnabled(boolean value) {
        maskEnabled = value;
    }

    String model() {
        return model;
    }

    void model(String value) {
        model = value;
    }

    boolean modelEnabled() {
        return modelEnabled;
    }

    void modelEnabled(boolean value) {
        modelEnabled = value;
    }

    int n() {
        return n;
    }

    void n(int value) {
        n = value;
    }

    boolean nEnabled() {
        return nEnabled;
    }

    void nEnabled(boolean value) {
        nEnabled = value;
    }

    String size() {
        return size;
    }

    void size(String value) {
        size = value;
    }

    boolean sizeEnabled() {
        return sizeEnabled;
    }

    void sizeEnabled(boolean value) {
        sizeEnabled = value;
    }

    String responseFormat() {
        return responseFormat;
    }

    void responseFormat(String value) {
        responseFormat = value;
    }

    boolean responseFormatEnabled() {
        return responseFormatEnabled;
    }

    void responseFormatEnabled(boolean value) {
        responseFormatEnabled = value;
    }

    String user() {
        return user;
    }

    void user(String value) {
        user = value;
    }

    boolean userEnabled() {
        return userEnabled;
    }

    void userEnabled(boolean value) {
        userEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        resultFormat = value;
    }

    /**
     * The first mapper whose identifier equals the stored string is returned. If none match,
     * including when `resultFormat` is null, `orElseThrow` raises `NoSuchElementException`.
     */
    ResponseMapper getResponseMapper() {
        var resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }

}
