/*
 * Holds the audiobook node's four settings (id, market, the market toggle and the result format)
 * and reads and writes them under fixed keys. It also checks the required settings and maps the
 * stored result format to a ResponseMapper. The dialog and the model each own an instance, and the
 * framework moves values between them through saveSettingsTo and loadSettingsFrom. MAPPERS lists
 * the selectable output formats, resultFormat stores the identifier of one of them, and
 * getResponseMapper turns that identifier back into the object.
 */
package com.bratavan.nodes.spotify.v1.operation.getanaudiobook;

import com.bratavan.nodes.spotify.v1.ResponseMapper;
import com.bratavan.nodes.spotify.v1.SimpleResponseMapper;
import com.bratavan.nodes.spotify.v1.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetAnAudiobookNodeSettings {

	private static final String ID_KEY = "id";
	/**
	 * A null default means a fresh node has no id, and validateSettings rejects that until an id
	 * is entered.
	 */
	private static final String ID_DEFAULT_VALUE = null;
	private String id = ID_DEFAULT_VALUE;

	private static final String MARKET_KEY = "market";
	private static final String MARKET_DEFAULT_VALUE = null;
	private String market = MARKET_DEFAULT_VALUE;

	private static final String MARKET_ENABLED_KEY = "marketEnabled";
	/**
	 * Off by default, so the market query parameter is left out unless the user turns it on.
	 */
	private boolean marketEnabled = false;

	/**
	 * Holds two output formats. The first applies a Jolt shift that sends each top-level field of
	 * the response to a cell of row 0, rows[0][i], where i is the position of the matching
	 * addBodyColumn call. For example, explicit goes to rows[0][6], the seventh column Explicit of
	 * Boolean type, and total_chapters goes to rows[0][18], the column Total Chapters of Long
	 * type. Adding or reordering a column means changing both lists. The second format is a
	 * SimpleResponseMapper built with the body.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] { new TransformToTableMapper.Builder()
			.useJoltMapping(
					"[{\"operation\":\"shift\",\"spec\":{\"authors\":\"rows[0][0]\",\"available_markets\":\"rows[0][1]\",\"copyrights\":\"rows[0][2]\",\"description\":\"rows[0][3]\",\"html_description\":\"rows[0][4]\",\"edition\":\"rows[0][5]\",\"explicit\":\"rows[0][6]\",\"external_urls\":\"rows[0][7]\",\"href\":\"rows[0][8]\",\"id\":\"rows[0][9]\",\"images\":\"rows[0][10]\",\"languages\":\"rows[0][11]\",\"media_type\":\"rows[0][12]\",\"name\":\"rows[0][13]\",\"narrators\":\"rows[0][14]\",\"publisher\":\"rows[0][15]\",\"type\":\"rows[0][16]\",\"uri\":\"rows[0][17]\",\"total_chapters\":\"rows[0][18]\",\"chapters\":\"rows[0][19]\"}}]")
			.addBodyColumn(new DataColumnSpecCreator("Authors", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Available Markets", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Copyrights", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Description", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Html Description", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Edition", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Explicit", BooleanCell.BooleanCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("External Urls", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Href", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Images", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Languages", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Media Type", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Narrators", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Publisher", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Uri", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Total Chapters", LongCell.LongCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Chapters", JSONCellFactory.TYPE).createSpec()).build(),
			new SimpleResponseMapper.Builder().withBody().build() };

	private static final String RESULT_FORMAT_KEY = "resultFormat";
	/**
	 * This field must stay below MAPPERS because static fields initialize in textual order, and
	 * reading MAPPERS any earlier would find null. As a result a new instance defaults to the
	 * table mapper.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(final NodeSettingsWO settings) {

		// All four keys are written on every save, so a later load finds each key and does not
		// fall back to its default.
		settings.addString(ID_KEY, id);
		settings.addString(MARKET_KEY, market);
		settings.addBoolean(MARKET_ENABLED_KEY, marketEnabled);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	void loadSettingsFrom(final NodeSettingsRO settings) {

		id = settings.getString(ID_KEY, ID_DEFAULT_VALUE);
		market = settings.getString(MARKET_KEY, MARKET_DEFAULT_VALUE);
		marketEnabled = settings.getBoolean(MARKET_ENABLED_KEY, false);
		// When the key is missing, the format becomes raw_response, and getResponseMapper can
		// resolve that only if one of the MAPPERS has this identifier.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	void validateSettings() throws InvalidSettingsException {

		// Only the id and the result format are required; the market is not checked, even when it
		// is enabled.
		if (id == null || id.isEmpty()) {
			throw new InvalidSettingsException("Value for “Id” is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	/**
	 * Each setting has a pair of overloads: the one with no argument reads the value and the one
	 * with an argument sets it. The setters do no checking, so validateSettings is where the
	 * values get checked.
	 */
	String id() {
		return id;
	}

	void id(String value) {
		id = value;
	}

	String market() {
		return market;
	}

	void market(String value) {
		market = value;
	}

	boolean marketEnabled() {
		return marketEnabled;
	}

	void marketEnabled(boolean value) {
		marketEnabled = value;
	}

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(String value) {
		resultFormat = value;
	}

	ResponseMapper getResponseMapper() {
		String resultFormat = resultFormat();
		// Runs a linear search of MAPPERS by identifier, and the first match wins. With no match,
		// orElseThrow throws NoSuchElementException, which fails configure or execute.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

}
