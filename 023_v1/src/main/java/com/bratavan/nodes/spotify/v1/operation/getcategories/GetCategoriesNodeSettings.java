/*
 * Holds the options of the categories request: locale, limit and offset, each with its own enabled
 * flag, plus the result format that picks a response mapper. saveSettingsTo and loadSettingsFrom
 * write and read every field under fixed keys, and missing keys fall back to defaults.
 * getResponseMapper resolves the stored result format against MAPPERS. The node model reads these
 * values to build query parameters and to map the response, so the table spec and the table both
 * come from the mapper returned here.
 */
package com.bratavan.nodes.spotify.v1.operation.getcategories;

import com.bratavan.nodes.spotify.v1.ResponseMapper;
import com.bratavan.nodes.spotify.v1.SimpleResponseMapper;
import com.bratavan.nodes.spotify.v1.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetCategoriesNodeSettings {
	// Parameters
	//		locale (string): The desired language, consisting of a language code and a country code, joined by an
	//			underscore. For example: es_MX.

	private static final String LOCALE_KEY = "locale";
	/**
	 * A null default means no locale is stored until the user sets one; the enabled flag, not this
	 * value, decides whether the parameter is sent.
	 */
	private static final String LOCALE_DEFAULT_VALUE = null;
	private String locale = LOCALE_DEFAULT_VALUE;

	private static final String LOCALE_ENABLED_KEY = "localeEnabled";
	private boolean localeEnabled = false;

	//		limit (integer): The maximum number of categories to return. Default: 20. Minimum: 1. Maximum: 50.

	private static final String LIMIT_KEY = "limit";
	static final Integer LIMIT_DEFAULT_VALUE = 20;
	static final Integer LIMIT_MINIMUM_VALUE = 1;
	static final Integer LIMIT_MAXIMUM_VALUE = 50;
	/**
	 * Kept even while limitEnabled is false; the model reads it only when the flag is set.
	 */
	private int limit = LIMIT_DEFAULT_VALUE;

	private static final String LIMIT_ENABLED_KEY = "limitEnabled";
	private boolean limitEnabled = false;

	//		offset (integer): The index of the first item to return. Default: 0 (the first item). Use with limit to get the next
	//			set of items.

	private static final String OFFSET_KEY = "offset";
	static final Integer OFFSET_DEFAULT_VALUE = 0;
	static final Integer OFFSET_MINIMUM_VALUE = null;
	static final Integer OFFSET_MAXIMUM_VALUE = null;
	private int offset = OFFSET_DEFAULT_VALUE;

	private static final String OFFSET_ENABLED_KEY = "offsetEnabled";
	private boolean offsetEnabled = false;

	/**
	 * The first mapper flattens the reply into a single row. Its Jolt shift spec moves each field
	 * under categories to rows[0][n], and n follows the order of the body columns added below, so
	 * Href is column 0 and Items is column 6. The second mapper is built with the body only. Order
	 * matters, because index 0 supplies the default result format.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
		new TransformToTableMapper.Builder() //
			.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"categories\":{\"href\":\"rows[0][0]\",\"limit\":\"rows[0][1]\",\"next\":\"rows[0][2]\",\"offset\":\"rows[0][3]\",\"previous\":\"rows[0][4]\",\"total\":\"rows[0][5]\",\"items\":\"rows[0][6]\"}}}]") //
			.addBodyColumn(new DataColumnSpecCreator("Href", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Limit", LongCell.LongCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Next", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Offset", LongCell.LongCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Previous", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Total", LongCell.LongCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Items", JSONCellFactory.TYPE).createSpec()) //
			.build(),
		new SimpleResponseMapper.Builder().withBody().build(),
	};

	private static final String RESULT_FORMAT_KEY = "resultFormat";
	/**
	 * A fresh instance starts with the identifier of MAPPERS[0], so it resolves to the table
	 * mapper.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	/**
	 * Writes every field, including values whose enabled flag is off, so turning a flag back on
	 * restores the earlier value.
	 */
	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(LOCALE_KEY, locale);
		settings.addBoolean(LOCALE_ENABLED_KEY, localeEnabled);
		settings.addInt(LIMIT_KEY, limit);
		settings.addBoolean(LIMIT_ENABLED_KEY, limitEnabled);
		settings.addInt(OFFSET_KEY, offset);
		settings.addBoolean(OFFSET_ENABLED_KEY, offsetEnabled);

		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	/**
	 * Each getter returns the given default when its key is absent, so settings saved without a
	 * key still load.
	 */
	void loadSettingsFrom(final NodeSettingsRO settings) {
		locale = settings.getString(LOCALE_KEY, LOCALE_DEFAULT_VALUE);
		localeEnabled = settings.getBoolean(LOCALE_ENABLED_KEY, false);
		limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
		limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);
		offset = settings.getInt(OFFSET_KEY, OFFSET_DEFAULT_VALUE);
		offsetEnabled = settings.getBoolean(OFFSET_ENABLED_KEY, false);

		// Falls back to "raw_response", not to RESULT_FORMAT_DEFAULT_VALUE; getResponseMapper
		// later needs a mapper whose identifier equals whatever is stored here.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Only the result format is required; locale, limit and offset are accepted as stored.
	 */
	void validateSettings() throws InvalidSettingsException {
		final boolean resultFormatInvalid = resultFormat == null || resultFormat.isEmpty();
		if (resultFormatInvalid) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	String locale() {
		return locale;
	}

	void locale(final String value) {
		locale = value;
	}

	boolean localeEnabled() {
		return localeEnabled;
	}

	void localeEnabled(final boolean value) {
		localeEnabled = value;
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

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(final String value) {
		resultFormat = value;
	}

	/**
	 * Returns the first entry of MAPPERS whose identifier equals the stored result format. With no
	 * match, orElseThrow throws NoSuchElementException; a null result format matches no mapper,
	 * because equals returns false for null.
	 */
	ResponseMapper getResponseMapper() {
		final String resultFormat = resultFormat();
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}
}
