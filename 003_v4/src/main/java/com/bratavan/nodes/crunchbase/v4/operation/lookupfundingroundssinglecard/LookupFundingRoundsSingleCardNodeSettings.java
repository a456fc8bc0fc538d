/*
 * Holds the configuration of a node that looks up one card of a funding-round entity: two required
 * ids, five optional parameters each paired with an enabled flag, and a result format that picks
 * one of the response mappers in MAPPERS. saveSettingsTo and loadSettingsFrom write and read every
 * value under fixed string keys. validateSettings rejects missing required values, and
 * getResponseMapper turns the stored format into a mapper. The accessor pairs let other code read
 * and change the values between these calls.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupfundingroundssinglecard;

import com.bratavan.nodes.crunchbase.v4.ResponseMapper;
import com.bratavan.nodes.crunchbase.v4.SimpleResponseMapper;
import com.bratavan.nodes.crunchbase.v4.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.DoubleCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Each instance starts from the field initializers, so a fresh instance fails validateSettings
 * until entityId and cardId are set, because both start as null.
 */
class LookupFundingRoundsSingleCardNodeSettings {

	private static final String ENTITY_ID_KEY = "entityId";
	private static final String ENTITY_ID_DEFAULT_VALUE = null;
	private String entityId = ENTITY_ID_DEFAULT_VALUE;

	private static final String CARD_ID_KEY = "cardId";
	private static final String CARD_ID_DEFAULT_VALUE = null;
	private String cardId = CARD_ID_DEFAULT_VALUE;

	// optional parameters
	private static final String CARD_FIELDS_KEY = "cardFieldIds";
	private static final String CARD_FIELDS_DEFAULT_VALUE = null;
	/**
	 * Each optional value is saved and loaded separately from its enabled flag, so turning a flag
	 * off keeps the value for later.
	 */
	private String cardFieldIds = CARD_FIELDS_DEFAULT_VALUE;


	private static final String CARD_FIELDS_ENABLED_KEY = "cardFieldIdsEnabled";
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
	 * The minimum and maximum are null, so they set no bound, and this class never reads them;
	 * only the default is unboxed into the int field below.
	 */
	static final Integer LIMIT_DEFAULT_VALUE = 0;
	static final Integer LIMIT_MINIMUM_VALUE = null;
	static final Integer LIMIT_MAXIMUM_VALUE = null;
	private int limit = LIMIT_DEFAULT_VALUE;

	private static final String LIMIT_ENABLED_KEY = "limitEnabled";
	private boolean limitEnabled = false;

	/**
	 * Index 0 reshapes the response body into a one-row table, and index 1 is a mapper built with
	 * the body only. The Jolt shift spec sends each property to rows[0][i], and i must match the
	 * position of the matching addBodyColumn call. For example, "announced_on" goes to rows[0][0],
	 * the first column "Announced On", and "uuid" goes to rows[0][30], the 31st column "Uuid".
	 * Inserting or removing a column means renumbering every later index in the spec.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
			new TransformToTableMapper.Builder()
					.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"properties\":{\"announced_on\":\"rows[0][0]\",\"closed_on\":\"rows[0][1]\",\"created_at\":\"rows[0][2]\",\"entity_def_id\":\"rows[0][3]\",\"funded_organization_categories\":\"rows[0][4]\",\"funded_organization_description\":\"rows[0][5]\",\"funded_organization_diversity_spotlights\":\"rows[0][6]\",\"funded_organization_funding_stage\":\"rows[0][7]\",\"funded_organization_funding_total\":\"rows[0][8]\",\"funded_organization_identifier\":\"rows[0][9]\",\"funded_organization_location\":\"rows[0][10]\",\"funded_organization_revenue_range\":\"rows[0][11]\",\"identifier\":\"rows[0][12]\",\"image_id\":\"rows[0][13]\",\"investment_stage\":\"rows[0][14]\",\"investment_type\":\"rows[0][15]\",\"investor_identifiers\":\"rows[0][16]\",\"is_equity\":\"rows[0][17]\",\"lead_investor_identifiers\":\"rows[0][18]\",\"money_raised\":\"rows[0][19]\",\"name\":\"rows[0][20]\",\"num_investors\":\"rows[0][21]\",\"num_partners\":\"rows[0][22]\",\"permalink\":\"rows[0][23]\",\"post_money_valuation\":\"rows[0][24]\",\"pre_money_valuation\":\"rows[0][25]\",\"rank_funding_round\":\"rows[0][26]\",\"short_description\":\"rows[0][27]\",\"target_money_raised\":\"rows[0][28]\",\"updated_at\":\"rows[0][29]\",\"uuid\":\"rows[0][30]\"}}}]")
					.addBodyColumn(new DataColumnSpecCreator("Announced On", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Closed On", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Entity Def Id", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Funded Organization Categories", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Funded Organization Description", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Funded Organization Diversity Spotlights", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Funded Organization Funding Stage", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Funded Organization Funding Total", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Funded Organization Identifier", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Funded Organization Location", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Funded Organization Revenue Range", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Identifier", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Image Id", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Investment Stage", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Investment Type", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Investor Identifiers", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Is Equity", BooleanCell.BooleanCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Lead Investor Identifiers", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Money Raised", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Num Investors", DoubleCell.DoubleCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Num Partners", DoubleCell.DoubleCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Permalink", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Post Money Valuation", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Pre Money Valuation", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Rank Funding Round", DoubleCell.DoubleCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Short Description", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Target Money Raised", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Uuid", StringCell.StringCellFactory.TYPE).createSpec())
					.build(),
			new SimpleResponseMapper.Builder()
					.withBody()
					.build()
	};

	private static final String RESULT_FORMAT_KEY = "resultFormat";
	/**
	 * This must stay below MAPPERS, because a static initializer that names a field declared later
	 * does not compile. The default is the identifier of the table-building mapper.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	/**
	 * Writes all 13 values under their keys. A null string is passed to addString as it is. Any
	 * key renamed here must also be renamed in loadSettingsFrom, or saved values would fall back
	 * to defaults on load.
	 */
	void saveSettingsTo(final NodeSettingsWO settings)  {
		// required parameters
		settings.addString(ENTITY_ID_KEY, entityId);

		// required parameters
		settings.addString(CARD_ID_KEY, cardId);

		// optional parameters
		settings.addString(CARD_FIELDS_KEY, cardFieldIds);

		// The flag goes under its own key, so the value above and the flag can be restored
		// independently.
		settings.addBoolean(CARD_FIELDS_ENABLED_KEY, cardFieldIdsEnabled);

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
	 * Every read passes a default, so settings saved without one of these keys still load instead
	 * of throwing. The defaults match the field initializers except for resultFormat.
	 */
	void loadSettingsFrom(final NodeSettingsRO settings) {
		// required parameters
		entityId = settings.getString(ENTITY_ID_KEY,ENTITY_ID_DEFAULT_VALUE);

		// required parameters
		cardId = settings.getString(CARD_ID_KEY, CARD_ID_DEFAULT_VALUE);

		// optional parameters
		cardFieldIds = settings.getString(CARD_FIELDS_KEY, CARD_FIELDS_DEFAULT_VALUE);

		cardFieldIdsEnabled = settings.getBoolean(CARD_FIELDS_ENABLED_KEY, false);

		afterId = settings.getString(AFTER_ID_KEY, AFTER_ID_DEFAULT_VALUE);

		afterIdEnabled = settings.getBoolean(AFTER_ID_ENABLED_KEY, false);

		beforeId = settings.getString(BEFORE_ID_KEY, BEFORE_ID_DEFAULT_VALUE);

		beforeIdEnabled = settings.getBoolean(BEFORE_ID_ENABLED_KEY, false);

		order = settings.getString(ORDER_KEY, ORDER_DEFAULT_VALUE);

		orderEnabled = settings.getBoolean(ORDER_ENABLED_KEY, false);

		// LIMIT_DEFAULT_VALUE is unboxed here to the int that getInt expects as its default.
		limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);

		limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);

		// A missing key yields "raw_response" rather than MAPPERS[0].identifier().
		// getResponseMapper will then throw unless some mapper in MAPPERS reports that identifier.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");

	}

	/**
	 * Only entityId, cardId and resultFormat are checked, in that order, and the first null or
	 * empty one throws. A string of spaces passes. The optional values and limit are not checked.
	 * Whether resultFormat names an existing mapper is not checked either, so a mismatch only
	 * shows up in getResponseMapper.
	 */
	void validateSettings() throws InvalidSettingsException {

		if(entityId == null || entityId.isEmpty()) {
			throw new InvalidSettingsException("Value for “Entity Id” is required.");
		}

		if(cardId == null || cardId.isEmpty()) {
			throw new InvalidSettingsException("Value for “Card Id” is required.");
		}

		if(resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	String entityId() {
		return entityId;
	}

	void entityId(String value) {
		this.entityId = value;
	}

	String cardId() {
		return cardId;
	}

	void cardId(String value) {
		this.cardId = value;
	}

	String cardFieldIds() {
		return cardFieldIds;
	}

	void cardFieldIds(String value) {
		this.cardFieldIds = value;
	}

	boolean cardFieldIdsEnabled() {
		return cardFieldIdsEnabled;
	}

	void cardFieldIdsEnabled(boolean value) {
		this.cardFieldIdsEnabled = value;
	}

	String afterId() {
		return afterId;
	}

	void afterId(String value) {
		this.afterId = value;
	}

	boolean afterIdEnabled() {
		return afterIdEnabled;
	}

	void afterIdEnabled(boolean value) {
		this.afterIdEnabled = value;
	}

	String beforeId() {
		return beforeId;
	}

	void beforeId(String value) {
		this.beforeId = value;
	}

	boolean beforeIdEnabled() {
		return beforeIdEnabled;
	}

	void beforeIdEnabled(boolean value) {
		this.beforeIdEnabled = value;
	}

	String order() {
		return order;
	}

	void order(String value) {
		this.order = value;
	}

	boolean orderEnabled() {
		return orderEnabled;
	}

	void orderEnabled(boolean value) {
		this.orderEnabled = value;
	}

	int limit() {
		return limit;
	}

	/**
	 * Any int is accepted, including zero and negative values, because no range is enforced here.
	 */
	void limit(int value) {
		this.limit = value;
	}

	boolean limitEnabled() {
		return limitEnabled;
	}

	void limitEnabled(boolean value) {
		this.limitEnabled = value;
	}

	String resultFormat() {
		return resultFormat;
	}

	/**
	 * Any string is stored. A value that matches no identifier in MAPPERS is only caught when
	 * getResponseMapper runs.
	 */
	void resultFormat(String value) {
		this.resultFormat = value;
	}

	/**
	 * Returns the first mapper in MAPPERS whose identifier equals the stored format. If two
	 * mappers shared an identifier, the earlier one would win. If none matches, orElseThrow throws
	 * NoSuchElementException. For example, the default MAPPERS[0].identifier() selects the table
	 * mapper at index 0.
	 */
	ResponseMapper getResponseMapper() {
		// The value is copied into a local so the lambda below captures one value.
		String resultFormat = resultFormat();
		return Arrays.stream(MAPPERS)
				.filter( m -> m.identifier().equals(resultFormat))
				.findFirst()
				.orElseThrow();
	}
}
