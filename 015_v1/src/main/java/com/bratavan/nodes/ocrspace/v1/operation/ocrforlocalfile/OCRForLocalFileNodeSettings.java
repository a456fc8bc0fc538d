/*
 * Holds the options of an OCR request for a local file, each with its own key, default and field,
 * and moves them in and out of KNIME node settings. saveSettingsTo and loadSettingsFrom use the
 * same thirteen keys, so a value written by one comes back through the other. A key missing on
 * load falls back to a default instead of failing. validateSettings checks the filled fields, and
 * getResponseMapper turns the stored result format identifier back into one of the MAPPERS
 * entries.
 */
package com.bratavan.nodes.ocrspace.v1.operation.ocrforlocalfile;

import com.bratavan.nodes.ocrspace.v1.ResponseMapper;
import com.bratavan.nodes.ocrspace.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class OCRForLocalFileNodeSettings {

  private static final String FILE_KEY = "file";

  /**
   * With no file by default, a fresh instance fails validateSettings until file is set to a
   * non-empty string.
   */
  private static final String FILE_DEFAULT_VALUE = null;

  private String file = FILE_DEFAULT_VALUE;

  /**
   * These are the choices offered for the language field. A stored language is not checked against
   * this list, so any string round-trips through save and load.
   */
  static final String[] LANGUAGE_VALUES = new String[] {
      "ara",
      "bul",
      "chs",
      "cht",
      "hrv",
      "cze",
      "dan",
      "dut",
      "eng",
      "fin",
      "fre",
      "ger",
      "gre",
      "hun",
      "kor",
      "ita",
      "jpn",
      "pol",
      "por",
      "rus",
      "slv",
      "spa",
      "swe",
      "tur",
      "hin",
      "kan",
      "per",
      "tel",
      "tam",
      "tai",
      "vie"
  };

  private static final String LANGUAGE_KEY = "language";

  private static final String LANGUAGE_DEFAULT_VALUE = "eng";

  private String language = LANGUAGE_DEFAULT_VALUE;

  private static final String LANGUAGE_ENABLED_KEY = "languageEnabled";

  /**
   * Records whether the language value is in effect. The language itself is saved and loaded
   * whatever this flag holds.
   */
  private boolean languageEnabled = false;

  private static final String IS_OVERLAY_REQUIRED_KEY = "isOverlayRequired";

  private static final boolean IS_OVERLAY_REQUIRED_DEFAULT_VALUE = false;

  private boolean isOverlayRequired = IS_OVERLAY_REQUIRED_DEFAULT_VALUE;

  static final String[] FILETYPE_VALUES = new String[] {
      "PDF",
      "GIF",
      "PNG",
      "JPG",
      "TIF",
      "BMP"
  };

  private static final String FILETYPE_KEY = "filetype";

  /**
   * Takes the first entry, PDF. It relies on FILETYPE_VALUES being initialized first, which static
   * fields do in textual order.
   */
  private static final String FILETYPE_DEFAULT_VALUE = FILETYPE_VALUES[0];

  private String filetype = FILETYPE_DEFAULT_VALUE;

  private static final String FILETYPE_ENABLED_KEY = "filetypeEnabled";

  private boolean filetypeEnabled = false;

  private static final String DETECT_ORIENTATION_KEY = "detectOrientation";

  private static final boolean DETECT_ORIENTATION_DEFAULT_VALUE = false;

  private boolean detectOrientation = DETECT_ORIENTATION_DEFAULT_VALUE;

  private static final String IS_CREATE_SEARCHABLE_PDF_KEY = "isCreateSearchablePdf";

  private static final boolean IS_CREATE_SEARCHABLE_PDF_DEFAULT_VALUE = false;

  private boolean isCreateSearchablePdf = IS_CREATE_SEARCHABLE_PDF_DEFAULT_VALUE;

  private static final String IS_SEARCHABLE_PDF_HIDE_TEXT_LAYER_KEY = "isSearchablePdfHideTextLayer";

  private static final boolean IS_SEARCHABLE_PDF_HIDE_TEXT_LAYER_DEFAULT_VALUE = false;

  private boolean isSearchablePdfHideTextLayer = IS_SEARCHABLE_PDF_HIDE_TEXT_LAYER_DEFAULT_VALUE;

  private static final String SCALE_KEY = "scale";

  private static final boolean SCALE_DEFAULT_VALUE = false;

  private boolean scale = SCALE_DEFAULT_VALUE;

  private static final String IS_TABLE_KEY = "isTable";

  private static final boolean IS_TABLE_DEFAULT_VALUE = false;

  private boolean isTable = IS_TABLE_DEFAULT_VALUE;

  /**
   * Engine choices are kept as strings so they pass straight through addString and getString. The
   * default is the first entry.
   */
  static final String[] OCR_ENGINE_VALUES = new String[] {"1", "2", "3", "4"};

  private static final String OCR_ENGINE_KEY = "oCREngine";

  private static final String OCR_ENGINE_DEFAULT_VALUE = "1";

  private String oCREngine = OCR_ENGINE_DEFAULT_VALUE;

  /**
   * The one mapper here is built to take the response body. Its identifier is what resultFormat
   * stores and what getResponseMapper matches against.
   */
  static final ResponseMapper[] MAPPERS = new ResponseMapper[] {//
      new SimpleResponseMapper.Builder().withBody().build() //
  };

  private static final String RESULT_FORMAT_KEY = "resultFormat";

  /**
   * Also depends on MAPPERS being initialized above it, so a new instance resolves to MAPPERS[0]
   * without any load.
   */
  private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

  private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

  /**
   * These key names are what saved settings contain. Renaming one makes loadSettingsFrom miss it
   * and fall back to that key's default.
   */
  void saveSettingsTo(final NodeSettingsWO settings) {
    settings.addString(FILE_KEY, file);
    settings.addString(LANGUAGE_KEY, language);
    settings.addBoolean(LANGUAGE_ENABLED_KEY, languageEnabled);
    settings.addBoolean(IS_OVERLAY_REQUIRED_KEY, isOverlayRequired);
    settings.addString(FILETYPE_KEY, filetype);
    settings.addBoolean(FILETYPE_ENABLED_KEY, filetypeEnabled);
    settings.addBoolean(DETECT_ORIENTATION_KEY, detectOrientation);
    settings.addBoolean(IS_CREATE_SEARCHABLE_PDF_KEY, isCreateSearchablePdf);
    settings.addBoolean(IS_SEARCHABLE_PDF_HIDE_TEXT_LAYER_KEY, isSearchablePdfHideTextLayer);
    settings.addBoolean(SCALE_KEY, scale);
    settings.addBoolean(IS_TABLE_KEY, isTable);
    settings.addString(OCR_ENGINE_KEY, oCREngine);
    settings.addString(RESULT_FORMAT_KEY, resultFormat);
  }

  /**
   * Every read supplies a default, so settings that lack a key still load without throwing.
   */
  void loadSettingsFrom(final NodeSettingsRO settings) {
    file = settings.getString(FILE_KEY, FILE_DEFAULT_VALUE);
    language = settings.getString(LANGUAGE_KEY, LANGUAGE_DEFAULT_VALUE);
    languageEnabled = settings.getBoolean(LANGUAGE_ENABLED_KEY, false);
    isOverlayRequired = settings.getBoolean(IS_OVERLAY_REQUIRED_KEY, false);
    filetype = settings.getString(FILETYPE_KEY, FILETYPE_DEFAULT_VALUE);
    filetypeEnabled = settings.getBoolean(FILETYPE_ENABLED_KEY, false);
    detectOrientation = settings.getBoolean(DETECT_ORIENTATION_KEY, false);
    isCreateSearchablePdf = settings.getBoolean(IS_CREATE_SEARCHABLE_PDF_KEY, false);
    isSearchablePdfHideTextLayer = settings.getBoolean(IS_SEARCHABLE_PDF_HIDE_TEXT_LAYER_KEY, false);
    scale = settings.getBoolean(SCALE_KEY, false);
    isTable = settings.getBoolean(IS_TABLE_KEY, false);
    oCREngine = settings.getString(OCR_ENGINE_KEY, OCR_ENGINE_DEFAULT_VALUE);
    // When the key is missing, the value becomes the literal raw_response rather than
    // RESULT_FORMAT_DEFAULT_VALUE. getResponseMapper finds a mapper for it only if one carries
    // that identifier.
    resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
  }

  /**
   * Checks only the three required strings, in the order file, OCR engine, result format, and
   * throws on the first that is null or empty. Flags and list-backed values are not checked.
   */
  void validateSettings() throws InvalidSettingsException {
    if (file == null || file.isEmpty()) {
      throw new InvalidSettingsException("Value for “File” is required.");
    }
    if (oCREngine == null || oCREngine.isEmpty()) {
      throw new InvalidSettingsException("Value for “OCR Engine” is required.");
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

  boolean isOverlayRequired() {
    return isOverlayRequired;
  }

  void isOverlayRequired(final boolean value) {
    isOverlayRequired = value;
  }

  String filetype() {
    return filetype;
  }

  void filetype(final String value) {
    filetype = value;
  }

  boolean filetypeEnabled() {
    return filetypeEnabled;
  }

  void filetypeEnabled(final boolean value) {
    filetypeEnabled = value;
  }

  boolean detectOrientation() {
    return detectOrientation;
  }

  void detectOrientation(final boolean value) {
    detectOrientation = value;
  }

  boolean isCreateSearchablePdf() {
    return isCreateSearchablePdf;
  }

  void isCreateSearchablePdf(final boolean value) {
    isCreateSearchablePdf = value;
  }

  boolean isSearchablePdfHideTextLayer() {
    return isSearchablePdfHideTextLayer;
  }

  void isSearchablePdfHideTextLayer(final boolean value) {
    isSearchablePdfHideTextLayer = value;
  }

  boolean scale() {
    return scale;
  }

  void scale(final boolean value) {
    scale = value;
  }

  boolean isTable() {
    return isTable;
  }

  void isTable(final boolean value) {
    isTable = value;
  }

  String oCREngine() {
    return oCREngine;
  }

  void oCREngine(final String value) {
    oCREngine = value;
  }

  String resultFormat() {
    return resultFormat;
  }

  void resultFormat(final String value) {
    resultFormat = value;
  }

  /**
   * Searches MAPPERS in order for the first mapper whose identifier equals the stored one. With no
   * match, orElseThrow throws NoSuchElementException, so a result format outside MAPPERS fails
   * here rather than on load.
   */
  ResponseMapper getResponseMapper() {
    final String resultFormat = resultFormat();
    return Arrays.stream(MAPPERS)//
        .filter(m -> m.identifier().equals(resultFormat))//
        .findFirst() //
        .orElseThrow();
  }

}
