/*
 * Holds the featured-playlists options, saved under fixed keys: locale, limit and offset, each
 * with an enable flag, plus the result format. The dialog and the model each keep their own
 * instance and exchange values only through saveSettingsTo and loadSettingsFrom, where every
 * missing key falls back to a default. MAPPERS offers a Jolt-based mapper that puts the response's
 * message and playlists into one row of two columns, plus a mapper that keeps the body. The chosen
 * mapper is looked up by identifier.
 */
package com.bratavan.nodes.spotify.v1.operation.getfeaturedplaylists;

import com.bratavan.nodes.spotify.v1.ResponseMapper;
import com.bratavan.nodes.spotify.v1.SimpleResponseMapper;
import com.bratavan.nodes.spotify.v1.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell.StringCellFactory;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetFeaturedPlaylistsNodeSettings {

	// Locale
	private static final String LOCALE_KEY = "locale";
	/**
	 * A fresh instance, or a load without this key, gives a null locale.
	 */
	private static final String LOCALE_DEFAULT_VALUE = null;
	private String locale = LOCALE_DEFAULT_VALUE;

	private static final String LOCALE_ENABLED_KEY = "localeEnabled";
	private boolean localeEnabled = false;

	// Limit
	private static final String LIMIT_KEY = "limit";
	/**
	 * These are boxed so the dialog can pass them straight to SpinnerNumberModel. The 1 to 50
	 * range is applied only by that spinner, not by limit(int) or by loading.
	 */
	static final Integer LIMIT_DEFAULT_VALUE = 20;
	static final Integer LIMIT_MINIMUM_VALUE = 1;
	static final Integer LIMIT_MAXIMUM_VALUE = 50;
	private int limit = LIMIT_DEFAULT_VALUE;

	private static final String LIMIT_ENABLED_KEY = "limitEnabled";
	private boolean limitEnabled = false;

	// Offset
	private static final String OFFSET_KEY = "offset";
	static final Integer OFFSET_DEFAULT_VALUE = 0;
	static final Integer OFFSET_MINIMUM_VALUE = null;
	static final Integer OFFSET_MAXIMUM_VALUE = null;
	private int offset = OFFSET_DEFAULT_VALUE;

	private static final String OFFSET_ENABLED_KEY = "offsetEnabled";
	private boolean offsetEnabled = false;

	/**
	 * The Jolt shift moves message to rows[0][0] and playlists to rows[0][1], matching the order
	 * of the two addBodyColumn calls. MAPPERS[0] is also the default result format.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] { new TransformToTableMapper.Builder()
		.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"message\":\"rows[0][0]\",\"playlists\":\"rows[0][1]\"}}]")
			.addBodyColumn(
				new DataColumnSpecCreator("Message", StringCellFactory.TYPE).createSpec()
			)
			.addBodyColumn(
				new DataColumnSpecCreator("Playlists", JSONCellFactory.TYPE).createSpec()
			)
		.build(), new SimpleResponseMapper.Builder().withBody().build() };

	// result format
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	/**
	 * Static initialisers run in textual order, so MAPPERS must come first. If this line moved
	 * above it, MAPPERS[0] would throw NullPointerException.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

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
	 * Every field is overwritten, so no earlier values remain. A missing format key gives the
	 * literal "raw_response" rather than RESULT_FORMAT_DEFAULT_VALUE.
	 */
	void loadSettingsFrom(final NodeSettingsRO settings) {
		locale = settings.getString(LOCALE_KEY, LOCALE_DEFAULT_VALUE);
		localeEnabled = settings.getBoolean(LOCALE_ENABLED_KEY, false);
		// A missing key reads as 20 for limit and 0 for offset, because the Integer constants
		// unbox into getInt's default.
		limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
		limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);
		offset = settings.getInt(OFFSET_KEY, OFFSET_DEFAULT_VALUE);
		offsetEnabled = settings.getBoolean(OFFSET_ENABLED_KEY, false);
		resultFormat = settings.getString(RESULT_FORMAT_KEY,
				"raw_response");
	}

	/**
	 * Only the result format is checked. Locale may be null or empty even while enabled.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException(
					"Value for “Result Format” is required.");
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
	 * Returns the first mapper whose identifier equals resultFormat. If none does,
	 * NoSuchElementException is thrown, and this also covers a null format.
	 */
	ResponseMapper getResponseMapper() {
		final String id = resultFormat();
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(id)).findFirst()
				.orElseThrow();
	}

}
