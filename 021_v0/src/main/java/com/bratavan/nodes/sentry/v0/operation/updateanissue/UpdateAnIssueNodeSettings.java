/*
 * Holds the four string settings of the update-issue operation (organization id or slug, issue id,
 * JSON body and result format) and moves them to and from KNIME settings under fixed keys. Callers
 * load or set values, then call validateSettings, which checks that each value is non-empty and
 * that the body matches a bundled JSON schema. MAPPERS lists the ways a response can become a
 * table. The resultFormat field stores the identifier of one mapper, and getResponseMapper turns
 * that identifier back into the mapper object. The default body is an example document read once
 * from a class resource.
 */
package com.bratavan.nodes.sentry.v0.operation.updateanissue;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.TransformToTableMapper;
import com.bratavan.nodes.sentry.v0.Utils;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class UpdateAnIssueNodeSettings {
	
	private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
	private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
	private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;
	
	private static final String ISSUE_ID_KEY = "issueId";
	private static final String ISSUE_ID_DEFAULT_VALUE = null;
	private String issueId = ISSUE_ID_DEFAULT_VALUE;
	
	private static final String BODY_KEY = "body";
	/**
	 * Read from the body_example.json resource beside this class when the class is initialised, so
	 * every new instance starts with the same example body.
	 */
	private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", UpdateAnIssueNodeSettings.class);
	/**
	 * Resource name handed to Utils.validateJsonBySchema, which resolves it relative to this
	 * class.
	 */
	private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
	private String body = BODY_DEFAULT_VALUE;
	
	/**
	 * The first mapper uses a Jolt shift spec that moves each top-level response field into one
	 * cell of row 0. The cell index matches the position of the addBodyColumn call, so "count"
	 * goes to rows[0][2] and lands in the third column, "Count". A column added, removed or
	 * reordered here needs the same change in the spec. The second mapper is built with only
	 * withBody.
	 */
	static final ResponseMapper[] MAPPERS = { 
    		new TransformToTableMapper.Builder()
    			.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"annotations\":\"rows[0][0]\",\"assignedTo\":\"rows[0][1]\",\"count\":\"rows[0][2]\",\"culprit\":\"rows[0][3]\",\"firstSeen\":\"rows[0][4]\",\"hasSeen\":\"rows[0][5]\",\"id\":\"rows[0][6]\",\"isBookmarked\":\"rows[0][7]\",\"isPublic\":\"rows[0][8]\",\"isSubscribed\":\"rows[0][9]\",\"lastSeen\":\"rows[0][10]\",\"level\":\"rows[0][11]\",\"logger\":\"rows[0][12]\",\"metadata\":\"rows[0][13]\",\"numComments\":\"rows[0][14]\",\"permalink\":\"rows[0][15]\",\"project\":\"rows[0][16]\",\"shareId\":\"rows[0][17]\",\"shortId\":\"rows[0][18]\",\"status\":\"rows[0][19]\",\"statusDetails\":\"rows[0][20]\",\"subscriptionDetails\":\"rows[0][21]\",\"title\":\"rows[0][22]\",\"type\":\"rows[0][23]\",\"userCount\":\"rows[0][24]\"}}]")
    			.addBodyColumn( new DataColumnSpecCreator("Annotations", JSONCellFactory.TYPE).createSpec() )
    			.addBodyColumn( new DataColumnSpecCreator("Assigned To", JSONCellFactory.TYPE).createSpec() )
    			.addBodyColumn( new DataColumnSpecCreator("Count", StringCell.StringCellFactory.TYPE).createSpec() )
    			.addBodyColumn( new DataColumnSpecCreator("Culprit", StringCell.StringCellFactory.TYPE).createSpec() )
    			.addBodyColumn( new DataColumnSpecCreator("First Seen", StringCell.StringCellFactory.TYPE).createSpec() )
    			.addBodyColumn( new DataColumnSpecCreator("Has Seen", BooleanCell.BooleanCellFactory.TYPE).createSpec() )
    			.addBodyColumn( new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec() )
    			.addBodyColumn( new DataColumnSpecCreator("Is Bookmarked", BooleanCell.BooleanCellFactory.TYPE).createSpec() )
    			.addBodyColumn( new DataColumnSpecCreator("Is Public", BooleanCell.BooleanCellFactory.TYPE).createSpec() )
    			.addBodyColumn( new DataColumnSpecCreator("Is Subscribed", BooleanCell.BooleanCellFactory.TYPE).createSpec() )
    			.addBodyColumn( new DataColumnSpecCreator("Last Seen", StringCell.StringCellFactory.TYPE).createSpec() )
    			.addBodyColumn( new DataColumnSpecCreator("Level", StringCell.StringCellFactory.TYPE).createSpec() )
    			.addBodyColumn( new DataColumnSpecCreator("Logger", StringCell.StringCellFactory.TYPE).createSpec() )
    			.addBodyColumn( new DataColumnSpecCreator("Metadata", StringCell.StringCellFactory.TYPE).createSpec() )
    			.addBodyColumn( new DataColumnSpecCreator("Num Comments", LongCell.LongCellFactory.TYPE).createSpec() )
    			.addBodyColumn( new DataColumnSpecCreator("Permalink", StringCell.StringCellFactory.TYPE).createSpec() )
    			.addBodyColumn( new DataColumnSpecCreator("Project", JSONCellFactory.TYPE).createSpec() )
    			.addBodyColumn( new DataColumnSpecCreator("Share Id", StringCell.StringCellFactory.TYPE).createSpec() )
    			.addBodyColumn( new DataColumnSpecCreator("Short Id", StringCell.StringCellFactory.TYPE).createSpec() )
    			.addBodyColumn( new DataColumnSpecCreator("Status", StringCell.StringCellFactory.TYPE).createSpec() )
    			.addBodyColumn( new DataColumnSpecCreator("Status Details", JSONCellFactory.TYPE).createSpec() )
    			.addBodyColumn( new DataColumnSpecCreator("Subscription Details", JSONCellFactory.TYPE).createSpec() )
    			.addBodyColumn( new DataColumnSpecCreator("Title", StringCell.StringCellFactory.TYPE).createSpec() )
    			.addBodyColumn( new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec() )
    			.addBodyColumn( new DataColumnSpecCreator("User Count", LongCell.LongCellFactory.TYPE).createSpec() )
    			.build(),
			new SimpleResponseMapper.Builder()
			.withBody()
			.build(),
    };
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	/**
	 * The default result format is whichever mapper sits first in MAPPERS, so reordering the array
	 * changes the default.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	/**
	 * Writes each field under its own key. loadSettingsFrom reads them back by the same keys, so
	 * the order of the writes does not matter.
	 */
	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
		
		settings.addString(ISSUE_ID_KEY, issueId);
		
		settings.addString(BODY_KEY, body);
		
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
		
	}
	
	
	/**
	 * Each field falls back to a default when its key is absent. The fallback for result format is
	 * a fixed identifier string rather than RESULT_FORMAT_DEFAULT_VALUE.
	 */
	void loadSettingsFrom(final NodeSettingsRO settings) {
		organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
		
		issueId = settings.getString(ISSUE_ID_KEY, ISSUE_ID_DEFAULT_VALUE);
		
		body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
		
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
		
		
	}
	
	
	/**
	 * Checks run in field order and stop at the first failure, so the message names only the first
	 * bad field. The body is checked against the schema only after it has passed the emptiness
	 * test.
	 */
	void validateSettings() throws InvalidSettingsException {
		
		
		if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
			throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
		}
		
		if (issueId == null || issueId.isEmpty()) {
			throw new InvalidSettingsException("Value for “Issue Id” is required.");
		}
		
		if (body == null || body.isEmpty()) {
			throw new InvalidSettingsException("Value for “Body” is required.");
		} else {
			if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, getClass())) {
				throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
			}
		}
		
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
					
	String issueId() {
		return issueId;
	}
	
	void issueId(String value) {
		issueId = value;
	}
	
	
	String body() {
		return body;
	}
	
	void body(String value) {
		body = value;
	}
	
	
	
	String resultFormat() {
		return resultFormat;
	}
	
	void resultFormat(String value) {
		resultFormat = value;
	}
	
	/**
	 * Compares the stored identifier with each mapper's identifier and returns the first match. If
	 * nothing matches, including when resultFormat is null, orElseThrow raises
	 * NoSuchElementException, so resultFormat must always hold an identifier taken from MAPPERS.
	 */
	ResponseMapper getResponseMapper() {
		String resultFormat = resultFormat();
		return Arrays.stream(MAPPERS)
			.filter(m -> m.identifier().equals(resultFormat))
			.findFirst().orElseThrow();
	}
};
