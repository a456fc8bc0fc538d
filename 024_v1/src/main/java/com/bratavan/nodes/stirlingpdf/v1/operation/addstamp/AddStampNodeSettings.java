/*
 * Holds every option of the add-stamp node as a field with its own settings key and default,
 * writes and reads them as KNIME settings, and checks the required ones. Most options come as a
 * pair of a value and an Enabled flag; the model sends a value only when its flag is true, while
 * fileInput, stampType and resultFormat have no flag. loadSettingsFrom falls back to each field's
 * default when a key is missing, validateSettings checks the three required values, and
 * getResponseMapper resolves the stored result format to an entry of MAPPERS. The package-visible
 * VALUES arrays list choices, but no method here checks stored values against them.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.addstamp;

import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class AddStampNodeSettings {

  private static final String FILE_INPUT_KEY = "fileInput";
  /**
   * No default file, so fileInput stays null until set, and validateSettings rejects that.
   */
  private static final String FILE_INPUT_DEFAULT_VALUE = null;
  private String fileInput = FILE_INPUT_DEFAULT_VALUE;
  private static final String PAGE_NUMBERS_KEY = "pageNumbers";
  /**
   * Default page selection "all", sent only when pageNumbersEnabled is true.
   */
  private static final String PAGE_NUMBERS_DEFAULT_VALUE = "all";
  private String pageNumbers = PAGE_NUMBERS_DEFAULT_VALUE;
  private static final String PAGE_NUMBERS_ENABLED_KEY = "pageNumbersEnabled";
  private boolean pageNumbersEnabled = false;
  /**
   * Allowed stamp types; the first entry is the default, so stampType starts as "text", and
   * reordering this array changes the default.
   */
  static final String[] STAMP_TYPE_VALUES = {
    "text",
    "image"
  };
  private static final String STAMP_TYPE_KEY = "stampType";
  private static final String STAMP_TYPE_DEFAULT_VALUE = STAMP_TYPE_VALUES[0];
  private String stampType = STAMP_TYPE_DEFAULT_VALUE;
  private static final String STAMP_TEXT_KEY = "stampText";
  /**
   * stampText and stampImage both default to null with their flags off; enabling stampText without
   * a value makes the model send the text "null".
   */
  private static final String STAMP_TEXT_DEFAULT_VALUE = null;
  private String stampText = STAMP_TEXT_DEFAULT_VALUE;
  private static final String STAMP_TEXT_ENABLED_KEY = "stampTextEnabled";
  private boolean stampTextEnabled = false;
  private static final String STAMP_IMAGE_KEY = "stampImage";
  private static final String STAMP_IMAGE_DEFAULT_VALUE = null;
  private String stampImage = STAMP_IMAGE_DEFAULT_VALUE;
  private static final String STAMP_IMAGE_ENABLED_KEY = "stampImageEnabled";
  private boolean stampImageEnabled = false;
  /**
   * Allowed alphabets; the default is a separate literal that matches the first entry, so
   * reordering this array does not change it.
   */
  static final String[] ALPHABET_VALUES = {
    "roman",
    "arabic",
    "japanese",
    "korean",
    "chinese"
  };
  private static final String ALPHABET_KEY = "alphabet";
  private static final String ALPHABET_DEFAULT_VALUE = "roman";
  private String alphabet = ALPHABET_DEFAULT_VALUE;
  private static final String ALPHABET_ENABLED_KEY = "alphabetEnabled";
  private boolean alphabetEnabled = false;
  private static final String FONT_SIZE_KEY = "fontSize";
  private static final String FONT_SIZE_DEFAULT_VALUE = null;
  /**
   * Font size, rotation and opacity are kept as strings and are never parsed here, so any text
   * such as "12" or "abc" is stored and sent as is.
   */
  private String fontSize = FONT_SIZE_DEFAULT_VALUE;
  private static final String FONT_SIZE_ENABLED_KEY = "fontSizeEnabled";
  private boolean fontSizeEnabled = false;
  private static final String ROTATION_KEY = "rotation";
  private static final String ROTATION_DEFAULT_VALUE = null;
  private String rotation = ROTATION_DEFAULT_VALUE;
  private static final String ROTATION_ENABLED_KEY = "rotationEnabled";
  private boolean rotationEnabled = false;
  private static final String OPACITY_KEY = "opacity";
  private static final String OPACITY_DEFAULT_VALUE = null;
  private String opacity = OPACITY_DEFAULT_VALUE;
  private static final String OPACITY_ENABLED_KEY = "opacityEnabled";
  private boolean opacityEnabled = false;
  private static final String POSITION_KEY = "position";
  /**
   * position is the only int option: the Integer default 0 is unboxed into the int field and
   * stored with addInt and getInt.
   */
  static final Integer POSITION_DEFAULT_VALUE = 0;
  static final Integer POSITION_MINIMUM_VALUE = null;
  static final Integer POSITION_MAXIMUM_VALUE = null;
  /**
   * position is always an int and never null, so String.valueOf on it in the model gives a number
   * such as "0", never "null".
   */
  private int position = POSITION_DEFAULT_VALUE;
  private static final String POSITION_ENABLED_KEY = "positionEnabled";
  private boolean positionEnabled = false;
  private static final String OVERRIDE_X_KEY = "overrideX";
  private static final String OVERRIDE_X_DEFAULT_VALUE = null;
  /**
   * The X and Y overrides default to null and are sent only when their own flags are on, each
   * independent of position.
   */
  private String overrideX = OVERRIDE_X_DEFAULT_VALUE;
  private static final String OVERRIDE_X_ENABLED_KEY = "overrideXEnabled";
  private boolean overrideXEnabled = false;
  private static final String OVERRIDE_Y_KEY = "overrideY";
  private static final String OVERRIDE_Y_DEFAULT_VALUE = null;
  private String overrideY = OVERRIDE_Y_DEFAULT_VALUE;
  private static final String OVERRIDE_Y_ENABLED_KEY = "overrideYEnabled";
  private boolean overrideYEnabled = false;
  /**
   * Allowed margin sizes; the default "medium" is the second entry and is written as a separate
   * literal.
   */
  static final String[] CUSTOM_MARGIN_VALUES = {
    "small",
    "medium",
    "large",
    "x-large"
  };
  private static final String CUSTOM_MARGIN_KEY = "customMargin";
  private static final String CUSTOM_MARGIN_DEFAULT_VALUE = "medium";
  private String customMargin = CUSTOM_MARGIN_DEFAULT_VALUE;
  private static final String CUSTOM_MARGIN_ENABLED_KEY = "customMarginEnabled";
  private boolean customMarginEnabled = false;
  private static final String CUSTOM_COLOR_KEY = "customColor";
  /**
   * Default colour as hex text, used only when customColorEnabled is true.
   */
  private static final String CUSTOM_COLOR_DEFAULT_VALUE = "#d3d3d3";
  private String customColor = CUSTOM_COLOR_DEFAULT_VALUE;
  private static final String CUSTOM_COLOR_ENABLED_KEY = "customColorEnabled";
  private boolean customColorEnabled = false;
  /**
   * Only one mapper is listed, so its identifier is the default result format and is the only
   * value getResponseMapper can match.
   */
  static final ResponseMapper[] MAPPERS = {
    new SimpleResponseMapper.Builder().withBody().build()
  };
  private static final String RESULT_FORMAT_KEY = "resultFormat";
  private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
  /**
   * resultFormat has no Enabled flag and must be non-empty to pass validateSettings.
   */
  private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

  /**
   * Writes every field under its key, including values whose flag is off, so switching an option
   * off keeps its last value for when it is switched back on.
   */
  void saveSettingsTo(final NodeSettingsWO settings) {
    settings.addString(FILE_INPUT_KEY, fileInput);
    settings.addString(PAGE_NUMBERS_KEY, pageNumbers);
    settings.addBoolean(PAGE_NUMBERS_ENABLED_KEY, pageNumbersEnabled);
    settings.addString(STAMP_TYPE_KEY, stampType);
    settings.addString(STAMP_TEXT_KEY, stampText);
    settings.addBoolean(STAMP_TEXT_ENABLED_KEY, stampTextEnabled);
    settings.addString(STAMP_IMAGE_KEY, stampImage);
    settings.addBoolean(STAMP_IMAGE_ENABLED_KEY, stampImageEnabled);
    settings.addString(ALPHABET_KEY, alphabet);
    settings.addBoolean(ALPHABET_ENABLED_KEY, alphabetEnabled);
    settings.addString(FONT_SIZE_KEY, fontSize);
    settings.addBoolean(FONT_SIZE_ENABLED_KEY, fontSizeEnabled);
    settings.addString(ROTATION_KEY, rotation);
    settings.addBoolean(ROTATION_ENABLED_KEY, rotationEnabled);
    settings.addString(OPACITY_KEY, opacity);
    settings.addBoolean(OPACITY_ENABLED_KEY, opacityEnabled);
    settings.addInt(POSITION_KEY, position);
    settings.addBoolean(POSITION_ENABLED_KEY, positionEnabled);
    settings.addString(OVERRIDE_X_KEY, overrideX);
    settings.addBoolean(OVERRIDE_X_ENABLED_KEY, overrideXEnabled);
    settings.addString(OVERRIDE_Y_KEY, overrideY);
    settings.addBoolean(OVERRIDE_Y_ENABLED_KEY, overrideYEnabled);
    settings.addString(CUSTOM_MARGIN_KEY, customMargin);
    settings.addBoolean(CUSTOM_MARGIN_ENABLED_KEY, customMarginEnabled);
    settings.addString(CUSTOM_COLOR_KEY, customColor);
    settings.addBoolean(CUSTOM_COLOR_ENABLED_KEY, customColorEnabled);
    settings.addString(RESULT_FORMAT_KEY, resultFormat);
  }

  /**
   * Each read passes a default, so settings saved without some key still load; every Enabled flag
   * defaults to false and every value to its field default.
   */
  void loadSettingsFrom(final NodeSettingsRO settings) {
    fileInput = settings.getString(FILE_INPUT_KEY, FILE_INPUT_DEFAULT_VALUE);
    pageNumbers = settings.getString(PAGE_NUMBERS_KEY, PAGE_NUMBERS_DEFAULT_VALUE);
    pageNumbersEnabled = settings.getBoolean(PAGE_NUMBERS_ENABLED_KEY, false);
    stampType = settings.getString(STAMP_TYPE_KEY, STAMP_TYPE_DEFAULT_VALUE);
    stampText = settings.getString(STAMP_TEXT_KEY, STAMP_TEXT_DEFAULT_VALUE);
    stampTextEnabled = settings.getBoolean(STAMP_TEXT_ENABLED_KEY, false);
    stampImage = settings.getString(STAMP_IMAGE_KEY, STAMP_IMAGE_DEFAULT_VALUE);
    stampImageEnabled = settings.getBoolean(STAMP_IMAGE_ENABLED_KEY, false);
    alphabet = settings.getString(ALPHABET_KEY, ALPHABET_DEFAULT_VALUE);
    alphabetEnabled = settings.getBoolean(ALPHABET_ENABLED_KEY, false);
    fontSize = settings.getString(FONT_SIZE_KEY, FONT_SIZE_DEFAULT_VALUE);
    fontSizeEnabled = settings.getBoolean(FONT_SIZE_ENABLED_KEY, false);
    rotation = settings.getString(ROTATION_KEY, ROTATION_DEFAULT_VALUE);
    rotationEnabled = settings.getBoolean(ROTATION_ENABLED_KEY, false);
    opacity = settings.getString(OPACITY_KEY, OPACITY_DEFAULT_VALUE);
    opacityEnabled = settings.getBoolean(OPACITY_ENABLED_KEY, false);
    // position is read with getInt, so it must have been stored as an int, as saveSettingsTo does.
    position = settings.getInt(POSITION_KEY, POSITION_DEFAULT_VALUE);
    positionEnabled = settings.getBoolean(POSITION_ENABLED_KEY, false);
    overrideX = settings.getString(OVERRIDE_X_KEY, OVERRIDE_X_DEFAULT_VALUE);
    overrideXEnabled = settings.getBoolean(OVERRIDE_X_ENABLED_KEY, false);
    overrideY = settings.getString(OVERRIDE_Y_KEY, OVERRIDE_Y_DEFAULT_VALUE);
    overrideYEnabled = settings.getBoolean(OVERRIDE_Y_ENABLED_KEY, false);
    customMargin = settings.getString(CUSTOM_MARGIN_KEY, CUSTOM_MARGIN_DEFAULT_VALUE);
    customMarginEnabled = settings.getBoolean(CUSTOM_MARGIN_ENABLED_KEY, false);
    customColor = settings.getString(CUSTOM_COLOR_KEY, CUSTOM_COLOR_DEFAULT_VALUE);
    customColorEnabled = settings.getBoolean(CUSTOM_COLOR_ENABLED_KEY, false);
    // A missing resultFormat falls back to "raw_response" rather than RESULT_FORMAT_DEFAULT_VALUE,
    // and getResponseMapper succeeds only if some mapper reports that identifier.
    resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
  }

  /**
   * Only fileInput, stampType and resultFormat are checked, each for null or empty; options behind
   * Enabled flags are not checked even when enabled, so stampText switched on but null still
   * passes.
   */
  void validateSettings() throws InvalidSettingsException {
    if (this.fileInput == null || this.fileInput.isEmpty()) {
      throw new InvalidSettingsException("Value for “File Input” is required.");
    }
    if (this.stampType == null || this.stampType.isEmpty()) {
      throw new InvalidSettingsException("Value for “Stamp Type” is required.");
    }
    if (this.resultFormat == null || this.resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for “Result Format” is required.");
    }
  }

  /**
   * Plain getters and setters follow, one pair per field; the setters store values without any
   * checks.
   */
  String fileInput() {
    return this.fileInput;
  }

  void fileInput(String value) {
    this.fileInput = value;
  }

  String pageNumbers() {
    return this.pageNumbers;
  }

  void pageNumbers(String value) {
    this.pageNumbers = value;
  }

  boolean pageNumbersEnabled() {
    return this.pageNumbersEnabled;
  }

  void pageNumbersEnabled(boolean value) {
    this.pageNumbersEnabled = value;
  }

  String stampType() {
    return this.stampType;
  }

  void stampType(String value) {
    this.stampType = value;
  }

  String stampText() {
    return this.stampText;
  }

  void stampText(String value) {
    this.stampText = value;
  }

  boolean stampTextEnabled() {
    return this.stampTextEnabled;
  }

  void stampTextEnabled(boolean value) {
    this.stampTextEnabled = value;
  }

  String stampImage() {
    return this.stampImage;
  }

  void stampImage(String value) {
    this.stampImage = value;
  }

  boolean stampImageEnabled() {
    return this.stampImageEnabled;
  }

  void stampImageEnabled(boolean value) {
    this.stampImageEnabled = value;
  }

  String alphabet() {
    return this.alphabet;
  }

  void alphabet(String value) {
    this.alphabet = value;
  }

  boolean alphabetEnabled() {
    return this.alphabetEnabled;
  }

  void alphabetEnabled(boolean value) {
    this.alphabetEnabled = value;
  }

  String fontSize() {
    return this.fontSize;
  }

  void fontSize(String value) {
    this.fontSize = value;
  }

  boolean fontSizeEnabled() {
    return this.fontSizeEnabled;
  }

  void fontSizeEnabled(boolean value) {
    this.fontSizeEnabled = value;
  }

  String rotation() {
    return this.rotation;
  }

  void rotation(String value) {
    this.rotation = value;
  }

  boolean rotationEnabled() {
    return this.rotationEnabled;
  }

  void rotationEnabled(boolean value) {
    this.rotationEnabled = value;
  }

  String opacity() {
    return this.opacity;
  }

  void opacity(String value) {
    this.opacity = value;
  }

  boolean opacityEnabled() {
    return this.opacityEnabled;
  }

  void opacityEnabled(boolean value) {
    this.opacityEnabled = value;
  }

  int position() {
    // Returns the int value as stored, with no bound check, since no minimum or maximum is applied
    // here.
    return this.position;
  }

  void position(int value) {
    this.position = value;
  }

  boolean positionEnabled() {
    return this.positionEnabled;
  }

  void positionEnabled(boolean value) {
    this.positionEnabled = value;
  }

  String overrideX() {
    return this.overrideX;
  }

  void overrideX(String value) {
    this.overrideX = value;
  }

  boolean overrideXEnabled() {
    return this.overrideXEnabled;
  }

  void overrideXEnabled(boolean value) {
    this.overrideXEnabled = value;
  }

  String overrideY() {
    return this.overrideY;
  }

  void overrideY(String value) {
    this.overrideY = value;
  }

  boolean overrideYEnabled() {
    return this.overrideYEnabled;
  }

  void overrideYEnabled(boolean value) {
    this.overrideYEnabled = value;
  }

  String customMargin() {
    return this.customMargin;
  }

  void customMargin(String value) {
    this.customMargin = value;
  }

  boolean customMarginEnabled() {
    return this.customMarginEnabled;
  }

  void customMarginEnabled(boolean value) {
    this.customMarginEnabled = value;
  }

  String customColor() {
    return this.customColor;
  }

  void customColor(String value) {
    this.customColor = value;
  }

  boolean customColorEnabled() {
    return this.customColorEnabled;
  }

  void customColorEnabled(boolean value) {
    this.customColorEnabled = value;
  }

  String resultFormat() {
    return this.resultFormat;
  }

  void resultFormat(String value) {
    this.resultFormat = value;
  }

  ResponseMapper getResponseMapper() {
    // The local copy is read once so that the filter lambda compares every mapper with the same
    // value.
    final String resultFormat = resultFormat();
    // Linear search over MAPPERS for the first identifier equal to resultFormat; orElseThrow with
    // no argument throws NoSuchElementException when none matches, including when resultFormat is
    // null, because equals(null) returns false.
    return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
  }
}
