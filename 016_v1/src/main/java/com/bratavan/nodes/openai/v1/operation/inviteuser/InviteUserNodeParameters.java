/*
 * Holds the editable settings of the Invite User request: a JSON body text that is checked against
 * a bundled schema, and a choice of how the response becomes a table. The body default is read
 * from a bundled example file when the class loads. The result-format choice stores a mapper
 * identifier, which getResponseMapper later matches against the static MAPPERS array. The other
 * overrides tell the shared request code to send the body as JSON and to expect a JSON response.
 */
package com.bratavan.nodes.openai.v1.operation.inviteuser;

import com.bratavan.nodes.openai.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.openai.v1.NodeParametersUtils;
import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.TransformToTableMapper;
import com.bratavan.nodes.openai.v1.Utils;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextAreaWidget;

/**
 * Create invite
 */
@SuppressWarnings("restriction")
class InviteUserNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Starts as the bundled example text, and loadDefaultIfAbsent fills it in when saved settings
	 * have no entry for this field.
	 */
	@Widget(title = "Body", description = "The invite request payload.\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextAreaWidget(rows = 15)
	String body = BODY_DEFAULT_VALUE;
	/**
	 * Declared after the instance field that uses it, which works because static initialisation
	 * finishes before any instance field initialiser runs.
	 */
	private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json",
			InviteUserNodeParameters.class);
	/**
	 * Schema file name that validate passes to Utils.validateJsonBySchema together with
	 * getClass().
	 */
	private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

	/**
	 * Defaults to the identifier of MAPPERS[0], the structured table, so reordering MAPPERS
	 * changes the default. The stored string must equal some mapper's identifier, or
	 * getResponseMapper throws.
	 */
	@Widget(
			title = "Result Format",
			description = """
					<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
					<p><b>Structured Table:</b> Returns a parsed table with data split into rows
					and columns.</p>
					<ul>
						<li><b>Object:</b> The object type, which is always <tt>organization.invite</tt></li>
						<li><b>Id:</b> The identifier, which can be referenced in API endpoints</li>
						<li><b>Email:</b> The email address of the individual to whom the invite was sent</li>
						<li><b>Role:</b> <tt>owner</tt> or <tt>reader</tt></li>
						<li><b>Status:</b> <tt>accepted</tt>,<tt>expired</tt>, or <tt>pending</tt></li>
						<li><b>Invited At:</b> The Unix timestamp (in seconds) of when the invite was sent.</li>
						<li><b>Expires At:</b> The Unix timestamp (in seconds) of when the invite expires.</li>
						<li><b>Accepted At:</b> The Unix timestamp (in seconds) of when the invite was accepted.</li>
						<li><b>Projects:</b> The projects that were granted membership upon acceptance of the invite.</li>
					</ul>
					<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
					<ul>
						<li><b>body:</b> Response body</li>
						<li><b>status:</b> HTTP status code</li>
					</ul>
					""") //
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(InviteUserNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS[0].identifier();
	/**
	 * Index 0 uses a Jolt shift to turn the invite object into one row, with each key landing at
	 * rows[0][n]. Each n must match the position of the column added below. For example,
	 * invited_at goes to rows[0][5], which is the sixth column, Invited At, a LongCell, and
	 * projects goes to rows[0][8], a JSON cell. Index 1 is the raw-response mapper built withBody.
	 */
	private static final ResponseMapper[] MAPPERS = { //
			new TransformToTableMapper.Builder() //
					.useJoltMapping(
							"[{\"operation\":\"shift\",\"spec\":{\"object\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"email\":\"rows[0][2]\",\"role\":\"rows[0][3]\",\"status\":\"rows[0][4]\",\"invited_at\":\"rows[0][5]\",\"expires_at\":\"rows[0][6]\",\"accepted_at\":\"rows[0][7]\",\"projects\":\"rows[0][8]\"}}]") //
					.addBodyColumn(new DataColumnSpecCreator("Object", StringCell.StringCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Email", StringCell.StringCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Role", StringCell.StringCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Status", StringCell.StringCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Invited At", LongCell.LongCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Expires At", LongCell.LongCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Accepted At", LongCell.LongCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Projects", JSONCellFactory.TYPE).createSpec()) //
					.build(), //
			new SimpleResponseMapper.Builder() //
					.withBody() //
					.build() //
	};

	/**
	 * Offers the very same MAPPERS array as the choices, so the identifiers offered for selection
	 * are the ones getResponseMapper searches.
	 */
	private static final class InviteUserNodeParametersResponseMapperChoicesProvider
			extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public ResponseMapper[] getResponseMappers() {
			return MAPPERS;
		}

	}

	@Override
	public ResponseMapper getResponseMapper() {
		// Returns the first mapper whose identifier equals resultFormat. If the stored value
		// matches no mapper, orElseThrow raises NoSuchElementException.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

	/**
	 * The body checks stop at the first failure: a null or empty body is reported before schema
	 * validation runs, so the schema check never receives empty text.
	 */
	public void validate() throws InvalidSettingsException {
		if (body == null || body.isEmpty()) {
			throw new InvalidSettingsException("Value for “Body” is required.");
		} else if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, getClass())) {
			throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
		}
		// Only presence is checked here; an identifier that matches no mapper surfaces later in
		// getResponseMapper.
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	@Override
	public String getResponseType() {
		return "application/json";
	}

	/**
	 * Returns the text exactly as edited; nothing here reformats or re-validates it.
	 */
	@Override
	public String getJsonBody() {
		return body;
	}

	@Override
	public BodyType getBodyType() {
		return BodyType.JSON;
	}

}
