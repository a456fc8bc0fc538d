/*
 * Holds the parameters of the press reference lookup and stores them in node settings under fixed
 * keys. The entity id is required. Field ids and card ids each come with an enabled flag that
 * decides whether the model sends them. The result format is kept as a mapper identifier and
 * resolved against MAPPERS when the table is built. The dialog and the model each own an instance
 * and exchange values only through saveSettingsTo and loadSettingsFrom.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupapressreference;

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
 * Node settings of the "Lookup a Press Reference" operation.
 */
class LookupAPressReferenceNodeSettings {

	// Path parameter: "entity_id"
	private static final String ENTITY_ID_KEY = "entityId";
	/**
	 * A null default leaves the id unset, so validateSettings rejects a fresh instance until a
	 * value is given.
	 */
	private static final String ENTITY_ID_DEFAULT_VALUE = null; // mandatory
	private String entityId = ENTITY_ID_DEFAULT_VALUE;

	// Query parameter: "field_ids"
	private static final String FIELD_IDS_KEY = "fieldIds";
	private static final String FIELD_IDS_DEFAULT_VALUE = null;
	private String fieldIds = FIELD_IDS_DEFAULT_VALUE;
	private static final String FIELD_IDS_ENABLED_KEY = "fieldIdsEnabled";
	/**
	 * Defaults to false, so field_ids stays out of the request until it is enabled.
	 */
	private boolean fieldIdsEnabled = false;

	// Query parameter: "card_ids"
	private static final String CARD_IDS_KEY = "cardIds";
	private static final String CARD_IDS_DEFAULT_VALUE = null;
	private String cardIds = CARD_IDS_DEFAULT_VALUE;
	private static final String CARD_IDS_ENABLED_KEY = "cardIdsEnabled";
	private boolean cardIdsEnabled = false;

	// Result mappers
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
			new TransformToTableMapper.Builder()
					.useJoltMapping(
							"[{\"operation\":\"shift\",\"spec\":{\"properties\":{\"activity_entities\":\"rows[0][0]\",\"author\":\"rows[0][1]\",\"created_at\":\"rows[0][2]\",\"entity_def_id\":\"rows[0][3]\",\"identifier\":\"rows[0][4]\",\"posted_on\":\"rows[0][5]\",\"publisher\":\"rows[0][6]\",\"thumbnail_url\":\"rows[0][7]\",\"title\":\"rows[0][8]\",\"updated_at\":\"rows[0][9]\",\"url\":\"rows[0][10]\",\"uuid\":\"rows[0][11]\"}}}]")
					.addBodyColumn(new DataColumnSpecCreator("Activity Entities",
							JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Author",
							StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Created At",
							ZonedDateTimeCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Entity Def Id",
							StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Identifier",
							JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Posted On",
							StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Publisher",
							StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Thumbnail Url",
							StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Title",
							StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Updated At",
							ZonedDateTimeCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Url",
							JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Uuid",
							StringCell.StringCellFactory.TYPE).createSpec()).build(),
			new SimpleResponseMapper.Builder().withBody().build() };

	// Response format
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	/**
	 * MAPPERS holds two mappers. The first uses a Jolt shift that moves each entry of the
	 * response's properties object into row 0, at columns 0 for activity_entities through 11 for
	 * uuid, matching the order of the twelve body columns. The second is a SimpleResponseMapper
	 * built with the body. Static fields initialise top to bottom, so MAPPERS is ready when this
	 * default reads the first mapper's identifier.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0]
			.identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	/**
	 * Writes every field, including null texts and texts whose flag is off, so a later load
	 * restores the values as they were saved.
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
	 * Each missing key falls back to a default, so settings lacking a key still load; a missing
	 * result format becomes "raw_response".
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
	 * Only the entity id and the result format are checked; field ids and card ids may be null or
	 * empty even when enabled.
	 */
	void validateSettings() throws InvalidSettingsException {

		// The null check comes first so that isEmpty is never called on null.
		if (entityId == null || entityId.isEmpty()) {
			throw new InvalidSettingsException(
					"Value for “Entity Id” is required.");
		}

		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException(
					"Value for “Result Format” is required.");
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

	/**
	 * Returns the first entry of MAPPERS whose identifier equals the stored format; for the
	 * default format that is MAPPERS[0]. If none matches, orElseThrow throws
	 * NoSuchElementException, which is not caught by configure, execute or the dialog's load.
	 */
	ResponseMapper getResponseMapper() {
		final String resultFormat = resultFormat();
		return Arrays.stream(MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat)).findFirst()
				.orElseThrow();
	}
}
