/*
 * Holds the node's six settings in plain fields with static keys and defaults, and moves them to
 * and from KNIME settings objects. The dialog and the model each own an instance. saveSettingsTo
 * writes every field, and loadSettingsFrom reads each key with a fallback, so a missing key never
 * fails. validateSettings requires only the file input and the result format. Page numbers and
 * custom mode may stay unset, since the model sends them only when their enabled flags are set.
 * getResponseMapper resolves the stored result-format identifier against MAPPERS.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.rearrangepages;

import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Settings of the "RearrangePages" node.
 *
 * Rearranges pages in a PDF document in a custom order based on page numbers or a
 * custom order.
 *
 */
class RearrangePagesNodeSettings {


  // Initialize node setting fields with their default value.
  private static final String FILE_INPUT_KEY = "fileInput";

  /**
   * A null default means a fresh instance fails validation until a file is chosen.
   */
  private static final String FILE_INPUT_DEFAULT_VALUE =
      null;
  private String fileInput = FILE_INPUT_DEFAULT_VALUE;

  private static final String PAGE_NUMBERS_KEY = "pageNumbers";

  /**
   * The default page-number text "all" is sent only if page numbers are enabled.
   */
  private static final String PAGE_NUMBERS_DEFAULT_VALUE =
      "all";
  private String pageNumbers = PAGE_NUMBERS_DEFAULT_VALUE;

  private static final String PAGE_NUMBERS_ENABLED_KEY = "pageNumbersEnabled";

  private boolean pageNumbersEnabled = false;

  /**
   * Feeds the dialog's combo box; the first entry doubles as the default custom mode.
   */
  static final String[] CUSTOM_MODE_VALUES = { "CUSTOM", "REVERSE_ORDER", "DUPLEX_SORT", "BOOKLET_SORT", "SIDE_STITCH_BOOKLET_SORT", "ODD_EVEN_SPLIT", "ODD_EVEN_MERGE", "REMOVE_FIRST", "REMOVE_LAST", "REMOVE_FIRST_AND_LAST", "DUPLICATE",
         };
  private static final String CUSTOM_MODE_KEY = "customMode";

  private static final String CUSTOM_MODE_DEFAULT_VALUE =
      CUSTOM_MODE_VALUES[0];
  private String customMode = CUSTOM_MODE_DEFAULT_VALUE;

  private static final String CUSTOM_MODE_ENABLED_KEY = "customModeEnabled";

  private boolean customModeEnabled = false;

  /**
   * Only one mapper exists, built to return the response body; its identifier is the default
   * result format.
   */
  static final ResponseMapper[] MAPPERS = {
      new SimpleResponseMapper.Builder().withBody().build()
  };

  private static final String RESULT_FORMAT_KEY = "resultFormat";

  private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
  private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

  void saveSettingsTo(final NodeSettingsWO settings) {
    settings.addString(FILE_INPUT_KEY, fileInput);
    settings.addString(PAGE_NUMBERS_KEY, pageNumbers);
    settings.addBoolean(PAGE_NUMBERS_ENABLED_KEY, pageNumbersEnabled);
    settings.addString(CUSTOM_MODE_KEY, customMode);
    settings.addBoolean(CUSTOM_MODE_ENABLED_KEY, customModeEnabled);
    settings.addString(RESULT_FORMAT_KEY, resultFormat);
  }

  void loadSettingsFrom(final NodeSettingsRO settings) {
    this.fileInput = settings.getString(FILE_INPUT_KEY, FILE_INPUT_DEFAULT_VALUE);
    this.pageNumbers = settings.getString(PAGE_NUMBERS_KEY, PAGE_NUMBERS_DEFAULT_VALUE);
    this.pageNumbersEnabled = settings
        .getBoolean(PAGE_NUMBERS_ENABLED_KEY, false);
    this.customMode = settings.getString(CUSTOM_MODE_KEY, CUSTOM_MODE_DEFAULT_VALUE);
    this.customModeEnabled = settings
        .getBoolean(CUSTOM_MODE_ENABLED_KEY, false);
    this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
  }

  /**
   * Checks only the two required values; page numbers and custom mode are not checked, whether or
   * not they are enabled.
   */
  void validateSettings()
      throws InvalidSettingsException {

    // An empty string counts as missing, just like null.
    if (fileInput == null || fileInput.isEmpty()) {
      throw new InvalidSettingsException("Value for “File Input” is required.");
    }

    if (resultFormat == null || resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for “Result Format” is required.");
    }

  }

  String fileInput() {
    return fileInput;
  }

  void fileInput(final String value) {
    this.fileInput = value;
  }

  String pageNumbers() {
    return pageNumbers;
  }

  void pageNumbers(final String value) {
    this.pageNumbers = value;
  }

  boolean pageNumbersEnabled() {
    return pageNumbersEnabled;
  }

  void pageNumbersEnabled(final boolean value) {
    this.pageNumbersEnabled = value;
  }

  String customMode() {
    return customMode;
  }

  void customMode(final String value) {
    this.customMode = value;
  }

  boolean customModeEnabled() {
    return customModeEnabled;
  }

  void customModeEnabled(final boolean value) {
    this.customModeEnabled = value;
  }

  String resultFormat() {
    return resultFormat;
  }

  void resultFormat(final String value) {
    this.resultFormat = value;
  }

  /**
   * Returns the first mapper whose identifier equals the stored value. orElseThrow raises
   * NoSuchElementException when none matches, e.g. for an identifier not found among MAPPERS.
   */
  ResponseMapper getResponseMapper() {
    String resultFormat = resultFormat();
    return Arrays.stream(MAPPERS)
        .filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
  }

}
