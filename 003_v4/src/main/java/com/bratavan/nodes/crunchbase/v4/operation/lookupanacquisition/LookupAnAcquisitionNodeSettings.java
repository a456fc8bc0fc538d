/*
 * Holds the six options of a node that looks up one acquisition entity: a required entity id,
 * optional field id and card id strings each paired with an enabled flag, and a result format
 * string that names one of the response mappers in MAPPERS. Options move in and out under fixed
 * string keys through saveSettingsTo and loadSettingsFrom, and validateSettings checks the two
 * required ones. getResponseMapper turns the stored format name back into a mapper object. The
 * first mapper flattens the response into one 31-column row, and the second is a
 * SimpleResponseMapper built with its body option.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupanacquisition;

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
 * Mutable holder with a getter and a setter per option, each named after the option. Defaults
 * apply until loadSettingsFrom or a setter replaces them.
 */
class LookupAnAcquisitionNodeSettings {

	// entityId
	private static final String ENTITY_ID_KEY = "entityId";
	/**
	 * With a null default, a fresh instance fails validateSettings until an entity id is set.
	 */
	private static final String ENTITY_ID_DEFAULT_VALUE = null;
	private String entityId = ENTITY_ID_DEFAULT_VALUE;

	// fieldIds
	private static final String FIELD_IDS_KEY = "fieldIds";
	private static final String FIELD_IDS_DEFAULT_VALUE = null;
	private String fieldIds = FIELD_IDS_DEFAULT_VALUE;

	// fieldIdsEnabled
	private static final String FIELD_IDS_ENABLED_KEY = "fieldIdsEnabled";
	/**
	 * This flag is stored apart from the fieldIds text, so the text is saved and reloaded even
	 * while the option is switched off.
	 */
	private boolean fieldIdsEnabled = false;

	// cardIds
	private static final String CARD_IDS_KEY = "cardIds";
	private static final String CARD_IDS_DEFAULT_VALUE = null;
	private String cardIds = CARD_IDS_DEFAULT_VALUE;

	// cardIdsEnabled
	private static final String CARD_IDS_ENABLED_KEY = "cardIdsEnabled";
	private boolean cardIdsEnabled = false;

	// resultFormat
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
			new TransformToTableMapper.Builder().useJoltMapping(
					"[{\"operation\":\"shift\",\"spec\":{\"properties\":{\"acquiree_categories\":\"rows[0][0]\",\"acquiree_funding_total\":\"rows[0][1]\",\"acquiree_identifier\":\"rows[0][2]\",\"acquiree_last_funding_type\":\"rows[0][3]\",\"acquiree_locations\":\"rows[0][4]\",\"acquiree_num_funding_rounds\":\"rows[0][5]\",\"acquiree_revenue_range\":\"rows[0][6]\",\"acquiree_short_description\":\"rows[0][7]\",\"acquirer_categories\":\"rows[0][8]\",\"acquirer_funding_stage\":\"rows[0][9]\",\"acquirer_funding_total\":\"rows[0][10]\",\"acquirer_identifier\":\"rows[0][11]\",\"acquirer_locations\":\"rows[0][12]\",\"acquirer_num_funding_rounds\":\"rows[0][13]\",\"acquirer_revenue_range\":\"rows[0][14]\",\"acquirer_short_description\":\"rows[0][15]\",\"acquisition_type\":\"rows[0][16]\",\"announced_on\":\"rows[0][17]\",\"completed_on\":\"rows[0][18]\",\"created_at\":\"rows[0][19]\",\"disposition_of_acquired\":\"rows[0][20]\",\"entity_def_id\":\"rows[0][21]\",\"identifier\":\"rows[0][22]\",\"permalink\":\"rows[0][23]\",\"price\":\"rows[0][24]\",\"rank_acquisition\":\"rows[0][25]\",\"short_description\":\"rows[0][26]\",\"status\":\"rows[0][27]\",\"terms\":\"rows[0][28]\",\"updated_at\":\"rows[0][29]\",\"uuid\":\"rows[0][30]\"}}}]")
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
					.addBodyColumn(new DataColumnSpecCreator("Uuid", StringCellFactory.TYPE).createSpec()).build(),
			new SimpleResponseMapper.Builder().withBody().build() };
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	/**
	 * The default format is whatever identifier the first mapper reports, so a new instance
	 * selects the table mapper. Its JOLT shift spec moves each key under properties to rows[0][n],
	 * where n follows the order of the addBodyColumn calls. For example, price goes to
	 * rows[0][24], the 25th column "Price", typed as JSON, and rank_acquisition at rows[0][25]
	 * becomes the double column "Rank Acquisition". Adding or reordering a column needs the same
	 * change to the index in the spec.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	/**
	 * Every option is written, including field and card ids whose flags are off, so a disabled
	 * value survives a save and load. Null strings are handed to addString as they are.
	 */
	void saveSettingsTo(NodeSettingsWO settings) {
		settings.addString(ENTITY_ID_KEY, entityId);
		settings.addString(FIELD_IDS_KEY, fieldIds);
		settings.addBoolean(FIELD_IDS_ENABLED_KEY, fieldIdsEnabled);
		settings.addString(CARD_IDS_KEY, cardIds);
		settings.addBoolean(CARD_IDS_ENABLED_KEY, cardIdsEnabled);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	/**
	 * Each key falls back to its default when absent, except resultFormat. That key falls back to
	 * the literal raw_response, not to RESULT_FORMAT_DEFAULT_VALUE, and getResponseMapper only
	 * succeeds if a mapper reports that name.
	 */
	void loadSettingsFrom(NodeSettingsRO settings) {
		entityId = settings.getString(ENTITY_ID_KEY, ENTITY_ID_DEFAULT_VALUE);
		fieldIds = settings.getString(FIELD_IDS_KEY, FIELD_IDS_DEFAULT_VALUE);
		fieldIdsEnabled = settings.getBoolean(FIELD_IDS_ENABLED_KEY, false);
		cardIds = settings.getString(CARD_IDS_KEY, CARD_IDS_DEFAULT_VALUE);
		cardIdsEnabled = settings.getBoolean(CARD_IDS_ENABLED_KEY, false);
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Only entity id and result format are required, and both checks treat null and empty alike.
	 * Field and card ids are not checked, so an enabled flag with an empty value still passes.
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

	void entityId(String value) {
		entityId = value;
	}

	String fieldIds() {
		return fieldIds;
	}

	void fieldIds(String value) {
		fieldIds = value;
	}

	boolean fieldIdsEnabled() {
		return fieldIdsEnabled;
	}

	void fieldIdsEnabled(boolean value) {
		fieldIdsEnabled = value;
	}

	String cardIds() {
		return cardIds;
	}

	void cardIds(String value) {
		cardIds = value;
	}

	boolean cardIdsEnabled() {
		return cardIdsEnabled;
	}

	void cardIdsEnabled(boolean value) {
		cardIdsEnabled = value;
	}

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(String value) {
		resultFormat = value;
	}

	ResponseMapper getResponseMapper() {
		String resultFormat = resultFormat();
		// Searches MAPPERS in order and returns the first mapper whose identifier equals the
		// stored name. orElseThrow with no argument throws NoSuchElementException when nothing
		// matches; a null resultFormat never matches because equals(null) is false.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}
}
