/*
 * Holds the node's settings, each field with a settings key and a default, and persists them
 * through saveSettingsTo and loadSettingsFrom using matching keys. The model reads values through
 * the paired accessors and checks the required ones with validateSettings. Each optional query
 * value has a separate enabled flag, and only the flag decides whether the model sends it.
 * getResponseMapper turns the stored result format into one of the MAPPERS by identifier.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupcategoryssinglecard;

import com.bratavan.nodes.crunchbase.v4.ResponseMapper;
import com.bratavan.nodes.crunchbase.v4.SimpleResponseMapper;
import com.bratavan.nodes.crunchbase.v4.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * This contains all settings of the LookupCategorysSingleCard Node.
 * Looks up a specific Card information by its id.
 *
 */
class LookupCategorysSingleCardNodeSettings {
	/**
	 * Required path id; validateSettings rejects null or empty.
	 */
	private static final String ENTITY_ID_KEY = "entityId";
	private static final String ENTITY_ID_DEFAULT_VALUE = null;
	private String entityId = ENTITY_ID_DEFAULT_VALUE;

	private static final String CARD_ID_KEY = "cardId";
	private static final String CARD_ID_DEFAULT_VALUE = null;
	private String cardId = CARD_ID_DEFAULT_VALUE;

	private static final String CARD_FIELD_IDS_KEY = "cardFieldIds";
	private static final String CARD_FIELD_IDS_DEFAULT_VALUE = null;
	private String cardFieldIds = CARD_FIELD_IDS_DEFAULT_VALUE;

	/**
	 * Off by default, so a stored cardFieldIds value is ignored until this flag is set.
	 */
	private static final String CARD_FIELD_IDS_ENABLED_KEY = "cardFieldIdsEnabled";
	private boolean cardFieldIdsEnabled = false;

	private static final String AFTER_ID_KEY = "afterId";
	private static final String AFTER_ID_DEFAULT_VALUE = null;
	private String afterId = AFTER_ID_DEFAULT_VALUE;

	private static final String AFTER_ID_ENABLED_KEY = "afterIdEnabled";
	private boolean afterIdEnabled = false;

	private static final String BEFORE_ID_KEY = "beforeId";
	private static final String BEFORE_ID_DEFAULT_VALUE = null;
	private String beforeId = BEFORE_ID_DEFAULT_VALUE;

	private static final String BEFORE_ID_ENABLED_KEY = "beforeIdEnabled";
	private boolean beforeIdEnabled = false;

	private static final String ORDER_KEY = "order";
	private static final String ORDER_DEFAULT_VALUE = null;
	private String order = ORDER_DEFAULT_VALUE;

	private static final String ORDER_ENABLED_KEY = "orderEnabled";
	private boolean orderEnabled = false;

	private static final String LIMIT_KEY = "limit";
	/**
	 * The Integer default unboxes to 0 in the primitive field; minimum and maximum are null, so no
	 * bound is declared here.
	 */
	static final Integer LIMIT_DEFAULT_VALUE = 0;
	static final Integer LIMIT_MINIMUM_VALUE = null;
	static final Integer LIMIT_MAXIMUM_VALUE = null;
	private int limit = LIMIT_DEFAULT_VALUE;

	private static final String LIMIT_ENABLED_KEY = "limitEnabled";
	private boolean limitEnabled = false;

	/**
	 * Index 0 is the default result format, so reordering changes the default for new nodes. The
	 * Jolt shift moves each listed field under "properties" into row 0 at columns 0 to 6, in the
	 * same order as the body columns added below. For example, "name" goes to rows[0][4], the
	 * fifth column, "Name". The second mapper keeps the response body in a simpler form.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {  new TransformToTableMapper.Builder()
		.useJoltMapping(
			"[{\"operation\":\"shift\",\"spec\":{\"properties\":{\"category_groups\":\"rows[0][0]\",\"created_at\":\"rows[0][1]\",\"entity_def_id\":\"rows[0][2]\",\"identifier\":\"rows[0][3]\",\"name\":\"rows[0][4]\",\"updated_at\":\"rows[0][5]\",\"uuid\":\"rows[0][6]\"}}}]")
		.addBodyColumn(new DataColumnSpecCreator("Category Groups", JSONCellFactory.TYPE).createSpec())
		.addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
		.addBodyColumn(new DataColumnSpecCreator("Entity Def Id", StringCell.TYPE).createSpec())
		.addBodyColumn(new DataColumnSpecCreator("Identifier", JSONCellFactory.TYPE).createSpec())
		.addBodyColumn(new DataColumnSpecCreator("Name", StringCell.TYPE).createSpec())
		.addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())
		.addBodyColumn(new DataColumnSpecCreator("Uuid", StringCell.TYPE).createSpec())
		.build(),
		new SimpleResponseMapper.Builder().withBody().build()
	 };

	private static final String RESULT_FORMAT_KEY = "resultFormat";
	/**
	 * Derived from MAPPERS, which must be initialised first; static initialisers run in textual
	 * order.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	/**
	 * Saves the current settings to the settings object.
	 * 
	 * @param settings
	 *            A {@link NodeSettingsWO} to save to.
	 */
	void saveSettingsTo(final NodeSettingsWO settings) {
	// Keys written here must match those read in loadSettingsFrom, or saved values fall back to
	// defaults on load.
	settings.addString(ENTITY_ID_KEY, entityId);
	settings.addString(CARD_ID_KEY, cardId);
	settings.addString(CARD_FIELD_IDS_KEY, cardFieldIds);
	settings.addBoolean(CARD_FIELD_IDS_ENABLED_KEY, cardFieldIdsEnabled);
	settings.addString(AFTER_ID_KEY, afterId);
	settings.addBoolean(AFTER_ID_ENABLED_KEY, afterIdEnabled);
	settings.addString(BEFORE_ID_KEY, beforeId);
	settings.addBoolean(BEFORE_ID_ENABLED_KEY, beforeIdEnabled);
	settings.addString(ORDER_KEY, order);
	settings.addBoolean(ORDER_ENABLED_KEY, orderEnabled);
	settings.addInt(LIMIT_KEY, limit);
	settings.addBoolean(LIMIT_ENABLED_KEY, limitEnabled);
	settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	/**
	 * Load settings.
	 * 
	 * @param settings
	 *            A {@link NodeSettingsRO} to load from.
	 */
	void loadSettingsFrom(final NodeSettingsRO settings) {
		// Each read supplies a default, so settings saved without a key still load and get that
		// default.
		entityId = settings.getString(ENTITY_ID_KEY, ENTITY_ID_DEFAULT_VALUE);
		cardId = settings.getString(CARD_ID_KEY, CARD_ID_DEFAULT_VALUE);
		cardFieldIds = settings.getString(CARD_FIELD_IDS_KEY, CARD_FIELD_IDS_DEFAULT_VALUE);
		cardFieldIdsEnabled = settings.getBoolean(CARD_FIELD_IDS_ENABLED_KEY, false);
		afterId = settings.getString(AFTER_ID_KEY, AFTER_ID_DEFAULT_VALUE);
		afterIdEnabled = settings.getBoolean(AFTER_ID_ENABLED_KEY, false);
		beforeId = settings.getString(BEFORE_ID_KEY, BEFORE_ID_DEFAULT_VALUE);
		beforeIdEnabled = settings.getBoolean(BEFORE_ID_ENABLED_KEY, false);
		order = settings.getString(ORDER_KEY, ORDER_DEFAULT_VALUE);
		orderEnabled = settings.getBoolean(ORDER_ENABLED_KEY, false);
		// The limit is stored as an int, so a missing key yields 0.
		limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
		limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);
		// A missing key falls back to the literal "raw_response", not to
		// RESULT_FORMAT_DEFAULT_VALUE, so a fresh instance and one loaded from settings without
		// this key can hold different formats.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Checks, if the current settings are valid.
	 * 
	 * @throws InvalidSettingsException
	 *             if current settings are invalid.
	 */
	void validateSettings() throws InvalidSettingsException {
		// Only the two path ids and the result format are required; optional query values and
		// limit are not checked.
		if (entityId == null || entityId.isEmpty()) {
			throw new InvalidSettingsException("Value for “Entity Id” is required.");
		}
		if (cardId == null || cardId.isEmpty()) {
			throw new InvalidSettingsException("Value for “Card Id” is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	String entityId() {
		return entityId;
	}

	void entityId(final String value) {
		this.entityId = value;
	}

	String cardId() {
		return cardId;
	}

	void cardId(final String value) {
		this.cardId = value;
	}

	String cardFieldIds() {
		return cardFieldIds;
	}

	void cardFieldIds(final String value) {
		this.cardFieldIds = value;
	}

	boolean cardFieldIdsEnabled() {
		return cardFieldIdsEnabled;
	}

	void cardFieldIdsEnabled(final boolean value) {
		this.cardFieldIdsEnabled = value;
	}

	String afterId() {
		return afterId;
	}

	void afterId(final String value) {
		this.afterId = value;
	}

	boolean afterIdEnabled() {
		return afterIdEnabled;
	}

	void afterIdEnabled(final boolean value) {
		this.afterIdEnabled = value;
	}

	String beforeId() {
		return beforeId;
	}

	void beforeId(final String value) {
		this.beforeId = value;
	}

	boolean beforeIdEnabled() {
		return beforeIdEnabled;
	}

	void beforeIdEnabled(final boolean value) {
		this.beforeIdEnabled = value;
	}

	String order() {
		return order;
	}

	void order(final String value) {
		this.order = value;
	}

	boolean orderEnabled() {
		return orderEnabled;
	}

	void orderEnabled(final boolean value) {
		this.orderEnabled = value;
	}

	int limit() {
		return limit;
	}

	void limit(final int value) {
		this.limit = value;
	}

	boolean limitEnabled() {
		return limitEnabled;
	}

	void limitEnabled(final boolean value) {
		this.limitEnabled = value;
	}

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(final String value) {
		this.resultFormat = value;
	}

	ResponseMapper getResponseMapper() {
		// Copied to a local so the lambda below can capture it.
		final var resultFormat = resultFormat();
		// Returns the first mapper whose identifier equals the stored format. If none matches, for
		// example with an unknown stored identifier, orElseThrow throws NoSuchElementException; a
		// null format throws NullPointerException from equals.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}
}
