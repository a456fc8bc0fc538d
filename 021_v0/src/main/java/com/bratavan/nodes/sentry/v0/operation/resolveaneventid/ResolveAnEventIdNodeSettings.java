/*
 * Holds the node's three settings, organization id or slug, event id and result format, and moves
 * them between a settings store and the dialog or model. Both ids default to null, and the result
 * format defaults to the identifier of the first mapper. validateSettings rejects null or empty
 * values. The format is stored as an identifier string and resolved to an entry of MAPPERS on
 * demand, so only identifiers of those two mappers work at run time.
 */
package com.bratavan.nodes.sentry.v0.operation.resolveaneventid;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class ResolveAnEventIdNodeSettings {

	// organization_id_or_slug ---------------------------------------------------------------
	
	private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
	private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
	private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;
	
	// event_id ---------------------------------------------------------------
	
	private static final String EVENT_ID_KEY = "eventId";
	private static final String EVENT_ID_DEFAULT_VALUE = null;
	private String eventId = EVENT_ID_DEFAULT_VALUE;
	
	/**
	 * Order matters: index 0 is the default format, and the dialog lists entries in this order.
	 * The first mapper uses a Jolt shift to place the response fields event, eventId, groupId,
	 * organizationSlug and projectSlug into cells 0 to 4 of row 0, matching the five body columns
	 * added below in order. The second mapper is built with withBody only.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
			new TransformToTableMapper.Builder()
				.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"event\":\"rows[0][0]\",\"eventId\":\"rows[0][1]\",\"groupId\":\"rows[0][2]\",\"organizationSlug\":\"rows[0][3]\",\"projectSlug\":\"rows[0][4]\"}}]")
				.addBodyColumn(new DataColumnSpecCreator("Event", JSONCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Event Id", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Group Id", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Organization Slug", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Project Slug", StringCell.StringCellFactory.TYPE).createSpec())
				.build(), new SimpleResponseMapper.Builder()
						.withBody()
						.build()
	};

	// result format ---------------------------------------------------------------
	
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	/**
	 * Must come after MAPPERS, because static fields initialize in textual order and an earlier
	 * reference would see a null array.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(final NodeSettingsWO settings) {
		// Null ids are written as null string entries under their keys.
		settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
		settings.addString(EVENT_ID_KEY, eventId);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	void loadSettingsFrom(final NodeSettingsRO settings) {
		organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
		eventId = settings.getString(EVENT_ID_KEY, EVENT_ID_DEFAULT_VALUE);
		// A missing key falls back to the identifier raw_response, which getResponseMapper then
		// looks up in MAPPERS.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	void validateSettings() throws InvalidSettingsException {
        if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
        }
        if (eventId == null || eventId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Event Id” is required.");
        }
		// Only presence is checked here; whether the identifier matches a mapper is decided in
		// getResponseMapper.
		if (resultFormat == null || resultFormat.isEmpty()) {
		    throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	String organizationIdOrSlug() {
		return organizationIdOrSlug;
	}

	void organizationIdOrSlug(String value) {
		organizationIdOrSlug = value;
	}

	String eventId() {
		return eventId;
	}

	void eventId(String value) {
		eventId = value;
	}

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(String value) {
		this.resultFormat = value;
	}
	
	ResponseMapper getResponseMapper() {
		
		String resultFormat = resultFormat();
		
		// Returns the first mapper whose identifier equals the stored one; with no match,
		// including a null format, orElseThrow throws NoSuchElementException.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}
	
}
