/*
 * Stores the configuration for a KNIME node: two required text values, four optional text values
 * each paired with an enabled flag, an integer limit with its own flag, and a result format.
 * saveSettingsTo and loadSettingsFrom write and read every field under a fixed string key, so the
 * keys must match between the two methods and stay stable for saved workflows. validateSettings
 * checks only the required values. getResponseMapper turns the stored result format into one of
 * the two mappers in MAPPERS by comparing it with each mapper's identifier.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupacquisitionssinglecard;

import com.bratavan.nodes.crunchbase.v4.ResponseMapper;
import com.bratavan.nodes.crunchbase.v4.SimpleResponseMapper;
import com.bratavan.nodes.crunchbase.v4.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.DoubleCell.DoubleCellFactory;
import org.knime.core.data.def.StringCell.StringCellFactory;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * A fresh instance has null text values, false flags and a limit of 0, so it fails
 * validateSettings until both the entity id and the card id are set.
 */
class LookupAcquisitionsSingleCardNodeSettings {

	// ENTITY ID
	private static final String ENTITY_ID_KEY = "entityId";
	/**
	 * loadSettingsFrom also falls back to this null when the key is absent, which leaves the value
	 * unset and makes validation fail.
	 */
	private static final String ENTITY_ID_DEFAULT_VALUE = null;
	private String entityId = ENTITY_ID_DEFAULT_VALUE;
	
	// CARD ID
	private static final String CARD_ID_KEY = "cardId";
	private static final String CARD_ID_DEFAULT_VALUE = null;
	private String cardId = CARD_ID_DEFAULT_VALUE;
	
	// CARD FIELD IDS
	private static final String CARD_FIELD_IDS_KEY = "cardFieldIds";
	private static final String CARD_FIELD_IDS_DEFAULT_VALUE = null;
	private String cardFieldIds = CARD_FIELD_IDS_DEFAULT_VALUE;
	
	/**
	 * Each optional value is saved next to its own flag. This class reads neither together, so
	 * callers decide whether a cleared flag means the stored text is ignored.
	 */
	private static final String CARD_FIELD_IDS_ENABLED_KEY = "cardFieldIdsEnabled";
	private boolean cardFieldIdsEnabled = false;
	
	// AFTER ID
	private static final String AFTER_ID_KEY = "afterId";
	private static final String AFTER_ID_DEFAULT_VALUE = null;
	private String afterId = AFTER_ID_DEFAULT_VALUE;
	
	private static final String AFTER_ID_ENABLED_KEY = "afterIdEnabled";
	private boolean afterIdEnabled = false;
	
	// BEFORE ID
	private static final String BEFORE_ID_KEY = "beforeId";
	private static final String BEFORE_ID_DEFAULT_VALUE = null;
	private String beforeId = BEFORE_ID_DEFAULT_VALUE;
	
	private static final String BEFORE_ID_ENABLED_KEY = "beforeIdEnabled";
	private boolean beforeIdEnabled = false;

	// ORDER
	private static final String ORDER_KEY = "order";
	private static final String ORDER_DEFAULT_VALUE = null;
	private String order = ORDER_DEFAULT_VALUE;
	
	private static final String ORDER_ENABLED_KEY = "orderEnabled";
	private boolean orderEnabled = false;
	
	// LIMIT
	private static final String LIMIT_KEY = "limit";
	/**
	 * These three constants are package-visible, unlike the keys, so other classes in the package
	 * can read them; nothing here uses the minimum or maximum.
	 */
	static final Integer LIMIT_DEFAULT_VALUE = 0;
	static final Integer LIMIT_MINIMUM_VALUE = null;
	static final Integer LIMIT_MAXIMUM_VALUE = null;
	/**
	 * The int field is unboxed from the Integer constant. If that constant were ever null,
	 * creating an instance would throw a NullPointerException.
	 */
	private int limit = LIMIT_DEFAULT_VALUE;
	
	private static final String LIMIT_ENABLED_KEY = "limitEnabled";
	private boolean limitEnabled = false;
	
	// RESULT FORMAT
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
		new TransformToTableMapper.Builder()
			.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"properties\":{\"acquiree_categories\":\"rows[0][0]\",\"acquiree_funding_total\":\"rows[0][1]\",\"acquiree_identifier\":\"rows[0][2]\",\"acquiree_last_funding_type\":\"rows[0][3]\",\"acquiree_locations\":\"rows[0][4]\",\"acquiree_num_funding_rounds\":\"rows[0][5]\",\"acquiree_revenue_range\":\"rows[0][6]\",\"acquiree_short_description\":\"rows[0][7]\",\"acquirer_categories\":\"rows[0][8]\",\"acquirer_funding_stage\":\"rows[0][9]\",\"acquirer_funding_total\":\"rows[0][10]\",\"acquirer_identifier\":\"rows[0][11]\",\"acquirer_locations\":\"rows[0][12]\",\"acquirer_num_funding_rounds\":\"rows[0][13]\",\"acquirer_revenue_range\":\"rows[0][14]\",\"acquirer_short_description\":\"rows[0][15]\",\"acquisition_type\":\"rows[0][16]\",\"announced_on\":\"rows[0][17]\",\"completed_on\":\"rows[0][18]\",\"created_at\":\"rows[0][19]\",\"disposition_of_acquired\":\"rows[0][20]\",\"entity_def_id\":\"rows[0][21]\",\"identifier\":\"rows[0][22]\",\"permalink\":\"rows[0][23]\",\"price\":\"rows[0][24]\",\"rank_acquisition\":\"rows[0][25]\",\"short_description\":\"rows[0][26]\",\"status\":\"rows[0][27]\",\"terms\":\"rows[0][28]\",\"updated_at\":\"rows[0][29]\",\"uuid\":\"rows[0][30]\"}}}]")
			.addBodyColumn(new DataColumnSpecCreator("Acquiree Categories", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Acquiree Funding Total", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Acquiree Identifier", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Acquiree Last Funding Type", StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Acquiree Locations", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Acquiree Num Funding Rounds", DoubleCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Acquiree Revenue Range", StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Acquiree Short Description", StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Acquirer Categories", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Acquirer Funding Stage", StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Acquirer Funding Total", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Acquirer Identifier", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Acquirer Locations", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Acquirer Num Funding Rounds", DoubleCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Acquirer Revenue Range", StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Acquirer Short Description", StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Acquisition Type", StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Announced On", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Completed On", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Disposition of Acquired", StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Entity Def Id", StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Identifier", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Permalink", StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Price", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Rank Acquisition", DoubleCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Short Description", StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Status", StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Terms", StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Uuid", StringCellFactory.TYPE).createSpec())
			.build(),
		new SimpleResponseMapper.Builder()
			.withBody()
			.build()
	};
	/**
	 * Keys are part of the saved format; renaming one makes old settings load as defaults.
	 */
	private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * This line runs after MAPPERS is built because static fields initialize in textual order.
     * Moving it above MAPPERS would cause a NullPointerException. The first mapper's shift spec
     * sends each field under properties to a fixed index of row 0, from 0 to 30. These indices
     * match the order of the addBodyColumn calls, so adding or removing a field means changing
     * both the spec and the column list at the same position.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	/**
	 * Writes every field, including null strings and values whose flag is off, so a disabled value
	 * is kept for when its flag is turned back on.
	 */
	void saveSettingsTo(final NodeSettingsWO settings) {
		// ENTITY ID
		settings.addString(ENTITY_ID_KEY, entityId);
		
		// CARD ID
		settings.addString(CARD_ID_KEY, cardId);
		
		// CARD FIELD IDS
		settings.addString(CARD_FIELD_IDS_KEY, cardFieldIds);
		// The flag key is separate from the value key; both must be read back in loadSettingsFrom.
		settings.addBoolean(CARD_FIELD_IDS_ENABLED_KEY, cardFieldIdsEnabled);
		
		// AFTER ID
		settings.addString(AFTER_ID_KEY, afterId);
		settings.addBoolean(AFTER_ID_ENABLED_KEY, afterIdEnabled);
		
		// BEFORE ID
		settings.addString(BEFORE_ID_KEY, beforeId);
		settings.addBoolean(BEFORE_ID_ENABLED_KEY, beforeIdEnabled);
		
		// ORDER
		settings.addString(ORDER_KEY, order);
		settings.addBoolean(ORDER_ENABLED_KEY, orderEnabled);
		
		// LIMIT
		settings.addInt(LIMIT_KEY, limit);
		settings.addBoolean(LIMIT_ENABLED_KEY, limitEnabled);

		// RESULT FORMAT
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}
	
	/**
	 * Every read uses the getter that takes a default, so a missing key yields the default instead
	 * of throwing. Fields are overwritten in place, and nothing is checked until validateSettings
	 * is called.
	 */
	void loadSettingsFrom(final NodeSettingsRO settings) {
		// ENTITY ID
		entityId = settings.getString(ENTITY_ID_KEY, ENTITY_ID_DEFAULT_VALUE);
		
		// CARD ID
		cardId = settings.getString(CARD_ID_KEY, CARD_ID_DEFAULT_VALUE);
		
		// CARD FIELD IDS
		cardFieldIds = settings.getString(CARD_FIELD_IDS_KEY, CARD_FIELD_IDS_DEFAULT_VALUE);
		// A missing flag reads as false, matching the field's initial value.
		cardFieldIdsEnabled = settings.getBoolean(CARD_FIELD_IDS_ENABLED_KEY, false);
		
		// AFTER ID
		afterId = settings.getString(AFTER_ID_KEY, AFTER_ID_DEFAULT_VALUE);
		afterIdEnabled = settings.getBoolean(AFTER_ID_ENABLED_KEY, false);
		
		// BEFORE ID
		beforeId = settings.getString(BEFORE_ID_KEY, BEFORE_ID_DEFAULT_VALUE);
		beforeIdEnabled = settings.getBoolean(BEFORE_ID_ENABLED_KEY, false);
		
		// ORDER
		order = settings.getString(ORDER_KEY, ORDER_DEFAULT_VALUE);
		orderEnabled = settings.getBoolean(ORDER_ENABLED_KEY, false);
		
		// LIMIT
		limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
		limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);

		// RESULT FORMAT
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}
	
	/**
	 * Stops at the first failing check, so only one message is reported at a time. Optional
	 * values, their flags and the limit are never checked, and an empty string is rejected just
	 * like null.
	 */
	void validateSettings() throws InvalidSettingsException {
        // For example, entityId "" fails here even if cardId is also empty, and only the entity id
        // message is shown.
        if (entityId == null || entityId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Entity Id” is required.");
        }
        if (cardId == null || cardId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Card Id” is required.");
        }
		// Only checks that a format is present, not that it names a mapper; a value that matches
		// none fails later in getResponseMapper.
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}
	
	// ENTITY ID
	String entityId() {
		return entityId;
	}
	
	void entityId(final String value) {
		this.entityId = value;
	}
	
	// CARD ID
	String cardId() {
		return cardId;
	}
	
	void cardId(final String value) {
		this.cardId = value;
	}
	
	// CARD FIELD IDS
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
	
	// AFTER ID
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
	
	// BEFORE ID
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
	
	// ORDER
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
	
	// LIMIT
	int limit() {
		return limit;
	}
	
	/**
	 * No range check is applied here, so negative values are stored as given.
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

	// RESULT FORMAT
	String resultFormat() {
		return resultFormat;
	}
	
	void resultFormat(final String value) {
		this.resultFormat = value;
	}

	/**
	 * Scans MAPPERS in order and returns the first mapper whose identifier equals the stored
	 * format. With no match, orElseThrow throws NoSuchElementException. For example, a format
	 * equal to MAPPERS[1].identifier() returns the mapper built only with withBody.
	 */
	ResponseMapper getResponseMapper() {
		// Reads the field once into a local variable that the filter lambda captures, so every
		// comparison uses the same value.
		final String resultFormat = resultFormat();
		// equals is called on each mapper's identifier, not on the stored format. A null format
		// therefore matches nothing rather than failing inside the lambda, as long as identifier()
		// returns a non-null value.
		return Arrays.stream(LookupAcquisitionsSingleCardNodeSettings.MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}
}
