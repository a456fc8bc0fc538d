package com.bratavan.nodes.stirlingpdf.v1.operation.addwatermark;

import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * This Java class contains the settings that are used in this node.
 */
class AddWatermarkNodeSettings {  

  /**
   * Configuration key for file input.
   */
  private static final String FILE_INPUT_KEY = "fileInput";

  /**
   * Default value for file input.
   */
  private static final String FILE_INPUT_DEFAULT_VALUE = null;

  /*
   * The actual settings
   */
  private String fileInput = FILE_INPUT_DEFAULT_VALUE;
  
  
  /**
   * Possible values for watermark type.
   */
  static final String[] WATERMARK_TYPE_VALUES = {"text", "image",};
  
  /**
   * Configuration key for watermark type.
   */
  private static final String WATERMARK_TYPE_KEY = "watermarkType";

  /**
   * Default value for watermark type.
   */
  private static final String WATERMARK_TYPE_DEFAULT_VALUE = WATERMARK_TYPE_VALUES[0];

  /*
   * The actual settings
   */
  private String watermarkType = WATERMARK_TYPE_DEFAULT_VALUE;
  
  /**
   * Configuration key for watermark text.
   */
  private static final String WATERMARK_TEXT_KEY = "watermarkText";

  /**
   * Default value for watermark text.
   */
  private static final String WATERMARK_TEXT_DEFAULT_VALUE = null;

  /*
   * The actual settings
   */
  private String watermarkText = WATERMARK_TEXT_DEFAULT_VALUE;
  
  /**
   * Configuration key whether the parameter watermark text is enabled or not.
   */
  private static final String WATERMARK_TEXT_ENABLED_KEY = "watermarkTextEnabled";

  /**
   * Flag for watermark text enablement.
   */
  private boolean watermarkTextEnabled = false;
  
  /**
   * Configuration key for watermark image.
   */
  private static final String WATERMARK_IMAGE_KEY = "watermarkImage";

  /**
   * Default value for watermark image.
   */
  private static final String WATERMARK_IMAGE_DEFAULT_VALUE = null;

  /*
   * The actual settings
   */
  private String watermarkImage = WATERMARK_IMAGE_DEFAULT_VALUE;
  
  /**
   * Configuration key whether the parameter watermark image is enabled or not.
   */
  private static final String WATERMARK_IMAGE_ENABLED_KEY = "watermarkImageEnabled";

  /**
   * Flag for watermark image enablement.
   */
  private boolean watermarkImageEnabled = false;
  
  
  /**
   * Possible values for alphabet.
   */
  static final String[] ALPHABET_VALUES = {"roman", "arabic", "japanese", "korean", "chinese",};
  
  /**
   * Configuration key for alphabet.
   */
  private static final String ALPHABET_KEY = "alphabet";

  /**
   * Default value for alphabet.
   */
  private static final String ALPHABET_DEFAULT_VALUE = "roman";

  /*
   * The actual settings
   */
  private String alphabet = ALPHABET_DEFAULT_VALUE;
  
  /**
   * Configuration key whether the parameter alphabet is enabled or not.
   */
  private static final String ALPHABET_ENABLED_KEY = "alphabetEnabled";

  /**
   * Flag for alphabet enablement.
   */
  private boolean alphabetEnabled = false;
  
  /**
   * Configuration key for font size.
   */
  private static final String FONT_SIZE_KEY = "fontSize";

  /**
   * Default value for font size.
   */
  private static final String FONT_SIZE_DEFAULT_VALUE = null;

  /*
   * The actual settings
   */
  private String fontSize = FONT_SIZE_DEFAULT_VALUE;
  
  /**
   * Configuration key whether the parameter font size is enabled or not.
   */
  private static final String FONT_SIZE_ENABLED_KEY = "fontSizeEnabled";

  /**
   * Flag for font size enablement.
   */
  private boolean fontSizeEnabled = false;
  
  /**
   * Configuration key for rotation.
   */
  private static final String ROTATION_KEY = "rotation";

  /**
   * Default value for rotation.
   */
  private static final String ROTATION_DEFAULT_VALUE = null;

  /*
   * The actual settings
   */
  private String rotation = ROTATION_DEFAULT_VALUE;
  
  /**
   * Configuration key whether the parameter rotation is enabled or not.
   */
  private static final String ROTATION_ENABLED_KEY = "rotationEnabled";

  /**
   * Flag for rotation enablement.
   */
  private boolean rotationEnabled = false;
  
  /**
   * Configuration key for opacity.
   */
  private static final String OPACITY_KEY = "opacity";

  /**
   * Default value for opacity.
   */
  private static final String OPACITY_DEFAULT_VALUE = null;

  /*
   * The actual settings
   */
  private String opacity = OPACITY_DEFAULT_VALUE;
  
  /**
   * Configuration key whether the parameter opacity is enabled or not.
   */
  private static final String OPACITY_ENABLED_KEY = "opacityEnabled";

  /**
   * Flag for opacity enablement.
   */
  private boolean opacityEnabled = false;
  
  
  /**
   * Configuration key for width spacer.
   */
  private static final String WIDTH_SPACER_KEY = "widthSpacer";
  
  /**
   * Default value for width spacer.
   */
  static final Integer WIDTH_SPACER_DEFAULT_VALUE = 0;
  
  /**
   * Minimum value for width spacer.
   */
  static final Integer WIDTH_SPACER_MINIMUM_VALUE = null;
  
  /**
   * Maximum value for width spacer.
   */
  static final Integer WIDTH_SPACER_MAXIMUM_VALUE = null;
  
  /**
   * The actual settings
   */
  private int widthSpacer = WIDTH_SPACER_DEFAULT_VALUE;
  
  /**
   * Configuration key whether the parameter width spacer is enabled or not.
   */
  private static final String WIDTH_SPACER_ENABLED_KEY = "widthSpacerEnabled";

  /**
   * Flag for width spacer enablement.
   */
  private boolean widthSpacerEnabled = false;
  
  /**
   * Configuration key for height spacer.
   */
  private static final String HEIGHT_SPACER_KEY = "heightSpacer";
  
  /**
   * Default value for height spacer.
   */
  static final Integer HEIGHT_SPACER_DEFAULT_VALUE = 0;
  
  /**
   * Minimum value for height spacer.
   */
  static final Integer HEIGHT_SPACER_MINIMUM_VALUE = null;
  
  /**
   * Maximum value for height spacer.
   */
  static final Integer HEIGHT_SPACER_MAXIMUM_VALUE = null;
  
  /**
   * The actual settings
   */
  private int heightSpacer = HEIGHT_SPACER_DEFAULT_VALUE;
  
  /**
   * Configuration key whether the parameter height spacer is enabled or not.
   */
  private static final String HEIGHT_SPACER_ENABLED_KEY = "heightSpacerEnabled";

  /**
   * Flag for height spacer enablement.
   */
  private boolean heightSpacerEnabled = false;
  
  /**
   * Configuration key for custom color.
   */
  private static final String CUSTOM_COLOR_KEY = "customColor";

  /**
   * Default value for custom color.
   */
  private static final String CUSTOM_COLOR_DEFAULT_VALUE = "#d3d3d3";

  /*
   * The actual settings
   */
  private String customColor = CUSTOM_COLOR_DEFAULT_VALUE;
  
  /**
   * Configuration key whether the parameter custom color is enabled or not.
   */
  private static final String CUSTOM_COLOR_ENABLED_KEY = "customColorEnabled";

  /**
   * Flag for custom color enablement.
   */
  private boolean customColorEnabled = false;
  
  /**
   * Configuration key for convert PDF to image.
   */
  private static final String CONVERT_PDF_TO_IMAGE_KEY = "convertPDFToImage";

  /**
   * Default value for convert PDF to image.
   */
  private static final boolean CONVERT_PDF_TO_IMAGE_DEFAULT_VALUE = false;

  /*
   * The actual settings
   */
  private boolean convertPDFToImage = CONVERT_PDF_TO_IMAGE_DEFAULT_VALUE;
  
  /**
   * Configuration key whether the parameter convert PDF to image is enabled or not.
   */
  private static final String CONVERT_PDF_TO_IMAGE_ENABLED_KEY = "convertPDFToImageEnabled";

  /**
   * Flag for convert PDF to image enablement.
   */
  private boolean convertPDFToImageEnabled = false;
  
  /**
   * Possible values for the result format.
   */
  static final ResponseMapper[] MAPPERS = {
          new SimpleResponseMapper.Builder().withBody().build()
          };

  /**
   * Configuration key for the result format.
   */
  private static final String RESULT_FORMAT_KEY = "resultFormat";

  /**
   * Default value for the result format.
   */
  private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

  /**
   * The actual settings
   */
  private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

  /**
   * Save settings.
   *
   * @param settings the settings
   */
  void saveSettingsTo(final NodeSettingsWO settings) {
    // Every key written here must be read back under the same name in loadSettingsFrom. Renaming a
    // key makes saved workflows silently fall back to that key's default. The order of the calls
    // does not matter, only the names and types: a value written with addInt must be read with
    // getInt.
    settings.addString(FILE_INPUT_KEY, fileInput);
    settings.addString(WATERMARK_TYPE_KEY, watermarkType);
    settings.addString(WATERMARK_TEXT_KEY, watermarkText);
    settings.addBoolean(WATERMARK_TEXT_ENABLED_KEY, watermarkTextEnabled);
    settings.addString(WATERMARK_IMAGE_KEY, watermarkImage);
    settings.addBoolean(WATERMARK_IMAGE_ENABLED_KEY, watermarkImageEnabled);
    settings.addString(ALPHABET_KEY, alphabet);
    settings.addBoolean(ALPHABET_ENABLED_KEY, alphabetEnabled);
    settings.addString(FONT_SIZE_KEY, fontSize);
    settings.addBoolean(FONT_SIZE_ENABLED_KEY, fontSizeEnabled);
    settings.addString(ROTATION_KEY, rotation);
    settings.addBoolean(ROTATION_ENABLED_KEY, rotationEnabled);
    settings.addString(OPACITY_KEY, opacity);
    settings.addBoolean(OPACITY_ENABLED_KEY, opacityEnabled);
    // The spacers are stored as int, unlike fontSize, rotation and opacity, which are strings. The
    // model sends both kinds via String.valueOf, so a string goes out verbatim and the int default
    // goes out as "0".
    settings.addInt(WIDTH_SPACER_KEY, widthSpacer);
    settings.addBoolean(WIDTH_SPACER_ENABLED_KEY, widthSpacerEnabled);
    settings.addInt(HEIGHT_SPACER_KEY, heightSpacer);
    settings.addBoolean(HEIGHT_SPACER_ENABLED_KEY, heightSpacerEnabled);
    // The color is saved even while disabled, so re-enabling it brings back the last value rather
    // than "#d3d3d3".
    settings.addString(CUSTOM_COLOR_KEY, customColor);
    settings.addBoolean(CUSTOM_COLOR_ENABLED_KEY, customColorEnabled);
    // Value and enabled flag are separate keys. A stored false is still sent as "false" when the
    // flag is on.
    settings.addBoolean(CONVERT_PDF_TO_IMAGE_KEY, convertPDFToImage);
    settings.addBoolean(CONVERT_PDF_TO_IMAGE_ENABLED_KEY, convertPDFToImageEnabled);
    settings.addString(RESULT_FORMAT_KEY, resultFormat);
  }

  /**
   * Load settings.
   *
   * @param settings the settings
   */
  void loadSettingsFrom(final NodeSettingsRO settings) {
    // Each read passes a default, so a missing key never fails loading. Settings saved before a
    // key existed get that default instead.
    fileInput = settings.getString(FILE_INPUT_KEY, FILE_INPUT_DEFAULT_VALUE);
    // The fallback is the first entry of WATERMARK_TYPE_VALUES, "text". Loading does not check
    // that a stored value is one of the listed entries.
    watermarkType = settings.getString(WATERMARK_TYPE_KEY, WATERMARK_TYPE_DEFAULT_VALUE);
    watermarkText = settings.getString(WATERMARK_TEXT_KEY, WATERMARK_TEXT_DEFAULT_VALUE);
    // Enabled flags default to false when their key is missing. Older settings therefore send none
    // of the optional form parts.
    watermarkTextEnabled = settings.getBoolean(WATERMARK_TEXT_ENABLED_KEY, false);
    watermarkImage = settings.getString(WATERMARK_IMAGE_KEY, WATERMARK_IMAGE_DEFAULT_VALUE);
    watermarkImageEnabled = settings.getBoolean(WATERMARK_IMAGE_ENABLED_KEY, false);
    alphabet = settings.getString(ALPHABET_KEY, ALPHABET_DEFAULT_VALUE);
    alphabetEnabled = settings.getBoolean(ALPHABET_ENABLED_KEY, false);
    fontSize = settings.getString(FONT_SIZE_KEY, FONT_SIZE_DEFAULT_VALUE);
    fontSizeEnabled = settings.getBoolean(FONT_SIZE_ENABLED_KEY, false);
    rotation = settings.getString(ROTATION_KEY, ROTATION_DEFAULT_VALUE);
    rotationEnabled = settings.getBoolean(ROTATION_ENABLED_KEY, false);
    opacity = settings.getString(OPACITY_KEY, OPACITY_DEFAULT_VALUE);
    opacityEnabled = settings.getBoolean(OPACITY_ENABLED_KEY, false);
    // Neither spacer has a minimum or maximum (both are null), so any int, including negatives, is
    // loaded as is.
    widthSpacer = settings.getInt(WIDTH_SPACER_KEY, WIDTH_SPACER_DEFAULT_VALUE);
    widthSpacerEnabled = settings.getBoolean(WIDTH_SPACER_ENABLED_KEY, false);
    heightSpacer = settings.getInt(HEIGHT_SPACER_KEY, HEIGHT_SPACER_DEFAULT_VALUE);
    heightSpacerEnabled = settings.getBoolean(HEIGHT_SPACER_ENABLED_KEY, false);
    customColor = settings.getString(CUSTOM_COLOR_KEY, CUSTOM_COLOR_DEFAULT_VALUE);
    customColorEnabled = settings.getBoolean(CUSTOM_COLOR_ENABLED_KEY, false);
    convertPDFToImage = settings.getBoolean(CONVERT_PDF_TO_IMAGE_KEY, CONVERT_PDF_TO_IMAGE_DEFAULT_VALUE);
    convertPDFToImageEnabled = settings.getBoolean(CONVERT_PDF_TO_IMAGE_ENABLED_KEY, false);
    resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
  }

  /**
   * Validates the settings
   *
   * @throws InvalidSettingsException if the current settings are not valid
   */
  void validateSettings() throws InvalidSettingsException {
    // the file input is required
    if (fileInput == null || fileInput.isEmpty()) {
      // Only presence is checked here, and an empty string counts as missing. Optional parameters
      // are not checked at all, whether enabled or not.
      throw new InvalidSettingsException("Value for “File Input” is required.");
    }
    
    // the watermark type is required
    if (watermarkType == null || watermarkType.isEmpty()) {
      throw new InvalidSettingsException("Value for “Watermark Type” is required.");
    }
    
    // the result format is required
    if (resultFormat == null || resultFormat.isEmpty()) {
      // This checks only that resultFormat is non-empty. Whether it matches a mapper is settled
      // later in getResponseMapper.
      throw new InvalidSettingsException("Value for “Result Format” is required.");
    }
  }
    
  /**
   * Returns the current value for file input.
   */
  String fileInput() {
    // The model passes this value to Utils for both the part's filename and its body.
    // validateSettings requires it to be non-empty before configure succeeds.
    return fileInput;
  }

  /**
   * For KNIME: sets the current value for file input.
   *
   * @param value the new value that should be set
   */
  void fileInput(final String value) {
    // Setters do no checking. All checks happen in validateSettings, which configure calls.
    this.fileInput = value;
  }

  
  /**
   * Returns the current value for watermark type.
   */
  String watermarkType() {
    return watermarkType;
  }

  /**
   * For KNIME: sets the current value for watermark type.
   *
   * @param value the new value that should be set
   */
  void watermarkType(final String value) {
    this.watermarkType = value;
  }
  
  /**
   * Returns the current value for watermark text.
   */
  String watermarkText() {
    return watermarkText;
  }

  /**
   * For KNIME: sets the current value for watermark text.
   *
   * @param value the new value that should be set
   */
  void watermarkText(final String value) {
    this.watermarkText = value;
  }
  
  /**
   * Returns whether the value for watermark text is enabled.
   */
  boolean watermarkTextEnabled() {
    return watermarkTextEnabled;
  }

  /**
   * For KNIME: sets whether the value for watermark text is enabled.
   *
   * @param value the new value that should be set
   */
  void watermarkTextEnabled(final boolean value) {
    this.watermarkTextEnabled = value;
  }
  
  /**
   * Returns the current value for watermark image.
   */
  String watermarkImage() {
    // This is sent as a file part like fileInput, but only when watermarkImageEnabled is set.
    return watermarkImage;
  }

  /**
   * For KNIME: sets the current value for watermark image.
   *
   * @param value the new value that should be set
   */
  void watermarkImage(final String value) {
    this.watermarkImage = value;
  }
  
  /**
   * Returns whether the value for watermark image is enabled.
   */
  boolean watermarkImageEnabled() {
    return watermarkImageEnabled;
  }

  /**
   * For KNIME: sets whether the value for watermark image is enabled.
   *
   * @param value the new value that should be set
   */
  void watermarkImageEnabled(final boolean value) {
    this.watermarkImageEnabled = value;
  }
  
  /**
   * Returns the current value for alphabet.
   */
  String alphabet() {
    // The default "roman" is an entry of ALPHABET_VALUES. Neither loading nor this setter enforces
    // membership.
    return alphabet;
  }

  /**
   * For KNIME: sets the current value for alphabet.
   *
   * @param value the new value that should be set
   */
  void alphabet(final String value) {
    this.alphabet = value;
  }
  
  /**
   * Returns whether the value for alphabet is enabled.
   */
  boolean alphabetEnabled() {
    return alphabetEnabled;
  }

  /**
   * For KNIME: sets whether the value for alphabet is enabled.
   *
   * @param value the new value that should be set
   */
  void alphabetEnabled(final boolean value) {
    this.alphabetEnabled = value;
  }
  
  /**
   * Returns the current value for font size.
   */
  String fontSize() {
    // The font size is a string and is sent verbatim. No numeric parsing or range check happens in
    // this class.
    return fontSize;
  }

  /**
   * For KNIME: sets the current value for font size.
   *
   * @param value the new value that should be set
   */
  void fontSize(final String value) {
    this.fontSize = value;
  }
  
  /**
   * Returns whether the value for font size is enabled.
   */
  boolean fontSizeEnabled() {
    return fontSizeEnabled;
  }

  /**
   * For KNIME: sets whether the value for font size is enabled.
   *
   * @param value the new value that should be set
   */
  void fontSizeEnabled(final boolean value) {
    this.fontSizeEnabled = value;
  }
  
  /**
   * Returns the current value for rotation.
   */
  String rotation() {
    return rotation;
  }

  /**
   * For KNIME: sets the current value for rotation.
   *
   * @param value the new value that should be set
   */
  void rotation(final String value) {
    this.rotation = value;
  }
  
  /**
   * Returns whether the value for rotation is enabled.
   */
  boolean rotationEnabled() {
    return rotationEnabled;
  }

  /**
   * For KNIME: sets whether the value for rotation is enabled.
   *
   * @param value the new value that should be set
   */
  void rotationEnabled(final boolean value) {
    this.rotationEnabled = value;
  }
  
  /**
   * Returns the current value for opacity.
   */
  String opacity() {
    // Like fontSize and rotation, opacity is a free string, and its null default is stored until
    // set.
    return opacity;
  }

  /**
   * For KNIME: sets the current value for opacity.
   *
   * @param value the new value that should be set
   */
  void opacity(final String value) {
    this.opacity = value;
  }
  
  /**
   * Returns whether the value for opacity is enabled.
   */
  boolean opacityEnabled() {
    return opacityEnabled;
  }

  /**
   * For KNIME: sets whether the value for opacity is enabled.
   *
   * @param value the new value that should be set
   */
  void opacityEnabled(final boolean value) {
    this.opacityEnabled = value;
  }
  
  /**
   * Returns the current value for width spacer.
   */
  int widthSpacer() {
    // The int default 0 means a spacer always has a value, even while disabled.
    return widthSpacer;
  }

  /**
   * For KNIME: sets the current value for width spacer.
   *
   * @param value the new value that should be set
   */
  void widthSpacer(final int value) {
    this.widthSpacer = value;
  }
  
  /**
   * Returns whether the value for width spacer is enabled.
   */
  boolean widthSpacerEnabled() {
    return widthSpacerEnabled;
  }

  /**
   * For KNIME: sets whether the value for width spacer is enabled.
   *
   * @param value the new value that should be set
   */
  void widthSpacerEnabled(final boolean value) {
    this.widthSpacerEnabled = value;
  }
  
  /**
   * Returns the current value for height spacer.
   */
  int heightSpacer() {
    return heightSpacer;
  }

  /**
   * For KNIME: sets the current value for height spacer.
   *
   * @param value the new value that should be set
   */
  void heightSpacer(final int value) {
    this.heightSpacer = value;
  }
  
  /**
   * Returns whether the value for height spacer is enabled.
   */
  boolean heightSpacerEnabled() {
    return heightSpacerEnabled;
  }

  /**
   * For KNIME: sets whether the value for height spacer is enabled.
   *
   * @param value the new value that should be set
   */
  void heightSpacerEnabled(final boolean value) {
    this.heightSpacerEnabled = value;
  }
  
  /**
   * Returns the current value for custom color.
   */
  String customColor() {
    return customColor;
  }

  /**
   * For KNIME: sets the current value for custom color.
   *
   * @param value the new value that should be set
   */
  void customColor(final String value) {
    this.customColor = value;
  }
  
  /**
   * Returns whether the value for custom color is enabled.
   */
  boolean customColorEnabled() {
    return customColorEnabled;
  }

  /**
   * For KNIME: sets whether the value for custom color is enabled.
   *
   * @param value the new value that should be set
   */
  void customColorEnabled(final boolean value) {
    this.customColorEnabled = value;
  }
  
  /**
   * Returns the current value for convert PDF to image.
   */
  boolean convertPDFToImage() {
    // This is the value only. It reaches the request only when convertPDFToImageEnabled is true.
    return convertPDFToImage;
  }

  /**
   * For KNIME: sets the current value for convert PDF to image.
   *
   * @param value the new value that should be set
   */
  void convertPDFToImage(final boolean value) {
    this.convertPDFToImage = value;
  }
  
  /**
   * Returns whether the value for convert PDF to image is enabled.
   */
  boolean convertPDFToImageEnabled() {
    return convertPDFToImageEnabled;
  }

  /**
   * For KNIME: sets whether the value for convert PDF to image is enabled.
   *
   * @param value the new value that should be set
   */
  void convertPDFToImageEnabled(final boolean value) {
    this.convertPDFToImageEnabled = value;
  }

  /**
   * Returns the current value for the result format.
   */
  String resultFormat() {
      // This must equal the identifier of an entry in MAPPERS, or getResponseMapper throws.
      return resultFormat;
  }

  /**
   * For KNIME: sets the current value for the result format.
   *
   * @param value the new value that should be set
   */
  void resultFormat(final String value) {
      this.resultFormat = value;
  }
  
  /**
   * Returns the selected {@link ResponseMapper} for the specified
   * {@link #resultFormat()}, or throws a {@link java.util.NoSuchElementException} if none
   * exists.
   */
  ResponseMapper getResponseMapper() {
      // The lambda needs an effectively final value, so the field is read once into this local.
      final String resultFormat = resultFormat();
      // Picks the first mapper whose identifier equals resultFormat. With no match, orElseThrow
      // raises NoSuchElementException. Both configure and execute call this, and configure only
      // wraps validateSettings, so that exception is not turned into an InvalidSettingsException.
      return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
  }
}
