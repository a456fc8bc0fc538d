/*
 * Holds the node's four settings with defaults, persists them under fixed keys and checks the
 * required ones. The dialog and the model each own an instance; values come in through setters or
 * `loadSettingsFrom` and go out through `saveSettingsTo`. The result format is kept as a string
 * identifier, which `getResponseMapper` resolves against MAPPERS.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.processpdftortfortxt;

import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Manages the settings for "Process PDF to RTF/TXT" Node.
 *
 */
class ProcessPdfToRTForTXTNodeSettings {

  private static final String FILE_INPUT_KEY = "fileInput";

  /**
   * No default file; `validateSettings` rejects null or empty.
   */
  private static final String FILE_INPUT_DEFAULT_VALUE = null;

  private String fileInput = FILE_INPUT_DEFAULT_VALUE;

  /**
   * Choices offered by the dialog's combo; the first, "rtf", is the default.
   */
  static final String[] OUTPUT_FORMAT_VALUES = {"rtf", "txt"};

  private static final String OUTPUT_FORMAT_KEY = "outputFormat";

  private static final String OUTPUT_FORMAT_DEFAULT_VALUE = OUTPUT_FORMAT_VALUES[0];

  private String outputFormat = OUTPUT_FORMAT_DEFAULT_VALUE;

  private static final String OUTPUT_FORMAT_ENABLED_KEY = "outputFormatEnabled";

  /**
   * Off by default, so no outputFormat part is sent unless the user enables it.
   */
  private boolean outputFormatEnabled = false;

  /**
   * Single mapper, built to deliver the response body.
   */
  static final ResponseMapper[] MAPPERS = {new SimpleResponseMapper.Builder().withBody().build()};

  private static final String RESULT_FORMAT_KEY = "resultFormat";

  /**
   * Derived from the only mapper, so the default always names an existing mapper.
   */
  private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

  private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

  void saveSettingsTo(NodeSettingsWO settings) {
    settings.addString(FILE_INPUT_KEY, this.fileInput);
    settings.addString(OUTPUT_FORMAT_KEY, this.outputFormat);
    settings.addBoolean(OUTPUT_FORMAT_ENABLED_KEY, this.outputFormatEnabled);
    settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
  }

  void loadSettingsFrom(NodeSettingsRO settings) {
    // Missing keys fall back to defaults, so settings lacking any of these keys still load without
    // error.
    this.fileInput = settings.getString(FILE_INPUT_KEY, FILE_INPUT_DEFAULT_VALUE);
    this.outputFormat = settings.getString(OUTPUT_FORMAT_KEY, OUTPUT_FORMAT_DEFAULT_VALUE);
    this.outputFormatEnabled = settings.getBoolean(OUTPUT_FORMAT_ENABLED_KEY, false);
    this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
  }

  /**
   * Only fileInput and resultFormat are required; outputFormat is not checked against
   * OUTPUT_FORMAT_VALUES.
   */
  void validateSettings() throws InvalidSettingsException {
    if (fileInput == null || fileInput.isEmpty()) {
      throw new InvalidSettingsException("Value for “File Input” is required.");
    }
    if (resultFormat == null || resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for “Result Format” is required.");
    }
  }

  String fileInput() {
    return this.fileInput;
  }

  void fileInput(String fileInput) {
    this.fileInput = fileInput;
  }

  String outputFormat() {
    return this.outputFormat;
  }

  void outputFormat(String outputFormat) {
    this.outputFormat = outputFormat;
  }

  boolean outputFormatEnabled() {
    return this.outputFormatEnabled;
  }

  void outputFormatEnabled(boolean outputFormatEnabled) {
    this.outputFormatEnabled = outputFormatEnabled;
  }

  String resultFormat() {
    return this.resultFormat;
  }

  void resultFormat(String resultFormat) {
    this.resultFormat = resultFormat;
  }

  ResponseMapper getResponseMapper() {
    var resultFormat = resultFormat();
    // Linear search by identifier, returning the first match; if none matches, `orElseThrow`
    // raises `NoSuchElementException`.
    return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst()
        .orElseThrow();
  }
}
