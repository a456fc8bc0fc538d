/*
 * Holds the node's two options, the JSON request body and the identifier of the chosen response
 * mapper, and provides the fixed list of mappers that turn a search response into a table. The
 * dialog and the model each own an instance. Values move between them only through saveSettingsTo
 * and loadSettingsFrom, under the keys "body" and "resultFormat". getResponseMapper resolves the
 * stored identifier against MAPPERS, so the identifier must match one of those entries before
 * configure or execute can use it.
 */
package com.bratavan.nodes.crunchbase.v4.operation.searchevententities;

import com.bratavan.nodes.crunchbase.v4.ResponseMapper;
import com.bratavan.nodes.crunchbase.v4.SimpleResponseMapper;
import com.bratavan.nodes.crunchbase.v4.TransformToTableMapper;
import com.bratavan.nodes.crunchbase.v4.Utils;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.DoubleCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class SearchEventEntitiesNodeSettings {

	private static final String BODY_KEY = "body";
	/**
	 * Example body read once, when the class initialises, from the body_example.json resource
	 * located relative to this class.
	 */
	private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", SearchEventEntitiesNodeSettings.class);
	private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
	private String body;

	/**
	 * Two mappers, shown in the dialog in this order; the first also supplies the default format.
	 * The first mapper's Jolt shift spec copies each field of every element of the response's
	 * entities array into rows[i][n]. Here #2 stands for that element's index i, and n is the
	 * field's position. The n values line up with the order of the addBodyColumn calls, which give
	 * each position its name and cell type. For example, entities[1].num_speakers lands in
	 * rows[1][17], which is the column "Num Speakers", typed as double. The second mapper is built
	 * with its body option on.
	 */
	static final ResponseMapper[] MAPPERS = {
		new TransformToTableMapper.Builder()
			.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"entities\":{\"*\":{\"categories\":\"rows[#2][0]\",\"category_groups\":\"rows[#2][1]\",\"created_at\":\"rows[#2][2]\",\"description\":\"rows[#2][3]\",\"ends_on\":\"rows[#2][4]\",\"entity_def_id\":\"rows[#2][5]\",\"event_type\":\"rows[#2][6]\",\"event_url\":\"rows[#2][7]\",\"identifier\":\"rows[#2][8]\",\"image_id\":\"rows[#2][9]\",\"image_url\":\"rows[#2][10]\",\"location_group_identifiers\":\"rows[#2][11]\",\"location_identifiers\":\"rows[#2][12]\",\"name\":\"rows[#2][13]\",\"num_contestants\":\"rows[#2][14]\",\"num_exhibitors\":\"rows[#2][15]\",\"num_organizers\":\"rows[#2][16]\",\"num_speakers\":\"rows[#2][17]\",\"num_sponsors\":\"rows[#2][18]\",\"organizer_identifiers\":\"rows[#2][19]\",\"permalink\":\"rows[#2][20]\",\"permalink_aliases\":\"rows[#2][21]\",\"rank_event\":\"rows[#2][22]\",\"registration_url\":\"rows[#2][23]\",\"short_description\":\"rows[#2][24]\",\"starts_on\":\"rows[#2][25]\",\"updated_at\":\"rows[#2][26]\",\"uuid\":\"rows[#2][27]\",\"venue_name\":\"rows[#2][28]\"}}}}]")
			.addBodyColumn(new DataColumnSpecCreator("Categories", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Category Groups", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Description", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Ends On", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Entity Def Id", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Event Type", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Event Url", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Identifier", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Image Id", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Image Url", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Location Group Identifiers", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Location Identifiers", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Num Contestants", DoubleCell.DoubleCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Num Exhibitors", DoubleCell.DoubleCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Num Organizers", DoubleCell.DoubleCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Num Speakers", DoubleCell.DoubleCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Num Sponsors", DoubleCell.DoubleCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Organizer Identifiers", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Permalink", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Permalink Aliases", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Rank Event", DoubleCell.DoubleCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Registration Url", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Short Description", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Starts On", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Uuid", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Venue Name", StringCell.StringCellFactory.TYPE).createSpec())
			.build(),
		new SimpleResponseMapper.Builder()
			.withBody()
			.build()
	};

	private static final String RESULT_FORMAT_KEY = "resultFormat";
	/**
	 * Must stay below MAPPERS, because static fields initialise in textual order and reading
	 * MAPPERS[0] earlier would hit a null array.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat;

	/**
	 * A new instance starts with the example body and the first mapper's identifier.
	 */
	SearchEventEntitiesNodeSettings() {
		this.body = BODY_DEFAULT_VALUE;
		this.resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
	}

	void saveSettingsTo(final NodeSettingsWO settings) {
		// Both values are stored as plain strings under fixed keys, and loadSettingsFrom reads
		// them back under the same keys.
		settings.addString(BODY_KEY, this.body);
		settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
	}

	void loadSettingsFrom(final NodeSettingsRO settings) {
		// Missing keys fall back to the example body and to the identifier "raw_response". That
		// identifier can be used only if one of MAPPERS reports it.
		this.body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
		this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	void validateSettings() throws InvalidSettingsException {
		// Only the result format is checked, so a null or empty body passes. An identifier that is
		// set but matches no mapper also passes here and fails only later, in getResponseMapper.
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	String body() {
		return body;
	}

	void body(final String value) {
		this.body = value;
	}

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(final String value) {
		this.resultFormat = value;
	}

	ResponseMapper getResponseMapper() {
		// Linear search of MAPPERS for the first entry whose identifier equals the stored one.
		// With no match, orElseThrow throws NoSuchElementException. A null stored value makes
		// equals return false for every entry, so it throws the same way.
		String resultFormat = resultFormat();
		return Arrays.stream(MAPPERS)
			.filter(m -> m.identifier().equals(resultFormat))
			.findFirst()
			.orElseThrow();
	}

}
