/*
 * Holds the configuration of the address lookup: an entity id, optional field ids and card ids
 * each paired with an on/off flag, and a chosen result format. saveSettingsTo and loadSettingsFrom
 * move these values to and from KNIME settings under fixed keys. validateSettings checks the two
 * required values. getResponseMapper turns the stored result-format string back into one of the
 * mapper objects in MAPPERS. That array fixes both the shape of the output table and the set of
 * valid format identifiers.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupanaddress;

import com.bratavan.nodes.crunchbase.v4.ResponseMapper;
import com.bratavan.nodes.crunchbase.v4.SimpleResponseMapper;
import com.bratavan.nodes.crunchbase.v4.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell.StringCellFactory;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class LookupAnAddressNodeSettings {

	/**
	 * Each key below is shared by saveSettingsTo and loadSettingsFrom, so renaming one stops
	 * previously saved settings from loading that value.
	 */
	private static final String ENTITY_ID_KEY = "entityId";
	private static final String ENTITY_ID_DEFAULT_VALUE = null;
	private String entityId = ENTITY_ID_DEFAULT_VALUE;

	private static final String FIELD_IDS_KEY = "fieldIds";
	private static final String FIELD_IDS_DEFAULT_VALUE = null;
	private String fieldIds = FIELD_IDS_DEFAULT_VALUE;

	private static final String FIELD_IDS_ENABLED_KEY = "fieldIdsEnabled";
	/**
	 * Kept apart from fieldIds, so the text survives while the flag is off.
	 */
	private boolean fieldIdsEnabled = false;

	private static final String CARD_IDS_KEY = "cardIds";
	private static final String CARD_IDS_DEFAULT_VALUE = null;
	private String cardIds = CARD_IDS_DEFAULT_VALUE;

	private static final String CARD_IDS_ENABLED_KEY = "cardIdsEnabled";
	private boolean cardIdsEnabled = false;

	/**
	 * The order matters: RESULT_FORMAT_DEFAULT_VALUE reads MAPPERS[0] during static
	 * initialisation, so this array must stay declared above it. In the first mapper, the shift
	 * spec copies each field of the response's properties object into one cell of a single row:
	 * country_code to rows[0][0], name to rows[0][6], uuid to rows[0][12]. The thirteen body
	 * columns are listed in that same index order, so adding or removing a property means
	 * renumbering the spec and the column list together. The identifier fields are JSON cells,
	 * created_at and updated_at are zoned date-time cells, and the rest are strings.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
			new TransformToTableMapper.Builder()
					.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"properties\":{\"country_code\":\"rows[0][0]\",\"created_at\":\"rows[0][1]\",\"entity_def_id\":\"rows[0][2]\",\"headquartered_organization_identifier\":\"rows[0][3]\",\"identifier\":\"rows[0][4]\",\"location_identifiers\":\"rows[0][5]\",\"name\":\"rows[0][6]\",\"postal_code\":\"rows[0][7]\",\"region_code\":\"rows[0][8]\",\"street_1\":\"rows[0][9]\",\"street_2\":\"rows[0][10]\",\"updated_at\":\"rows[0][11]\",\"uuid\":\"rows[0][12]\"}}}]")
					.addBodyColumn(new DataColumnSpecCreator("Country Code", StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Entity Def Id", StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Headquartered Organization Identifier", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Identifier", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Location Identifiers", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Name", StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Postal Code", StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Region Code", StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Street 1", StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Street 2", StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Uuid", StringCellFactory.TYPE).createSpec())
					.build(),
			new SimpleResponseMapper.Builder()
					.withBody()
					.build(),
	};

	private static final String RESULT_FORMAT_KEY = "resultFormat";
	/**
	 * New instances start on the table mapper's identifier; loadSettingsFrom uses a different
	 * fallback.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	/**
	 * Writes all six values under the keys loadSettingsFrom reads, passing the string fields
	 * through even when they were never set and are still null.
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
	 * Every read supplies a default, so settings that lack a key still load; for example, a
	 * missing cardIdsEnabled leaves the flag off.
	 */
	void loadSettingsFrom(NodeSettingsRO settings) {
		entityId = settings.getString(ENTITY_ID_KEY, ENTITY_ID_DEFAULT_VALUE);
		fieldIds = settings.getString(FIELD_IDS_KEY, FIELD_IDS_DEFAULT_VALUE);
		fieldIdsEnabled = settings.getBoolean(FIELD_IDS_ENABLED_KEY, false);
		cardIds = settings.getString(CARD_IDS_KEY, CARD_IDS_DEFAULT_VALUE);
		cardIdsEnabled = settings.getBoolean(CARD_IDS_ENABLED_KEY, false);
		// A missing key yields the literal "raw_response", not RESULT_FORMAT_DEFAULT_VALUE;
		// getResponseMapper later resolves whatever string is stored here against the mapper
		// identifiers.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Only entityId and resultFormat are required, checked in that order, so a missing entity id
	 * is reported first. An empty string fails the same way as null. Field ids and card ids are
	 * not checked even when their flags are on.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (entityId == null || entityId.isEmpty()) {
			throw new InvalidSettingsException("Value for “Entity Id” is required.");
		} else if (resultFormat == null || resultFormat.isEmpty()) {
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
	 * Searches MAPPERS in order, comparing identifiers with equals, and returns the first match;
	 * with resultFormat equal to MAPPERS[0].identifier() the table mapper comes back. A null or
	 * unknown value matches nothing, and orElseThrow() then raises NoSuchElementException.
	 */
	ResponseMapper getResponseMapper() {
		final String resultFormat = resultFormat();
		return Arrays.stream(MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat))
				.findFirst()
				.orElseThrow();
	}

}
