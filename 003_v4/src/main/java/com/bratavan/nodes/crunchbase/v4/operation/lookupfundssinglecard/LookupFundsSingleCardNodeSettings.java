/*
 * Holds the options of a lookup that needs an entity id and a card id, plus five optional
 * parameters that each pair a value with an enabled flag, and a result format chosen from MAPPERS.
 * Fields are read and written through package-private accessors, persisted by saveSettingsTo and
 * restored by loadSettingsFrom under fixed string keys. validateSettings checks only the two ids
 * and the result format, and getResponseMapper turns the stored format string back into one of the
 * MAPPERS entries.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupfundssinglecard;

import com.bratavan.nodes.crunchbase.v4.ResponseMapper;
import com.bratavan.nodes.crunchbase.v4.SimpleResponseMapper;
import com.bratavan.nodes.crunchbase.v4.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class LookupFundsSingleCardNodeSettings {

	/* Entity Id */

	private static final String ENTITY_ID_KEY = "entityId";

	/**
	 * String defaults are null, so a fresh instance fails validateSettings until an entity id is
	 * set; the card id below behaves the same way.
	 */
	private static final String ENTITY_ID_DEFAULT_VALUE = null;

	private String entityId = ENTITY_ID_DEFAULT_VALUE;

	/* Card Id */

	private static final String CARD_ID_KEY = "cardId";

	private static final String CARD_ID_DEFAULT_VALUE = null;

	private String cardId = CARD_ID_DEFAULT_VALUE;

	/* Card Field Ids */

	private static final String CARD_FIELD_IDS_KEY = "cardFieldIds";

	private static final String CARD_FIELD_IDS_DEFAULT_VALUE = null;

	private String cardFieldIds = CARD_FIELD_IDS_DEFAULT_VALUE;

	/**
	 * Each optional value and its enabled flag are stored under separate keys, so saving and
	 * loading keep the value whether or not the flag is set.
	 */
	private static final String CARD_FIELD_IDS_ENABLED_KEY = "cardFieldIdsEnabled";

	private boolean cardFieldIdsEnabled = false;

	/* After Id */

	private static final String AFTER_ID_KEY = "afterId";

	private static final String AFTER_ID_DEFAULT_VALUE = null;

	private String afterId = AFTER_ID_DEFAULT_VALUE;

	private static final String AFTER_ID_ENABLED_KEY = "afterIdEnabled";

	private boolean afterIdEnabled = false;

	/* Before Id */

	private static final String BEFORE_ID_KEY = "beforeId";

	private static final String BEFORE_ID_DEFAULT_VALUE = null;

	private String beforeId = BEFORE_ID_DEFAULT_VALUE;

	private static final String BEFORE_ID_ENABLED_KEY = "beforeIdEnabled";

	private boolean beforeIdEnabled = false;

	/* Order */

	private static final String ORDER_KEY = "order";

	private static final String ORDER_DEFAULT_VALUE = null;

	private String order = ORDER_DEFAULT_VALUE;

	private static final String ORDER_ENABLED_KEY = "orderEnabled";

	private boolean orderEnabled = false;

	/* Limit */

	private static final String LIMIT_KEY = "limit";

	/**
	 * Package-visible together with the two bounds below, unlike the other defaults; limit starts
	 * at this 0 while limitEnabled starts at false.
	 */
	static final Integer LIMIT_DEFAULT_VALUE = 0;

	// no minimum value
	static final Integer LIMIT_MINIMUM_VALUE = null;

	// no maximum value
	static final Integer LIMIT_MAXIMUM_VALUE = null;

	private int limit = LIMIT_DEFAULT_VALUE;

	private static final String LIMIT_ENABLED_KEY = "limitEnabled";

	private boolean limitEnabled = false;

	/* Result Format */

	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
		new TransformToTableMapper.Builder()
			.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"properties\":{\"announced_on\":\"rows[0][0]\",\"created_at\":\"rows[0][1]\",\"entity_def_id\":\"rows[0][2]\",\"identifier\":\"rows[0][3]\",\"image_id\":\"rows[0][4]\",\"investor_identifiers\":\"rows[0][5]\",\"money_raised\":\"rows[0][6]\",\"name\":\"rows[0][7]\",\"num_investors\":\"rows[0][8]\",\"owner_identifier\":\"rows[0][9]\",\"permalink\":\"rows[0][10]\",\"short_description\":\"rows[0][11]\",\"started_on\":\"rows[0][12]\",\"updated_at\":\"rows[0][13]\",\"uuid\":\"rows[0][14]\"}}}]")
			.addBodyColumn(new DataColumnSpecCreator("Announced On", org.knime.core.data.def.StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Created At", org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Entity Def Id", org.knime.core.data.def.StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Identifier", org.knime.core.data.json.JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Image Id", org.knime.core.data.def.StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Investor Identifiers", org.knime.core.data.json.JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Money Raised", org.knime.core.data.json.JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Name", org.knime.core.data.def.StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Num Investors", org.knime.core.data.def.DoubleCell.DoubleCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Owner Identifier", org.knime.core.data.json.JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Permalink", org.knime.core.data.def.StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Short Description", org.knime.core.data.def.StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Started On", org.knime.core.data.json.JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Updated At", org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Uuid", org.knime.core.data.def.StringCell.StringCellFactory.TYPE).createSpec())
			.build(),
		new SimpleResponseMapper.Builder().withBody().build()
	};

	private static final String RESULT_FORMAT_KEY = "resultFormat";

	/**
	 * The default format is whichever mapper is first in MAPPERS, here the table mapper. Its Jolt
	 * shift sends each key under properties to a fixed cell of the first row. For example,
	 * money_raised goes to rows[0][6], which is the seventh body column, Money Raised, typed as
	 * JSON. The spec has 15 keys with indices 0 to 14 and there are 15 addBodyColumn calls, so
	 * indices and column order are kept in step. The second mapper, built withBody, is the other
	 * choice.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	/**
	 * Writes every field under its key, including null strings and the values of disabled options.
	 * No check runs here, because validation is a separate call.
	 */
	void saveSettingsTo(NodeSettingsWO settings) {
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
	 * Each missing key falls back to its field default, so partial settings still load without an
	 * exception.
	 */
	void loadSettingsFrom(NodeSettingsRO settings) {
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
		// Unlike the other keys, a missing result format falls back to the literal "raw_response",
		// not to RESULT_FORMAT_DEFAULT_VALUE. getResponseMapper later needs some mapper whose
		// identifier equals it.
		this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Checks run in order and stop at the first failure, so with both ids blank only the Entity Id
	 * message appears. Null and the empty string both count as missing, while whitespace such as "
	 * " passes. Optional values, their flags and limit are not checked.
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

	/* Getters and Setters */

	String entityId() {
		return entityId;
	}

	void entityId(String value) {
		entityId = value;
	}

	String cardId() {
		return cardId;
	}

	void cardId(String value) {
		cardId = value;
	}

	String cardFieldIds() {
		return cardFieldIds;
	}

	void cardFieldIds(String value) {
		cardFieldIds = value;
	}

	boolean cardFieldIdsEnabled() {
		return cardFieldIdsEnabled;
	}

	void cardFieldIdsEnabled(boolean value) {
		cardFieldIdsEnabled = value;
	}

	String afterId() {
		return afterId;
	}

	void afterId(String value) {
		afterId = value;
	}

	boolean afterIdEnabled() {
		return afterIdEnabled;
	}

	void afterIdEnabled(boolean value) {
		afterIdEnabled = value;
	}

	String beforeId() {
		return beforeId;
	}

	void beforeId(String value) {
		beforeId = value;
	}

	boolean beforeIdEnabled() {
		return beforeIdEnabled;
	}

	void beforeIdEnabled(boolean value) {
		beforeIdEnabled = value;
	}

	String order() {
		return order;
	}

	void order(String value) {
		order = value;
	}

	boolean orderEnabled() {
		return orderEnabled;
	}

	void orderEnabled(boolean value) {
		orderEnabled = value;
	}

	int limit() {
		return limit;
	}

	void limit(int value) {
		limit = value;
	}

	boolean limitEnabled() {
		return limitEnabled;
	}

	void limitEnabled(boolean value) {
		limitEnabled = value;
	}

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(String value) {
		resultFormat = value;
	}

	/**
	 * Returns the first mapper whose identifier equals the stored format. If none matches,
	 * orElseThrow raises NoSuchElementException. This includes a null format, since equals(null)
	 * is false for every identifier.
	 */
	ResponseMapper getResponseMapper() {
		final String resultFormat = this.resultFormat();
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

}
