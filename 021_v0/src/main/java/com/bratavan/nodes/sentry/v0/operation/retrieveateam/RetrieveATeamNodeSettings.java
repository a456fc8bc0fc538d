/*
 * Holds the node's settings, each with a key and a default, and is used by both the dialog and the
 * model. The dialog fills it through the accessor pairs and validates it before saving. The model
 * loads it and reads it in configure and execute. It also defines the result formats: one mapper
 * turns the team JSON into a one-row typed table, another returns the body as is. Values persist
 * as strings and booleans under the keys below.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveateam;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class RetrieveATeamNodeSettings {

	private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
	private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
	/**
	 * Null until configured; validateSettings rejects null or empty values.
	 */
	private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

	private static final String TEAM_ID_OR_SLUG_KEY = "teamIdOrSlug";
	private static final String TEAM_ID_OR_SLUG_DEFAULT_VALUE = null;
	private String teamIdOrSlug = TEAM_ID_OR_SLUG_DEFAULT_VALUE;

	private static final String EXPAND_KEY = "expand";
	private static final String EXPAND_DEFAULT_VALUE = null;
	/**
	 * May stay null. It is sent only when expandEnabled is true, and validation does not check it.
	 */
	private String expand = EXPAND_DEFAULT_VALUE;

	private static final String EXPAND_ENABLED_KEY = "expandEnabled";
	private boolean expandEnabled = false;

	private static final String COLLAPSE_KEY = "collapse";
	private static final String COLLAPSE_DEFAULT_VALUE = null;
	private String collapse = COLLAPSE_DEFAULT_VALUE;

	private static final String COLLAPSE_ENABLED_KEY = "collapseEnabled";
	private boolean collapseEnabled = false;

	/**
	 * Order matters: index 0 is the default format, and the dialog lists the mappers in this
	 * order. The Jolt shift moves each top-level response field into one cell of row 0, and each
	 * index must match the position of the addBodyColumn call below. For example, memberCount goes
	 * to rows[0][10], the eleventh column, Member Count, typed as long.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
			new TransformToTableMapper.Builder()
			.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"slug\":\"rows[0][1]\",\"name\":\"rows[0][2]\",\"dateCreated\":\"rows[0][3]\",\"isMember\":\"rows[0][4]\",\"teamRole\":\"rows[0][5]\",\"flags\":\"rows[0][6]\",\"access\":\"rows[0][7]\",\"hasAccess\":\"rows[0][8]\",\"isPending\":\"rows[0][9]\",\"memberCount\":\"rows[0][10]\",\"avatar\":\"rows[0][11]\",\"externalTeams\":\"rows[0][12]\",\"organization\":\"rows[0][13]\",\"projects\":\"rows[0][14]\"}}]")
			.addBodyColumn(new DataColumnSpecCreator("Id",StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Slug",StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Name",StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Date Created",ZonedDateTimeCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Is Member",BooleanCell.BooleanCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Team Role",StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Flags",JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Access",JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Has Access",BooleanCell.BooleanCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Is Pending",BooleanCell.BooleanCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Member Count",LongCell.LongCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Avatar",JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("External Teams",JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Organization",JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Projects",JSONCellFactory.TYPE).createSpec())
			.build(),
			new SimpleResponseMapper.Builder().withBody().build()
	};

	private static final String RESULT_FORMAT_KEY = "resultFormat";
	/**
	 * Default used before any settings are loaded: the first mapper's identifier.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	/**
	 * Writes every field under its key, null strings included. loadSettingsFrom reads back the
	 * same keys.
	 */
	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
		settings.addString(TEAM_ID_OR_SLUG_KEY, teamIdOrSlug);
		settings.addString(EXPAND_KEY, expand);
		settings.addBoolean(EXPAND_ENABLED_KEY, expandEnabled);
		settings.addString(COLLAPSE_KEY, collapse);
		settings.addBoolean(COLLAPSE_ENABLED_KEY, collapseEnabled);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	/**
	 * Missing keys fall back to defaults, so empty settings load without error.
	 */
	void loadSettingsFrom(final NodeSettingsRO settings) {
		organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
		teamIdOrSlug = settings.getString(TEAM_ID_OR_SLUG_KEY, TEAM_ID_OR_SLUG_DEFAULT_VALUE);
		expand = settings.getString(EXPAND_KEY, EXPAND_DEFAULT_VALUE);
		expandEnabled = settings.getBoolean(EXPAND_ENABLED_KEY, false);
		collapse = settings.getString(COLLAPSE_KEY, COLLAPSE_DEFAULT_VALUE);
		collapseEnabled = settings.getBoolean(COLLAPSE_ENABLED_KEY, false);
		// An absent key yields the identifier raw_response, not MAPPERS[0]'s identifier.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Only organization, team and result format are required. They are checked in that order, and
	 * the first failure is thrown.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
			throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
		}
		if (teamIdOrSlug == null || teamIdOrSlug.isEmpty()) {
			throw new InvalidSettingsException("Value for “Team Id or Slug” is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	/**
	 * Accessors come in pairs named after the field: the no-argument form reads and the
	 * one-argument form writes.
	 */
	String organizationIdOrSlug() {
		return organizationIdOrSlug;
	}

	void organizationIdOrSlug(final String value) {
		organizationIdOrSlug = value;
	}

	String teamIdOrSlug() {
		return teamIdOrSlug;
	}

	void teamIdOrSlug(final String value) {
		teamIdOrSlug = value;
	}

	String expand() {
		return expand;
	}

	void expand(final String value) {
		expand = value;
	}

	boolean expandEnabled() {
		return expandEnabled;
	}

	void expandEnabled(final boolean value) {
		expandEnabled = value;
	}

	String collapse() {
		return collapse;
	}

	void collapse(final String value) {
		collapse = value;
	}

	boolean collapseEnabled() {
		return collapseEnabled;
	}

	void collapseEnabled(final boolean value) {
		collapseEnabled = value;
	}

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(final String value) {
		resultFormat = value;
	}

	/**
	 * Returns the first mapper whose identifier equals the stored format. If none matches,
	 * orElseThrow throws NoSuchElementException, which reaches configure, execute or the dialog's
	 * load.
	 */
	ResponseMapper getResponseMapper() {
		final var resultFormat = resultFormat();
		return Arrays.stream(MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat))
				.findFirst()
				.orElseThrow();
	}
}
