/*
 * Holds the Register node's settings and turns them into a POST to /user/register with the JSON
 * body as payload. A static block builds the response mappers once. That one list supplies the
 * Result Format choices and the default format, and getRequestParams searches it again for the
 * chosen mapper.
 */
package com.bratavan.nodes.runner.operation.register;

import com.bratavan.nodes.runner.ExtensionResponseMapper;
import com.bratavan.nodes.runner.HttpRequestNodeParameters;
import com.bratavan.nodes.runner.NodeParametersUtils;
import com.bratavan.nodes.runner.ResponseMapper;
import com.bratavan.nodes.runner.SimpleResponseMapper;
import com.bratavan.nodes.runner.TransformToTableMapper;
import com.bratavan.nodes.runner.Utils;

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
import org.knime.node.parameters.widget.text.TextAreaWidget;

final class RegisterNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Reference type that lets the validation provider read the current Body text.
	 */
	private static final class BodyRef implements ParameterReference<String> {
	}

	/**
	 * Starts with the bundled example body, and that example is also loaded when saved settings
	 * lack this key.
	 */
	@Widget(title = "Body", description = "\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextAreaWidget(rows = 15)
	@ValueReference(BodyRef.class)
	String body = BODY_DEFAULT_VALUE;

	/**
	 * Read from a resource beside this class during class initialization. That runs before any
	 * instance exists, so the body field above sees the value even though it is declared earlier
	 * in the source.
	 */
	private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", RegisterNodeParameters.class);
	private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

	private static final class BodyValidateButtonRef implements ButtonReference {
	}

	/**
	 * Void because the button stores no value; it exists so BodyValidateButtonRef can identify its
	 * clicks for the validation provider.
	 */
	@Widget(title = "Validate JSON", description = "", advanced = true)
	@SimpleButtonWidget(ref = BodyValidateButtonRef.class)
	Void validateBodyButton;

	private static final class BodyValidateMessageProvider extends NodeParametersUtils.ValidateMessageProvider {
		public BodyValidateMessageProvider() {
			super(BODY_JSON_SCHEMA_FILE, BodyValidateButtonRef.class, BodyRef.class);
		}
	}

	/**
	 * Its value comes from BodyValidateMessageProvider, which is given the schema file, the button
	 * reference and the body reference; the initial text only prompts a click.
	 */
	@Widget(title = "Body: Validation", description = "", advanced = true)
	@TextAreaWidget(rows = 15)
	@ValueProvider(BodyValidateMessageProvider.class)
	@Effect(predicate = NodeParametersUtils.AlwaysTruePredicate.class, type = Effect.EffectType.DISABLE)
	@Persistor(NodeParametersUtils.DoNotPersistValidationMessage.class)
	String bodyValidation = "\ud83d\udca1 Click \u201cValidate JSON\u201d to check the data against the schema.";

	/**
	 * Filled only in the static block below; its order after sorting decides the default Result
	 * Format.
	 */
	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

	static {

		// The Jolt shift spec copies the response's token field into row 0, column 0, so
		// {"token":"abc"} yields one row whose Token cell holds abc.
		MAPPERS.add(
				new TransformToTableMapper.Builder()
						.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"token\":\"rows[0][0]\"}}]")
						.addBodyColumn(new DataColumnSpecCreator("Token", StringCell.StringCellFactory.TYPE)
								.createSpec())
						.build());

		MAPPERS.add(
				new SimpleResponseMapper.Builder()
						.withBody()
						.build());

		// Mappers contributed by extensions for the Register operation join the two built-in ones.
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("Register"));

		// Ascending priority; List.sort is stable, so mappers with equal priority keep the order
		// they were added in.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	private static final class RegisterNodeParametersResponseMapperChoicesProvider
			extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}

	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Token:</b> JWT access token.</li>
			</ul>
			<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
			<ul>
				<li><b>body:</b> Response body</li>
				<li><b>status:</b> HTTP status code</li>
			</ul>
			""")
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(RegisterNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();

	@Override
	public void validate() throws InvalidSettingsException {

		// body
		if (body == null || body.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201cBody\u201d is required.");
		}

		// resultFormat
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
		}
	}

	@Override
	public HttpRequestParams getRequestParams() {

		var builder = new HttpRequestParams.Builder();
		builder.setMethod("POST");
		builder.setPath("/user/register");

		builder.setBodyType(BodyType.JSON);
		builder.setJsonBody(body);

		builder.setResponseType("application/json");

		// The stored identifier is matched against the same MAPPERS list that offered the dialog
		// choices.
		builder.pickResponseMapper(MAPPERS, resultFormat);

		return builder.build();
	}

}
