/*
 * Holds the transcription node's configuration as plain fields, writes each one under its own key
 * in a KNIME settings object, reads it back, and checks that required values are present. Each
 * optional request parameter is stored as a value plus a separate enabled flag. Both are saved
 * whatever the flag says, so a value that was typed in and then switched off survives a save and
 * reload. A caller fills the fields through the paired accessors, calls validateSettings before
 * relying on them, and turns the chosen result format into a mapper with getResponseMapper.
 */
package com.bratavan.nodes.openai.v1.operation.createtranscription;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class CreateTranscriptionNodeSettings {

  private static final String FILE_KEY = "file";
  private static final String FILE_DEFAULT_VALUE = null;

  /**
   * File to upload; validateSettings rejects it when null or empty.
   */
  private String file = FILE_DEFAULT_VALUE;

  private static final String MODEL_KEY = "model";
  private static final String MODEL_DEFAULT_VALUE = null;

  private String model = MODEL_DEFAULT_VALUE;

  private static final String LANGUAGE_KEY = "language";
  private static final String LANGUAGE_DEFAULT_VALUE = null;

  private String language = LANGUAGE_DEFAULT_VALUE;

  private static final String LANGUAGE_ENABLED_KEY = "languageEnabled";

  private boolean languageEnabled = false;

  private static final String PROMPT_KEY = "prompt";
  private static final String PROMPT_DEFAULT_VALUE = null;

  private String prompt = PROMPT_DEFAULT_VALUE;

  private static final String PROMPT_ENABLED_KEY = "promptEnabled";

  private boolean promptEnabled = false;

  /**
   * Choices offered for the response format; the stored responseFormat string is not checked
   * against this list when loading or validating.
   */
  static final String[] RESPONSE_FORMAT_VALUES = new String[] { "json", "text", "srt", "verbose_json", "vtt" };

  private static final String RESPONSE_FORMAT_KEY = "responseFormat";
  private static final String RESPONSE_FORMAT_DEFAULT_VALUE = "json";

  private String responseFormat = RESPONSE_FORMAT_DEFAULT_VALUE;

  private static final String RESPONSE_FORMAT_ENABLED_KEY = "responseFormatEnabled";

  private boolean responseFormatEnabled = false;

  private static final String TEMPERATURE_KEY = "temperature";
  private static final String TEMPERATURE_DEFAULT_VALUE = null;

  private String temperature = TEMPERATURE_DEFAULT_VALUE;

  private static final String TEMPERATURE_ENABLED_KEY = "temperatureEnabled";

  private boolean temperatureEnabled = false;

  /**
   * Choices for the timestamp granularities; the stored array is not checked against them on load
   * or validation.
   */
  static final String[] TIMESTAMP_GRANULARITIES_VALUES = new String[] { "word", "segment" };

  private static final String TIMESTAMP_GRANULARITIES_KEY = "timestampGranularities";
  private static final String[] TIMESTAMP_GRANULARITIES_DEFAULT_VALUE = new String[] { "[&quot;segment&quot;]" };

  private String[] timestampGranularities = TIMESTAMP_GRANULARITIES_DEFAULT_VALUE;

  private static final String TIMESTAMP_GRANULARITIES_ENABLED_KEY = "timestampGranularitiesEnabled";

  private boolean timestampGranularitiesEnabled = false;

  /**
   * Result mappers the user can pick from; resultFormat stores the identifier of one of them, not
   * the mapper object.
   */
  static final ResponseMapper[] MAPPERS =
      new ResponseMapper[] { //
          new SimpleResponseMapper.Builder().withBody().build() //
      };

  private static final String RESULT_FORMAT_KEY = "resultFormat";
  /**
   * Derived from the first mapper, so the field default matches an entry in MAPPERS.
   */
  private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

  private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

  /**
   * Writes every field, value and enabled flag alike, so the same set of keys is stored whatever
   * the flags are.
   */
  void saveSettingsTo(final NodeSettingsWO settings) {
    settings.addString(FILE_KEY, file);
    settings.addString(MODEL_KEY, model);
    settings.addString(LANGUAGE_KEY, language);
    settings.addBoolean(LANGUAGE_ENABLED_KEY, languageEnabled);
    settings.addString(PROMPT_KEY, prompt);
    settings.addBoolean(PROMPT_ENABLED_KEY, promptEnabled);
    settings.addString(RESPONSE_FORMAT_KEY, responseFormat);
    settings.addBoolean(RESPONSE_FORMAT_ENABLED_KEY, responseFormatEnabled);
    settings.addString(TEMPERATURE_KEY, temperature);
    settings.addBoolean(TEMPERATURE_ENABLED_KEY, temperatureEnabled);
    settings.addStringArray(TIMESTAMP_GRANULARITIES_KEY, timestampGranularities);
    settings.addBoolean(TIMESTAMP_GRANULARITIES_ENABLED_KEY, timestampGranularitiesEnabled);
    settings.addString(RESULT_FORMAT_KEY, resultFormat);

  }

  /**
   * Reads each key with a fallback, so settings that lack a key still load: a missing string
   * becomes its default (null for most), and a missing flag becomes false.
   */
  void loadSettingsFrom(final NodeSettingsRO settings) {
    file = settings.getString(FILE_KEY, FILE_DEFAULT_VALUE);
    model = settings.getString(MODEL_KEY, MODEL_DEFAULT_VALUE);
    language = settings.getString(LANGUAGE_KEY, LANGUAGE_DEFAULT_VALUE);
    languageEnabled = settings.getBoolean(LANGUAGE_ENABLED_KEY, false);
    prompt = settings.getString(PROMPT_KEY, PROMPT_DEFAULT_VALUE);
    promptEnabled = settings.getBoolean(PROMPT_ENABLED_KEY, false);
    responseFormat = settings.getString(RESPONSE_FORMAT_KEY, RESPONSE_FORMAT_DEFAULT_VALUE);
    responseFormatEnabled = settings.getBoolean(RESPONSE_FORMAT_ENABLED_KEY, false);
    temperature = settings.getString(TEMPERATURE_KEY, TEMPERATURE_DEFAULT_VALUE);
    temperatureEnabled = settings.getBoolean(TEMPERATURE_ENABLED_KEY, false);
    timestampGranularities =
        settings.getStringArray(TIMESTAMP_GRANULARITIES_KEY, TIMESTAMP_GRANULARITIES_DEFAULT_VALUE);
    timestampGranularitiesEnabled = settings.getBoolean(TIMESTAMP_GRANULARITIES_ENABLED_KEY, false);
    // A missing result format falls back to the literal "raw_response", not to
    // RESULT_FORMAT_DEFAULT_VALUE, and getResponseMapper then succeeds only if some mapper has
    // that identifier.
    resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
  }

  /**
   * Checks only the file and the result format; null and empty strings both fail, while model and
   * the optional parameters are accepted as they are.
   */
  void validateSettings() throws InvalidSettingsException {
    if (file == null || file.isEmpty()) {
      throw new InvalidSettingsException("Value for “File” is required.");
    }
    if (resultFormat == null || resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for “Result Format” is required.");
    }
  }

  String file() {
    return file;
  }

  void file(final String value) {
    file = value;
  }

  String model() {
    return model;
  }

  void model(final String value) {
    model = value;
  }

  String language() {
    return language;
  }

  void language(final String value) {
    language = value;
  }

  boolean languageEnabled() {
    return languageEnabled;
  }

  void languageEnabled(final boolean value) {
    languageEnabled = value;
  }

  String prompt() {
    return prompt;
  }

  void prompt(final String value) {
    prompt = value;
  }

  boolean promptEnabled() {
    return promptEnabled;
  }

  void promptEnabled(final boolean value) {
    promptEnabled = value;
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

  String temperature() {
    return temperature;
  }

  void temperature(final String value) {
    temperature = value;
  }

  boolean temperatureEnabled() {
    return temperatureEnabled;
  }

  void temperatureEnabled(final boolean value) {
    temperatureEnabled = value;
  }

  /**
   * Returns the stored array itself, so changes to its elements change these settings.
   */
  String[] timestampGranularities() {
    return timestampGranularities;
  }

  void timestampGranularities(final String[] value) {
    timestampGranularities = value;
  }

  boolean timestampGranularitiesEnabled() {
    return timestampGranularitiesEnabled;
  }

  void timestampGranularitiesEnabled(final boolean value) {
    timestampGranularitiesEnabled = value;
  }

  String resultFormat() {
    return resultFormat;
  }

  void resultFormat(final String value) {
    resultFormat = value;
  }

  /**
   * Finds the mapper whose identifier equals resultFormat; if none matches, for example when
   * resultFormat is null or an unknown name, orElseThrow raises NoSuchElementException.
   */
  ResponseMapper getResponseMapper() {
    final String id = this.resultFormat();
    return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(id)).findFirst().orElseThrow();
  }
}
