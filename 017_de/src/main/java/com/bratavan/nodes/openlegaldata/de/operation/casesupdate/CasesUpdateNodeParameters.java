/*
 * Holds the settings of the case update node and turns them into a PUT request on /api/cases/{id}/
 * with a JSON body. The id fills the path placeholder, and the body text is sent as typed. An
 * advanced button can check the body against a JSON schema file and show the result in a
 * read-only, non-persisted text area. Static initializers build and sort MAPPERS, which supplies
 * the Result Format choices, the default format and the mapper picked for the response.
 */
package com.bratavan.nodes.openlegaldata.de.operation.casesupdate;

import com.bratavan.nodes.openlegaldata.de.ExtensionResponseMapper;
import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeParameters;
import com.bratavan.nodes.openlegaldata.de.NodeParametersUtils;
import com.bratavan.nodes.openlegaldata.de.ResponseMapper;
import com.bratavan.nodes.openlegaldata.de.SimpleResponseMapper;
import com.bratavan.nodes.openlegaldata.de.TransformToTableMapper;
import com.bratavan.nodes.openlegaldata.de.Utils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.webui.node.dialog.defaultdialog.internal.button.SimpleButtonWidget;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.persistence.Persistor;
import org.knime.node.parameters.updates.ButtonReference;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ParameterReference;
import org.knime.node.parameters.updates.ValueProvider;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.number.NumberInputWidget;
import org.knime.node.parameters.widget.text.TextAreaWidget;

/**
 * This is the node parameters of <b>Cases Update</b>.
 */
final class CasesUpdateNodeParameters implements HttpRequestNodeParameters {

	// === Path Parameters === //

	@Widget(title = "Id", description = "Ein eindeutiger Ganzzahl-Wert, der case identifiziert.\n")
	@Migrate(loadDefaultIfAbsent = true)
	@NumberInputWidget
	int id = 0;

	// === Request Body === //

	@Widget(title = "Body", description = "\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextAreaWidget(rows = 15)
	@ValueReference(BodyRef.class)
	String body = BODY_DEFAULT_VALUE;

	/**
	 * Lets the validation message provider read the current body text.
	 */
	private static final class BodyRef implements ParameterReference<String> {
	}

	/**
	 * Read once when the class loads, through Utils.readToString with this class as anchor, and
	 * used as the body every new settings instance starts with.
	 */
	private static final String BODY_DEFAULT_VALUE =
			Utils.readToString("body_example.json", CasesUpdateNodeParameters.class);

	private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

	/**
	 * Button with no stored value; the provider below reacts to it through BodyValidateButtonRef.
	 */
	@Widget(title = "Validate JSON", description = "", advanced = true)
	@SimpleButtonWidget(ref = BodyValidateButtonRef.class)
	Void validateBodyButton;

	/**
	 * Always disabled, and DoNotPersistValidationMessage is its persistor, so the message only
	 * lives in the dialog and is replaced by the provider after a click.
	 */
	@Widget(title = "Body: Validation", description = "", advanced = true)
	@TextAreaWidget(rows = 15)
	@ValueProvider(BodyValidateMessageProvider.class)
	@Effect(predicate = NodeParametersUtils.AlwaysTruePredicate.class, type = Effect.EffectType.DISABLE)
	@Persistor(NodeParametersUtils.DoNotPersistValidationMessage.class)
	String bodyValidation = "\ud83d\udca1 Click \u201cValidate JSON\u201d to check the data against the schema.";

	private static final class BodyValidateButtonRef implements ButtonReference {
	}
	/**
	 * Wires the schema file, the button and the body reference into the shared
	 * ValidateMessageProvider.
	 */
	private static final class BodyValidateMessageProvider
			extends NodeParametersUtils.ValidateMessageProvider {

		public BodyValidateMessageProvider() {
			super(BODY_JSON_SCHEMA_FILE, BodyValidateButtonRef.class, BodyRef.class);
		}
	}

	/**
	 * === Result Format ===
	 */
	@Widget(title = "Result Format", description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n"
			+ "<p><b>Structured Table:</b> Returns a parsed table with data split into rows\n"
			+ "and columns.</p>\n"
			+ "<ul>\n"
			+ "\t<li><b>Review Status:</b> Review status for case visibility</li>\n"
			+ "</ul>\n"
			+ "<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n"
			+ "<ul>\n"
			+ "\t<li><b>body:</b> Response body</li>\n"
			+ "\t<li><b>status:</b> HTTP status code</li>\n"
			+ "</ul>\n")
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(CasesUpdateNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();

	/**
	 * === Structured Table settings ===
	 */
	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
	static {
		// This Jolt shift copies the top-level review_status of the response into row 0, column 0.
		// For example, {"review_status":"accepted"} yields one row with "accepted".
		MAPPERS.add(new TransformToTableMapper.Builder()
				.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"review_status\":\"rows[0][0]\"}}]")
				.addBodyColumn(new DataColumnSpecCreator("Review Status", StringCell.StringCellFactory.TYPE).createSpec())
				.build());
	}

	/**
	 * === Simple Response mapper ===
	 */
	static {
		MAPPERS.add(new SimpleResponseMapper.Builder()
				.withBody().build());
	}

	/**
	 * === Extension Response mapper ===
	 */
	static {
		// Adds the mappers ExtensionResponseMapper returns for api_cases_update, the first factory
		// keyword, before the following static block sorts the list.
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("api_cases_update"));
	}

	static {
		// sort mappers by priority
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	private static final class CasesUpdateNodeParametersResponseMapperChoicesProvider
			extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public List<ResponseMapper>
				getResponseMappers() {
			return MAPPERS;
		}
	}

	@Override
	public void validate() throws InvalidSettingsException {
		// The body must be non-null and non-empty; whitespace-only text passes, and the JSON
		// itself is not checked here.
		if (body == null || body.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201cBody\u201d is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
		}
	}

	@Override
	public HttpRequestParams getRequestParams() {
		final var builder = new HttpRequestParams.Builder();
		builder.setMethod("PUT");
		builder.setPath("/api/cases/{id}/");
		// The parameter name id matches the {id} placeholder in the path set just above.
		builder.addParam(new Param(ParamType.PATH, "id", id));
		builder.setBodyType(BodyType.JSON);
		// The body string is passed as it stands, without this class checking it against the
		// schema.
		builder.setJsonBody(body);

		// settings to interpret the result
		builder.setResponseType("application/json"); // JSON
		// resultFormat names a mapper identifier, resolved against the same sorted MAPPERS list
		// the dropdown shows.
		builder.pickResponseMapper(MAPPERS, this.resultFormat);
		return builder.build();
	}
}
