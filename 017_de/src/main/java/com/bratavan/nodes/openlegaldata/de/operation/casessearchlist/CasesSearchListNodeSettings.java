/*
 * Holds the configuration for a KNIME node that queries case records: a required search text, six
 * optional filters each paired with an enabled flag, page and page-size values with their own
 * flags, a response content type and a result format. saveSettingsTo writes every value under a
 * fixed string key and loadSettingsFrom reads the same keys back, substituting defaults for absent
 * ones, so the two key lists must stay in step. validateSettings enforces the required values, and
 * getResponseMapper then resolves the chosen result format against MAPPERS to decide how a
 * response becomes output.
 */
package com.bratavan.nodes.openlegaldata.de.operation.casessearchlist;

import com.bratavan.nodes.openlegaldata.de.ResponseMapper;
import com.bratavan.nodes.openlegaldata.de.SimpleResponseMapper;
import com.bratavan.nodes.openlegaldata.de.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Defines the node settings for the OpenLegalData cases search list node
 */
class CasesSearchListNodeSettings { //NOSONAR

    // Text

    private static final String TEXT_KEY = "text";
    /**
     * Text starts unset, so a fresh instance fails validateSettings until text is given a
     * non-empty value.
     */
    private static final String TEXT_DEFAULT_VALUE = null;

    private String text = TEXT_DEFAULT_VALUE;

    // Decision Type

    private static final String DECISION_TYPE_KEY = "decisionType";
    private static final String DECISION_TYPE_DEFAULT_VALUE = null;

    private String decisionType = DECISION_TYPE_DEFAULT_VALUE;

    private static final String DECISION_TYPE_ENABLED_KEY = "decisionTypeEnabled";
    /**
     * The flag is stored separately from decisionType; switching it off does not clear the value,
     * and both are saved and loaded either way.
     */
    private boolean decisionTypeEnabled = false;

    // Court Level of Appeal

    private static final String COURT_LEVEL_OF_APPEAL_KEY = "courtLevelOfAppeal";
    private static final String COURT_LEVEL_OF_APPEAL_DEFAULT_VALUE = null;

    private String courtLevelOfAppeal = COURT_LEVEL_OF_APPEAL_DEFAULT_VALUE;

    private static final String COURT_LEVEL_OF_APPEAL_ENABLED_KEY = "courtLevelOfAppealEnabled";
    private boolean courtLevelOfAppealEnabled = false;

    // Date

    private static final String DATE_KEY = "date";
    private static final String DATE_DEFAULT_VALUE = null;

    private String date = DATE_DEFAULT_VALUE;

    private static final String DATE_ENABLED_KEY = "dateEnabled";
    /**
     * The date is kept as a plain string; no format or range is checked anywhere in this class.
     */
    private boolean dateEnabled = false;

    // Court Jurisdiction

    private static final String COURT_JURISDICTION_KEY = "courtJurisdiction";
    private static final String COURT_JURISDICTION_DEFAULT_VALUE = null;

    private String courtJurisdiction = COURT_JURISDICTION_DEFAULT_VALUE;

    private static final String COURT_JURISDICTION_ENABLED_KEY = "courtJurisdictionEnabled";
    private boolean courtJurisdictionEnabled = false;

    // Court

    private static final String COURT_KEY = "court";
    private static final String COURT_DEFAULT_VALUE = null;

    private String court = COURT_DEFAULT_VALUE;

    private static final String COURT_ENABLED_KEY = "courtEnabled";
    private boolean courtEnabled = false;

    // Facet Model Name

    private static final String FACET_MODEL_NAME_KEY = "facetModelName";
    private static final String FACET_MODEL_NAME_DEFAULT_VALUE = null;

    private String facetModelName = FACET_MODEL_NAME_DEFAULT_VALUE;

    private static final String FACET_MODEL_NAME_ENABLED_KEY = "facetModelNameEnabled";
    private boolean facetModelNameEnabled = false;

    // Page

    private static final String PAGE_KEY = "page";
    /**
     * These bounds are package-visible so other classes can read them; null minimum and maximum
     * mean no range is enforced, and validateSettings does not check page at all.
     */
    static final Integer PAGE_DEFAULT_VALUE = 0;
    static final Integer PAGE_MINIMUM_VALUE = null; // no minimum
    static final Integer PAGE_MAXIMUM_VALUE = null; // no maximum

    /**
     * The Integer default is unboxed here, so it must stay non-null or constructing an instance
     * would throw NullPointerException.
     */
    private int page = PAGE_DEFAULT_VALUE;

    private static final String PAGE_ENABLED_KEY = "pageEnabled";
    private boolean pageEnabled = false;

    // Page Size

    private static final String PAGE_SIZE_KEY = "pageSize";
    /**
     * Page size also defaults to 0 with its flag off, following the same unbounded pattern as
     * page.
     */
    static final Integer PAGE_SIZE_DEFAULT_VALUE = 0;
    static final Integer PAGE_SIZE_MINIMUM_VALUE = null; // no minimum
    static final Integer PAGE_SIZE_MAXIMUM_VALUE = null; // no maximum

    private int pageSize = PAGE_SIZE_DEFAULT_VALUE;

    private static final String PAGE_SIZE_ENABLED_KEY = "pageSizeEnabled";
    private boolean pageSizeEnabled = false;

    // Response Type

    private static final String RESPONSE_TYPE_KEY = "responseType";
    /**
     * The first entry, application/json, is the default; loadSettingsFrom does not check that a
     * loaded value is one of these two.
     */
    static final String[] RESPONSE_TYPE_VALUES = new String[]{"application/json", "application/xml"};
    static final String RESPONSE_TYPE_DEFAULT_VALUE = RESPONSE_TYPE_VALUES[0];

    private String responseType = RESPONSE_TYPE_DEFAULT_VALUE;

    // Result Format

    static final ResponseMapper[] MAPPERS = {
            new TransformToTableMapper.Builder()
                    .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"results\":{\"*\":{\"text\":\"rows[#2][0]\",\"decision_type\":\"rows[#2][1]\",\"court_level_of_appeal\":\"rows[#2][2]\",\"date\":\"rows[#2][3]\",\"court_jurisdiction\":\"rows[#2][4]\",\"court\":\"rows[#2][5]\",\"slug\":\"rows[#2][6]\"}}}}]")
                    .addBodyColumn(new DataColumnSpecCreator("Text", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Decision Type", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Court Level of Appeal", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Date", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Court Jurisdiction", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Court", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Slug", StringCell.StringCellFactory.TYPE).createSpec())
                    .build(),
            new SimpleResponseMapper.Builder().withBody()
                    .build(),
    };

    /**
     * MAPPERS order matters: the first entry's Jolt shift spec moves each element of results into
     * rows[i][0..6] in the order text, decision_type, court_level_of_appeal, date,
     * court_jurisdiction, court, slug, matching the seven string columns added in that same order;
     * for example results[3].court lands at rows[3][5], the Court column. The second entry passes
     * the response body through.
     */
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * The default is taken from the first mapper, so a fresh instance resolves to the table mapper
     * in getResponseMapper.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    /**
     * Must equal the identifier of some MAPPERS entry, otherwise getResponseMapper throws.
     */
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Writes every field unconditionally, including null strings and filters whose flags are off;
     * each key must match the one read in loadSettingsFrom.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(TEXT_KEY, text);
        settings.addString(DECISION_TYPE_KEY, decisionType);
        settings.addBoolean(DECISION_TYPE_ENABLED_KEY, decisionTypeEnabled);
        settings.addString(COURT_LEVEL_OF_APPEAL_KEY, courtLevelOfAppeal);
        settings.addBoolean(COURT_LEVEL_OF_APPEAL_ENABLED_KEY, courtLevelOfAppealEnabled);
        settings.addString(DATE_KEY, date);
        settings.addBoolean(DATE_ENABLED_KEY, dateEnabled);
        settings.addString(COURT_JURISDICTION_KEY, courtJurisdiction);
        settings.addBoolean(COURT_JURISDICTION_ENABLED_KEY, courtJurisdictionEnabled);
        settings.addString(COURT_KEY, court);
        settings.addBoolean(COURT_ENABLED_KEY, courtEnabled);
        settings.addString(FACET_MODEL_NAME_KEY, facetModelName);
        settings.addBoolean(FACET_MODEL_NAME_ENABLED_KEY, facetModelNameEnabled);
        settings.addInt(PAGE_KEY, page);
        settings.addBoolean(PAGE_ENABLED_KEY, pageEnabled);
        settings.addInt(PAGE_SIZE_KEY, pageSize);
        settings.addBoolean(PAGE_SIZE_ENABLED_KEY, pageSizeEnabled);
        settings.addString(RESPONSE_TYPE_KEY, responseType);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Each read supplies a default, so settings lacking a key load without an exception; nothing
     * is validated here, so call validateSettings afterwards.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        text = settings.getString(TEXT_KEY, TEXT_DEFAULT_VALUE);
        decisionType = settings.getString(DECISION_TYPE_KEY, DECISION_TYPE_DEFAULT_VALUE);
        decisionTypeEnabled = settings.getBoolean(DECISION_TYPE_ENABLED_KEY, false);
        courtLevelOfAppeal = settings.getString(COURT_LEVEL_OF_APPEAL_KEY, COURT_LEVEL_OF_APPEAL_DEFAULT_VALUE);
        courtLevelOfAppealEnabled = settings.getBoolean(COURT_LEVEL_OF_APPEAL_ENABLED_KEY, false);
        date = settings.getString(DATE_KEY, DATE_DEFAULT_VALUE);
        dateEnabled = settings.getBoolean(DATE_ENABLED_KEY, false);
        courtJurisdiction = settings.getString(COURT_JURISDICTION_KEY, COURT_JURISDICTION_DEFAULT_VALUE);
        courtJurisdictionEnabled = settings.getBoolean(COURT_JURISDICTION_ENABLED_KEY, false);
        court = settings.getString(COURT_KEY, COURT_DEFAULT_VALUE);
        courtEnabled = settings.getBoolean(COURT_ENABLED_KEY, false);
        facetModelName = settings.getString(FACET_MODEL_NAME_KEY, FACET_MODEL_NAME_DEFAULT_VALUE);
        facetModelNameEnabled = settings.getBoolean(FACET_MODEL_NAME_ENABLED_KEY, false);
        page = settings.getInt(PAGE_KEY, PAGE_DEFAULT_VALUE);
        pageEnabled = settings.getBoolean(PAGE_ENABLED_KEY, false);
        pageSize = settings.getInt(PAGE_SIZE_KEY, PAGE_SIZE_DEFAULT_VALUE);
        pageSizeEnabled = settings.getBoolean(PAGE_SIZE_ENABLED_KEY, false);
        responseType = settings.getString(RESPONSE_TYPE_KEY, RESPONSE_TYPE_DEFAULT_VALUE);
        // Unlike the other keys, the fallback here is the literal raw_response rather than
        // RESULT_FORMAT_DEFAULT_VALUE, so a missing key selects whichever mapper reports that
        // identifier, if any.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only text and resultFormat are checked, each for null or empty; a non-empty resultFormat can
     * still match no mapper, which surfaces only in getResponseMapper.
     */
    void validateSettings() throws InvalidSettingsException {
        if ((text == null) || text.isEmpty()) {
            throw new InvalidSettingsException("Value for “Text” is required.");
        }
        if ((resultFormat == null) || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Each setting has a getter and a same-named setter; setters store the value as given,
     * including null, and do no validation.
     */
    String text() {
        return text;
    }

    void text(final String value) {
        text = value;
    }

    String decisionType() {
        return decisionType;
    }

    void decisionType(final String value) {
        decisionType = value;
    }

    /**
     * Callers that build a query need this flag to decide whether decisionType is used, since the
     * value itself may be non-null while disabled.
     */
    boolean decisionTypeEnabled() {
        return decisionTypeEnabled;
    }

    void decisionTypeEnabled(final boolean value) {
        decisionTypeEnabled = value;
    }

    String courtLevelOfAppeal() {
        return courtLevelOfAppeal;
    }

    void courtLevelOfAppeal(final String value) {
        courtLevelOfAppeal = value;
    }

    boolean courtLevelOfAppealEnabled() {
        return courtLevelOfAppealEnabled;
    }

    void courtLevelOfAppealEnabled(final boolean value) {
        courtLevelOfAppealEnabled = value;
    }

    String date() {
        return date;
    }

    void date(final String value) {
        date = value;
    }

    boolean dateEnabled() {
        return dateEnabled;
    }

    void dateEnabled(final boolean value) {
        dateEnabled = value;
    }

    String courtJurisdiction() {
        return courtJurisdiction;
    }

    void courtJurisdiction(final String value) {
        courtJurisdiction = value;
    }

    boolean courtJurisdictionEnabled() {
        return courtJurisdictionEnabled;
    }

    void courtJurisdictionEnabled(final boolean value) {
        courtJurisdictionEnabled = value;
    }

    String court() {
        return court;
    }

    void court(final String value) {
        court = value;
    }

    boolean courtEnabled() {
        return courtEnabled;
    }

    void courtEnabled(final boolean value) {
        courtEnabled = value;
    }

    String facetModelName() {
        return facetModelName;
    }

    void facetModelName(final String value) {
        facetModelName = value;
    }

    boolean facetModelNameEnabled() {
        return facetModelNameEnabled;
    }

    void facetModelNameEnabled(final boolean value) {
        facetModelNameEnabled = value;
    }

    int page() {
        return page;
    }

    /**
     * Any int is accepted, including negatives, because PAGE_MINIMUM_VALUE and PAGE_MAXIMUM_VALUE
     * are null.
     */
    void page(final int value) {
        page = value;
    }

    boolean pageEnabled() {
        return pageEnabled;
    }

    void pageEnabled(final boolean value) {
        pageEnabled = value;
    }

    int pageSize() {
        return pageSize;
    }

    /**
     * Any int is accepted here too, including 0, which is also the default.
     */
    void pageSize(final int value) {
        pageSize = value;
    }

    boolean pageSizeEnabled() {
        return pageSizeEnabled;
    }

    void pageSizeEnabled(final boolean value) {
        pageSizeEnabled = value;
    }

    String responseType() {
        return responseType;
    }

    /**
     * Any string is stored; it is not checked against RESPONSE_TYPE_VALUES.
     */
    void responseType(final String value) {
        responseType = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        resultFormat = value;
    }

    /**
     * Scans MAPPERS in order and returns the first whose identifier equals the current
     * resultFormat; with the default value this yields MAPPERS[0], since that default came from
     * MAPPERS[0].identifier(). When nothing matches, including when resultFormat is null,
     * orElseThrow throws NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }
}
