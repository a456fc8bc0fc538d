/*
 * Holds every option of the cases-list node and moves it to and from KNIME node settings. Each
 * query filter is a pair of fields, a value and an Enabled flag, stored under separate keys, so a
 * value is kept while its filter is switched off; the model sends a filter only when its flag is
 * set. responseType gives the media type for the accept header. resultFormat chooses, by
 * identifier, one of the two mappers in MAPPERS that turn the HTTP response into a table.
 * saveSettingsTo and loadSettingsFrom use the same keys, and loading falls back to a default for
 * any key that is missing.
 */
package com.bratavan.nodes.openlegaldata.de.operation.caseslist;

import com.bratavan.nodes.openlegaldata.de.ResponseMapper;
import com.bratavan.nodes.openlegaldata.de.SimpleResponseMapper;
import com.bratavan.nodes.openlegaldata.de.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class CasesListNodeSettings {


  /**
   * Keys are the names in the saved settings; renaming one makes previously saved workflows load
   * that option's default instead. String filters start as null.
   */
  private static final String ORDERING_KEY = "ordering";
  private static final String ORDERING_DEFAULT_VALUE = null;
  private String ordering = ORDERING_DEFAULT_VALUE;

  private static final String ORDERING_ENABLED_KEY = "orderingEnabled";
  /**
   * Every Enabled flag starts false, so a freshly created node sends no query parameters at all.
   */
  private boolean orderingEnabled = false;

  private static final String COURT_KEY = "court";
  private static final String COURT_DEFAULT_VALUE = null;
  private String court = COURT_DEFAULT_VALUE;

  private static final String COURT_ENABLED_KEY = "courtEnabled";
  private boolean courtEnabled = false;

  /**
   * These court values are sent under double-underscore names such as court__state and
   * court__slug, while court itself is sent as plain court.
   */
  private static final String COURT_STATE_KEY = "courtState";
  private static final String COURT_STATE_DEFAULT_VALUE = null;
  private String courtState = COURT_STATE_DEFAULT_VALUE;

  private static final String COURT_STATE_ENABLED_KEY = "courtStateEnabled";
  private boolean courtStateEnabled = false;

  private static final String HAS_REFERENCE_TO_LAW_KEY = "hasReferenceToLaw";
  private static final String HAS_REFERENCE_TO_LAW_DEFAULT_VALUE = null;
  /**
   * Kept as a String rather than a boolean, so whatever text is stored is sent verbatim as
   * has_reference_to_law.
   */
  private String hasReferenceToLaw = HAS_REFERENCE_TO_LAW_DEFAULT_VALUE;

  private static final String HAS_REFERENCE_TO_LAW_ENABLED_KEY = "hasReferenceToLawEnabled";
  private boolean hasReferenceToLawEnabled = false;

  private static final String COURT_SLUG_KEY = "courtSlug";
  private static final String COURT_SLUG_DEFAULT_VALUE = null;
  private String courtSlug = COURT_SLUG_DEFAULT_VALUE;

  private static final String COURT_SLUG_ENABLED_KEY = "courtSlugEnabled";
  private boolean courtSlugEnabled = false;

  private static final String COURT_JURISDICTION_KEY = "courtJurisdiction";
  private static final String COURT_JURISDICTION_DEFAULT_VALUE = null;
  private String courtJurisdiction = COURT_JURISDICTION_DEFAULT_VALUE;

  private static final String COURT_JURISDICTION_ENABLED_KEY = "courtJurisdictionEnabled";
  private boolean courtJurisdictionEnabled = false;

  private static final String COURT_LEVEL_OF_APPEAL_KEY = "courtLevelOfAppeal";
  private static final String COURT_LEVEL_OF_APPEAL_DEFAULT_VALUE = null;
  private String courtLevelOfAppeal = COURT_LEVEL_OF_APPEAL_DEFAULT_VALUE;

  private static final String COURT_LEVEL_OF_APPEAL_ENABLED_KEY = "courtLevelOfAppealEnabled";
  private boolean courtLevelOfAppealEnabled = false;

  private static final String DATE_KEY = "date";
  private static final String DATE_DEFAULT_VALUE = null;
  /**
   * Date is free text; nothing here parses or checks its format before it is sent.
   */
  private String date = DATE_DEFAULT_VALUE;

  private static final String DATE_ENABLED_KEY = "dateEnabled";
  private boolean dateEnabled = false;

  private static final String SLUG_KEY = "slug";
  private static final String SLUG_DEFAULT_VALUE = null;
  private String slug = SLUG_DEFAULT_VALUE;

  private static final String SLUG_ENABLED_KEY = "slugEnabled";
  private boolean slugEnabled = false;

  private static final String FILE_NUMBER_KEY = "fileNumber";
  private static final String FILE_NUMBER_DEFAULT_VALUE = null;
  private String fileNumber = FILE_NUMBER_DEFAULT_VALUE;

  private static final String FILE_NUMBER_ENABLED_KEY = "fileNumberEnabled";
  private boolean fileNumberEnabled = false;

  private static final String ECLI_KEY = "ecli";
  private static final String ECLI_DEFAULT_VALUE = null;
  private String ecli = ECLI_DEFAULT_VALUE;

  private static final String ECLI_ENABLED_KEY = "ecliEnabled";
  private boolean ecliEnabled = false;

  private static final String PAGE_KEY = "page";
  static final Integer PAGE_DEFAULT_VALUE = 0;
  static final Integer PAGE_MINIMUM_VALUE = null;
  static final Integer PAGE_MAXIMUM_VALUE = null;
  /**
   * Unlike the String filters, page is a primitive int, so it defaults to 0 rather than null and,
   * when enabled, is sent as a number; page 3 becomes page=3.
   */
  private int page = PAGE_DEFAULT_VALUE;

  private static final String PAGE_ENABLED_KEY = "pageEnabled";
  private boolean pageEnabled = false;

  private static final String PAGE_SIZE_KEY = "pageSize";
  static final Integer PAGE_SIZE_DEFAULT_VALUE = 0;
  static final Integer PAGE_SIZE_MINIMUM_VALUE = null;
  static final Integer PAGE_SIZE_MAXIMUM_VALUE = null;
  /**
   * Same as page: a primitive int that defaults to 0 and is sent as page_size only when its flag
   * is set.
   */
  private int pageSize = PAGE_SIZE_DEFAULT_VALUE;

  private static final String PAGE_SIZE_ENABLED_KEY = "pageSizeEnabled";
  private boolean pageSizeEnabled = false;

  private static final String RESPONSE_TYPE_KEY = "responseType";
  /**
   * Lists the media types offered; the default is the first, application/json. The default must
   * stay declared after the array, since static fields initialize in textual order.
   */
  static final String[] RESPONSE_TYPE_VALUES = { "application/json", "application/xml" };
  static final String RESPONSE_TYPE_DEFAULT_VALUE = RESPONSE_TYPE_VALUES[0];
  private String responseType = RESPONSE_TYPE_DEFAULT_VALUE;

  /**
   * The first mapper's Jolt shift takes each element of the response's results array and writes
   * its ten fields into rows[i][0] to rows[i][9], with element i becoming row i. The indexes must
   * follow the order of the addBodyColumn calls; for example, file_number goes to index 3, the
   * fourth column, File Number. id becomes a Long column, court a JSON column and the two
   * timestamps zoned date-time columns, while date stays a string.
   */
  static final ResponseMapper[] MAPPERS = {
      new TransformToTableMapper.Builder()
              .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"results\":{\"*\":{\"id\":\"rows[#2][0]\",\"slug\":\"rows[#2][1]\",\"court\":\"rows[#2][2]\",\"file_number\":\"rows[#2][3]\",\"date\":\"rows[#2][4]\",\"created_date\":\"rows[#2][5]\",\"updated_date\":\"rows[#2][6]\",\"type\":\"rows[#2][7]\",\"ecli\":\"rows[#2][8]\",\"content\":\"rows[#2][9]\"}}}}]")
              .addBodyColumn(new DataColumnSpecCreator("Id", LongCell.LongCellFactory.TYPE).createSpec())
              .addBodyColumn(new DataColumnSpecCreator("Slug", StringCell.StringCellFactory.TYPE).createSpec())
              .addBodyColumn(new DataColumnSpecCreator("Court", JSONCellFactory.TYPE).createSpec())
              .addBodyColumn(new DataColumnSpecCreator("File Number", StringCell.StringCellFactory.TYPE).createSpec())
              .addBodyColumn(new DataColumnSpecCreator("Date", StringCell.StringCellFactory.TYPE).createSpec())
              .addBodyColumn(new DataColumnSpecCreator("Created Date", ZonedDateTimeCellFactory.TYPE).createSpec())
              .addBodyColumn(new DataColumnSpecCreator("Updated Date", ZonedDateTimeCellFactory.TYPE).createSpec())
              .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
              .addBodyColumn(new DataColumnSpecCreator("Ecli", StringCell.StringCellFactory.TYPE).createSpec())
              .addBodyColumn(new DataColumnSpecCreator("Content", StringCell.StringCellFactory.TYPE).createSpec())
              .build(),
      new SimpleResponseMapper.Builder().withBody().build()
  };

  private static final String RESULT_FORMAT_KEY = "resultFormat";
  /**
   * Reads MAPPERS[0], so MAPPERS must stay declared above this field; a fresh node therefore uses
   * the Jolt table mapper.
   */
  private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
  private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

  /**
   * Writes every field, including the values of disabled filters, so a filter switched off and on
   * again keeps its value across saves.
   */
  void saveSettingsTo(final NodeSettingsWO settings) {
    settings.addString(ORDERING_KEY, this.ordering);
    settings.addBoolean(ORDERING_ENABLED_KEY, this.orderingEnabled);
    settings.addString(COURT_KEY, this.court);
    settings.addBoolean(COURT_ENABLED_KEY, this.courtEnabled);
    settings.addString(COURT_STATE_KEY, this.courtState);
    settings.addBoolean(COURT_STATE_ENABLED_KEY, this.courtStateEnabled);
    settings.addString(HAS_REFERENCE_TO_LAW_KEY, this.hasReferenceToLaw);
    settings.addBoolean(HAS_REFERENCE_TO_LAW_ENABLED_KEY, this.hasReferenceToLawEnabled);
    settings.addString(COURT_SLUG_KEY, this.courtSlug);
    settings.addBoolean(COURT_SLUG_ENABLED_KEY, this.courtSlugEnabled);
    settings.addString(COURT_JURISDICTION_KEY, this.courtJurisdiction);
    settings.addBoolean(COURT_JURISDICTION_ENABLED_KEY, this.courtJurisdictionEnabled);
    settings.addString(COURT_LEVEL_OF_APPEAL_KEY, this.courtLevelOfAppeal);
    settings.addBoolean(COURT_LEVEL_OF_APPEAL_ENABLED_KEY, this.courtLevelOfAppealEnabled);
    settings.addString(DATE_KEY, this.date);
    settings.addBoolean(DATE_ENABLED_KEY, this.dateEnabled);
    settings.addString(SLUG_KEY, this.slug);
    settings.addBoolean(SLUG_ENABLED_KEY, this.slugEnabled);
    settings.addString(FILE_NUMBER_KEY, this.fileNumber);
    settings.addBoolean(FILE_NUMBER_ENABLED_KEY, this.fileNumberEnabled);
    settings.addString(ECLI_KEY, this.ecli);
    settings.addBoolean(ECLI_ENABLED_KEY, this.ecliEnabled);
    settings.addInt(PAGE_KEY, this.page);
    settings.addBoolean(PAGE_ENABLED_KEY, this.pageEnabled);
    settings.addInt(PAGE_SIZE_KEY, this.pageSize);
    settings.addBoolean(PAGE_SIZE_ENABLED_KEY, this.pageSizeEnabled);
    settings.addString(RESPONSE_TYPE_KEY, this.responseType);
    settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
  }

  /**
   * Each read takes a fallback that is used when the key is absent, and all flags fall back to
   * false. Result format alone falls back to the literal raw_response rather than
   * RESULT_FORMAT_DEFAULT_VALUE, and getResponseMapper then needs a mapper whose identifier equals
   * it.
   */
  void loadSettingsFrom(final NodeSettingsRO settings) {
    this.ordering = settings.getString(ORDERING_KEY, ORDERING_DEFAULT_VALUE);
    this.orderingEnabled = settings.getBoolean(ORDERING_ENABLED_KEY, false);
    this.court = settings.getString(COURT_KEY, COURT_DEFAULT_VALUE);
    this.courtEnabled = settings.getBoolean(COURT_ENABLED_KEY, false);
    this.courtState = settings.getString(COURT_STATE_KEY, COURT_STATE_DEFAULT_VALUE);
    this.courtStateEnabled = settings.getBoolean(COURT_STATE_ENABLED_KEY, false);
    this.hasReferenceToLaw = settings.getString(HAS_REFERENCE_TO_LAW_KEY, HAS_REFERENCE_TO_LAW_DEFAULT_VALUE);
    this.hasReferenceToLawEnabled = settings.getBoolean(HAS_REFERENCE_TO_LAW_ENABLED_KEY, false);
    this.courtSlug = settings.getString(COURT_SLUG_KEY, COURT_SLUG_DEFAULT_VALUE);
    this.courtSlugEnabled = settings.getBoolean(COURT_SLUG_ENABLED_KEY, false);
    this.courtJurisdiction = settings.getString(COURT_JURISDICTION_KEY, COURT_JURISDICTION_DEFAULT_VALUE);
    this.courtJurisdictionEnabled = settings.getBoolean(COURT_JURISDICTION_ENABLED_KEY, false);
    this.courtLevelOfAppeal = settings.getString(COURT_LEVEL_OF_APPEAL_KEY, COURT_LEVEL_OF_APPEAL_DEFAULT_VALUE);
    this.courtLevelOfAppealEnabled = settings.getBoolean(COURT_LEVEL_OF_APPEAL_ENABLED_KEY, false);
    this.date = settings.getString(DATE_KEY, DATE_DEFAULT_VALUE);
    this.dateEnabled = settings.getBoolean(DATE_ENABLED_KEY, false);
    this.slug = settings.getString(SLUG_KEY, SLUG_DEFAULT_VALUE);
    this.slugEnabled = settings.getBoolean(SLUG_ENABLED_KEY, false);
    this.fileNumber = settings.getString(FILE_NUMBER_KEY, FILE_NUMBER_DEFAULT_VALUE);
    this.fileNumberEnabled = settings.getBoolean(FILE_NUMBER_ENABLED_KEY, false);
    this.ecli = settings.getString(ECLI_KEY, ECLI_DEFAULT_VALUE);
    this.ecliEnabled = settings.getBoolean(ECLI_ENABLED_KEY, false);
    this.page = settings.getInt(PAGE_KEY, PAGE_DEFAULT_VALUE);
    this.pageEnabled = settings.getBoolean(PAGE_ENABLED_KEY, false);
    this.pageSize = settings.getInt(PAGE_SIZE_KEY, PAGE_SIZE_DEFAULT_VALUE);
    this.pageSizeEnabled = settings.getBoolean(PAGE_SIZE_ENABLED_KEY, false);
    this.responseType = settings.getString(RESPONSE_TYPE_KEY, RESPONSE_TYPE_DEFAULT_VALUE);
    this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
  }

  /**
   * Only the result format is checked, because getResponseMapper cannot pick a mapper without it;
   * empty filter values pass and are sent as they are when enabled.
   */
  void validateSettings() throws InvalidSettingsException {
    if (this.resultFormat == null || this.resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for “Result Format” is required.");
    }
  }
  
  /**
   * Accessors use the bare field name without get or set prefixes; getters return the stored value
   * and setters only assign, with no checks, so validateSettings is the only check.
   */
  String ordering() {
    return this.ordering;
  }

  void ordering(String value) {
    this.ordering = value;
  }

  boolean orderingEnabled() {
    return this.orderingEnabled;
  }

  void orderingEnabled(boolean value) {
    this.orderingEnabled = value;
  }
  
  String court() {
    return this.court;
  }

  void court(String value) {
    this.court = value;
  }

  boolean courtEnabled() {
    return this.courtEnabled;
  }

  void courtEnabled(boolean value) {
    this.courtEnabled = value;
  }
  
  String courtState() {
    return this.courtState;
  }

  void courtState(String value) {
    this.courtState = value;
  }

  boolean courtStateEnabled() {
    return this.courtStateEnabled;
  }

  void courtStateEnabled(boolean value) {
    this.courtStateEnabled = value;
  }
  
  String hasReferenceToLaw() {
    return this.hasReferenceToLaw;
  }

  void hasReferenceToLaw(String value) {
    this.hasReferenceToLaw = value;
  }

  boolean hasReferenceToLawEnabled() {
    return this.hasReferenceToLawEnabled;
  }

  void hasReferenceToLawEnabled(boolean value) {
    this.hasReferenceToLawEnabled = value;
  }
  
  String courtSlug() {
    return this.courtSlug;
  }

  void courtSlug(String value) {
    this.courtSlug = value;
  }

  boolean courtSlugEnabled() {
    return this.courtSlugEnabled;
  }

  void courtSlugEnabled(boolean value) {
    this.courtSlugEnabled = value;
  }
  
  String courtJurisdiction() {
    return this.courtJurisdiction;
  }

  void courtJurisdiction(String value) {
    this.courtJurisdiction = value;
  }

  boolean courtJurisdictionEnabled() {
    return this.courtJurisdictionEnabled;
  }

  void courtJurisdictionEnabled(boolean value) {
    this.courtJurisdictionEnabled = value;
  }
  
  String courtLevelOfAppeal() {
    return this.courtLevelOfAppeal;
  }

  void courtLevelOfAppeal(String value) {
    this.courtLevelOfAppeal = value;
  }

  boolean courtLevelOfAppealEnabled() {
    return this.courtLevelOfAppealEnabled;
  }

  void courtLevelOfAppealEnabled(boolean value) {
    this.courtLevelOfAppealEnabled = value;
  }
  
  String date() {
    return this.date;
  }

  void date(String value) {
    this.date = value;
  }

  boolean dateEnabled() {
    return this.dateEnabled;
  }

  void dateEnabled(boolean value) {
    this.dateEnabled = value;
  }
  
  String slug() {
    return this.slug;
  }

  void slug(String value) {
    this.slug = value;
  }

  boolean slugEnabled() {
    return this.slugEnabled;
  }

  void slugEnabled(boolean value) {
    this.slugEnabled = value;
  }
  
  String fileNumber() {
    return this.fileNumber;
  }

  void fileNumber(String value) {
    this.fileNumber = value;
  }

  boolean fileNumberEnabled() {
    return this.fileNumberEnabled;
  }

  void fileNumberEnabled(boolean value) {
    this.fileNumberEnabled = value;
  }
  
  String ecli() {
    return this.ecli;
  }

  void ecli(String value) {
    this.ecli = value;
  }

  boolean ecliEnabled() {
    return this.ecliEnabled;
  }

  void ecliEnabled(boolean value) {
    this.ecliEnabled = value;
  }
  
  /**
   * The page and pageSize accessors use int, so null can't be stored here, unlike the String
   * filters.
   */
  int page() {
    return this.page;
  }

  void page(int value) {
    this.page = value;
  }

  boolean pageEnabled() {
    return this.pageEnabled;
  }

  void pageEnabled(boolean value) {
    this.pageEnabled = value;
  }
  
  int pageSize() {
    return this.pageSize;
  }

  void pageSize(int value) {
    this.pageSize = value;
  }

  boolean pageSizeEnabled() {
    return this.pageSizeEnabled;
  }

  void pageSizeEnabled(boolean value) {
    this.pageSizeEnabled = value;
  }
  
  /**
   * Not checked against RESPONSE_TYPE_VALUES; any string set here goes straight into the accept
   * header and to the mapper.
   */
  String responseType() {
    return this.responseType;
  }

  void responseType(String value) {
    this.responseType = value;
  }

  String resultFormat() {
    return this.resultFormat;
  }

  /**
   * Not checked here; an identifier that matches no mapper fails only later, in getResponseMapper.
   */
  void resultFormat(String value) {
    this.resultFormat = value;
  }

  /**
   * Searches MAPPERS in order and compares identifiers with equals, so matching is case-sensitive
   * and the first match wins. If none matches, which includes a null resultFormat, orElseThrow
   * throws NoSuchElementException, which propagates out of configure and execute.
   */
  ResponseMapper getResponseMapper() {
    final String resultFormat = this.resultFormat();
    return Arrays.stream(MAPPERS)
        .filter(m -> m.identifier().equals(resultFormat))
        .findFirst()
        .orElseThrow();
  }
}
