/*
 * Holds the settings of the IPO lookup node: a required entity id, optional field-id and card-id
 * strings each paired with an enabled flag, and a result format that names one of the response
 * mappers in MAPPERS. saveSettingsTo and loadSettingsFrom store these values under fixed keys.
 * validateSettings checks only that the entity id and result format are present. getResponseMapper
 * turns the stored result-format id back into one of the mappers, which either builds a table of
 * twenty typed columns or returns the response body as it is.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupanipo;

import com.bratavan.nodes.crunchbase.v4.ResponseMapper;
import com.bratavan.nodes.crunchbase.v4.SimpleResponseMapper;
import com.bratavan.nodes.crunchbase.v4.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.DoubleCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Handles each node's setting read from and saved to {@link NodeSettingsRO}
 * and {@link NodeSettingsWO} respectively.
 */
class LookupAnIpoNodeSettings {

	/**
	 * The key strings are the names stored in the saved node settings, so renaming one means
	 * previously saved values are no longer found and loadSettingsFrom falls back to the defaults.
	 */
	private static final String ENTITY_ID_KEY = "entityId";
	/**
	 * With no entity id to start with, validateSettings rejects the settings until one is entered.
	 */
	private static final String ENTITY_ID_DEFAULT_VALUE = null;
	private String entityId = ENTITY_ID_DEFAULT_VALUE;
	private static final String FIELD_IDS_KEY = "fieldIds";
	private static final String FIELD_IDS_DEFAULT_VALUE = null;
	private String fieldIds = FIELD_IDS_DEFAULT_VALUE;
	private static final String FIELD_IDS_ENABLED_KEY = "fieldIdsEnabled";
	/**
	 * Each enabled flag is stored separately from its text, so the text is kept while the option
	 * is switched off.
	 */
	private boolean fieldIdsEnabled = false;
	private static final String CARD_IDS_KEY = "cardIds";
	private static final String CARD_IDS_DEFAULT_VALUE = null;
	private String cardIds = CARD_IDS_DEFAULT_VALUE;
	private static final String CARD_IDS_ENABLED_KEY = "cardIdsEnabled";
	private boolean cardIdsEnabled = false;
	/**
	 * The shift spec moves each field under "properties" into one cell of row 0. Each index must
	 * line up with the order of the addBodyColumn calls: for example "rank_ipo" goes to
	 * rows[0][8], which is the ninth column, "Rank Ipo", typed as Double. Inserting a column
	 * without shifting the indices puts values under the wrong headings.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
		new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"properties\":{\"amount_raised\":\"rows[0][0]\",\"created_at\":\"rows[0][1]\",\"delisted_on\":\"rows[0][2]\",\"entity_def_id\":\"rows[0][3]\",\"identifier\":\"rows[0][4]\",\"image_id\":\"rows[0][5]\",\"organization_identifier\":\"rows[0][6]\",\"permalink\":\"rows[0][7]\",\"rank_ipo\":\"rows[0][8]\",\"share_price\":\"rows[0][9]\",\"shares_outstanding\":\"rows[0][10]\",\"shares_sold\":\"rows[0][11]\",\"short_description\":\"rows[0][12]\",\"stock_exchange_symbol\":\"rows[0][13]\",\"stock_full_symbol\":\"rows[0][14]\",\"stock_symbol\":\"rows[0][15]\",\"updated_at\":\"rows[0][16]\",\"uuid\":\"rows[0][17]\",\"valuation\":\"rows[0][18]\",\"went_public_on\":\"rows[0][19]\"}}}]")
            .addBodyColumn(new DataColumnSpecCreator("Amount Raised", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Delisted On", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Entity Def Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Identifier", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Image Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Organization Identifier", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Permalink", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Rank Ipo", DoubleCell.DoubleCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Share Price", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Shares Outstanding", DoubleCell.DoubleCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Shares Sold", DoubleCell.DoubleCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Short Description", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Stock Exchange Symbol", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Stock Full Symbol", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Stock Symbol", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Uuid", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Valuation", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Went Public On", StringCell.StringCellFactory.TYPE).createSpec())
			.build(),
		new SimpleResponseMapper.Builder()
			.withBody()
			.build()
		};
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	/**
	 * Static fields are initialised in the order they appear, so MAPPERS must stay above this
	 * line. Otherwise it would still be null here and reading MAPPERS[0] would throw. The first
	 * mapper is the table-building one.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	/**
	 * Saves settings into the given {@link NodeSettingsWO}.
	 */
	void saveSettingsTo(NodeSettingsWO settings) {
		// The keys written here must match the keys read in loadSettingsFrom, so that a save
		// followed by a load gives back the same values.
		settings.addString(ENTITY_ID_KEY, entityId);
		settings.addString(FIELD_IDS_KEY, fieldIds);
		settings.addBoolean(FIELD_IDS_ENABLED_KEY, fieldIdsEnabled);
		settings.addString(CARD_IDS_KEY, cardIds);
		settings.addBoolean(CARD_IDS_ENABLED_KEY, cardIdsEnabled);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	/**
	 * Loads settings in the given {@link NodeSettingsRO}. If some setting does
	 * not exist, defaults are applied.
	 */
	void loadSettingsFrom(NodeSettingsRO settings) {
		// Any key missing from the stored settings takes the default passed alongside it.
		entityId = settings.getString(ENTITY_ID_KEY, ENTITY_ID_DEFAULT_VALUE);
		fieldIds = settings.getString(FIELD_IDS_KEY, FIELD_IDS_DEFAULT_VALUE);
		fieldIdsEnabled = settings.getBoolean(FIELD_IDS_ENABLED_KEY, false);
		cardIds = settings.getString(CARD_IDS_KEY, CARD_IDS_DEFAULT_VALUE);
		cardIdsEnabled = settings.getBoolean(CARD_IDS_ENABLED_KEY, false);
		// A missing result-format key falls back to the literal "raw_response", not to
		// RESULT_FORMAT_DEFAULT_VALUE. getResponseMapper then throws NoSuchElementException unless
		// some mapper's identifier equals that string.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Validates the current settings.
	 */
	void validateSettings() throws InvalidSettingsException {
		// An empty string, which is what an empty text field gives, is rejected the same way as
		// null.
		if (entityId == null || entityId.isEmpty()) {
			throw new InvalidSettingsException("Value for “Entity Id” is required.");
		}
		// Only presence is checked here. An id that matches no mapper passes this check and fails
		// later in getResponseMapper.
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	String entityId() {
		return entityId;
	}

	void entityId(String value) {
		this.entityId = value;
	}

	String fieldIds() {
		return fieldIds;
	}

	void fieldIds(String value) {
		this.fieldIds = value;
	}

	boolean fieldIdsEnabled() {
		return fieldIdsEnabled;
	}

	void fieldIdsEnabled(boolean value) {
		this.fieldIdsEnabled = value;
	}

	String cardIds() {
		return cardIds;
	}

	void cardIds(String value) {
		this.cardIds = value;
	}

	boolean cardIdsEnabled() {
		return cardIdsEnabled;
	}

	void cardIdsEnabled(boolean value) {
		this.cardIdsEnabled = value;
	}

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(String value) {
		this.resultFormat = value;
	}

	ResponseMapper getResponseMapper() {
		String resultFormat = resultFormat();
		// Searches MAPPERS in order and returns the first mapper whose identifier equals the
		// stored format. If none matches, orElseThrow() throws NoSuchElementException.
		return Arrays.stream(MAPPERS)
			.filter(m -> m.identifier().equals(resultFormat))
			.findFirst()
			.orElseThrow();
	}
}
