/*
 * Holds the settings of a node that sends text for translation and turns the JSON reply into a
 * table or raw output. Each request option is kept as a value, and each optional one also has a
 * boolean enabled flag. saveSettingsTo writes every field under its own key, and loadSettingsFrom
 * reads them back, using defaults for missing keys. validateSettings checks the required fields.
 * getResponseMapper picks an entry of MAPPERS by the stored result format, so the format string
 * and the mapper identifiers must agree.
 */
package com.bratavan.nodes.deepl.v2.operation.translatetext;

import com.bratavan.nodes.deepl.v2.ResponseMapper;
import com.bratavan.nodes.deepl.v2.SimpleResponseMapper;
import com.bratavan.nodes.deepl.v2.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

@SuppressWarnings("javadoc")
class TranslateTextNodeSettings {

  /**
   * Each option follows the same layout: a key string, a default, the current value and, for
   * optional options, an enabled key and flag that start false and are saved and loaded alongside
   * the value.
   */
  private static final String TEXT_KEY = "text";
  /**
   * The default is a one-element array whose only entry is null, so its length is 1, not 0, when
   * validateSettings checks it.
   */
  private static final String[] TEXT_DEFAULT_VALUE = new String[1];
  private String[] text = TEXT_DEFAULT_VALUE;
  /**
   * Package-visible so other code can offer these codes as choices. The default is the first
   * entry, "AR", and no code here checks that a loaded value is in this list.
   */
  static final String[] SOURCE_LANG_VALUES = new String[] { "AR", "BG", "CS", "DA", "DE", "EL", "EN", "ES", "ET", "FI",
      "FR", "HU", "ID", "IT", "JA", "KO", "LT", "LV", "NB", "NL", "PL", "PT", "RO", "RU", "SK", "SL", "SV", "TR",
      "UK", "ZH" };
  /**
   * The value is paired with its own enabled flag, so a chosen language and whether it is switched
   * on are stored separately.
   */
  private static final String SOURCE_LANG_KEY = "sourceLang";
  private static final String SOURCE_LANG_DEFAULT_VALUE = SOURCE_LANG_VALUES[0];
  private String sourceLang = SOURCE_LANG_DEFAULT_VALUE;
  private static final String SOURCE_LANG_ENABLED_KEY = "sourceLangEnabled";
  private boolean sourceLangEnabled = false;
  /**
   * Unlike the source list, this one has regional variants such as "EN-GB", "EN-US", "PT-BR" and
   * "ZH-HANT". Target language has no enabled flag, and validateSettings requires it.
   */
  static final String[] TARGET_LANG_VALUES = new String[] { "AR", "BG", "CS", "DA", "DE", "EL", "EN-GB", "EN-US",
      "ES", "ET", "FI", "FR", "HU", "ID", "IT", "JA", "KO", "LT", "LV", "NB", "NL", "PL", "PT-BR", "PT-PT", "RO",
      "RU", "SK", "SL", "SV", "TR", "UK", "ZH", "ZH-HANS", "ZH-HANT" };
  private static final String TARGET_LANG_KEY = "targetLang";
  private static final String TARGET_LANG_DEFAULT_VALUE = TARGET_LANG_VALUES[0];
  private String targetLang = TARGET_LANG_DEFAULT_VALUE;
  private static final String CONTEXT_KEY = "context";
  /**
   * The free-text options (context, glossary id and the three tag lists) default to null rather
   * than an empty string, so an unset value stays distinguishable.
   */
  private static final String CONTEXT_DEFAULT_VALUE = null;
  private String context = CONTEXT_DEFAULT_VALUE;
  private static final String CONTEXT_ENABLED_KEY = "contextEnabled";
  private boolean contextEnabled = false;
  private static final String SHOW_BILLED_CHARACTERS_KEY = "showBilledCharacters";
  /**
   * The billed-characters option is a boolean with its own boolean enabled flag, so two separate
   * flags govern it.
   */
  private static final boolean SHOW_BILLED_CHARACTERS_DEFAULT_VALUE = false;
  private boolean showBilledCharacters = SHOW_BILLED_CHARACTERS_DEFAULT_VALUE;
  private static final String SHOW_BILLED_CHARACTERS_ENABLED_KEY = "showBilledCharactersEnabled";
  private boolean showBilledCharactersEnabled = false;
  /**
   * The values are kept as strings, not numbers, because "nonewlines" sits beside "0" and "1". The
   * default "1" is the second entry, not the first as for most other lists.
   */
  static final String[] SPLIT_SENTENCES_VALUES = new String[] { "0", "1", "nonewlines" };
  private static final String SPLIT_SENTENCES_KEY = "splitSentences";
  private static final String SPLIT_SENTENCES_DEFAULT_VALUE = "1";
  private String splitSentences = SPLIT_SENTENCES_DEFAULT_VALUE;
  private static final String SPLIT_SENTENCES_ENABLED_KEY = "splitSentencesEnabled";
  private boolean splitSentencesEnabled = false;
  static final String[] PRESERVE_FORMATTING_VALUES = new String[] { "0", "1" };
  private static final String PRESERVE_FORMATTING_KEY = "preserveFormatting";
  private static final String PRESERVE_FORMATTING_DEFAULT_VALUE = "0";
  private String preserveFormatting = PRESERVE_FORMATTING_DEFAULT_VALUE;
  private static final String PRESERVE_FORMATTING_ENABLED_KEY = "preserveFormattingEnabled";
  private boolean preserveFormattingEnabled = false;
  /**
   * The default "default" is set as a literal, which happens to equal the first entry.
   */
  static final String[] FORMALITY_VALUES = new String[] { "default", "more", "less", "prefer_more", "prefer_less" };
  private static final String FORMALITY_KEY = "formality";
  private static final String FORMALITY_DEFAULT_VALUE = "default";
  private String formality = FORMALITY_DEFAULT_VALUE;
  private static final String FORMALITY_ENABLED_KEY = "formalityEnabled";
  private boolean formalityEnabled = false;
  static final String[] MODEL_TYPE_VALUES = new String[] { "quality_optimized", "prefer_quality_optimized",
      "latency_optimized" };
  private static final String MODEL_TYPE_KEY = "modelType";
  private static final String MODEL_TYPE_DEFAULT_VALUE = MODEL_TYPE_VALUES[0];
  private String modelType = MODEL_TYPE_DEFAULT_VALUE;
  private static final String MODEL_TYPE_ENABLED_KEY = "modelTypeEnabled";
  private boolean modelTypeEnabled = false;
  private static final String GLOSSARY_ID_KEY = "glossaryId";
  private static final String GLOSSARY_ID_DEFAULT_VALUE = null;
  private String glossaryId = GLOSSARY_ID_DEFAULT_VALUE;
  private static final String GLOSSARY_ID_ENABLED_KEY = "glossaryIdEnabled";
  private boolean glossaryIdEnabled = false;
  static final String[] TAG_HANDLING_VALUES = new String[] { "xml", "html" };
  private static final String TAG_HANDLING_KEY = "tagHandling";
  private static final String TAG_HANDLING_DEFAULT_VALUE = TAG_HANDLING_VALUES[0];
  private String tagHandling = TAG_HANDLING_DEFAULT_VALUE;
  private static final String TAG_HANDLING_ENABLED_KEY = "tagHandlingEnabled";
  private boolean tagHandlingEnabled = false;
  /**
   * The list holds only "0", so this option's value can only be "0" when chosen from the list.
   */
  static final String[] OUTLINE_DETECTION_VALUES = new String[] { "0" };
  private static final String OUTLINE_DETECTION_KEY = "outlineDetection";
  private static final String OUTLINE_DETECTION_DEFAULT_VALUE = OUTLINE_DETECTION_VALUES[0];
  private String outlineDetection = OUTLINE_DETECTION_DEFAULT_VALUE;
  private static final String OUTLINE_DETECTION_ENABLED_KEY = "outlineDetectionEnabled";
  private boolean outlineDetectionEnabled = false;
  private static final String NON_SPLITTING_TAGS_KEY = "nonSplittingTags";
  private static final String NON_SPLITTING_TAGS_DEFAULT_VALUE = null;
  private String nonSplittingTags = NON_SPLITTING_TAGS_DEFAULT_VALUE;
  private static final String NON_SPLITTING_TAGS_ENABLED_KEY = "nonSplittingTagsEnabled";
  private boolean nonSplittingTagsEnabled = false;
  private static final String SPLITTING_TAGS_KEY = "splittingTags";
  private static final String SPLITTING_TAGS_DEFAULT_VALUE = null;
  private String splittingTags = SPLITTING_TAGS_DEFAULT_VALUE;
  private static final String SPLITTING_TAGS_ENABLED_KEY = "splittingTagsEnabled";
  private boolean splittingTagsEnabled = false;
  private static final String IGNORE_TAGS_KEY = "ignoreTags";
  private static final String IGNORE_TAGS_DEFAULT_VALUE = null;
  private String ignoreTags = IGNORE_TAGS_DEFAULT_VALUE;
  private static final String IGNORE_TAGS_ENABLED_KEY = "ignoreTagsEnabled";
  private boolean ignoreTagsEnabled = false;
  /**
   * Order matters: the first mapper's identifier is the default result format. In the Jolt shift
   * spec, "#2" is the index of the matching element two levels up, which is the index in the
   * translations array. So with two translations, each field of the first goes to rows[0] and each
   * field of the second to rows[1], at columns 0 to 3. The addBodyColumn calls must stay in the
   * same order as those column indices.
   */
  static final ResponseMapper[] MAPPERS = {
      new TransformToTableMapper.Builder().useJoltMapping(
          "[{\"operation\":\"shift\",\"spec\":{\"translations\":{\"*\":{\"detected_source_language\":\"rows[#2][0]\",\"text\":\"rows[#2][1]\",\"billed_characters\":\"rows[#2][2]\",\"model_type_used\":\"rows[#2][3]\"}}}}]")
          .addBodyColumn(new DataColumnSpecCreator("Detected Source Language", StringCell.StringCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Text", StringCell.StringCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Billed Characters", LongCell.LongCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Model Type Used", StringCell.StringCellFactory.TYPE).createSpec()).build(),
      new SimpleResponseMapper.Builder().withBody().build() };
  private static final String RESULT_FORMAT_KEY = "resultFormat";
  /**
   * Resolved once, when the class is initialised, from the first mapper, so reordering MAPPERS
   * changes the default format of newly created settings.
   */
  private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
  private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

  /**
   * Writes each value and each enabled flag under its key. The keys here must match those read in
   * loadSettingsFrom, or saved values silently fall back to defaults on reload.
   */
  void saveSettingsTo(final NodeSettingsWO settings) {
    settings.addStringArray(TEXT_KEY, text);
    settings.addString(SOURCE_LANG_KEY, sourceLang);
    settings.addBoolean(SOURCE_LANG_ENABLED_KEY, sourceLangEnabled);
    settings.addString(TARGET_LANG_KEY, targetLang);
    settings.addString(CONTEXT_KEY, context);
    settings.addBoolean(CONTEXT_ENABLED_KEY, contextEnabled);
    settings.addBoolean(SHOW_BILLED_CHARACTERS_KEY, showBilledCharacters);
    settings.addBoolean(SHOW_BILLED_CHARACTERS_ENABLED_KEY, showBilledCharactersEnabled);
    settings.addString(SPLIT_SENTENCES_KEY, splitSentences);
    settings.addBoolean(SPLIT_SENTENCES_ENABLED_KEY, splitSentencesEnabled);
    settings.addString(PRESERVE_FORMATTING_KEY, preserveFormatting);
    settings.addBoolean(PRESERVE_FORMATTING_ENABLED_KEY, preserveFormattingEnabled);
    settings.addString(FORMALITY_KEY, formality);
    settings.addBoolean(FORMALITY_ENABLED_KEY, formalityEnabled);
    settings.addString(MODEL_TYPE_KEY, modelType);
    settings.addBoolean(MODEL_TYPE_ENABLED_KEY, modelTypeEnabled);
    settings.addString(GLOSSARY_ID_KEY, glossaryId);
    settings.addBoolean(GLOSSARY_ID_ENABLED_KEY, glossaryIdEnabled);
    settings.addString(TAG_HANDLING_KEY, tagHandling);
    settings.addBoolean(TAG_HANDLING_ENABLED_KEY, tagHandlingEnabled);
    settings.addString(OUTLINE_DETECTION_KEY, outlineDetection);
    settings.addBoolean(OUTLINE_DETECTION_ENABLED_KEY, outlineDetectionEnabled);
    settings.addString(NON_SPLITTING_TAGS_KEY, nonSplittingTags);
    settings.addBoolean(NON_SPLITTING_TAGS_ENABLED_KEY, nonSplittingTagsEnabled);
    settings.addString(SPLITTING_TAGS_KEY, splittingTags);
    settings.addBoolean(SPLITTING_TAGS_ENABLED_KEY, splittingTagsEnabled);
    settings.addString(IGNORE_TAGS_KEY, ignoreTags);
    settings.addBoolean(IGNORE_TAGS_ENABLED_KEY, ignoreTagsEnabled);
    settings.addString(RESULT_FORMAT_KEY, resultFormat);
  }

  /**
   * Uses the getters that take a default, so a missing key never throws. Values are taken as
   * stored, with no check against the *_VALUES lists.
   */
  void loadSettingsFrom(final NodeSettingsRO settings) {
    this.text = settings.getStringArray(TEXT_KEY, TEXT_DEFAULT_VALUE);
    this.sourceLang = settings.getString(SOURCE_LANG_KEY, SOURCE_LANG_DEFAULT_VALUE);
    // Enabled flags default to the literal false when absent, matching the field initialisers.
    this.sourceLangEnabled = settings.getBoolean(SOURCE_LANG_ENABLED_KEY, false);
    this.targetLang = settings.getString(TARGET_LANG_KEY, TARGET_LANG_DEFAULT_VALUE);
    this.context = settings.getString(CONTEXT_KEY, CONTEXT_DEFAULT_VALUE);
    this.contextEnabled = settings.getBoolean(CONTEXT_ENABLED_KEY, false);
    this.showBilledCharacters = settings.getBoolean(SHOW_BILLED_CHARACTERS_KEY, SHOW_BILLED_CHARACTERS_DEFAULT_VALUE);
    this.showBilledCharactersEnabled = settings.getBoolean(SHOW_BILLED_CHARACTERS_ENABLED_KEY, false);
    this.splitSentences = settings.getString(SPLIT_SENTENCES_KEY, SPLIT_SENTENCES_DEFAULT_VALUE);
    this.splitSentencesEnabled = settings.getBoolean(SPLIT_SENTENCES_ENABLED_KEY, false);
    this.preserveFormatting = settings.getString(PRESERVE_FORMATTING_KEY, PRESERVE_FORMATTING_DEFAULT_VALUE);
    this.preserveFormattingEnabled = settings.getBoolean(PRESERVE_FORMATTING_ENABLED_KEY, false);
    this.formality = settings.getString(FORMALITY_KEY, FORMALITY_DEFAULT_VALUE);
    this.formalityEnabled = settings.getBoolean(FORMALITY_ENABLED_KEY, false);
    this.modelType = settings.getString(MODEL_TYPE_KEY, MODEL_TYPE_DEFAULT_VALUE);
    this.modelTypeEnabled = settings.getBoolean(MODEL_TYPE_ENABLED_KEY, false);
    this.glossaryId = settings.getString(GLOSSARY_ID_KEY, GLOSSARY_ID_DEFAULT_VALUE);
    this.glossaryIdEnabled = settings.getBoolean(GLOSSARY_ID_ENABLED_KEY, false);
    this.tagHandling = settings.getString(TAG_HANDLING_KEY, TAG_HANDLING_DEFAULT_VALUE);
    this.tagHandlingEnabled = settings.getBoolean(TAG_HANDLING_ENABLED_KEY, false);
    this.outlineDetection = settings.getString(OUTLINE_DETECTION_KEY, OUTLINE_DETECTION_DEFAULT_VALUE);
    this.outlineDetectionEnabled = settings.getBoolean(OUTLINE_DETECTION_ENABLED_KEY, false);
    this.nonSplittingTags = settings.getString(NON_SPLITTING_TAGS_KEY, NON_SPLITTING_TAGS_DEFAULT_VALUE);
    this.nonSplittingTagsEnabled = settings.getBoolean(NON_SPLITTING_TAGS_ENABLED_KEY, false);
    this.splittingTags = settings.getString(SPLITTING_TAGS_KEY, SPLITTING_TAGS_DEFAULT_VALUE);
    this.splittingTagsEnabled = settings.getBoolean(SPLITTING_TAGS_ENABLED_KEY, false);
    this.ignoreTags = settings.getString(IGNORE_TAGS_KEY, IGNORE_TAGS_DEFAULT_VALUE);
    this.ignoreTagsEnabled = settings.getBoolean(IGNORE_TAGS_ENABLED_KEY, false);
    // When the key is absent, this falls back to the literal "raw_response", not
    // RESULT_FORMAT_DEFAULT_VALUE. A newly constructed object and one loaded without this key can
    // therefore hold different formats. getResponseMapper succeeds for this one only if some
    // mapper's identifier equals "raw_response".
    this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
  }

  /**
   * Checks only presence, in a fixed order, and throws for the first failure. Text must be a
   * non-null, non-empty array, and target language and result format must be non-empty strings.
   * Entries of the text array and all optional options are not inspected.
   */
  void validateSettings() throws InvalidSettingsException {
    // An array such as the default {null} passes this check because only its length is tested.
    if (text == null || text.length == 0) {
      throw new InvalidSettingsException("Value for “Text” is required.");
    }
    if (targetLang == null || targetLang.isEmpty()) {
      throw new InvalidSettingsException("Value for “Target Language” is required.");
    }
    if (resultFormat == null || resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for “Result Format” is required.");
    }
  }

  /**
   * Returns the stored array itself, so changes to its elements change these settings.
   */
  String[] text() {
    return text;
  }

  /**
   * Stores the given reference as is. Null is accepted here and rejected only later by
   * validateSettings.
   */
  void text(final String[] value) {
    text = value;
  }

  String sourceLang() {
    return sourceLang;
  }

  void sourceLang(final String value) {
    sourceLang = value;
  }

  boolean sourceLangEnabled() {
    return sourceLangEnabled;
  }

  void sourceLangEnabled(final boolean value) {
    sourceLangEnabled = value;
  }

  String targetLang() {
    return targetLang;
  }

  void targetLang(final String value) {
    targetLang = value;
  }

  String context() {
    return context;
  }

  void context(final String value) {
    context = value;
  }

  boolean contextEnabled() {
    return contextEnabled;
  }

  void contextEnabled(final boolean value) {
    contextEnabled = value;
  }

  /**
   * This is the option value itself; whether it is switched on is held separately in
   * showBilledCharactersEnabled.
   */
  boolean showBilledCharacters() {
    return showBilledCharacters;
  }

  void showBilledCharacters(final boolean value) {
    showBilledCharacters = value;
  }

  boolean showBilledCharactersEnabled() {
    return showBilledCharactersEnabled;
  }

  void showBilledCharactersEnabled(final boolean value) {
    showBilledCharactersEnabled = value;
  }

  String splitSentences() {
    return splitSentences;
  }

  void splitSentences(final String value) {
    splitSentences = value;
  }

  boolean splitSentencesEnabled() {
    return splitSentencesEnabled;
  }

  void splitSentencesEnabled(final boolean value) {
    splitSentencesEnabled = value;
  }

  String preserveFormatting() {
    return preserveFormatting;
  }

  void preserveFormatting(final String value) {
    preserveFormatting = value;
  }

  boolean preserveFormattingEnabled() {
    return preserveFormattingEnabled;
  }

  void preserveFormattingEnabled(final boolean value) {
    preserveFormattingEnabled = value;
  }

  String formality() {
    return formality;
  }

  void formality(final String value) {
    formality = value;
  }

  boolean formalityEnabled() {
    return formalityEnabled;
  }

  void formalityEnabled(final boolean value) {
    formalityEnabled = value;
  }

  String modelType() {
    return modelType;
  }

  void modelType(final String value) {
    modelType = value;
  }

  boolean modelTypeEnabled() {
    return modelTypeEnabled;
  }

  void modelTypeEnabled(final boolean value) {
    modelTypeEnabled = value;
  }

  String glossaryId() {
    return glossaryId;
  }

  void glossaryId(final String value) {
    glossaryId = value;
  }

  boolean glossaryIdEnabled() {
    return glossaryIdEnabled;
  }

  void glossaryIdEnabled(final boolean value) {
    glossaryIdEnabled = value;
  }

  String tagHandling() {
    return tagHandling;
  }

  void tagHandling(final String value) {
    tagHandling = value;
  }

  boolean tagHandlingEnabled() {
    return tagHandlingEnabled;
  }

  void tagHandlingEnabled(final boolean value) {
    tagHandlingEnabled = value;
  }

  String outlineDetection() {
    return outlineDetection;
  }

  void outlineDetection(final String value) {
    outlineDetection = value;
  }

  boolean outlineDetectionEnabled() {
    return outlineDetectionEnabled;
  }

  void outlineDetectionEnabled(final boolean value) {
    outlineDetectionEnabled = value;
  }

  String nonSplittingTags() {
    return nonSplittingTags;
  }

  void nonSplittingTags(final String value) {
    nonSplittingTags = value;
  }

  boolean nonSplittingTagsEnabled() {
    return nonSplittingTagsEnabled;
  }

  void nonSplittingTagsEnabled(final boolean value) {
    nonSplittingTagsEnabled = value;
  }

  String splittingTags() {
    return splittingTags;
  }

  void splittingTags(final String value) {
    splittingTags = value;
  }

  boolean splittingTagsEnabled() {
    return splittingTagsEnabled;
  }

  void splittingTagsEnabled(final boolean value) {
    splittingTagsEnabled = value;
  }

  String ignoreTags() {
    return ignoreTags;
  }

  void ignoreTags(final String value) {
    ignoreTags = value;
  }

  boolean ignoreTagsEnabled() {
    return ignoreTagsEnabled;
  }

  void ignoreTagsEnabled(final boolean value) {
    ignoreTagsEnabled = value;
  }

  /**
   * Must equal the identifier of one of MAPPERS for getResponseMapper to succeed.
   */
  String resultFormat() {
    return resultFormat;
  }

  /**
   * No check is made here; an unknown format surfaces only when getResponseMapper is called.
   */
  void resultFormat(final String value) {
    resultFormat = value;
  }

  /**
   * Scans MAPPERS in array order and returns the first mapper whose identifier equals the stored
   * format. For example, with the default format it returns MAPPERS[0]. If nothing matches, such
   * as an unknown string or null, orElseThrow throws NoSuchElementException, since equals is
   * called on the mapper's identifier and a null format equals no non-null identifier.
   */
  ResponseMapper getResponseMapper() {
    // Read once into a local so the lambda compares every mapper against one fixed value.
    final String resultFormat = resultFormat();
    return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
  }

}
