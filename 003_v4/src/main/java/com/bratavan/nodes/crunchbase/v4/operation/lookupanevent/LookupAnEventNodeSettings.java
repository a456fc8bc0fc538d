/*
 * Holds the options of the event lookup node and moves them to and from KNIME settings under fixed
 * keys. The options are an entity id, optional field ids and card ids that each have their own
 * on/off flag, and a result format. MAPPERS lists the ways a response can be turned into output.
 * The result format stores one mapper's identifier, and getResponseMapper finds that mapper again
 * by searching the array. loadSettingsFrom fills in defaults for missing keys, and
 * validateSettings then requires a non-empty entity id and result format before the values are
 * used.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupanevent;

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

class LookupAnEventNodeSettings {

	/**
	 * The null default means a new or unloaded settings object fails validateSettings until an
	 * entity id is set.
	 */
	private static final String ENTITY_ID_KEY = "entityId";
	private static final String ENTITY_ID_DEFAULT_VALUE = null;
	private String entityId = ENTITY_ID_DEFAULT_VALUE;

	/**
	 * The text is stored separately from its flag, and saveSettingsTo writes both, so the value
	 * survives while the option is switched off.
	 */
	private static final String FIELD_IDS_KEY = "fieldIds";
	private static final String FIELD_IDS_DEFAULT_VALUE = null;
	private String fieldIds = FIELD_IDS_DEFAULT_VALUE;

	private static final String FIELD_IDS_ENABLED_KEY = "fieldIdsEnabled";
	/**
	 * Defaults to false both here and in loadSettingsFrom, so an absent key leaves the option off.
	 */
	private boolean fieldIdsEnabled = false;

	private static final String CARD_IDS_KEY = "cardIds";
	private static final String CARD_IDS_DEFAULT_VALUE = null;
	private String cardIds = CARD_IDS_DEFAULT_VALUE;

	/**
	 * Like the field ids flag, false is the default both here and when the key is missing on load.
	 */
	private static final String CARD_IDS_ENABLED_KEY = "cardIdsEnabled";
	private boolean cardIdsEnabled = false;

	/**
	 * Element 0 turns the JSON response into a one-row table: the Jolt shift spec moves each field
	 * under "properties" to rows[0][n], and the n-th addBodyColumn call defines column n. The spec
	 * indices and the column order must therefore change together; for example "name" goes to
	 * rows[0][13], and the 14th column is "Name". There are 29 columns, indices 0 to 28. Element 1
	 * is a SimpleResponseMapper built withBody.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] { //
			new TransformToTableMapper.Builder() //
					.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"properties\":{\"categories\":\"rows[0][0]\",\"category_groups\":\"rows[0][1]\",\"created_at\":\"rows[0][2]\",\"description\":\"rows[0][3]\",\"ends_on\":\"rows[0][4]\",\"entity_def_id\":\"rows[0][5]\",\"event_type\":\"rows[0][6]\",\"event_url\":\"rows[0][7]\",\"identifier\":\"rows[0][8]\",\"image_id\":\"rows[0][9]\",\"image_url\":\"rows[0][10]\",\"location_group_identifiers\":\"rows[0][11]\",\"location_identifiers\":\"rows[0][12]\",\"name\":\"rows[0][13]\",\"num_contestants\":\"rows[0][14]\",\"num_exhibitors\":\"rows[0][15]\",\"num_organizers\":\"rows[0][16]\",\"num_speakers\":\"rows[0][17]\",\"num_sponsors\":\"rows[0][18]\",\"organizer_identifiers\":\"rows[0][19]\",\"permalink\":\"rows[0][20]\",\"permalink_aliases\":\"rows[0][21]\",\"rank_event\":\"rows[0][22]\",\"registration_url\":\"rows[0][23]\",\"short_description\":\"rows[0][24]\",\"starts_on\":\"rows[0][25]\",\"updated_at\":\"rows[0][26]\",\"uuid\":\"rows[0][27]\",\"venue_name\":\"rows[0][28]\"}}}]")
					.addBodyColumn(new DataColumnSpecCreator("Categories", JSONCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Category Groups", JSONCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Description", StringCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Ends On", StringCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Entity Def Id", StringCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Event Type", JSONCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Event Url", JSONCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Identifier", JSONCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Image Id", StringCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Image Url", StringCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Location Group Identifiers", JSONCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Location Identifiers", JSONCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Name", StringCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Num Contestants", DoubleCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Num Exhibitors", DoubleCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Num Organizers", DoubleCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Num Speakers", DoubleCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Num Sponsors", DoubleCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Organizer Identifiers", JSONCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Permalink", StringCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Permalink Aliases", JSONCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Rank Event", DoubleCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Registration Url", JSONCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Short Description", StringCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Starts On", StringCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Uuid", StringCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Venue Name", StringCellFactory.TYPE).createSpec()) //
					.build(), //
			new SimpleResponseMapper.Builder() //
					.withBody() //
					.build() //
	};

	private static final String RESULT_FORMAT_KEY = "resultFormat";
	/**
	 * MAPPERS must already be built when this runs; static fields initialize in declaration order,
	 * so this line has to stay below MAPPERS.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(ENTITY_ID_KEY, this.entityId);
		settings.addString(FIELD_IDS_KEY, this.fieldIds);
		settings.addBoolean(FIELD_IDS_ENABLED_KEY, this.fieldIdsEnabled);
		settings.addString(CARD_IDS_KEY, this.cardIds);
		settings.addBoolean(CARD_IDS_ENABLED_KEY, this.cardIdsEnabled);
		settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
	}

	/**
	 * Missing keys fall back to defaults, so settings saved without a key still load. The result
	 * format falls back to the identifier "raw_response", which getResponseMapper resolves only if
	 * a mapper in MAPPERS reports that identifier.
	 */
	void loadSettingsFrom(final NodeSettingsRO settings) {
		this.entityId = settings.getString(ENTITY_ID_KEY, ENTITY_ID_DEFAULT_VALUE);
		this.fieldIds = settings.getString(FIELD_IDS_KEY, FIELD_IDS_DEFAULT_VALUE);
		this.fieldIdsEnabled = settings.getBoolean(FIELD_IDS_ENABLED_KEY, false);
		this.cardIds = settings.getString(CARD_IDS_KEY, CARD_IDS_DEFAULT_VALUE);
		this.cardIdsEnabled = settings.getBoolean(CARD_IDS_ENABLED_KEY, false);
		this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Only the entity id and result format are checked; field ids and card ids may be null or
	 * empty even when their flags are on.
	 */
	void validateSettings() throws InvalidSettingsException {
		if ((this.entityId == null) || this.entityId.isEmpty()) {
			throw new InvalidSettingsException("Value for “Entity Id” is required.");
		}
		if ((this.resultFormat == null) || this.resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	String entityId() {
		return this.entityId;
	}

	void entityId(final String value) {
		this.entityId = value;
	}

	String fieldIds() {
		return this.fieldIds;
	}

	void fieldIds(final String value) {
		this.fieldIds = value;
	}

	boolean fieldIdsEnabled() {
		return this.fieldIdsEnabled;
	}

	void fieldIdsEnabled(final boolean value) {
		this.fieldIdsEnabled = value;
	}

	String cardIds() {
		return this.cardIds;
	}

	void cardIds(final String value) {
		this.cardIds = value;
	}

	boolean cardIdsEnabled() {
		return this.cardIdsEnabled;
	}

	void cardIdsEnabled(final boolean value) {
		this.cardIdsEnabled = value;
	}

	String resultFormat() {
		return this.resultFormat;
	}

	void resultFormat(final String value) {
		this.resultFormat = value;
	}

	/**
	 * Compares each mapper's identifier with the stored result format in array order and returns
	 * the first match. orElseThrow throws NoSuchElementException when nothing matches, which
	 * includes a null result format because equals(null) is false.
	 */
	ResponseMapper getResponseMapper() {
		final String resultFormat = resultFormat();
		return Arrays.stream(MAPPERS) //
				.filter(m -> m.identifier().equals(resultFormat)) //
				.findFirst() //
				.orElseThrow();
	}

}
