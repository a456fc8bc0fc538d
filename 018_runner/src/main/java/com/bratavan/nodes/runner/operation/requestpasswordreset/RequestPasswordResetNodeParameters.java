/*
 * Holds the dialog settings of the password reset node and turns them into a JSON POST to
 * /user/request-password-reset. The body begins as a bundled example and can be checked against a
 * bundled schema through an advanced button and a read-only message area. The result format names
 * one mapper from a static, priority-sorted list, and validate() requires both fields to be
 * non-empty.
 */
package com.bratavan.nodes.runner.operation.requestpasswordreset;

import com.bratavan.nodes.runner.ExtensionResponseMapper;
import com.bratavan.nodes.runner.HttpRequestNodeParameters;
import com.bratavan.nodes.runner.NodeParametersUtils;
import com.bratavan.nodes.runner.ResponseMapper;
import com.bratavan.nodes.runner.SimpleResponseMapper;
import com.bratavan.nodes.runner.Utils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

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

/**
 * Node parameters for Request Password Reset.
 */
@SuppressWarnings({ "unused", "restriction" })
final class RequestPasswordResetNodeParameters implements HttpRequestNodeParameters {

	// When stored settings have no value for this key, the bundled example is loaded. BodyRef lets
	// the validation provider read the current text.
	@Widget(title = "Body", description = "\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextAreaWidget(rows = 15)
	@ValueReference(BodyRef.class)
	String body = BODY_DEFAULT_VALUE;

	static private final class BodyRef implements ParameterReference<String> {
	}

	// Static fields are initialized before any instance exists, so this value is ready for the
	// body field above despite appearing later.
	private static final String BODY_DEFAULT_VALUE = Utils.readToString(
			"body_example.json", RequestPasswordResetNodeParameters.class);
	private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

	@Widget(title = "Validate JSON", description = "", advanced = true)
	@SimpleButtonWidget(ref = BodyValidateButtonRef.class)
	Void validateBodyButton;

	// The always-true predicate keeps this area disabled, so it only displays provider messages.
	// Its custom persistor replaces the default saving of the field.
	@Widget(title = "Body: Validation", description = "", advanced = true)
	@TextAreaWidget(rows = 15)
	@ValueProvider(BodyValidateMessageProvider.class)
	@Effect(predicate = NodeParametersUtils.AlwaysTruePredicate.class, type = Effect.EffectType.DISABLE)
	@Persistor(NodeParametersUtils.DoNotPersistValidationMessage.class)
	String bodyValidation = "\ud83d\udca1 Click \u201cValidate JSON\u201d to check the data against the schema.";

	static private final class BodyValidateButtonRef implements ButtonReference {
	}

	// Ties the shared validation logic to this node's schema file, its button and the body field
	// it checks.
	static private final class BodyValidateMessageProvider
			extends NodeParametersUtils.ValidateMessageProvider {
		public BodyValidateMessageProvider() {
			super(BODY_JSON_SCHEMA_FILE, BodyValidateButtonRef.class,
					BodyRef.class);
		}
	}

	// The static block below finishes before any instance initializer runs, so the list is already
	// sorted here, and the default is the mapper that sorts first.
	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
			<ul>
				<li><b>status:</b> HTTP status code</li>
			</ul>
			""")
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(RequestPasswordResetNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();

	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
	static {
		MAPPERS.add(new SimpleResponseMapper.Builder().build());
		MAPPERS.addAll(ExtensionResponseMapper
				.matchingOperationId("RequestPasswordReset"));

		// Sorts ascending by priority. List.sort is stable, so an extension mapper tying with the
		// raw one stays after it. Without extension mappers, the raw mapper is the only choice and
		// the default.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	private static final class RequestPasswordResetNodeParametersResponseMapperChoicesProvider
			extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}

	RequestPasswordResetNodeParameters() {
	}

	@Override
	public void validate() throws InvalidSettingsException {
		// Null and empty are both rejected with one message. A whitespace-only value passes,
		// because only isEmpty is tested.
		if (body != null) {
			if (body.isEmpty()) {
				throw new InvalidSettingsException(
						"Value for “Body” is required.");
			}
		} else {
			throw new InvalidSettingsException(
					"Value for “Body” is required.");
		}
		if (resultFormat != null) {
			if (resultFormat.isEmpty()) {
				throw new InvalidSettingsException(
						"Value for “Result Format” is required.");
			}
		} else {
			throw new InvalidSettingsException(
					"Value for “Result Format” is required.");
		}
	}

	@Override
	public HttpRequestParams getRequestParams() {
		// Creates fresh params from the current fields on each call. The builder gets the full
		// sorted list and the stored identifier to resolve the mapper.
		final var builder = new HttpRequestParams.Builder();
		builder.setMethod("POST");
		builder.setPath("/user/request-password-reset");
		builder.setBodyType(BodyType.JSON);
		builder.setJsonBody(body);
		builder.pickResponseMapper(MAPPERS, resultFormat);
		return builder.build();
	}

}
