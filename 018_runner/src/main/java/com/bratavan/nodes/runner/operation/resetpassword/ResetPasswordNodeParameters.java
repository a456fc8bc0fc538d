/*
 * Holds the dialog settings for the reset-password request and turns them into HTTP request
 * parameters. The JSON body is edited as text and starts out filled from a bundled example. On
 * demand it can be checked against a bundled schema, and the result appears in a read-only field
 * that is never saved. Result Format holds the identifier of one entry in the static MAPPERS list.
 * getRequestParams passes that identifier on to choose how the response becomes the output table.
 */
package com.bratavan.nodes.runner.operation.resetpassword;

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

final class ResetPasswordNodeParameters implements HttpRequestNodeParameters {

	// Body
	@Widget(title = "Body", description = "\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextAreaWidget(rows = 15)
	@ValueReference(BodyRef.class)
	String body = BODY_DEFAULT_VALUE;

	/**
	 * Lets the validation message provider read the current Body text. The same class is passed to
	 * BodyValidateMessageProvider below.
	 */
	private static final class BodyRef implements ParameterReference<String> {
	}

	/**
	 * Loaded from a resource resolved relative to this class. Static fields are set before any
	 * instance is built, so the Body field initializer above already sees the loaded text even
	 * though it is declared earlier.
	 */
	private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json",
			ResetPasswordNodeParameters.class);

	private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

	/**
	 * Clicking fires BodyValidateButtonRef, which makes the message provider rerun. The field is
	 * Void because the button stores no value.
	 */
	@Widget(title = "Validate JSON", description = "", advanced = true)
	@SimpleButtonWidget(ref = BodyValidateButtonRef.class)
	Void validateBodyButton;

	/**
	 * The always-true predicate keeps this field permanently disabled, and its persistor keeps it
	 * out of the saved settings. The text shown is therefore only the latest validation result or
	 * this initial hint.
	 */
	@Widget(title = "Body: Validation", description = "", advanced = true)
	@TextAreaWidget(rows = 15)
	@ValueProvider(BodyValidateMessageProvider.class)
	@Effect(predicate = NodeParametersUtils.AlwaysTruePredicate.class, type = Effect.EffectType.DISABLE)
	@Persistor(NodeParametersUtils.DoNotPersistValidationMessage.class)
	String bodyValidation = "💡 Click “Validate JSON” to check the data against the schema.";

	private static final class BodyValidateButtonRef implements ButtonReference {
	}

	/**
	 * Binds the shared validation logic to this node's schema file, its Validate JSON button and
	 * its Body field. The provider works out the message shown in the Body: Validation field.
	 */
	private static final class BodyValidateMessageProvider extends NodeParametersUtils.ValidateMessageProvider {
		public BodyValidateMessageProvider() {
			super(BODY_JSON_SCHEMA_FILE, BodyValidateButtonRef.class, BodyRef.class);
		}
	}

	// Result Format

	@Widget(
			title = "Result Format",
			description = """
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
	@ChoicesProvider(ResetPasswordNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();

	/**
	 * Offers exactly the entries of MAPPERS as the Result Format choices, in their sorted order.
	 */
	@SuppressWarnings("unused")
	private static final class ResetPasswordNodeParametersResponseMapperChoicesProvider
			extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}

	/**
	 * Filled once in the static block below. The Result Format default is index 0 after sorting,
	 * so the list must never be empty; the two built-in mappers guarantee at least two entries.
	 */
	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
	static {
		// The Jolt shift moves the top-level "token" field of the response to row 0, column 0. The
		// single Token string column receives it, so a response like {"token":"abc"} becomes one
		// row holding "abc".
		MAPPERS.add(new TransformToTableMapper.Builder()
				.useJoltMapping(
						"[{\"operation\":\"shift\",\"spec\":{\"token\":\"rows[0][0]\"}}]")
				.addBodyColumn(new DataColumnSpecCreator("Token", StringCell.StringCellFactory.TYPE).createSpec())
				.build());

		// Raw Response option: the response body and HTTP status in a single row.
		MAPPERS.add(new SimpleResponseMapper.Builder()
				.withBody()
				.build());

		// Appends any mappers registered elsewhere for the ResetPassword operation id; the list
		// may gain none.
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("ResetPassword"));

		// Ascending by priority, so the entry with the lowest priority value becomes the default.
		// An extension mapper can take that place ahead of the structured table.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	@Override
	public void validate() throws InvalidSettingsException {
		// isEmpty rejects only a zero-length string, so a body made only of spaces passes this
		// check.
		if (body == null || body.isEmpty()) {
			throw new InvalidSettingsException("Value for “Body” is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	@Override
	public HttpRequestParams getRequestParams() {
		var builder = new HttpRequestParams.Builder();
		builder.setMethod("POST");
		builder.setPath("/user/reset-password");
		builder.setBodyType(BodyType.JSON);
		// The text is sent exactly as typed; in this class it is checked against the schema only
		// when the Validate JSON button is used.
		builder.setJsonBody(body);
		builder.setResponseType("application/json");
		// Hands the whole sorted list and the stored identifier to the builder, which picks the
		// response mapper from them.
		builder.pickResponseMapper(MAPPERS, resultFormat);
		return builder.build();
	}
}
