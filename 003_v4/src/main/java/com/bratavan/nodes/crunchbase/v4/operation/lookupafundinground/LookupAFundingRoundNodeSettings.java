/*
 * Holds the configuration of a funding-round lookup node: a required entity id, optional field and
 * card id strings each paired with an enable flag, and a result format naming one of the response
 * mappers. saveSettingsTo and loadSettingsFrom write and read the same six keys. validateSettings
 * checks the two required values, and getResponseMapper turns the stored format string back into a
 * mapper object. The static MAPPERS array serves both as the list of offered formats and as the
 * lookup table for that string, and its first entry supplies the default format.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupafundinground;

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
 * Fields start at their defaults, so an instance that never loaded settings fails validateSettings
 * because entityId is null.
 */
class LookupAFundingRoundNodeSettings {

	/**
	 * Settings key for the required entity id; renaming any of these keys makes previously saved
	 * settings fall back to the defaults on load.
	 */
	private static final String ENTITY_ID_KEY = "entityId";
	private static final String ENTITY_ID_DEFAULT_VALUE = null;
	private String entityId = ENTITY_ID_DEFAULT_VALUE;

	private static final String FIELD_IDS_KEY = "fieldIds";
	private static final String FIELD_IDS_DEFAULT_VALUE = null;
	private String fieldIds = FIELD_IDS_DEFAULT_VALUE;

	/**
	 * The enable flags are stored independently of their strings: a string is kept and saved even
	 * while its flag is false.
	 */
	private static final String FIELD_IDS_ENABLED_KEY = "fieldIdsEnabled";
	private boolean fieldIdsEnabled = false;

	private static final String CARD_IDS_KEY = "cardIds";
	private static final String CARD_IDS_DEFAULT_VALUE = null;
	private String cardIds = CARD_IDS_DEFAULT_VALUE;

	private static final String CARD_IDS_ENABLED_KEY = "cardIdsEnabled";
	private boolean cardIdsEnabled = false;

	/**
	 * Offered result formats in display order. The Jolt shift spec copies each key under
	 * properties to rows[0][i], and i matches the position of the addBodyColumn call, so every
	 * value lands in row 0. For example, is_equity goes to rows[0][17], the eighteenth column, Is
	 * Equity, typed BooleanCell. Adding or removing a property means changing the index in the
	 * spec and the column list together. The second entry is built with withBody() only and
	 * defines no columns here.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
			new TransformToTableMapper.Builder()
					.useJoltMapping(
											"[{\"operation\":\"shift\",\"spec\":{\"properties\":{\"announced_on\":\"rows[0][0]\",\"closed_on\":\"rows[0][1]\",\"created_at\":\"rows[0][2]\",\"entity_def_id\":\"rows[0][3]\",\"funded_organization_categories\":\"rows[0][4]\",\"funded_organization_description\":\"rows[0][5]\",\"funded_organization_diversity_spotlights\":\"rows[0][6]\",\"funded_organization_funding_stage\":\"rows[0][7]\",\"funded_organization_funding_total\":\"rows[0][8]\",\"funded_organization_identifier\":\"rows[0][9]\",\"funded_organization_location\":\"rows[0][10]\",\"funded_organization_revenue_range\":\"rows[0][11]\",\"identifier\":\"rows[0][12]\",\"image_id\":\"rows[0][13]\",\"investment_stage\":\"rows[0][14]\",\"investment_type\":\"rows[0][15]\",\"investor_identifiers\":\"rows[0][16]\",\"is_equity\":\"rows[0][17]\",\"lead_investor_identifiers\":\"rows[0][18]\",\"money_raised\":\"rows[0][19]\",\"name\":\"rows[0][20]\",\"num_investors\":\"rows[0][21]\",\"num_partners\":\"rows[0][22]\",\"permalink\":\"rows[0][23]\",\"post_money_valuation\":\"rows[0][24]\",\"pre_money_valuation\":\"rows[0][25]\",\"rank_funding_round\":\"rows[0][26]\",\"short_description\":\"rows[0][27]\",\"target_money_raised\":\"rows[0][28]\",\"updated_at\":\"rows[0][29]\",\"uuid\":\"rows[0][30]\"}}}]")
					.addBodyColumn(new DataColumnSpecCreator("Announced On", StringCell.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Closed On", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Entity Def Id", StringCell.TYPE).createSpec())
					.addBodyColumn(
									new DataColumnSpecCreator("Funded Organization Categories", JSONCellFactory.TYPE)
											.createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Funded Organization Description", StringCell.TYPE)
							.createSpec())
					.addBodyColumn(
									new DataColumnSpecCreator("Funded Organization Diversity Spotlights", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(
									new DataColumnSpecCreator("Funded Organization Funding Stage", StringCell.TYPE).createSpec())
					.addBodyColumn(
									new DataColumnSpecCreator("Funded Organization Funding Total", JSONCellFactory.TYPE)
											.createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Funded Organization Identifier", JSONCellFactory.TYPE)
							.createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Funded Organization Location", JSONCellFactory.TYPE)
							.createSpec())
					.addBodyColumn(
									new DataColumnSpecCreator("Funded Organization Revenue Range", StringCell.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Identifier", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Image Id", StringCell.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Investment Stage", StringCell.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Investment Type", StringCell.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Investor Identifiers", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Is Equity", BooleanCell.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Lead Investor Identifiers", JSONCellFactory.TYPE)
							.createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Money Raised", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Name", StringCell.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Num Investors", DoubleCell.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Num Partners", DoubleCell.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Permalink", StringCell.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Post Money Valuation", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Pre Money Valuation", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Rank Funding Round", DoubleCell.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Short Description", StringCell.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Target Money Raised", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Uuid", StringCell.TYPE).createSpec())
					.build(),
			new SimpleResponseMapper.Builder().withBody().build()
	};
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	/**
	 * Reads MAPPERS[0], so this declaration must stay below MAPPERS; static initializers run in
	 * textual order, and MAPPERS would still be null above it.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	/**
	 * Writes every field under its key, including null strings and values whose flag is off;
	 * loadSettingsFrom reads the same keys back.
	 */
	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(ENTITY_ID_KEY, entityId);
		settings.addString(FIELD_IDS_KEY, fieldIds);
		settings.addBoolean(FIELD_IDS_ENABLED_KEY, fieldIdsEnabled);
		settings.addString(CARD_IDS_KEY, cardIds);
		settings.addBoolean(CARD_IDS_ENABLED_KEY, cardIdsEnabled);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	/**
	 * Each getter's second argument is used when the key is absent, so settings saved without a
	 * key get the field default.
	 */
	void loadSettingsFrom(final NodeSettingsRO settings) {
		entityId = settings.getString(ENTITY_ID_KEY, ENTITY_ID_DEFAULT_VALUE);
		fieldIds = settings.getString(FIELD_IDS_KEY, FIELD_IDS_DEFAULT_VALUE);
		fieldIdsEnabled = settings.getBoolean(FIELD_IDS_ENABLED_KEY, false);
		cardIds = settings.getString(CARD_IDS_KEY, CARD_IDS_DEFAULT_VALUE);
		cardIdsEnabled = settings.getBoolean(CARD_IDS_ENABLED_KEY, false);
		// When the key is absent, the format becomes the literal raw_response rather than
		// RESULT_FORMAT_DEFAULT_VALUE; getResponseMapper later searches MAPPERS for that
		// identifier.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Only the entity id and the result format are required; the field and card id strings may be
	 * null or empty whatever their flags say. An empty string fails the same way as null.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (entityId == null || entityId.isEmpty()) {
			throw new InvalidSettingsException("Value for “Entity Id” is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	String entityId() {
		return entityId;
	}

	void entityId(final String value) {
		entityId = value;
	}

	String fieldIds() {
		return fieldIds;
	}

	void fieldIds(final String value) {
		fieldIds = value;
	}

	boolean fieldIdsEnabled() {
		return fieldIdsEnabled;
	}

	void fieldIdsEnabled(final boolean value) {
		fieldIdsEnabled = value;
	}

	String cardIds() {
		return cardIds;
	}

	void cardIds(final String value) {
		cardIds = value;
	}

	boolean cardIdsEnabled() {
		return cardIdsEnabled;
	}

	void cardIdsEnabled(final boolean value) {
		cardIdsEnabled = value;
	}

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(final String value) {
		resultFormat = value;
	}

	/**
	 * Linear scan of MAPPERS for the first identifier equal to the stored format; if none matches,
	 * orElseThrow raises NoSuchElementException.
	 */
	ResponseMapper getResponseMapper() {
		final String resultFormat = resultFormat();
		return Arrays.stream(MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat))
				.findFirst()
				.orElseThrow();
	}

}
