/*
 * Holds the dialog settings for the certificate activation request and supplies what the shared
 * HTTP node model asks for: a project_id path parameter, a JSON body, the expected response type
 * and a response mapper. The body starts as the text of a bundled example file, and validate
 * checks it against a bundled JSON schema. Result Format stores only a mapper identifier.
 * getResponseMapper resolves that identifier against MAPPERS, whose first entry builds a
 * structured table and whose second returns the raw body.
 */
package com.bratavan.nodes.openai.v1.operation.activateprojectcertificates;

import com.bratavan.nodes.openai.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.openai.v1.NodeParametersUtils;
import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.TransformToTableMapper;
import com.bratavan.nodes.openai.v1.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextAreaWidget;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

class ActivateProjectCertificatesNodeParameters implements HttpRequestNodeParameters {

	@Widget(title = "Project Id", description = """
			The ID of the project.
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String projectId = null;

	@Widget(title = "Body", description =  """
			The certificate activation payload.
			""")
	@Migrate(loadDefaultIfAbsent = true)

	@TextAreaWidget(rows = 15)
	String body = BODY_DEFAULT_VALUE;
	/**
	 * Read from body_example.json beside this class when the class loads. Although it is declared
	 * below body, static initialisation finishes before any instance exists, so body always sees
	 * the loaded text.
	 */
	private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", ActivateProjectCertificatesNodeParameters.class);
	/**
	 * Only the file name is stored; validate passes getClass() so the schema is located relative
	 * to this class.
	 */
	private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Data:</b> </li>
				<li><b>First Id:</b> </li>
				<li><b>Last Id:</b> </li>
				<li><b>Has More:</b> </li>
				<li><b>Object:</b> </li>
			</ul>
			<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
			<ul>
				<li><b>body:</b> Response body</li>
				<li><b>status:</b> HTTP status code</li>
			</ul>
			""")
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(ActivateProjectCertificatesNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS[0].identifier();

	/**
	 * The order matters because index 0 is the default. The Jolt shift moves each top-level
	 * response key to a column index in row 0, and the addBodyColumn calls must follow the same
	 * order: data to 0 (JSON), first_id to 1, last_id to 2, has_more to 3 (boolean) and object to
	 * 4. For example, {"object":"list","has_more":false} fills Has More with false and Object with
	 * "list", leaving the other cells empty.
	 */
	private static final ResponseMapper[] MAPPERS = { //
			new TransformToTableMapper.Builder() //
					.useJoltMapping("""
						[{"operation":"shift","spec":{"data":"rows[0][0]","first_id":"rows[0][1]","last_id":"rows[0][2]","has_more":"rows[0][3]","object":"rows[0][4]"}}]""") //
					// Column for each property
					.addBodyColumn(new DataColumnSpecCreator("Data", JSONCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("First Id", StringCell.StringCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Last Id", StringCell.StringCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Has More", BooleanCell.BooleanCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Object", StringCell.StringCellFactory.TYPE).createSpec()) //
					.build(), //
			new SimpleResponseMapper.Builder().withBody().build() //
	};

	/**
	 * Gives the dialog the same array that getResponseMapper searches, so every offered choice can
	 * be resolved.
	 */
	private static final class ActivateProjectCertificatesNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public ResponseMapper[] getResponseMappers() {
			return MAPPERS;
		}
	}

	@Override
	public ResponseMapper getResponseMapper() {
		// Picks the first mapper whose identifier equals the stored value; if none matches,
		// orElseThrow raises NoSuchElementException.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

	/**
	 * Checks run in order and only the first failure is reported; the schema check is reached only
	 * when body is non-empty.
	 */
	public void validate() throws InvalidSettingsException {
		if (projectId == null || projectId.isEmpty()) {
			throw new InvalidSettingsException("Value for “Project Id” is required.");
		}
		if (body == null || body.isEmpty()) {
			throw new InvalidSettingsException("Value for “Body” is required.");
		}
		if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, getClass())) {
			throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	@Override
	public String getResponseType() {
		return "application/json";
	}

	@Override
	public List<Param> getPathParams() {
		var params = new ArrayList<Param>();
		// The name matches the {project_id} placeholder in the path given in the factory.
		params.add(new Param("project_id", projectId));
		return params;
	}

	@Override
	public BodyType getBodyType() {
		return BodyType.JSON;
	}

	@Override
	public String getJsonBody() {
		// Returns the dialog text unchanged, after validate has checked it against the schema.
		return body;
	}
}
