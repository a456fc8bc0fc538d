package com.bratavan.nodes.crunchbase.v4.operation.lookupalocation;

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
 * Stores the node settings.
 */
class LookupALocationNodeSettings {

	/** The key for the entity id parameter. */
	private static final String ENTITY_ID_KEY = "entityId";

	/** The default value for the entity id parameter. */
	private static final String ENTITY_ID_DEFAULT_VALUE = null;

	/** The entity id parameter. */
	private String entityId = ENTITY_ID_DEFAULT_VALUE;

	/** The key for the field ids parameter. */
	private static final String FIELD_IDS_KEY = "fieldIds";

	/** The default value for the field ids parameter. */
	private static final String FIELD_IDS_DEFAULT_VALUE = null;

	/** The field ids parameter. */
	private String fieldIds = FIELD_IDS_DEFAULT_VALUE;
	
	/**
	 * The flag is stored under its own key next to the field ids text, so the text survives while
	 * the flag is off.
	 */
	private static final String FIELD_IDS_ENABLED_KEY = "fieldIdsEnabled";
	
	private boolean fieldIdsEnabled = false;

	/** The key for the card ids parameter. */
	private static final String CARD_IDS_KEY = "cardIds";

	/** The default value for the card ids parameter. */
	private static final String CARD_IDS_DEFAULT_VALUE = null;

	/** The card ids parameter. */
	private String cardIds = CARD_IDS_DEFAULT_VALUE;
	
	private static final String CARD_IDS_ENABLED_KEY = "cardIdsEnabled";
	
	private boolean cardIdsEnabled = false;

	/**
	 * Result formats in array order. MAPPERS[0] is the default format, so reordering changes the
	 * default for new nodes. In the Jolt spec, each "rows[0][i]" must match the position of the
	 * i-th addBodyColumn call. For example, "name" goes to rows[0][8], which is the ninth column,
	 * "Name". Adding, removing or moving a property means changing both the spec and the column
	 * list.
	 */
	static final ResponseMapper[] MAPPERS = {
		new TransformToTableMapper.Builder()
			.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"properties\":{\"country_code\":\"rows[0][0]\",\"country_code_ext\":\"rows[0][1]\",\"created_at\":\"rows[0][2]\",\"entity_def_id\":\"rows[0][3]\",\"facet_ids\":\"rows[0][4]\",\"groups\":\"rows[0][5]\",\"identifier\":\"rows[0][6]\",\"locations\":\"rows[0][7]\",\"name\":\"rows[0][8]\",\"permalink\":\"rows[0][9]\",\"permalink_aliases\":\"rows[0][10]\",\"region_code\":\"rows[0][11]\",\"short_description\":\"rows[0][12]\",\"updated_at\":\"rows[0][13]\",\"uuid\":\"rows[0][14]\"}}}]")
			.addBodyColumn(
				new DataColumnSpecCreator(
					"Country Code",
					StringCell.StringCellFactory.TYPE
				).createSpec()
			)
			.addBodyColumn(
				new DataColumnSpecCreator(
					"Country Code Ext",
					StringCell.StringCellFactory.TYPE
				).createSpec()
			)
			.addBodyColumn(
				new DataColumnSpecCreator(
					"Created At",
					ZonedDateTimeCellFactory.TYPE
				).createSpec()
			)
			.addBodyColumn(
				new DataColumnSpecCreator(
					"Entity Def Id",
					StringCell.StringCellFactory.TYPE
				).createSpec()
			)
			.addBodyColumn(
				new DataColumnSpecCreator(
					"Facet Ids",
					JSONCellFactory.TYPE
				).createSpec()
			)
			.addBodyColumn(
				new DataColumnSpecCreator(
					"Groups",
					JSONCellFactory.TYPE
				).createSpec()
			)
			.addBodyColumn(
				new DataColumnSpecCreator(
					"Identifier",
					JSONCellFactory.TYPE
				).createSpec()
			)
			.addBodyColumn(
				new DataColumnSpecCreator(
					"Locations",
					JSONCellFactory.TYPE
				).createSpec()
			)
			.addBodyColumn(
				new DataColumnSpecCreator(
					"Name",
					StringCell.StringCellFactory.TYPE
				).createSpec()
			)
			.addBodyColumn(
				new DataColumnSpecCreator(
					"Permalink",
					StringCell.StringCellFactory.TYPE
				).createSpec()
			)
			.addBodyColumn(
				new DataColumnSpecCreator(
					"Permalink Aliases",
					JSONCellFactory.TYPE
				).createSpec()
			)
			.addBodyColumn(
				new DataColumnSpecCreator(
					"Region Code",
					StringCell.StringCellFactory.TYPE
				).createSpec()
			)
			.addBodyColumn(
				new DataColumnSpecCreator(
					"Short Description",
					StringCell.StringCellFactory.TYPE
				).createSpec()
			)
			.addBodyColumn(
				new DataColumnSpecCreator(
					"Updated At",
					ZonedDateTimeCellFactory.TYPE
				).createSpec()
			)
			.addBodyColumn(
				new DataColumnSpecCreator(
					"Uuid",
					StringCell.StringCellFactory.TYPE
				).createSpec()
			)
			.build(),
		new SimpleResponseMapper.Builder()
			.withBody()
			.build()
	};

	/** The key for the result format parameter. */
	private static final String RESULT_FORMAT_KEY = "resultFormat";

	/** The default value for the result format parameter. */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

	/** The result format parameter. */
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	/**
	 * Saves the settings to {@code settings}.
	 *
	 * @param settings the settings to save to
	 */
	void saveSettingsTo(NodeSettingsWO settings) {
		// Null strings are written as they are. Each key here must match the one read in
		// loadSettingsFrom.
		settings.addString(ENTITY_ID_KEY, entityId);
		settings.addString(FIELD_IDS_KEY, fieldIds);
		settings.addBoolean(FIELD_IDS_ENABLED_KEY, fieldIdsEnabled);
		settings.addString(CARD_IDS_KEY, cardIds);
		settings.addBoolean(CARD_IDS_ENABLED_KEY, cardIdsEnabled);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	/**
	 * Loads the settings from {@code settings}.
	 *
	 * @param settings the settings to load from
	 */
	void loadSettingsFrom(NodeSettingsRO settings) {
		// A missing key falls back to its default. An absent flag therefore reads as false, and an
		// absent id reads as null.
		entityId = settings.getString(ENTITY_ID_KEY, ENTITY_ID_DEFAULT_VALUE);
		fieldIds = settings.getString(FIELD_IDS_KEY, FIELD_IDS_DEFAULT_VALUE);
		fieldIdsEnabled = settings.getBoolean(FIELD_IDS_ENABLED_KEY, false);
		cardIds = settings.getString(CARD_IDS_KEY, CARD_IDS_DEFAULT_VALUE);
		cardIdsEnabled = settings.getBoolean(CARD_IDS_ENABLED_KEY, false);
		// Without a stored key this yields "raw_response", not MAPPERS[0]. getResponseMapper only
		// succeeds if one of the MAPPERS has that identifier.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Validates the settings.
	 *
	 * @throws InvalidSettingsException if the settings are invalid
	 */
	void validateSettings() throws InvalidSettingsException {

		// The empty string counts as missing. Field ids and card ids are never checked, even when
		// their flags are on.
		if ((entityId == null) || entityId.isEmpty()) {
			throw new InvalidSettingsException("Value for “Entity Id” is required.");
		}

		// This only checks presence. Whether the value names a known mapper is first tested in
		// getResponseMapper.
		if ((resultFormat == null) || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}

	}

	/**
	 * Returns the entity id parameter.
	 *
	 * @return the entity id parameter
	 */
	String entityId() {
		return entityId;
	}

	/**
	 * Sets the entity id parameter to {@code value}.
	 *
	 * @param value the value to set
	 */
	void entityId(String value) {
		entityId = value;
	}

	/**
	 * Returns the field ids parameter.
	 *
	 * @return the field ids parameter
	 */
	String fieldIds() {
		return fieldIds;
	}

	/**
	 * Sets the field ids parameter to {@code value}.
	 *
	 * @param value the value to set
	 */
	void fieldIds(String value) {
		fieldIds = value;
	}

	boolean fieldIdsEnabled() {
		return fieldIdsEnabled;
	}

	void fieldIdsEnabled(boolean value) {
		fieldIdsEnabled = value;
	}
	
	/**
	 * Returns the card ids parameter.
	 *
	 * @return the card ids parameter
	 */
	String cardIds() {
		return cardIds;
	}

	/**
	 * Sets the card ids parameter to {@code value}.
	 *
	 * @param value the value to set
	 */
	void cardIds(String value) {
		cardIds = value;
	}

	boolean cardIdsEnabled() {
		return cardIdsEnabled;
	}

	void cardIdsEnabled(boolean value) {
		cardIdsEnabled = value;
	}
	
	/**
	 * Returns the result format parameter.
	 *
	 * @return the result format parameter
	 */
	String resultFormat() {
		return resultFormat;
	}

	/**
	 * Sets the result format parameter to {@code value}.
	 *
	 * @param value the value to set
	 */
	void resultFormat(String value) {
		resultFormat = value;
	}

	/**
	 * Returns the response mapper for the selected {@link #resultFormat() response format}.
	 *
	 * @return the response mapper
	 */
	ResponseMapper getResponseMapper() {
		final String resultFormat = resultFormat();
		// The first mapper whose identifier matches wins. If no identifier matches, including when
		// resultFormat is null, orElseThrow raises NoSuchElementException.
		return Arrays.stream(MAPPERS)
			.filter(m -> m.identifier().equals(resultFormat))
			.findFirst()
			.orElseThrow();
	}

}
