/*
 * Holds the node's four settings as strings, saving and loading them under fixed keys and checking
 * that each one is present. MAPPERS lists the available response formats, and resultFormat stores
 * a mapper identifier that getResponseMapper resolves back to one of those objects. The dialog and
 * the model each create their own instance, so values pass between them only through saved
 * settings.
 */
package com.bratavan.nodes.sentry.v0.operation.getlistofuserwhohaveviewedareplay;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetListOfUserWhoHaveViewedAReplayNodeSettings {

	private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
	/**
	 * With a null default, a new node fails validateSettings until all three ids are entered.
	 */
	private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
	private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

	private static final String PROJECT_ID_OR_SLUG_KEY = "projectIdOrSlug";
	private static final String PROJECT_ID_OR_SLUG_DEFAULT_VALUE = null;
	private String projectIdOrSlug = PROJECT_ID_OR_SLUG_DEFAULT_VALUE;

	private static final String REPLAY_ID_KEY = "replayId";
	private static final String REPLAY_ID_DEFAULT_VALUE = null;
	private String replayId = REPLAY_ID_DEFAULT_VALUE;

	/**
	 * The first format applies a Jolt shift that moves the response's top-level data field into
	 * row 0, column 0, giving a one-row table with a single JSON column named Data. The second
	 * wraps the body through SimpleResponseMapper. Index 0 is the default for new instances and
	 * the first entry in the dialog's combo box.
	 */
	static final ResponseMapper[] MAPPERS = {
			new TransformToTableMapper.Builder()
					.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":\"rows[0][0]\"}}]")
					.addBodyColumn(new DataColumnSpecCreator("Data", JSONCellFactory.TYPE).createSpec())
					.build(),
			new SimpleResponseMapper.Builder()
					.withBody()
					.build()
	};
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
		settings.addString(PROJECT_ID_OR_SLUG_KEY, projectIdOrSlug);
		settings.addString(REPLAY_ID_KEY, replayId);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	void loadSettingsFrom(final NodeSettingsRO settings) {
		organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
		projectIdOrSlug = settings.getString(PROJECT_ID_OR_SLUG_KEY, PROJECT_ID_OR_SLUG_DEFAULT_VALUE);
		replayId = settings.getString(REPLAY_ID_KEY, REPLAY_ID_DEFAULT_VALUE);
		// When the key is absent, the literal raw_response is used rather than
		// RESULT_FORMAT_DEFAULT_VALUE; getResponseMapper then has to find a mapper with that
		// identifier.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Checks run in field order and stop at the first null or empty value, so only that field is
	 * reported; a value of only spaces passes.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
			throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
		}
		if (projectIdOrSlug == null || projectIdOrSlug.isEmpty()) {
			throw new InvalidSettingsException("Value for “Project Id or Slug” is required.");
		}
		if (replayId == null || replayId.isEmpty()) {
			throw new InvalidSettingsException("Value for “Replay Id” is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	String organizationIdOrSlug() {
		return organizationIdOrSlug;
	}

	void organizationIdOrSlug(final String value) {
		this.organizationIdOrSlug = value;
	}

	
	String projectIdOrSlug() {
		return projectIdOrSlug;
	}

	void projectIdOrSlug(final String value) {
		this.projectIdOrSlug = value;
	}

	
	String replayId() {
		return replayId;
	}

	void replayId(final String value) {
		this.replayId = value;
	}

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(final String value) {
		this.resultFormat = value;
	}
	
	ResponseMapper getResponseMapper() {
		final String resultFormat = resultFormat();
		// Linear search in array order where the first matching identifier wins; if none matches,
		// orElseThrow throws NoSuchElementException.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

}
