package com.bratavan.nodes.spotify.v1.operation.getanartistsalbums;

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
 * Holds the node configuration. Each optional query parameter has a value and a separate enabled
 * flag. A value is kept even while its flag is off.
 */
class GetAnArtistsAlbumsNodeSettings {

	private static final String ID_KEY = "id";
	/**
	 * The null default makes Id required until it is set, because validateSettings rejects null or
	 * empty.
	 */
	private static final String ID_DEFAULT_VALUE = null;
	private String id = ID_DEFAULT_VALUE;	
	
	/**
	 * @return the id
	 */
	String id() {
		return id;
	}	
	
	/**
	 * @param value
	 *            the id to set
	 */
	void id(final String value) {
		id = value;
	}	
	
	private static final String INCLUDE_GROUPS_KEY = "includeGroups";
	private static final String INCLUDE_GROUPS_DEFAULT_VALUE = null;
	private String includeGroups = INCLUDE_GROUPS_DEFAULT_VALUE;	
	
	/**
	 * @return the includeGroups
	 */
	String includeGroups() {
		return includeGroups;
	}	
	
	/**
	 * @param value
	 *            the includeGroups to set
	 */
	void includeGroups(final String value) {
		includeGroups = value;
	}	
	private static final String INCLUDE_GROUPS_ENABLED_KEY = "includeGroupsEnabled";
	private boolean includeGroupsEnabled = false;
	
	/**
	 * @return the includeGroupsEnabled
	 */
	boolean includeGroupsEnabled() {
		return includeGroupsEnabled;
	}	
	
	/**
	 * @param value
	 *            the includeGroupsEnabled to set
	 */
	void includeGroupsEnabled(final boolean value) {
		includeGroupsEnabled = value;
	}	
	
	private static final String MARKET_KEY = "market";
	private static final String MARKET_DEFAULT_VALUE = null;
	private String market = MARKET_DEFAULT_VALUE;	
	
	/**
	 * @return the market
	 */
	String market() {
		return market;
	}	
	
	/**
	 * @param value
	 *            the market to set
	 */
	void market(final String value) {
		market = value;
	}	
	private static final String MARKET_ENABLED_KEY = "marketEnabled";
	private boolean marketEnabled = false;
	
	/**
	 * @return the marketEnabled
	 */
	boolean marketEnabled() {
		return marketEnabled;
	}	
	
	/**
	 * @param value
	 *            the marketEnabled to set
	 */
	void marketEnabled(final boolean value) {
		marketEnabled = value;
	}	
	
	private static final String LIMIT_KEY = "limit";
	/**
	 * The 1 to 50 range is enforced only by the dialog spinner. limit(int) and loadSettingsFrom
	 * accept any int.
	 */
	static final Integer LIMIT_DEFAULT_VALUE = 20;
	static final Integer LIMIT_MINIMUM_VALUE = 1;
	static final Integer LIMIT_MAXIMUM_VALUE = 50;
	private int limit = LIMIT_DEFAULT_VALUE;	
	
	/**
	 * @return the limit
	 */
	int limit() {
		return limit;
	}	
	
	/**
	 * @param value
	 *            the limit to set
	 */
	void limit(final int value) {
		limit = value;
	}	
	private static final String LIMIT_ENABLED_KEY = "limitEnabled";
	private boolean limitEnabled = false;
	
	/**
	 * @return the limitEnabled
	 */
	boolean limitEnabled() {
		return limitEnabled;
	}	
	
	/**
	 * @param value
	 *            the limitEnabled to set
	 */
	void limitEnabled(final boolean value) {
		limitEnabled = value;
	}	
	
	private static final String OFFSET_KEY = "offset";
	static final Integer OFFSET_DEFAULT_VALUE = 0;
	/**
	 * Null bounds leave offset unbounded in the spinner.
	 */
	static final Integer OFFSET_MINIMUM_VALUE = null;
	static final Integer OFFSET_MAXIMUM_VALUE = null;
	private int offset = OFFSET_DEFAULT_VALUE;	
	
	/**
	 * @return the offset
	 */
	int offset() {
		return offset;
	}	
	
	/**
	 * @param value
	 *            the offset to set
	 */
	void offset(final int value) {
		offset = value;
	}	
	private static final String OFFSET_ENABLED_KEY = "offsetEnabled";
	private boolean offsetEnabled = false;
	
	/**
	 * @return the offsetEnabled
	 */
	boolean offsetEnabled() {
		return offsetEnabled;
	}	
	
	/**
	 * @param value
	 *            the offsetEnabled to set
	 */
	void offsetEnabled(final boolean value) {
		offsetEnabled = value;
	}	
	
	/**
	 * The order matters. The first entry is the default format and also the first combo box
	 * choice. The shift copies the top-level fields into one row, with indexes that match the
	 * addBodyColumn order. For example, "limit":20 goes to rows[0][1] and becomes the Limit
	 * column, while items stays JSON. The second mapper returns the raw body.
	 */
	static final ResponseMapper[] MAPPERS = {
		new TransformToTableMapper.Builder()
			.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"href\":\"rows[0][0]\",\"limit\":\"rows[0][1]\",\"next\":\"rows[0][2]\",\"offset\":\"rows[0][3]\",\"previous\":\"rows[0][4]\",\"total\":\"rows[0][5]\",\"items\":\"rows[0][6]\"}}]")
			.addBodyColumn(new DataColumnSpecCreator("Href", StringCell.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Limit", LongCell.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Next", StringCell.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Offset", LongCell.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Previous", StringCell.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Total", LongCell.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Items", JSONCellFactory.TYPE).createSpec())
			.build(),
		new SimpleResponseMapper.Builder()
			.withBody()
			.build()
		};
	
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	/**
	 * The default is the identifier of the first mapper.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
	
	/**
	 * Stores the settings to the given <code>NodeSettingsWO</code>.
	 * In general, this method assumes that the settings are valid.
	 * 
	 * @param settings the settings to save to
	 */
	void saveSettingsTo(final NodeSettingsWO settings) {
		// Every field is written, including disabled values. Null strings are stored as null.
		settings.addString(ID_KEY, id);
		settings.addString(INCLUDE_GROUPS_KEY, includeGroups);
		settings.addBoolean(INCLUDE_GROUPS_ENABLED_KEY, includeGroupsEnabled);
		settings.addString(MARKET_KEY, market);
		settings.addBoolean(MARKET_ENABLED_KEY, marketEnabled);
		settings.addInt(LIMIT_KEY, limit);
		settings.addBoolean(LIMIT_ENABLED_KEY, limitEnabled);
		settings.addInt(OFFSET_KEY, offset);
		settings.addBoolean(OFFSET_ENABLED_KEY, offsetEnabled);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	/**
	 * Loads the settings from the given <code>NodeSettingsRO</code>.
	 * Missing settings are replaced by their default values.
	 * 
	 * @param settings the settings to load from
	 */
	void loadSettingsFrom(final NodeSettingsRO settings) {
		id = settings.getString(ID_KEY, ID_DEFAULT_VALUE);
		includeGroups = settings.getString(INCLUDE_GROUPS_KEY, INCLUDE_GROUPS_DEFAULT_VALUE);
		includeGroupsEnabled = settings.getBoolean(INCLUDE_GROUPS_ENABLED_KEY, false);
		market = settings.getString(MARKET_KEY, MARKET_DEFAULT_VALUE);
		marketEnabled = settings.getBoolean(MARKET_ENABLED_KEY, false);
		limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
		limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);
		offset = settings.getInt(OFFSET_KEY, OFFSET_DEFAULT_VALUE);
		offsetEnabled = settings.getBoolean(OFFSET_ENABLED_KEY, false);
		// A missing key yields "raw_response", not RESULT_FORMAT_DEFAULT_VALUE. That identifier
		// must match a mapper for getResponseMapper to succeed.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}	
	/**
	 * Validates the current settings. This method never changes class members.
	 * 
	 * @throws InvalidSettingsException if a required value is missing
	 */
	void validateSettings() throws InvalidSettingsException {
		// Only Id and Result Format are checked. Enabled parameters may still be empty or out of
		// range.
		if (id == null || id.isEmpty()) {
			throw new InvalidSettingsException("Value for “Id” is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	ResponseMapper getResponseMapper() {
		final String resultFormat = resultFormat();
		// This is a linear search by identifier. orElseThrow throws NoSuchElementException when no
		// mapper matches.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

	/**
	 * @return the resultFormat
	 */
	String resultFormat() {
		return resultFormat;
	}	
	
	/**
	 * @param resultFormat
	 *            the resultFormat to set
	 */
	void resultFormat(final String resultFormat) {
		this.resultFormat = resultFormat;
	}	
}
