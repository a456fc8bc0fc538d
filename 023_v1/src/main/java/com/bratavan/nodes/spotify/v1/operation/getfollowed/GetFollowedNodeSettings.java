/*
 * Holds the node's settings: a required type, an optional "after" cursor and an optional "limit"
 * (each with an enabled flag), and the identifier of the response mapper. saveSettingsTo and
 * loadSettingsFrom write and read them under fixed keys. validateSettings checks only the required
 * strings, and getResponseMapper turns the stored identifier into one of the static MAPPERS. The
 * dialog and the model each own a separate instance, and the two share values only through saved
 * settings.
 */
package com.bratavan.nodes.spotify.v1.operation.getfollowed;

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

class GetFollowedNodeSettings {

	/**
	 * "artist" is the only choice and therefore also the default type.
	 */
	static final String[] TYPE_VALUES = new String[] { "artist" };

	private static final String TYPE_KEY = "type";
	private static final String TYPE_DEFAULT_VALUE = TYPE_VALUES[0];
	private String type = TYPE_DEFAULT_VALUE;

	private static final String AFTER_KEY = "after";
	/**
	 * The default cursor is null, and saveSettingsTo writes that null under AFTER_KEY.
	 */
	private static final String AFTER_DEFAULT_VALUE = null;
	private String after = AFTER_DEFAULT_VALUE;

	private static final String AFTER_ENABLED_KEY = "afterEnabled";
	private boolean afterEnabled = false;

	private static final String LIMIT_KEY = "limit";
	static final Integer LIMIT_DEFAULT_VALUE = 20;
	static final Integer LIMIT_MINIMUM_VALUE = 1;
	static final Integer LIMIT_MAXIMUM_VALUE = 50;
	/**
	 * The 1 to 50 range is applied only by the dialog spinner; loadSettingsFrom reads any stored
	 * int unchanged.
	 */
	private int limit = LIMIT_DEFAULT_VALUE;

	private static final String LIMIT_ENABLED_KEY = "limitEnabled";
	private boolean limitEnabled = false;

	/**
	 * The first mapper applies a Jolt shift that moves href, limit, next, cursors, total and items
	 * of the "artists" object into columns 0 to 5 of a single row, in the same order as the six
	 * addBodyColumn calls. Cursors and Items stay JSON cells. The second mapper is built with
	 * withBody and no column mapping.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
			new TransformToTableMapper.Builder().useJoltMapping(new String(
					"[{\"operation\":\"shift\",\"spec\":{\"artists\":{\"href\":\"rows[0][0]\",\"limit\":\"rows[0][1]\",\"next\":\"rows[0][2]\",\"cursors\":\"rows[0][3]\",\"total\":\"rows[0][4]\",\"items\":\"rows[0][5]\"}}}]"))
					.addBodyColumn(
							new DataColumnSpecCreator("Href", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Limit", LongCell.LongCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Next", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Cursors", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Total", LongCell.LongCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Items", JSONCellFactory.TYPE).createSpec())
					.build(), //
			new SimpleResponseMapper.Builder().withBody()
					.build() //
	};
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	/**
	 * The table-producing mapper is the default for a new settings object.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(TYPE_KEY, this.type);
		settings.addString(AFTER_KEY, this.after);
		settings.addBoolean(AFTER_ENABLED_KEY, this.afterEnabled);
		settings.addInt(LIMIT_KEY, this.limit);
		settings.addBoolean(LIMIT_ENABLED_KEY, this.limitEnabled);
		settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
	}

	void loadSettingsFrom(final NodeSettingsRO settings) {
		this.type = settings.getString(TYPE_KEY, TYPE_DEFAULT_VALUE);
		this.after = settings.getString(AFTER_KEY, AFTER_DEFAULT_VALUE);
		this.afterEnabled = settings.getBoolean(AFTER_ENABLED_KEY, false);
		this.limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
		this.limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);
		// When the key is missing, the fallback is the literal "raw_response" rather than
		// RESULT_FORMAT_DEFAULT_VALUE.
		this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Only type and resultFormat are required to be non-empty. The after, limit and enabled values
	 * are not checked, and neither is whether resultFormat names an existing mapper.
	 */
	void validateSettings() throws InvalidSettingsException {
		if ((this.type == null) || this.type.isEmpty()) {
			throw new InvalidSettingsException("Value for “Type” is required.");
		}
		if ((this.resultFormat == null) || this.resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	String type() {
		return this.type;
	}

	void type(final String value) {
		this.type = value;
	}

	String after() {
		return this.after;
	}

	void after(final String value) {
		this.after = value;
	}

	boolean afterEnabled() {
		return this.afterEnabled;
	}

	void afterEnabled(final boolean value) {
		this.afterEnabled = value;
	}

	int limit() {
		return this.limit;
	}

	void limit(final int value) {
		this.limit = value;
	}

	boolean limitEnabled() {
		return this.limitEnabled;
	}

	void limitEnabled(final boolean value) {
		this.limitEnabled = value;
	}

	String resultFormat() {
		return this.resultFormat;
	}

	void resultFormat(final String value) {
		this.resultFormat = value;
	}

	/**
	 * Linear search over MAPPERS: if identifiers repeat, the first match wins, and if none
	 * matches, orElseThrow throws NoSuchElementException.
	 */
	ResponseMapper getResponseMapper() {
		final var resultFormat = this.resultFormat();
		return Arrays.stream(MAPPERS) //
				.filter(m -> m.identifier().equals(resultFormat)) //
				.findFirst() //
				.orElseThrow();
	}

}
