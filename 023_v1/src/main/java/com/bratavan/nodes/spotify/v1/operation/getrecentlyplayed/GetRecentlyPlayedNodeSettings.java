/*
 * Holds the node's options, stores them under fixed keys, and supplies the response mappers that
 * can shape the result. The dialog and the model each own an instance. The dialog copies widget
 * values in and calls validateSettings and then saveSettingsTo; the model reloads with
 * loadSettingsFrom and resolves the chosen mapper with getResponseMapper. Each of limit, after and
 * before is stored together with an enabled flag, so a value is kept even while it is not sent.
 */
package com.bratavan.nodes.spotify.v1.operation.getrecentlyplayed;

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

/**
 * Settings for the get-recently-played node.
 */
class GetRecentlyPlayedNodeSettings {

	private static final String LIMIT_KEY = "limit";

	/**
	 * The 1..50 bounds below are applied only by the dialog's spinner; the setters and loading
	 * accept any int.
	 */
	final static Integer LIMIT_DEFAULT_VALUE = 20;

	final static Integer LIMIT_MINIMUM_VALUE = 1;

	final static Integer LIMIT_MAXIMUM_VALUE = 50;

	private int limit;

	private static final String LIMIT_ENABLED_KEY = "limitEnabled";

	private boolean limitEnabled;

	private static final String AFTER_KEY = "after";

	final static Integer AFTER_DEFAULT_VALUE = 0;

	/**
	 * Null means no bound to the dialog's SpinnerNumberModel; the same holds for the before
	 * bounds.
	 */
	final static Integer AFTER_MINIMUM_VALUE = null;

	final static Integer AFTER_MAXIMUM_VALUE = null;

	private int after;

	private static final String AFTER_ENABLED_KEY = "afterEnabled";

	private boolean afterEnabled;

	private static final String BEFORE_KEY = "before";

	final static Integer BEFORE_DEFAULT_VALUE = 0;

	final static Integer BEFORE_MINIMUM_VALUE = null;

	final static Integer BEFORE_MAXIMUM_VALUE = null;

	private int before;

	private static final String BEFORE_ENABLED_KEY = "beforeEnabled";

	private boolean beforeEnabled;

	/**
	 * Order matters, since the first mapper is the default format. The first mapper uses a Jolt
	 * shift to move the top-level href, limit, next, cursors, total and items fields into cells 0
	 * to 5 of a single row, matching the six body columns in order. The second is a simple mapper
	 * built with the body included.
	 */
	final static ResponseMapper[] MAPPERS = new ResponseMapper[] {
			new TransformToTableMapper.Builder().useJoltMapping(
							"[{\"operation\":\"shift\",\"spec\":{\"href\":\"rows[0][0]\",\"limit\":\"rows[0][1]\","
									+ "\"next\":\"rows[0][2]\",\"cursors\":\"rows[0][3]\",\"total\":\"rows[0][4]\",\"items\":\"rows[0][5]\"}}]")
					.addBodyColumn(new DataColumnSpecCreator("Href", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Limit", LongCell.LongCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Next", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Cursors", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Total", LongCell.LongCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Items", JSONCellFactory.TYPE).createSpec())
					.build(),
			new SimpleResponseMapper.Builder().withBody().build(),
	};

	private static final String RESULT_FORMAT_KEY = "resultFormat";

	/**
	 * Computed from MAPPERS during static initialisation, so MAPPERS must be declared above this
	 * field.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

	private String resultFormat;

	/**
	 * Constructor.
	 */
	GetRecentlyPlayedNodeSettings() {
		limit = LIMIT_DEFAULT_VALUE;
		limitEnabled = false;
		after = AFTER_DEFAULT_VALUE;
		afterEnabled = false;
		before = BEFORE_DEFAULT_VALUE;
		beforeEnabled = false;
		resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
	}

	/**
	 * Every field is written, including the values of disabled options, so turning a checkbox back
	 * on restores the last number.
	 */
	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addInt(LIMIT_KEY, limit);
		settings.addBoolean(LIMIT_ENABLED_KEY, limitEnabled);
		settings.addInt(AFTER_KEY, after);
		settings.addBoolean(AFTER_ENABLED_KEY, afterEnabled);
		settings.addInt(BEFORE_KEY, before);
		settings.addBoolean(BEFORE_ENABLED_KEY, beforeEnabled);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	void loadSettingsFrom(final NodeSettingsRO settings) {
		// Missing keys fall back to defaults instead of throwing, so settings saved without some
		// keys still load.
		limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
		limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);
		after = settings.getInt(AFTER_KEY, AFTER_DEFAULT_VALUE);
		afterEnabled = settings.getBoolean(AFTER_ENABLED_KEY, false);
		before = settings.getInt(BEFORE_KEY, BEFORE_DEFAULT_VALUE);
		beforeEnabled = settings.getBoolean(BEFORE_ENABLED_KEY, false);
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	void validateSettings() throws InvalidSettingsException {
		// Only the result format is checked; the numbers and flags are accepted as they are, and a
		// null or empty format fails.
		if (resultFormat != null && !resultFormat.isEmpty()) {
			return;
		}
		throw new InvalidSettingsException("Value for “Result Format” is required.");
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

	int after() {
		return after;
	}

	void after(final int value) {
		after = value;
	}

	boolean afterEnabled() {
		return afterEnabled;
	}

	void afterEnabled(final boolean value) {
		afterEnabled = value;
	}

	int before() {
		return before;
	}

	void before(final int value) {
		before = value;
	}

	boolean beforeEnabled() {
		return beforeEnabled;
	}

	void beforeEnabled(final boolean value) {
		beforeEnabled = value;
	}

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(final String value) {
		resultFormat = value;
	}

	ResponseMapper getResponseMapper() {
		final String resultFormat = resultFormat();
		// Searches MAPPERS in order and returns only the first mapper with an equal identifier; if
		// none matches, orElseThrow throws NoSuchElementException in whichever caller asked:
		// configure, execute or the dialog.
		return Arrays.stream(MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat))
				.findFirst().orElseThrow();
	}

}
