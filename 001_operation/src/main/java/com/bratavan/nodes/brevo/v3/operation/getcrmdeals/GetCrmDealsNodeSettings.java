/*
 * Holds the options for the CRM deals request and stores them in KNIME node settings. Each query
 * option is a value paired with an enabled flag, and the node model sends a parameter only when
 * its flag is set, so a disabled value is kept but ignored. saveSettingsTo and loadSettingsFrom
 * use the same key constants, and loading falls back to a default for every missing key. The
 * resultFormat string picks one entry of MAPPERS by its identifier, and that mapper shapes the
 * output table.
 */
package com.bratavan.nodes.brevo.v3.operation.getcrmdeals;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetCrmDealsNodeSettings {

	private static final String FILTERS_ATTRIBUTES_DEAL_NAME_KEY =
		"filtersAttributesDealName";
    /**
     * A null default means the deal name filter has no value until one is set or loaded, and its
     * flag starts false, so nothing is sent for it.
     */
    private static final String FILTERS_ATTRIBUTES_DEAL_NAME_DEFAULT_VALUE = null;
	@SuppressWarnings("FieldMayBeFinal")
    private String filtersAttributesDealName =
        FILTERS_ATTRIBUTES_DEAL_NAME_DEFAULT_VALUE;
	private static final String FILTERS_ATTRIBUTES_DEAL_NAME_ENABLED_KEY =
		"filtersAttributesDealNameEnabled";
	@SuppressWarnings("FieldMayBeFinal")
    private boolean filtersAttributesDealNameEnabled = false;

	private static final String FILTERS_LINKED_COMPANIES_IDS_KEY =
		"filtersLinkedCompaniesIds";
    private static final String FILTERS_LINKED_COMPANIES_IDS_DEFAULT_VALUE = null;
	@SuppressWarnings("FieldMayBeFinal")
    private String filtersLinkedCompaniesIds =
        FILTERS_LINKED_COMPANIES_IDS_DEFAULT_VALUE;
	private static final String FILTERS_LINKED_COMPANIES_IDS_ENABLED_KEY =
		"filtersLinkedCompaniesIdsEnabled";
	@SuppressWarnings("FieldMayBeFinal")
    private boolean filtersLinkedCompaniesIdsEnabled = false;

	private static final String FILTERS_LINKED_CONTACTS_IDS_KEY =
		"filtersLinkedContactsIds";
    private static final String FILTERS_LINKED_CONTACTS_IDS_DEFAULT_VALUE = null;
	@SuppressWarnings("FieldMayBeFinal")
    private String filtersLinkedContactsIds =
        FILTERS_LINKED_CONTACTS_IDS_DEFAULT_VALUE;
	private static final String FILTERS_LINKED_CONTACTS_IDS_ENABLED_KEY =
		"filtersLinkedContactsIdsEnabled";
	@SuppressWarnings("FieldMayBeFinal")
    private boolean filtersLinkedContactsIdsEnabled = false;

	private static final String OFFSET_KEY =
		"offset";
    /**
     * These are package-visible, like the bounds below, so other classes in the package can read
     * them; this class only stores the bounds and never checks offset against them.
     */
    static final Integer OFFSET_DEFAULT_VALUE = 0;
    static final Integer OFFSET_MINIMUM_VALUE = null;
    static final Integer OFFSET_MAXIMUM_VALUE = null;
	@SuppressWarnings("FieldMayBeFinal")
    private int offset = OFFSET_DEFAULT_VALUE;
	private static final String OFFSET_ENABLED_KEY =
		"offsetEnabled";
	@SuppressWarnings("FieldMayBeFinal")
    private boolean offsetEnabled = false;

	private static final String LIMIT_KEY =
		"limit";
    static final Integer LIMIT_DEFAULT_VALUE = 0;
    static final Integer LIMIT_MINIMUM_VALUE = null;
    static final Integer LIMIT_MAXIMUM_VALUE = null;
	@SuppressWarnings("FieldMayBeFinal")
    private int limit = LIMIT_DEFAULT_VALUE;
	private static final String LIMIT_ENABLED_KEY =
		"limitEnabled";
	@SuppressWarnings("FieldMayBeFinal")
    private boolean limitEnabled = false;

	/**
	 * These are the allowed sort values, and the first one serves as the default, so sort starts
	 * as "asc".
	 */
	static final String[] SORT_VALUES = { "asc", "desc" };
	private static final String SORT_KEY =
		"sort";
    private static final String SORT_DEFAULT_VALUE = SORT_VALUES[0];
	@SuppressWarnings("FieldMayBeFinal")
    private String sort = SORT_DEFAULT_VALUE;
	private static final String SORT_ENABLED_KEY =
		"sortEnabled";
	@SuppressWarnings("FieldMayBeFinal")
    private boolean sortEnabled = false;

	/**
	 * There is only one mapper, so its identifier is both the field default for resultFormat and
	 * the only value getResponseMapper can match.
	 */
	static final ResponseMapper[] MAPPERS = {
		new SimpleResponseMapper.Builder().withBody().build()
	};

	private static final String RESULT_FORMAT_KEY = "resultFormat";

	/**
	 * The default is taken from the mapper list rather than written as a literal, so the initial
	 * value names an existing mapper.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE =
		MAPPERS[0].identifier();

	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Every value is written together with its flag, including values whose flag is off, so
     * turning a flag back on restores the earlier value.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(
			FILTERS_ATTRIBUTES_DEAL_NAME_KEY,
			filtersAttributesDealName);
		settings.addBoolean(
			FILTERS_ATTRIBUTES_DEAL_NAME_ENABLED_KEY,
			filtersAttributesDealNameEnabled);
		settings.addString(
			FILTERS_LINKED_COMPANIES_IDS_KEY,
			filtersLinkedCompaniesIds);
		settings.addBoolean(
			FILTERS_LINKED_COMPANIES_IDS_ENABLED_KEY,
			filtersLinkedCompaniesIdsEnabled);
		settings.addString(
			FILTERS_LINKED_CONTACTS_IDS_KEY,
			filtersLinkedContactsIds);
		settings.addBoolean(
			FILTERS_LINKED_CONTACTS_IDS_ENABLED_KEY,
			filtersLinkedContactsIdsEnabled);
		settings.addInt(
			OFFSET_KEY,
			offset);
		settings.addBoolean(
			OFFSET_ENABLED_KEY,
			offsetEnabled);
		settings.addInt(
			LIMIT_KEY,
			limit);
		settings.addBoolean(
			LIMIT_ENABLED_KEY,
			limitEnabled);
		settings.addString(
			SORT_KEY,
			sort);
		settings.addBoolean(
			SORT_ENABLED_KEY,
			sortEnabled);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

	/**
	 * Each getter takes a default, so settings that lack a key still load with that default
	 * instead of failing, and every flag defaults to false.
	 */
	void loadSettingsFrom(final NodeSettingsRO settings) {
		filtersAttributesDealName = settings.getString(
			FILTERS_ATTRIBUTES_DEAL_NAME_KEY,
			FILTERS_ATTRIBUTES_DEAL_NAME_DEFAULT_VALUE);
	filtersAttributesDealNameEnabled = settings.getBoolean(
			FILTERS_ATTRIBUTES_DEAL_NAME_ENABLED_KEY,
			false);
		filtersLinkedCompaniesIds = settings.getString(
			FILTERS_LINKED_COMPANIES_IDS_KEY,
			FILTERS_LINKED_COMPANIES_IDS_DEFAULT_VALUE);
	filtersLinkedCompaniesIdsEnabled = settings.getBoolean(
			FILTERS_LINKED_COMPANIES_IDS_ENABLED_KEY,
			false);
		filtersLinkedContactsIds = settings.getString(
			FILTERS_LINKED_CONTACTS_IDS_KEY,
			FILTERS_LINKED_CONTACTS_IDS_DEFAULT_VALUE);
	filtersLinkedContactsIdsEnabled = settings.getBoolean(
			FILTERS_LINKED_CONTACTS_IDS_ENABLED_KEY,
			false);
		offset = settings.getInt(
			OFFSET_KEY,
			OFFSET_DEFAULT_VALUE);
	offsetEnabled = settings.getBoolean(
			OFFSET_ENABLED_KEY,
			false);
		limit = settings.getInt(
			LIMIT_KEY,
			LIMIT_DEFAULT_VALUE);
	limitEnabled = settings.getBoolean(
			LIMIT_ENABLED_KEY,
			false);
		sort = settings.getString(
			SORT_KEY,
			SORT_DEFAULT_VALUE);
	sortEnabled = settings.getBoolean(
			SORT_ENABLED_KEY,
			false);
		// Unlike the field initialiser, a missing resultFormat key falls back to the literal
		// "raw_response"; if that literal matches no identifier in MAPPERS, getResponseMapper
		// throws later.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

    /**
     * Only resultFormat is checked here, and a null or empty value is rejected; every option and
     * flag is accepted as stored.
     */
    void validateSettings() throws InvalidSettingsException {
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException(
				"Value for “Result Format” is required.");
		}
	}

	/**
	 * Plain getter and setter pairs follow, each named after its field, and the setters do no
	 * validation.
	 */
	String filtersAttributesDealName() {
		return filtersAttributesDealName;
	}

	void filtersAttributesDealName(final String value) {
		filtersAttributesDealName = value;
	}

	boolean filtersAttributesDealNameEnabled() {
		return filtersAttributesDealNameEnabled;
	}

	void filtersAttributesDealNameEnabled(final boolean value) {
		filtersAttributesDealNameEnabled = value;
	}

	String filtersLinkedCompaniesIds() {
		return filtersLinkedCompaniesIds;
	}

	void filtersLinkedCompaniesIds(final String value) {
		filtersLinkedCompaniesIds = value;
	}

	boolean filtersLinkedCompaniesIdsEnabled() {
		return filtersLinkedCompaniesIdsEnabled;
	}

	void filtersLinkedCompaniesIdsEnabled(final boolean value) {
		filtersLinkedCompaniesIdsEnabled = value;
	}

	String filtersLinkedContactsIds() {
		return filtersLinkedContactsIds;
	}

	void filtersLinkedContactsIds(final String value) {
		filtersLinkedContactsIds = value;
	}

	boolean filtersLinkedContactsIdsEnabled() {
		return filtersLinkedContactsIdsEnabled;
	}

	void filtersLinkedContactsIdsEnabled(final boolean value) {
		filtersLinkedContactsIdsEnabled = value;
	}

	int offset() {
		return offset;
	}

	void offset(final int value) {
		offset = value;
	}

	boolean offsetEnabled() {
		return offsetEnabled;
	}

	void offsetEnabled(final boolean value) {
		offsetEnabled = value;
	}

	int limit() {
		return limit;
	}

	void limit(final int value) {
		limit = value;
	}

	boolean limitEnabled() {
		return limitEnabled;
	}

	void limitEnabled(final boolean value) {
		limitEnabled = value;
	}

	String sort() {
		return sort;
	}

	void sort(final String value) {
		sort = value;
	}

	boolean sortEnabled() {
		return sortEnabled;
	}

	void sortEnabled(final boolean value) {
		sortEnabled = value;
	}

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(final String value) {
		resultFormat = value;
	}

	/**
	 * Scans MAPPERS in order and returns the first mapper whose identifier equals resultFormat.
	 * When none matches, orElseThrow raises NoSuchElementException, which neither configure nor
	 * execute catches.
	 */
	ResponseMapper getResponseMapper() {
		final String resultFormat = resultFormat();
		return Arrays.stream(MAPPERS)
			.filter(m -> m.identifier().equals(resultFormat))
			.findFirst().orElseThrow();
	}

}
