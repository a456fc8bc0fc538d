/*
 * Holds the node's request parameters and chosen result format, persists them to and from KNIME
 * settings, and picks the response mapper. Each parameter has a settings key and a default, and
 * every optional query parameter also has an enabled flag stored beside its value. The model calls
 * validateSettings during configure, reads the values through the accessors while building the
 * request, and asks getResponseMapper for the mapper matching resultFormat, which supplies both
 * the output spec and the table.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupownershipssinglecard;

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

class LookupOwnershipsSingleCardNodeSettings {

	/**
	 * The required path ids default to null, which validateSettings rejects until they are set.
	 */
	private static final String ENTITY_ID_KEY = "entityId";
	private static final String ENTITY_ID_DEFAULT_VALUE = null;
	private String entityId = ENTITY_ID_DEFAULT_VALUE;

	private static final String CARD_ID_KEY = "cardId";
	private static final String CARD_ID_DEFAULT_VALUE = null;
	private String cardId = CARD_ID_DEFAULT_VALUE;

	/**
	 * Optional values are kept and saved even while disabled, so turning the flag back on restores
	 * the previous value.
	 */
	private static final String CARD_FIELD_IDS_KEY = "cardFieldIds";
	private static final String CARD_FIELD_IDS_DEFAULT_VALUE = null;
	private String cardFieldIds = CARD_FIELD_IDS_DEFAULT_VALUE;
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
	 * With limit disabled, the stored 0 is kept but never sent.
	 */
	static final Integer LIMIT_DEFAULT_VALUE = 0;
	static final Integer LIMIT_MINIMUM_VALUE = null;
	static final Integer LIMIT_MAXIMUM_VALUE = null;
	private int limit = LIMIT_DEFAULT_VALUE;
	private static final String LIMIT_ENABLED_KEY = "limitEnabled";
	private boolean limitEnabled = false;

	/**
	 * Index 0 is the default format. Its Jolt shift moves each field under properties to a fixed
	 * cell of row 0; for example, properties.name goes to rows[0][3] and lands in the fourth
	 * column, Name. The addBodyColumn calls must stay in the same order as those indices.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
			new TransformToTableMapper.Builder()
					.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"properties\":{\"created_at\":\"rows[0][0]\",\"entity_def_id\":\"rows[0][1]\",\"identifier\":\"rows[0][2]\",\"name\":\"rows[0][3]\",\"ownee_identifier\":\"rows[0][4]\",\"owner_identifier\":\"rows[0][5]\",\"ownership_type\":\"rows[0][6]\",\"permalink\":\"rows[0][7]\",\"updated_at\":\"rows[0][8]\",\"uuid\":\"rows[0][9]\"}}}]")
					.addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Entity Def Id", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Identifier", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Ownee Identifier", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Owner Identifier", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Ownership Type", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Permalink", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Uuid", StringCell.StringCellFactory.TYPE).createSpec())
					.build(),
			new SimpleResponseMapper.Builder().withBody().build()
	};

	private static final String RESULT_FORMAT_KEY = "resultFormat";
	/**
	 * MAPPERS must stay above this line: static fields initialize in text order, so moving it
	 * below would leave MAPPERS null here and make class initialization fail.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	/**
	 * Writes every key, including the values of disabled options, so a save followed by a load
	 * restores the full state.
	 */
	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(ENTITY_ID_KEY, this.entityId);
		settings.addString(CARD_ID_KEY, this.cardId);
		settings.addString(CARD_FIELD_IDS_KEY, this.cardFieldIds);
		settings.addBoolean(CARD_FIELD_IDS_ENABLED_KEY, this.cardFieldIdsEnabled);
		settings.addString(AFTER_ID_KEY, this.afterId);
		settings.addBoolean(AFTER_ID_ENABLED_KEY, this.afterIdEnabled);
		settings.addString(BEFORE_ID_KEY, this.beforeId);
		settings.addBoolean(BEFORE_ID_ENABLED_KEY, this.beforeIdEnabled);
		settings.addString(ORDER_KEY, this.order);
		settings.addBoolean(ORDER_ENABLED_KEY, this.orderEnabled);
		settings.addInt(LIMIT_KEY, this.limit);
		settings.addBoolean(LIMIT_ENABLED_KEY, this.limitEnabled);
		settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
	}

	/**
	 * Missing keys fall back to the declared defaults, except resultFormat. It falls back to the
	 * literal raw_response rather than MAPPERS[0]'s identifier, and that literal must equal some
	 * mapper's identifier or getResponseMapper throws.
	 */
	void loadSettingsFrom(final NodeSettingsRO settings) {
		this.entityId = settings.getString(ENTITY_ID_KEY, ENTITY_ID_DEFAULT_VALUE);
		this.cardId = settings.getString(CARD_ID_KEY, CARD_ID_DEFAULT_VALUE);
		this.cardFieldIds = settings.getString(CARD_FIELD_IDS_KEY, CARD_FIELD_IDS_DEFAULT_VALUE);
		this.cardFieldIdsEnabled = settings.getBoolean(CARD_FIELD_IDS_ENABLED_KEY, false);
		this.afterId = settings.getString(AFTER_ID_KEY, AFTER_ID_DEFAULT_VALUE);
		this.afterIdEnabled = settings.getBoolean(AFTER_ID_ENABLED_KEY, false);
		this.beforeId = settings.getString(BEFORE_ID_KEY, BEFORE_ID_DEFAULT_VALUE);
		this.beforeIdEnabled = settings.getBoolean(BEFORE_ID_ENABLED_KEY, false);
		this.order = settings.getString(ORDER_KEY, ORDER_DEFAULT_VALUE);
		this.orderEnabled = settings.getBoolean(ORDER_ENABLED_KEY, false);
		this.limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
		this.limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);
		this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Checks run in this order and stop at the first failure; the optional parameters and limit
	 * are not checked here.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (this.entityId == null || this.entityId.isEmpty()) {
			throw new InvalidSettingsException("Value for “Entity Id” is required.");
		}
		if (this.cardId == null || this.cardId.isEmpty()) {
			throw new InvalidSettingsException("Value for “Card Id” is required.");
		}
		if (this.resultFormat == null || this.resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	/**
	 * Plain accessors with no checks, read by the model while it builds the path and query.
	 */
	String entityId() {
		return this.entityId;
	}

	void entityId(final String value) {
		this.entityId = value;
	}

	String cardId() {
		return this.cardId;
	}

	void cardId(final String value) {
		this.cardId = value;
	}

	String cardFieldIds() {
		return this.cardFieldIds;
	}

	void cardFieldIds(final String value) {
		this.cardFieldIds = value;
	}

	boolean cardFieldIdsEnabled() {
		return this.cardFieldIdsEnabled;
	}

	void cardFieldIdsEnabled(final boolean value) {
		this.cardFieldIdsEnabled = value;
	}

	String afterId() {
		return this.afterId;
	}

	void afterId(final String value) {
		this.afterId = value;
	}

	boolean afterIdEnabled() {
		return this.afterIdEnabled;
	}

	void afterIdEnabled(final boolean value) {
		this.afterIdEnabled = value;
	}

	String beforeId() {
		return this.beforeId;
	}

	void beforeId(final String value) {
		this.beforeId = value;
	}

	boolean beforeIdEnabled() {
		return this.beforeIdEnabled;
	}

	void beforeIdEnabled(final boolean value) {
		this.beforeIdEnabled = value;
	}

	String order() {
		return this.order;
	}

	void order(final String value) {
		this.order = value;
	}

	boolean orderEnabled() {
		return this.orderEnabled;
	}

	void orderEnabled(final boolean value) {
		this.orderEnabled = value;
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
	 * Returns the first mapper whose identifier equals resultFormat. If none matches, orElseThrow
	 * throws NoSuchElementException, which also happens when resultFormat is null because
	 * equals(null) is false.
	 */
	ResponseMapper getResponseMapper() {
		final String resultFormat = this.resultFormat();
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}
}
