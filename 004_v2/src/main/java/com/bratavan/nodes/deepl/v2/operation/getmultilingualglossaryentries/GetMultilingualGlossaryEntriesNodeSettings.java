/*
 * Holds the four options of the glossary-entries request and stores them under fixed keys in the
 * node settings. The dialog and the model each keep their own instance, linked only through
 * saveSettingsTo and loadSettingsFrom. The static arrays double as the choices the dialog shows.
 * The result format is kept as a mapper identifier, which getResponseMapper resolves back to a
 * ResponseMapper.
 */
package com.bratavan.nodes.deepl.v2.operation.getmultilingualglossaryentries;

import com.bratavan.nodes.deepl.v2.ResponseMapper;
import com.bratavan.nodes.deepl.v2.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetMultilingualGlossaryEntriesNodeSettings {

  private static final String GLOSSARY_ID_KEY = "glossaryId";

  /**
   * There is no default ID, so validateSettings fails until one is entered.
   */
  private static final String GLOSSARY_ID_DEFAULT_VALUE = null;

  private String glossaryId = GLOSSARY_ID_DEFAULT_VALUE;

  /**
   * The dialog shows these in this order, and the first entry, "da", is the default; the target
   * list is a separate array with the same codes.
   */
  static final String[] SOURCE_LANG_VALUES = new String[] {//
      "da", "de", "en", "es", "fr", "it", "ja", "ko", "nb", "nl", "pl", "pt", "ro", "ru", "sv",
      "zh"//
  };

  private static final String SOURCE_LANG_KEY = "sourceLang";

  private static final String SOURCE_LANG_DEFAULT_VALUE = SOURCE_LANG_VALUES[0];

  private String sourceLang = SOURCE_LANG_DEFAULT_VALUE;

  static final String[] TARGET_LANG_VALUES =
      new String[] {//
          "da", "de", "en", "es", "fr", "it", "ja", "ko", "nb", "nl", "pl", "pt", "ro", "ru", "sv",
          "zh"//
      };

  private static final String TARGET_LANG_KEY = "targetLang";

  private static final String TARGET_LANG_DEFAULT_VALUE = TARGET_LANG_VALUES[0];

  private String targetLang = TARGET_LANG_DEFAULT_VALUE;

  /**
   * Holds a single mapper built with withBody(); its identifier is the default result format.
   */
  static final ResponseMapper[] MAPPERS = {//
      new SimpleResponseMapper.Builder().withBody().build()//
  };

  private static final String RESULT_FORMAT_KEY = "resultFormat";

  private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

  private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

  void saveSettingsTo(NodeSettingsWO settings) {
    settings.addString(GLOSSARY_ID_KEY, glossaryId);
    settings.addString(SOURCE_LANG_KEY, sourceLang);
    settings.addString(TARGET_LANG_KEY, targetLang);
    settings.addString(RESULT_FORMAT_KEY, resultFormat);
  }

  /**
   * Missing keys fall back to defaults instead of throwing, so settings written without a key
   * still load.
   */
  void loadSettingsFrom(NodeSettingsRO settings) {
    glossaryId = settings.getString(GLOSSARY_ID_KEY, GLOSSARY_ID_DEFAULT_VALUE);
    sourceLang = settings.getString(SOURCE_LANG_KEY, SOURCE_LANG_DEFAULT_VALUE);
    targetLang = settings.getString(TARGET_LANG_KEY, TARGET_LANG_DEFAULT_VALUE);
    resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
  }

  /**
   * Checks run in field order and stop at the first failure, so only one missing value is reported
   * at a time.
   */
  void validateSettings() throws InvalidSettingsException {
    if (glossaryId == null || glossaryId.isEmpty()) {
      throw new InvalidSettingsException("Value for “Glossary ID” is required.");
    }
    if (sourceLang == null || sourceLang.isEmpty()) {
      throw new InvalidSettingsException("Value for “Source Language” is required.");
    }
    if (targetLang == null || targetLang.isEmpty()) {
      throw new InvalidSettingsException("Value for “Target Language” is required.");
    }
    if (resultFormat == null || resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for “Result Format” is required.");
    }
  }

  String glossaryId() {
    return glossaryId;
  }

  void glossaryId(String value) {
    glossaryId = value;
  }

  String sourceLang() {
    return sourceLang;
  }

  void sourceLang(String value) {
    sourceLang = value;
  }

  String targetLang() {
    return targetLang;
  }

  void targetLang(String value) {
    targetLang = value;
  }

  String resultFormat() {
    return resultFormat;
  }

  void resultFormat(String value) {
    resultFormat = value;
  }

  /**
   * Searches MAPPERS in order by identifier; orElseThrow() throws NoSuchElementException to the
   * caller when no mapper matches.
   */
  ResponseMapper getResponseMapper() {
    String resultFormat = resultFormat();
    return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst()
        .orElseThrow();
  }


}
