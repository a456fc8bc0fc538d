/*
 * Holds the node's four values: organization and team identifiers, a JSON request body and a
 * result-format identifier. It also keeps their storage keys and defaults and reads and writes
 * them through KNIME settings. validateSettings checks that each value is present and that the
 * body matches a bundled JSON schema. getResponseMapper resolves the format identifier to one of
 * the two MAPPERS entries. The dialog and the model each keep their own instance and fill it
 * through loadSettingsFrom or the setters.
 */
package com.bratavan.nodes.sentry.v0.operation.updateateam;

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
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * The setters do no checking; the rules on these values are enforced only by validateSettings.
 */
class UpdateATeamNodeSettings {

    private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";

    /**
     * A null default means a new node fails validation until both identifiers are entered.
     */
    private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;

    private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

    private static final String TEAM_ID_OR_SLUG_KEY = "teamIdOrSlug";

    private static final String TEAM_ID_OR_SLUG_DEFAULT_VALUE = null;

    private String teamIdOrSlug = TEAM_ID_OR_SLUG_DEFAULT_VALUE;

    private static final String BODY_KEY = "body";

    /**
     * Read once when the class initializes, from the resource body_example.json resolved relative
     * to this class.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", UpdateATeamNodeSettings.class);

    /**
     * Schema resource name, resolved relative to this class when validateSettings checks the body.
     */
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    private String body = BODY_DEFAULT_VALUE;

	/**
	 * Entry order matters because index 0 is the default format. The first mapper's Jolt shift
	 * moves each top-level response field into row 0 at a fixed index, for example "name" to
	 * rows[0][2], which lines up with the third body column "Name". The column list must therefore
	 * keep the same order as those indexes.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
		
		new TransformToTableMapper.Builder()
			.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"slug\":\"rows[0][1]\",\"name\":\"rows[0][2]\",\"dateCreated\":\"rows[0][3]\",\"isMember\":\"rows[0][4]\",\"teamRole\":\"rows[0][5]\",\"flags\":\"rows[0][6]\",\"access\":\"rows[0][7]\",\"hasAccess\":\"rows[0][8]\",\"isPending\":\"rows[0][9]\",\"memberCount\":\"rows[0][10]\",\"avatar\":\"rows[0][11]\",\"externalTeams\":\"rows[0][12]\",\"organization\":\"rows[0][13]\",\"projects\":\"rows[0][14]\"}}]")
			.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Slug", StringCell.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Name", StringCell.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Date Created", ZonedDateTimeCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Is Member", BooleanCell.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Team Role", StringCell.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Flags", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Access", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Has Access", BooleanCell.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Is Pending", BooleanCell.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Member Count", LongCell.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Avatar", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("External Teams", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Organization", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Projects", JSONCellFactory.TYPE).createSpec())
			.build(),
		
		new SimpleResponseMapper.Builder().withBody().build()
		
	};
	
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	/**
	 * The default format is the identifier of the first mapper, the table transform.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, this.organizationIdOrSlug);
		settings.addString(TEAM_ID_OR_SLUG_KEY, this.teamIdOrSlug);
		settings.addString(BODY_KEY, this.body);
		settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
    }

	void loadSettingsFrom(final NodeSettingsRO settings) {
		// Absent keys fall back to the defaults: null for both identifiers and the example JSON
		// for the body.
		this.organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
		this.teamIdOrSlug = settings.getString(TEAM_ID_OR_SLUG_KEY, TEAM_ID_OR_SLUG_DEFAULT_VALUE);
		this.body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
		// A missing format key yields the literal "raw_response" rather than
		// RESULT_FORMAT_DEFAULT_VALUE; getResponseMapper resolves it only if some entry in MAPPERS
		// has that identifier.
		this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

    void validateSettings() throws InvalidSettingsException {
    	// Checks run in field order and the first failure throws, so only one message is reported
    	// at a time. An empty string is rejected just like null.
    	if (this.organizationIdOrSlug == null || this.organizationIdOrSlug.isEmpty()) {
			throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
		}
    	if (this.teamIdOrSlug == null || this.teamIdOrSlug.isEmpty()) {
			throw new InvalidSettingsException("Value for “Team Id or Slug” is required.");
		}
    	if (this.body == null || this.body.isEmpty()) {
    		throw new InvalidSettingsException("Value for “Body” is required.");
    	} else if (!Utils.validateJsonBySchema(this.body, BODY_JSON_SCHEMA_FILE, this.getClass())) {
    		throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
    	}
    	// Only presence is checked here; whether the identifier matches a mapper is first
    	// discovered in getResponseMapper.
    	if (this.resultFormat == null || this.resultFormat.isEmpty()) {
    		throw new InvalidSettingsException("Value for “Result Format” is required.");
    	}
    }

    String organizationIdOrSlug() {
        return organizationIdOrSlug;
    }

	void organizationIdOrSlug(final String value) {
        this.organizationIdOrSlug = value;
    }

    String teamIdOrSlug() {
        return teamIdOrSlug;
    }

	void teamIdOrSlug(final String value) {
        this.teamIdOrSlug = value;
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
		final String resultFormat = this.resultFormat();
		// Searches MAPPERS in array order and returns the first entry whose identifier matches. If
		// none matches, orElseThrow throws NoSuchElementException.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
	
}
