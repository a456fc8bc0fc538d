/*
 * Holds the node's configuration: two required path ids, five optional query parameters each
 * paired with an enabled flag, and a result format naming one of two response mappers. Every value
 * has its own settings key and default. saveSettingsTo and loadSettingsFrom write and read the
 * same keys. validateSettings checks only the required values, and getResponseMapper resolves the
 * format string to a mapper. The model reads everything through the accessors while building the
 * request and the output table.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupinvestmentssinglecard;

import com.bratavan.nodes.crunchbase.v4.ResponseMapper;
import com.bratavan.nodes.crunchbase.v4.SimpleResponseMapper;
import com.bratavan.nodes.crunchbase.v4.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class LookupInvestmentsSingleCardNodeSettings {

	// entity_id
	private final static String ENTITY_ID_KEY = "entityId";
	/**
	 * A null default leaves the id unset until configured; validateSettings rejects it while it
	 * stays null or empty.
	 */
	private final static String ENTITY_ID_DEFAULT_VALUE = null;

	private String entityId = ENTITY_ID_DEFAULT_VALUE;

	// card_id
	private final static String CARD_ID_KEY = "cardId";
	private final static String CARD_ID_DEFAULT_VALUE = null;

	private String cardId = CARD_ID_DEFAULT_VALUE;

	// card_field_ids
	private final static String CARD_FIELD_IDS_KEY = "cardFieldIds";
	private final static String CARD_FIELD_IDS_DEFAULT_VALUE = null;

	private String cardFieldIds = CARD_FIELD_IDS_DEFAULT_VALUE;
	/**
	 * The value is kept even while its flag is off, so turning the flag back on restores it; the
	 * request includes the parameter only when the flag is true.
	 */
	private final static String CARD_FIELD_IDS_ENABLED_KEY = "cardFieldIdsEnabled";

	private boolean cardFieldIdsEnabled = false;

	// after_id
	private final static String AFTER_ID_KEY = "afterId";
	private final static String AFTER_ID_DEFAULT_VALUE = null;

	private String afterId = AFTER_ID_DEFAULT_VALUE;
	private final static String AFTER_ID_ENABLED_KEY = "afterIdEnabled";

	private boolean afterIdEnabled = false;

	// before_id
	private final static String BEFORE_ID_KEY = "beforeId";
	private final static String BEFORE_ID_DEFAULT_VALUE = null;

	private String beforeId = BEFORE_ID_DEFAULT_VALUE;
	private final static String BEFORE_ID_ENABLED_KEY = "beforeIdEnabled";

	private boolean beforeIdEnabled = false;

	// order
	private final static String ORDER_KEY = "order";
	private final static String ORDER_DEFAULT_VALUE = null;

	private String order = ORDER_DEFAULT_VALUE;
	private final static String ORDER_ENABLED_KEY = "orderEnabled";

	private boolean orderEnabled = false;

	// limit
	private final static String LIMIT_KEY = "limit";
	/**
	 * The default 0 is unboxed into the int field; null minimum and maximum mean no bounds are
	 * declared, and nothing here checks the range.
	 */
	final static Integer LIMIT_DEFAULT_VALUE = 0;
	final static Integer LIMIT_MINIMUM_VALUE = null;
	final static Integer LIMIT_MAXIMUM_VALUE = null;

	private int limit = LIMIT_DEFAULT_VALUE;
	private final static String LIMIT_ENABLED_KEY = "limitEnabled";

	private boolean limitEnabled = false;

	/**
	 * Order matters: index 0 is the default format. Its Jolt shift moves each field under
	 * "properties" to a fixed cell of the first row, for example "announced_on" to rows[0][0] and
	 * "uuid" to rows[0][18]. The body columns are added in that same order, so column n receives
	 * rows[0][n]. Adding a field needs both a Jolt entry and a column at the matching index.
	 * Timestamps become zoned date-time cells, nested objects become JSON cells and the lead flag
	 * becomes a boolean cell.
	 */
	final static ResponseMapper[] MAPPERS = new ResponseMapper[] { 
					   	new TransformToTableMapper.Builder()
							.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"properties\":{\"announced_on\":\"rows[0][0]\",\"created_at\":\"rows[0][1]\",\"entity_def_id\":\"rows[0][2]\",\"funding_round_identifier\":\"rows[0][3]\",\"funding_round_investment_type\":\"rows[0][4]\",\"funding_round_money_raised\":\"rows[0][5]\",\"identifier\":\"rows[0][6]\",\"investor_identifier\":\"rows[0][7]\",\"investor_stage\":\"rows[0][8]\",\"investor_type\":\"rows[0][9]\",\"is_lead_investor\":\"rows[0][10]\",\"money_invested\":\"rows[0][11]\",\"name\":\"rows[0][12]\",\"organization_diversity_spotlights\":\"rows[0][13]\",\"organization_identifier\":\"rows[0][14]\",\"partner_identifiers\":\"rows[0][15]\",\"permalink\":\"rows[0][16]\",\"updated_at\":\"rows[0][17]\",\"uuid\":\"rows[0][18]\"}}}]")
							.addBodyColumn(new DataColumnSpecCreator("Announced On", StringCell.StringCellFactory.TYPE).createSpec())
							.addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
							.addBodyColumn(new DataColumnSpecCreator("Entity Def Id", StringCell.StringCellFactory.TYPE).createSpec())
							.addBodyColumn(new DataColumnSpecCreator("Funding Round Identifier", JSONCellFactory.TYPE).createSpec())
							.addBodyColumn(new DataColumnSpecCreator("Funding Round Investment Type", StringCell.StringCellFactory.TYPE).createSpec())
							.addBodyColumn(new DataColumnSpecCreator("Funding Round Money Raised", JSONCellFactory.TYPE).createSpec())
							.addBodyColumn(new DataColumnSpecCreator("Identifier", JSONCellFactory.TYPE).createSpec())
							.addBodyColumn(new DataColumnSpecCreator("Investor Identifier", JSONCellFactory.TYPE).createSpec())
							.addBodyColumn(new DataColumnSpecCreator("Investor Stage", JSONCellFactory.TYPE).createSpec())
							.addBodyColumn(new DataColumnSpecCreator("Investor Type", JSONCellFactory.TYPE).createSpec())
							.addBodyColumn(new DataColumnSpecCreator("Is Lead Investor", BooleanCell.BooleanCellFactory.TYPE).createSpec())
							.addBodyColumn(new DataColumnSpecCreator("Money Invested", JSONCellFactory.TYPE).createSpec())
							.addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
							.addBodyColumn(new DataColumnSpecCreator("Organization Diversity Spotlights", JSONCellFactory.TYPE).createSpec())
							.addBodyColumn(new DataColumnSpecCreator("Organization Identifier", JSONCellFactory.TYPE).createSpec())
							.addBodyColumn(new DataColumnSpecCreator("Partner Identifiers", JSONCellFactory.TYPE).createSpec())
							.addBodyColumn(new DataColumnSpecCreator("Permalink", StringCell.StringCellFactory.TYPE).createSpec())
							.addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())
							.addBodyColumn(new DataColumnSpecCreator("Uuid", StringCell.StringCellFactory.TYPE).createSpec())
						   .build(),
					   	new SimpleResponseMapper.Builder().withBody().build()
					   };
	
	
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	/**
	 * New nodes default to the first mapper's identifier, so an unconfigured node produces the
	 * column table.
	 */
	private final static String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	/**
	 * Writes every key, including values whose flags are off; null strings are stored as they are.
	 */
	void saveSettingsTo(final NodeSettingsWO settings) {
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
	 * Each key is read with a default, so settings saved without a key still load instead of
	 * throwing.
	 */
	void loadSettingsFrom(final NodeSettingsRO settings) {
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
		limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
		limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);
		// A missing format key yields the literal "raw_response", not the first mapper's
		// identifier that new instances start with.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Checks run in order and the first failure is thrown; optional parameters are not checked,
	 * and the format is checked only for presence, not for a matching mapper.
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
	 * Plain accessors; the setters store values without validation.
	 */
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
	
	/**
	 * No range check here, since the limit bounds are null.
	 */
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
	
	/**
	 * Returns the first mapper whose identifier equals the format; with no match, orElseThrow
	 * throws NoSuchElementException, which configure does not turn into an
	 * InvalidSettingsException.
	 */
	ResponseMapper getResponseMapper() {
		final String resultFormat = resultFormat();
		return Arrays.stream(MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat))
				.findFirst()
				.orElseThrow();
	}
}
