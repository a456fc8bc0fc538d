/*
 * Holds the settings of a node that looks up one event appearance: an entity id, optional field
 * and card id lists with on/off flags, and a result format. The dialog and the node model each
 * fill an instance through the setters or loadSettingsFrom, and persist it with saveSettingsTo
 * under fixed keys. validateSettings checks the two required values before use. The result format
 * is stored as a mapper identifier and resolved back to one of the MAPPERS entries by
 * getResponseMapper, so a stored identifier must match an entry's identifier().
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupaneventappearance;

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
 * Plain mutable holder with no synchronisation; each dialog or model owns its own instance.
 */
class LookupAnEventAppearanceNodeSettings {

	private static final String ENTITY_ID_KEY = "entityId";
	/**
	 * A null default makes a fresh instance fail validateSettings until an entity id is set.
	 */
	private static final String ENTITY_ID_DEFAULT_VALUE = null;
	private String entityId = ENTITY_ID_DEFAULT_VALUE;

	private static final String FIELD_IDS_KEY = "fieldIds";
	/**
	 * The field id text is kept even while fieldIdsEnabled is false, so turning the flag back on
	 * restores the old value.
	 */
	private static final String FIELD_IDS_DEFAULT_VALUE = null;
	private String fieldIds = FIELD_IDS_DEFAULT_VALUE;

	private static final String FIELD_IDS_ENABLED_KEY = "fieldIdsEnabled";
	private boolean fieldIdsEnabled = false;

	private static final String CARD_IDS_KEY = "cardIds";
	private static final String CARD_IDS_DEFAULT_VALUE = null;
	private String cardIds = CARD_IDS_DEFAULT_VALUE;

	private static final String CARD_IDS_ENABLED_KEY = "cardIdsEnabled";
	private boolean cardIdsEnabled = false;

	/**
	 * Order matters: the first entry is the default result format, and a dialog combo box built
	 * from this array lists the entries in this order.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
		new TransformToTableMapper.Builder()
			.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"properties\":{\"appearance_type\":\"rows[0][0]\",\"created_at\":\"rows[0][1]\",\"entity_def_id\":\"rows[0][2]\",\"event_identifier\":\"rows[0][3]\",\"event_location_identifiers\":\"rows[0][4]\",\"event_starts_on\":\"rows[0][5]\",\"identifier\":\"rows[0][6]\",\"name\":\"rows[0][7]\",\"participant_identifier\":\"rows[0][8]\",\"permalink\":\"rows[0][9]\",\"short_description\":\"rows[0][10]\",\"updated_at\":\"rows[0][11]\",\"uuid\":\"rows[0][12]\"}}}]")
			.addBodyColumn(new DataColumnSpecCreator("Appearance Type", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Entity Def Id", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Event Identifier", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Event Location Identifiers", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Event Starts On", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Identifier", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Participant Identifier", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Permalink", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Short Description", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Uuid", StringCell.StringCellFactory.TYPE).createSpec())
			.build(),
		new SimpleResponseMapper.Builder()
			.withBody()
			.build(),
	};
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	/**
	 * Static fields initialise in source order, so this line must stay below MAPPERS, or MAPPERS
	 * would still be null here and class loading would fail.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;


	/**
	 * Writes every value, including the disabled optional ones, so a later load restores exactly
	 * what was saved.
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
	 * Each key falls back to a default when absent, so settings saved without one of these keys
	 * still load without an exception.
	 */
	void loadSettingsFrom(final NodeSettingsRO settings) {
		entityId = settings.getString(ENTITY_ID_KEY, ENTITY_ID_DEFAULT_VALUE);
		fieldIds = settings.getString(FIELD_IDS_KEY, FIELD_IDS_DEFAULT_VALUE);
		fieldIdsEnabled = settings.getBoolean(FIELD_IDS_ENABLED_KEY, false);
		cardIds = settings.getString(CARD_IDS_KEY, CARD_IDS_DEFAULT_VALUE);
		cardIdsEnabled = settings.getBoolean(CARD_IDS_ENABLED_KEY, false);
		// When the key is missing, this fallback is a fixed literal rather than
		// RESULT_FORMAT_DEFAULT_VALUE, and getResponseMapper later needs it to equal some mapper's
		// identifier.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}


	/**
	 * Only the entity id and result format are checked; field and card ids may be null or empty
	 * whether or not their flags are set.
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


	/**
	 * Linear search over MAPPERS by identifier; if no entry matches, orElseThrow throws
	 * NoSuchElementException, and it also fails if resultFormat is null because equals is called
	 * on it.
	 */
	ResponseMapper getResponseMapper() {
		var resultFormat = resultFormat();
		return Arrays.stream(MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat))
				.findFirst().orElseThrow();
	}

}
