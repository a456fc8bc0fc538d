/*
 * Holds the node's configuration: a category id, limit and offset values each with an enable flag,
 * and a result format identifier, stored under fixed string keys. A static block builds the fixed
 * list of response mappers offered as result formats. The format is kept as an identifier and
 * turned back into a mapper by getResponseMapper. The dialog and the model each own an instance
 * and exchange values only through NodeSettings.
 */
package com.bratavan.nodes.spotify.v1.operation.getacategoriesplaylists;

import com.bratavan.nodes.spotify.v1.ResponseMapper;
import com.bratavan.nodes.spotify.v1.SimpleResponseMapper;
import com.bratavan.nodes.spotify.v1.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetACategoriesPlaylistsNodeSettings {

	private static final String CATEGORY_ID_KEY = "categoryId";
	/**
	 * A null default means a new instance fails validateSettings until a category id is set.
	 */
	private static final String CATEGORY_ID_DEFAULT_VALUE = null;
	private String categoryId = CATEGORY_ID_DEFAULT_VALUE;

	private static final String LIMIT_KEY = "limit";
	/**
	 * Integer constants are shared with the dialog's spinner model, and the int fields unbox them.
	 */
	static final Integer LIMIT_DEFAULT_VALUE = 20;
	static final Integer LIMIT_MINIMUM_VALUE = 1;
	static final Integer LIMIT_MAXIMUM_VALUE = 50;
	private int limit = LIMIT_DEFAULT_VALUE;

	private static final String LIMIT_ENABLED_KEY = "limitEnabled";
	private boolean limitEnabled = false;

	private static final String OFFSET_KEY = "offset";
	static final Integer OFFSET_DEFAULT_VALUE = 0;
	/**
	 * The null bounds leave the offset spinner unbounded.
	 */
	static final Integer OFFSET_MINIMUM_VALUE = null;
	static final Integer OFFSET_MAXIMUM_VALUE = null;
	private int offset = OFFSET_DEFAULT_VALUE;

	private static final String OFFSET_ENABLED_KEY = "offsetEnabled";
	private boolean offsetEnabled = false;

	final static ResponseMapper[] MAPPERS;
	static {
		final List<ResponseMapper> mappers = new ArrayList<>();
		{
			// The shift puts the body's "message" at row 0, column 0 and "playlists" at row 0,
			// column 1. That gives one row whose two cells match, in order, the two body columns
			// declared below.
			final String joltSpec =
					"[" +
					"{" +
					"\"operation\":\"shift\"," +
					"\"spec\":{" +
					"\"message\":\"rows[0][0]\"," +
					"\"playlists\":\"rows[0][1]\"" +
					"}" +
					"}" +
					"]";
			mappers.add(new TransformToTableMapper.Builder()
					.useJoltMapping(joltSpec)
					.addBodyColumn(new DataColumnSpecCreator("Message", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Playlists", JSONCellFactory.TYPE).createSpec())
					.build());
		}
		// The second mapper offers the response body itself rather than a transformed table.
		mappers.add(new SimpleResponseMapper.Builder()
				.withBody()
				.build());
		MAPPERS = mappers.toArray(new ResponseMapper[mappers.size()]);
	}

	private static final String RESULT_FORMAT_KEY = "resultFormat";
	/**
	 * Static initializers run in text order, so MAPPERS is already filled when this line runs. The
	 * default is the first mapper, the Jolt table transform.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0]
			.identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(CATEGORY_ID_KEY, categoryId);
		settings.addInt(LIMIT_KEY, limit);
		settings.addBoolean(LIMIT_ENABLED_KEY, limitEnabled);
		settings.addInt(OFFSET_KEY, offset);
		settings.addBoolean(OFFSET_ENABLED_KEY, offsetEnabled);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	/**
	 * Each missing key falls back to a default. A missing result format becomes the identifier
	 * "raw_response", which getResponseMapper then looks up among MAPPERS.
	 */
	void loadSettingsFrom(final NodeSettingsRO settings) {
		categoryId = settings.getString(CATEGORY_ID_KEY, CATEGORY_ID_DEFAULT_VALUE);
		limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
		limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);
		offset = settings.getInt(OFFSET_KEY, OFFSET_DEFAULT_VALUE);
		offsetEnabled = settings.getBoolean(OFFSET_ENABLED_KEY, false);
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Only the two string settings are checked here. Limit and offset are not range-checked; in
	 * the dialog the spinner model holds them to its bounds.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (categoryId == null || categoryId.isEmpty()) {
			throw new InvalidSettingsException("Value for “Category Id” is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	String categoryId() {
		return categoryId;
	}

	void categoryId(final String value) {
		categoryId = value;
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
	 * Returns the first mapper whose identifier equals resultFormat. If none matches, orElseThrow
	 * throws NoSuchElementException, and configure, execute and the dialog's load all call this
	 * method.
	 */
	ResponseMapper getResponseMapper() {
		String identifier = resultFormat();
		return Arrays.stream(MAPPERS)
				.filter(m -> m.identifier().equals(identifier))
				.findFirst().orElseThrow();
	}

}
