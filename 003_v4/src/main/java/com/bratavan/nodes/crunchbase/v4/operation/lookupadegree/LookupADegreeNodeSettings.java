/*
 * Holds the options of a node that looks up one entity by id: an entity id, optional field ids and
 * card ids each paired with an enabled flag, and a result format. saveSettingsTo and
 * loadSettingsFrom write and read these under fixed keys, and validateSettings checks the required
 * ones. getResponseMapper turns the stored result-format identifier back into one of the two
 * mappers in MAPPERS, which decide how a response becomes an output table.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupadegree;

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

class LookupADegreeNodeSettings {

	/**
	 * Keys are the names values are stored under; a value whose key is not found loads as its
	 * default, so renaming a key drops previously saved values.
	 */
	private static final String ENTITY_ID_KEY = "entityId";

	private static final String ENTITY_ID_DEFAULT_VALUE = null;

	private String entityId = ENTITY_ID_DEFAULT_VALUE;

	private static final String FIELD_IDS_KEY = "fieldIds";

	private static final String FIELD_IDS_DEFAULT_VALUE = null;

	private String fieldIds = FIELD_IDS_DEFAULT_VALUE;

	private static final String FIELD_IDS_ENABLED_KEY = "fieldIdsEnabled";

	/**
	 * Each enabled flag is stored separately from its string, so text entered for a disabled
	 * option survives a save and load.
	 */
	private boolean fieldIdsEnabled = false;

	private static final String CARD_IDS_KEY = "cardIds";

	private static final String CARD_IDS_DEFAULT_VALUE = null;

	private String cardIds = CARD_IDS_DEFAULT_VALUE;

	private static final String CARD_IDS_ENABLED_KEY = "cardIdsEnabled";

	private boolean cardIdsEnabled = false;

	/**
	 * Result formats on offer. The first mapper uses a Jolt shift to place each field under
	 * properties into row 0 at a fixed column index, and the body columns below are declared in
	 * the same order. For example, properties.created_at goes to rows[0][1], so it lands in the
	 * second column, Created At, typed as a zoned date-time; reordering either list breaks that
	 * pairing. The second mapper is built with only withBody().
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
		new TransformToTableMapper.Builder()
			.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"properties\":{\"completed_on\":\"rows[0][0]\",\"created_at\":\"rows[0][1]\",\"entity_def_id\":\"rows[0][2]\",\"identifier\":\"rows[0][3]\",\"name\":\"rows[0][4]\",\"person_identifier\":\"rows[0][5]\",\"school_identifier\":\"rows[0][6]\",\"started_on\":\"rows[0][7]\",\"subject\":\"rows[0][8]\",\"type_name\":\"rows[0][9]\",\"updated_at\":\"rows[0][10]\",\"uuid\":\"rows[0][11]\"}}}]")
			.addBodyColumn(
				(new DataColumnSpecCreator(
					"Completed On",
					JSONCellFactory.TYPE))
					.createSpec())
					.addBodyColumn(
				(new DataColumnSpecCreator(
					"Created At",
					ZonedDateTimeCellFactory.TYPE))
					.createSpec())
					.addBodyColumn(
				(new DataColumnSpecCreator(
					"Entity Def Id",
					StringCell.StringCellFactory.TYPE))
					.createSpec())
					.addBodyColumn(
				(new DataColumnSpecCreator(
					"Identifier",
					JSONCellFactory.TYPE))
					.createSpec())
					.addBodyColumn(
				(new DataColumnSpecCreator(
					"Name",
					StringCell.StringCellFactory.TYPE))
					.createSpec())
					.addBodyColumn(
				(new DataColumnSpecCreator(
					"Person Identifier",
					JSONCellFactory.TYPE))
					.createSpec())
					.addBodyColumn(
				(new DataColumnSpecCreator(
					"School Identifier",
					JSONCellFactory.TYPE))
					.createSpec())
					.addBodyColumn(
				(new DataColumnSpecCreator(
					"Started On",
					JSONCellFactory.TYPE))
					.createSpec())
					.addBodyColumn(
				(new DataColumnSpecCreator(
					"Subject",
					StringCell.StringCellFactory.TYPE))
					.createSpec())
					.addBodyColumn(
				(new DataColumnSpecCreator(
					"Type Name",
					StringCell.StringCellFactory.TYPE))
					.createSpec())
					.addBodyColumn(
				(new DataColumnSpecCreator(
					"Updated At",
					ZonedDateTimeCellFactory.TYPE))
					.createSpec())
					.addBodyColumn(
				(new DataColumnSpecCreator(
					"Uuid",
					StringCell.StringCellFactory.TYPE))
					.createSpec())
					.build(),
		new SimpleResponseMapper.Builder()
			.withBody()
			.build()
	};

	private static final String RESULT_FORMAT_KEY = "resultFormat";

	/**
	 * Reads MAPPERS, so it must stay declared after that array: static fields initialise in source
	 * order, and if this line moved above MAPPERS the array would still be null.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(NodeSettingsWO settings) {
		settings.addString(ENTITY_ID_KEY, entityId);
		settings.addString(FIELD_IDS_KEY, fieldIds);
		settings.addBoolean(FIELD_IDS_ENABLED_KEY, fieldIdsEnabled);
		settings.addString(CARD_IDS_KEY, cardIds);
		settings.addBoolean(CARD_IDS_ENABLED_KEY, cardIdsEnabled);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	void loadSettingsFrom(NodeSettingsRO settings) {
		entityId = settings.getString(ENTITY_ID_KEY, ENTITY_ID_DEFAULT_VALUE);
		fieldIds = settings.getString(FIELD_IDS_KEY, FIELD_IDS_DEFAULT_VALUE);
		fieldIdsEnabled = settings.getBoolean(FIELD_IDS_ENABLED_KEY, false);
		cardIds = settings.getString(CARD_IDS_KEY, CARD_IDS_DEFAULT_VALUE);
		cardIdsEnabled = settings.getBoolean(CARD_IDS_ENABLED_KEY, false);
		// A missing result format falls back to the literal identifier "raw_response", not to
		// RESULT_FORMAT_DEFAULT_VALUE; getResponseMapper only succeeds afterwards if some mapper
		// in MAPPERS reports that identifier.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Only the entity id and the result format are required; field ids and card ids may be null or
	 * empty even when their flags are on.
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
	 * Returns the first mapper whose identifier equals the stored format; if none matches,
	 * orElseThrow throws NoSuchElementException.
	 */
	ResponseMapper getResponseMapper() {
		String resultFormat = resultFormat();
		return Arrays.stream(MAPPERS)
			.filter(m -> m.identifier().equals(resultFormat))
			.findFirst()
			.orElseThrow();
	}
}
