/*
 * Holds the persisted options of the project-listing node: an optional cursor string, a flag for
 * whether the cursor is used, and the identifier of the chosen result format. The dialog and the
 * model each keep their own instance and exchange values only through saveSettingsTo and
 * loadSettingsFrom on KNIME's settings objects. MAPPERS lists the selectable result formats, and
 * getResponseMapper turns the stored identifier back into one of those mapper instances.
 */
package com.bratavan.nodes.sentry.v0.operation.listyourprojects;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Configuration class for the {@link ListYourProjectsNodeModel} node.
 * 
 */
class ListYourProjectsNodeSettings {

	/** Cursor */
	private static final String CURSOR_KEY = "cursor";

	/**
	 * There is no cursor by default, so a fresh instance writes a null string under the cursor
	 * key.
	 */
	private static final String CURSOR_DEFAULT_VALUE = null;

	private String cursor = CURSOR_DEFAULT_VALUE;

	/** Cursor Enabled */
	private static final String CURSOR_ENABLED_KEY = "cursorEnabled";

	/**
	 * Off by default, and stored independently of whether cursor holds a value.
	 */
	private boolean cursorEnabled = false;

	/** Result Format */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
			new TransformToTableMapper.Builder()
					.useJoltMapping(
							"[{\"operation\":\"shift\",\"spec\":{\"*\":{\"avatar\":\"rows[#2][0]\",\"color\":\"rows[#2][1]\",\"dateCreated\":\"rows[#2][2]\",\"features\":\"rows[#2][3]\",\"firstEvent\":\"rows[#2][4]\",\"hasAccess\":\"rows[#2][5]\",\"id\":\"rows[#2][6]\",\"isBookmarked\":\"rows[#2][7]\",\"isInternal\":\"rows[#2][8]\",\"isMember\":\"rows[#2][9]\",\"isPublic\":\"rows[#2][10]\",\"name\":\"rows[#2][11]\",\"organization\":\"rows[#2][12]\",\"platform\":\"rows[#2][13]\",\"slug\":\"rows[#2][14]\",\"status\":\"rows[#2][15]\"}}}]")
					.addBodyColumn(new DataColumnSpecCreator("Avatar", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Color", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Date Created", ZonedDateTimeCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Features", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("First Event", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Has Access", BooleanCell.BooleanCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Is Bookmarked", BooleanCell.BooleanCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Is Internal", BooleanCell.BooleanCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Is Member", BooleanCell.BooleanCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Is Public", BooleanCell.BooleanCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Organization", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Platform", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Slug", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Status", StringCell.StringCellFactory.TYPE).createSpec())
					.build(),
			new SimpleResponseMapper.Builder().withBody().build(), };

	/**
	 * MAPPERS offers two formats. The first is a table mapper whose Jolt shift sends each element
	 * of the top-level JSON array to its own row, placing each field at a fixed column index that
	 * follows the order of the addBodyColumn calls; for example, the third project's slug lands in
	 * rows[2][14], the Slug column. The second is a simple mapper built with withBody().
	 */
	private static final String RESULT_FORMAT_KEY = "resultFormat";

	/**
	 * The table mapper, first in MAPPERS, is the default for new instances.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	/**
	 * Constructor.
	 */
	ListYourProjectsNodeSettings() {
		// Nothing to do
	}

	/**
	 * Called from the model's or dialog's save/loadSettings() method to save the
	 * settings.
	 * 
	 * @param settings The settings object.
	 */
	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(CURSOR_KEY, cursor);
		settings.addBoolean(CURSOR_ENABLED_KEY, cursorEnabled);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	/**
	 * Called from the model's or dialog's save/loadSettings() method to load the
	 * settings.
	 *
	 * @param settings The settings object.
	 */
	void loadSettingsFrom(final NodeSettingsRO settings) {
		// Each key falls back to a default when absent, so loading partial settings does not throw
		// here.
		cursor = settings.getString(CURSOR_KEY, CURSOR_DEFAULT_VALUE);
		cursorEnabled = settings.getBoolean(CURSOR_ENABLED_KEY, false);
		// An absent key yields the literal identifier "raw_response" rather than
		// RESULT_FORMAT_DEFAULT_VALUE, and getResponseMapper succeeds only if some mapper in
		// MAPPERS carries that identifier.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Called from the model to validate the node's settings.
	 *
	 * @throws InvalidSettingsException
	 */
	void validateSettings() throws InvalidSettingsException {
		// Cursor is optional.
		if (resultFormat == null || resultFormat.isEmpty()) {
			// Only the result format is checked; the cursor and its flag accept any value,
			// including null.
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	String cursor() {
		return cursor;
	}

	void cursor(String value) {
		this.cursor = value;
	}

	boolean cursorEnabled() {
		return cursorEnabled;
	}

	void cursorEnabled(boolean value) {
		this.cursorEnabled = value;
	}

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(String value) {
		this.resultFormat = value;
	}

	ResponseMapper getResponseMapper() {
		final String resultFormat = resultFormat();
		// Searches MAPPERS for an exact, case-sensitive identifier match. If none matches,
		// orElseThrow raises NoSuchElementException, and a null resultFormat ends the same way
		// because equals returns false for every mapper.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}
}
