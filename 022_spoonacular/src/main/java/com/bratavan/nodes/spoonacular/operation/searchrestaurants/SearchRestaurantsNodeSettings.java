/*
 * Holds the configuration of the restaurant search node and moves it to and from KNIME node
 * settings. Most optional parameters are kept as a text value plus a separate enabled flag, and
 * isOpen is kept as a boolean plus its flag. saveSettingsTo and loadSettingsFrom read and write
 * the same keys, so a save followed by a load restores every field. The chosen result format is
 * kept as a text identifier, and getResponseMapper resolves it against MAPPERS when a mapper is
 * needed. validateSettings checks only the result format, so every search parameter may be left
 * empty.
 */
package com.bratavan.nodes.spoonacular.operation.searchrestaurants;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Each value is stored apart from its enabled flag, so turning a flag off keeps the entered text
 * and it is written out again on save.
 */
class SearchRestaurantsNodeSettings {
	private static final String QUERY_KEY = "query";
	/**
	 * Text parameters default to null rather than an empty string, so a value that was never
	 * entered is stored as a null string.
	 */
	private static final String QUERY_DEFAULT_VALUE = null;
	private String query = QUERY_DEFAULT_VALUE;
	private static final String QUERY_ENABLED_KEY = "queryEnabled";
	/**
	 * Every enabled flag starts as false, so a freshly created settings object switches on no
	 * optional parameter.
	 */
	private boolean queryEnabled = false;
	private static final String LAT_KEY = "lat";
	private static final String LAT_DEFAULT_VALUE = null;
	private String lat = LAT_DEFAULT_VALUE;
	private static final String LAT_ENABLED_KEY = "latEnabled";
	private boolean latEnabled = false;
	private static final String LNG_KEY = "lng";
	private static final String LNG_DEFAULT_VALUE = null;
	private String lng = LNG_DEFAULT_VALUE;
	private static final String LNG_ENABLED_KEY = "lngEnabled";
	private boolean lngEnabled = false;
	private static final String DISTANCE_KEY = "distance";
	private static final String DISTANCE_DEFAULT_VALUE = null;
	private String distance = DISTANCE_DEFAULT_VALUE;
	private static final String DISTANCE_ENABLED_KEY = "distanceEnabled";
	private boolean distanceEnabled = false;
	private static final String BUDGET_KEY = "budget";
	private static final String BUDGET_DEFAULT_VALUE = null;
	private String budget = BUDGET_DEFAULT_VALUE;
	private static final String BUDGET_ENABLED_KEY = "budgetEnabled";
	private boolean budgetEnabled = false;
	private static final String CUISINE_KEY = "cuisine";
	private static final String CUISINE_DEFAULT_VALUE = null;
	private String cuisine = CUISINE_DEFAULT_VALUE;
	private static final String CUISINE_ENABLED_KEY = "cuisineEnabled";
	private boolean cuisineEnabled = false;
	private static final String MIN_RATING_KEY = "minRating";
	private static final String MIN_RATING_DEFAULT_VALUE = null;
	private String minRating = MIN_RATING_DEFAULT_VALUE;
	private static final String MIN_RATING_ENABLED_KEY = "minRatingEnabled";
	private boolean minRatingEnabled = false;
	/**
	 * isOpen is the only parameter held as a boolean, so unlike the text values it can never be
	 * null, and its default is false.
	 */
	private static final String IS_OPEN_KEY = "isOpen";
	private static final boolean IS_OPEN_DEFAULT_VALUE = false;
	private boolean isOpen = IS_OPEN_DEFAULT_VALUE;
	private static final String IS_OPEN_ENABLED_KEY = "isOpenEnabled";
	private boolean isOpenEnabled = false;
	private static final String SORT_KEY = "sort";
	private static final String SORT_DEFAULT_VALUE = null;
	private String sort = SORT_DEFAULT_VALUE;
	private static final String SORT_ENABLED_KEY = "sortEnabled";
	private boolean sortEnabled = false;
	private static final String PAGE_KEY = "page";
	private static final String PAGE_DEFAULT_VALUE = null;
	private String page = PAGE_DEFAULT_VALUE;
	private static final String PAGE_ENABLED_KEY = "pageEnabled";
	private boolean pageEnabled = false;
	/**
	 * The list of selectable output mappers has one entry, a SimpleResponseMapper built with
	 * withBody(), so there is exactly one valid result format.
	 */
	static final ResponseMapper[] MAPPERS = {
			new SimpleResponseMapper.Builder().withBody().build()
	};
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	/**
	 * The default format is read from the first mapper's identifier, so a new settings object
	 * always resolves to an existing mapper.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	/**
	 * Writes all twenty-one keys, values and flags alike, without checking them, so null text
	 * values are stored as they are.
	 */
	void saveSettingsTo(NodeSettingsWO settings) {
		settings.addString(QUERY_KEY, query);
		settings.addBoolean(QUERY_ENABLED_KEY, queryEnabled);
		settings.addString(LAT_KEY, lat);
		settings.addBoolean(LAT_ENABLED_KEY, latEnabled);
		settings.addString(LNG_KEY, lng);
		settings.addBoolean(LNG_ENABLED_KEY, lngEnabled);
		settings.addString(DISTANCE_KEY, distance);
		settings.addBoolean(DISTANCE_ENABLED_KEY, distanceEnabled);
		settings.addString(BUDGET_KEY, budget);
		settings.addBoolean(BUDGET_ENABLED_KEY, budgetEnabled);
		settings.addString(CUISINE_KEY, cuisine);
		settings.addBoolean(CUISINE_ENABLED_KEY, cuisineEnabled);
		settings.addString(MIN_RATING_KEY, minRating);
		settings.addBoolean(MIN_RATING_ENABLED_KEY, minRatingEnabled);
		settings.addBoolean(IS_OPEN_KEY, isOpen);
		settings.addBoolean(IS_OPEN_ENABLED_KEY, isOpenEnabled);
		settings.addString(SORT_KEY, sort);
		settings.addBoolean(SORT_ENABLED_KEY, sortEnabled);
		settings.addString(PAGE_KEY, page);
		settings.addBoolean(PAGE_ENABLED_KEY, pageEnabled);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	/**
	 * Every read has a fallback, so settings saved before a key existed still load: missing text
	 * values become null and missing flags become false.
	 */
	void loadSettingsFrom(NodeSettingsRO settings) {
		query = settings.getString(QUERY_KEY, QUERY_DEFAULT_VALUE);
		queryEnabled = settings.getBoolean(QUERY_ENABLED_KEY, false);
		lat = settings.getString(LAT_KEY, LAT_DEFAULT_VALUE);
		latEnabled = settings.getBoolean(LAT_ENABLED_KEY, false);
		lng = settings.getString(LNG_KEY, LNG_DEFAULT_VALUE);
		lngEnabled = settings.getBoolean(LNG_ENABLED_KEY, false);
		distance = settings.getString(DISTANCE_KEY, DISTANCE_DEFAULT_VALUE);
		distanceEnabled = settings.getBoolean(DISTANCE_ENABLED_KEY, false);
		budget = settings.getString(BUDGET_KEY, BUDGET_DEFAULT_VALUE);
		budgetEnabled = settings.getBoolean(BUDGET_ENABLED_KEY, false);
		cuisine = settings.getString(CUISINE_KEY, CUISINE_DEFAULT_VALUE);
		cuisineEnabled = settings.getBoolean(CUISINE_ENABLED_KEY, false);
		minRating = settings.getString(MIN_RATING_KEY, MIN_RATING_DEFAULT_VALUE);
		minRatingEnabled = settings.getBoolean(MIN_RATING_ENABLED_KEY, false);
		// isOpen falls back to its own default constant, which is false, the same as all the
		// enabled flags.
		isOpen = settings.getBoolean(IS_OPEN_KEY, IS_OPEN_DEFAULT_VALUE);
		isOpenEnabled = settings.getBoolean(IS_OPEN_ENABLED_KEY, false);
		sort = settings.getString(SORT_KEY, SORT_DEFAULT_VALUE);
		sortEnabled = settings.getBoolean(SORT_ENABLED_KEY, false);
		page = settings.getString(PAGE_KEY, PAGE_DEFAULT_VALUE);
		pageEnabled = settings.getBoolean(PAGE_ENABLED_KEY, false);
		// When the key is absent the format falls back to the literal "raw_response" and not to
		// RESULT_FORMAT_DEFAULT_VALUE. A later getResponseMapper call succeeds only if some mapper
		// in MAPPERS reports that identifier.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Only the result format is required. A null or empty identifier fails here with a user-facing
	 * message, and no search parameter is checked.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	String query() {
		return this.query;
	}

	void query(String value) {
		this.query = value;
	}

	boolean queryEnabled() {
		return this.queryEnabled;
	}

	void queryEnabled(boolean value) {
		this.queryEnabled = value;
	}

	String lat() {
		return this.lat;
	}

	void lat(String value) {
		this.lat = value;
	}

	boolean latEnabled() {
		return this.latEnabled;
	}

	void latEnabled(boolean value) {
		this.latEnabled = value;
	}

	String lng() {
		return this.lng;
	}

	void lng(String value) {
		this.lng = value;
	}

	boolean lngEnabled() {
		return this.lngEnabled;
	}

	void lngEnabled(boolean value) {
		this.lngEnabled = value;
	}

	String distance() {
		return this.distance;
	}

	void distance(String value) {
		this.distance = value;
	}

	boolean distanceEnabled() {
		return this.distanceEnabled;
	}

	void distanceEnabled(boolean value) {
		this.distanceEnabled = value;
	}

	String budget() {
		return this.budget;
	}

	void budget(String value) {
		this.budget = value;
	}

	boolean budgetEnabled() {
		return this.budgetEnabled;
	}

	void budgetEnabled(boolean value) {
		this.budgetEnabled = value;
	}

	String cuisine() {
		return this.cuisine;
	}

	void cuisine(String value) {
		this.cuisine = value;
	}

	boolean cuisineEnabled() {
		return this.cuisineEnabled;
	}

	void cuisineEnabled(boolean value) {
		this.cuisineEnabled = value;
	}

	String minRating() {
		return this.minRating;
	}

	void minRating(String value) {
		this.minRating = value;
	}

	boolean minRatingEnabled() {
		return this.minRatingEnabled;
	}

	void minRatingEnabled(boolean value) {
		this.minRatingEnabled = value;
	}

	/**
	 * The getter and setter pairs below read and write single fields with no checks. Pairing a
	 * value with its flag is left to the caller.
	 */
	boolean isOpen() {
		return this.isOpen;
	}

	void isOpen(boolean value) {
		this.isOpen = value;
	}

	boolean isOpenEnabled() {
		return this.isOpenEnabled;
	}

	void isOpenEnabled(boolean value) {
		this.isOpenEnabled = value;
	}

	String sort() {
		return this.sort;
	}

	void sort(String value) {
		this.sort = value;
	}

	boolean sortEnabled() {
		return this.sortEnabled;
	}

	void sortEnabled(boolean value) {
		this.sortEnabled = value;
	}

	String page() {
		return this.page;
	}

	void page(String value) {
		this.page = value;
	}

	boolean pageEnabled() {
		return this.pageEnabled;
	}

	void pageEnabled(boolean value) {
		this.pageEnabled = value;
	}

	String resultFormat() {
		return this.resultFormat;
	}

	/**
	 * Any string is accepted here. Only identifiers that match an entry in MAPPERS let
	 * getResponseMapper succeed later.
	 */
	void resultFormat(String value) {
		this.resultFormat = value;
	}

	/**
	 * Resolves the stored identifier by a linear scan of MAPPERS using equals. The first match is
	 * returned, and orElseThrow raises NoSuchElementException when nothing matches. For example, a
	 * stored value of null matches nothing and throws.
	 */
	ResponseMapper getResponseMapper() {
		var resultFormat = resultFormat();
		return Arrays.stream(MAPPERS)
			.filter(m -> m.identifier().equals(resultFormat))
			.findFirst()
			.orElseThrow();
	}
}
