package com.bratavan.nodes.brevo.v3.operation.getwhatsappcampaigns;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Settings for the "GetWhatsAppCampaigns" node.
 */
class GetWhatsAppCampaignsNodeSettings {

  /**
   * Key strings are the persisted names. Changing one makes saved settings fall back to the
   * default on load.
   */
  private static final String START_DATE_KEY = "startDate";
  /**
   * Null default. Once the dialog saves, this becomes "" instead.
   */
  private static final String START_DATE_DEFAULT_VALUE = null;
  private String startDate = START_DATE_DEFAULT_VALUE;

  private static final String START_DATE_ENABLED_KEY = "startDateEnabled";
  private boolean startDateEnabled = false;

  private static final String END_DATE_KEY = "endDate";
  private static final String END_DATE_DEFAULT_VALUE = null;
  private String endDate = END_DATE_DEFAULT_VALUE;

  private static final String END_DATE_ENABLED_KEY = "endDateEnabled";
  private boolean endDateEnabled = false;

  private static final String LIMIT_KEY = "limit";
  final static Integer LIMIT_DEFAULT_VALUE = 50;
  /**
   * These bounds are enforced only by the dialog spinner; validateSettings does not check them.
   */
  final static Integer LIMIT_MINIMUM_VALUE = 0;
  final static Integer LIMIT_MAXIMUM_VALUE = 100;
  private int limit = LIMIT_DEFAULT_VALUE;

  private static final String LIMIT_ENABLED_KEY = "limitEnabled";
  private boolean limitEnabled = false;

  private static final String OFFSET_KEY = "offset";
  final static Integer OFFSET_DEFAULT_VALUE = 0;
  /**
   * Null bounds leave the dialog spinner unbounded.
   */
  final static Integer OFFSET_MINIMUM_VALUE = null;
  final static Integer OFFSET_MAXIMUM_VALUE = null;
  private int offset = OFFSET_DEFAULT_VALUE;

  private static final String OFFSET_ENABLED_KEY = "offsetEnabled";
  private boolean offsetEnabled = false;

  /**
   * Order defines the combo box order; the default "desc" is one of these values.
   */
  final static String[] SORT_VALUES = new String[]{"asc", "desc"};

  private static final String SORT_KEY = "sort";
  private static final String SORT_DEFAULT_VALUE = "desc";
  private String sort = SORT_DEFAULT_VALUE;

  private static final String SORT_ENABLED_KEY = "sortEnabled";
  private boolean sortEnabled = false;

  /**
   * Each mapper is one selectable result format, matched by identifier(). The first one is the
   * default.
   */
  final static ResponseMapper[] MAPPERS = new ResponseMapper[] {
      new SimpleResponseMapper.Builder()
          .withBody()
          .build(),
  };
  
  private static final String RESULT_FORMAT_KEY = "resultFormat";
  /**
   * Must be declared after MAPPERS, since static fields are initialized in textual order.
   */
  private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
  private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

  /**
   * Saves current parameters to settings object.
   *
   * @param settings To save to.
   */
  void saveSettingsTo(final NodeSettingsWO settings) {
    // Disabled values are saved too, so turning a parameter off and on again keeps its value.
    settings.addString(START_DATE_KEY, this.startDate);
    settings.addBoolean(START_DATE_ENABLED_KEY, this.startDateEnabled);
    settings.addString(END_DATE_KEY, this.endDate);
    settings.addBoolean(END_DATE_ENABLED_KEY, this.endDateEnabled);
    settings.addInt(LIMIT_KEY, this.limit);
    settings.addBoolean(LIMIT_ENABLED_KEY, this.limitEnabled);
    settings.addInt(OFFSET_KEY, this.offset);
    settings.addBoolean(OFFSET_ENABLED_KEY, this.offsetEnabled);
    settings.addString(SORT_KEY, this.sort);
    settings.addBoolean(SORT_ENABLED_KEY, this.sortEnabled);
    settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
  }

  /**
   * Loads parameters from NodeSettings into this object.
   *
   * @param settings To load from.
   */
  void loadSettingsFrom(final NodeSettingsRO settings) {
    // A missing key falls back to its default, so settings that lack a key still load.
    this.startDate = settings.getString(START_DATE_KEY, START_DATE_DEFAULT_VALUE);
    this.startDateEnabled = settings.getBoolean(START_DATE_ENABLED_KEY, false);
    this.endDate = settings.getString(END_DATE_KEY, END_DATE_DEFAULT_VALUE);
    this.endDateEnabled = settings.getBoolean(END_DATE_ENABLED_KEY, false);
    this.limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
    this.limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);
    this.offset = settings.getInt(OFFSET_KEY, OFFSET_DEFAULT_VALUE);
    this.offsetEnabled = settings.getBoolean(OFFSET_ENABLED_KEY, false);
    this.sort = settings.getString(SORT_KEY, SORT_DEFAULT_VALUE);
    this.sortEnabled = settings.getBoolean(SORT_ENABLED_KEY, false);
    // The fallback here is "raw_response", not RESULT_FORMAT_DEFAULT_VALUE. getResponseMapper
    // resolves it only if some mapper has that identifier.
    this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
  }

  /**
   * Validates current parameters. This is also called from the model on
   * configure after loading settings everything needs to be set, if it is not
   * default.
   *
   * @throws InvalidSettingsException if a parameter is wrong.
   */
  void validateSettings() throws InvalidSettingsException {
    // Only the result format is checked, and it need not match a mapper to pass.
    if (resultFormat == null || resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
    }
  }

  /**
   * Sets current value.
   *
   * @param value New value.
   */
  void startDate(final String value) {
    this.startDate = value;
  }

  /**
   * @return Current value.
   */
  String startDate() {
    return this.startDate;
  }

  /**
   * Sets current value.
   *
   * @param value New value.
   */
  void startDateEnabled(final boolean value) {
    this.startDateEnabled = value;
  }

  /**
   * @return Current value.
   */
  boolean startDateEnabled() {
    return this.startDateEnabled;
  }

  /**
   * Sets current value.
   *
   * @param value New value.
   */
  void endDate(final String value) {
    this.endDate = value;
  }

  /**
   * @return Current value.
   */
  String endDate() {
    return this.endDate;
  }

  /**
   * Sets current value.
   *
   * @param value New value.
   */
  void endDateEnabled(final boolean value) {
    this.endDateEnabled = value;
  }

  /**
   * @return Current value.
   */
  boolean endDateEnabled() {
    return this.endDateEnabled;
  }

  /**
   * Sets current value.
   *
   * @param value New value.
   */
  void limit(final int value) {
    this.limit = value;
  }

  /**
   * @return Current value.
   */
  int limit() {
    return this.limit;
  }

  /**
   * Sets current value.
   *
   * @param value New value.
   */
  void limitEnabled(final boolean value) {
    this.limitEnabled = value;
  }

  /**
   * @return Current value.
   */
  boolean limitEnabled() {
    return this.limitEnabled;
  }

  /**
   * Sets current value.
   *
   * @param value New value.
   */
  void offset(final int value) {
    this.offset = value;
  }

  /**
   * @return Current value.
   */
  int offset() {
    return this.offset;
  }

  /**
   * Sets current value.
   *
   * @param value New value.
   */
  void offsetEnabled(final boolean value) {
    this.offsetEnabled = value;
  }

  /**
   * @return Current value.
   */
  boolean offsetEnabled() {
    return this.offsetEnabled;
  }

  /**
   * Sets current value.
   *
   * @param value New value.
   */
  void sort(final String value) {
    this.sort = value;
  }

  /**
   * @return Current value.
   */
  String sort() {
    return this.sort;
  }

  /**
   * Sets current value.
   *
   * @param value New value.
   */
  void sortEnabled(final boolean value) {
    this.sortEnabled = value;
  }

  /**
   * @return Current value.
   */
  boolean sortEnabled() {
    return this.sortEnabled;
  }

  /**
   * Sets current value.
   *
   * @param value New value.
   */
  void resultFormat(final String value) {
    this.resultFormat = value;
  }

  /**
   * @return Current value.
   */
  String resultFormat() {
    return this.resultFormat;
  }
  
  /**
   * Returns the first mapper whose identifier equals resultFormat. Throws NoSuchElementException
   * when none matches, which includes a null resultFormat.
   */
  ResponseMapper getResponseMapper() {
    final String resultFormat = resultFormat();
    return Arrays.stream(MAPPERS)
        .filter(m -> m.identifier().equals(resultFormat))
        .findFirst().orElseThrow();
  }
}
