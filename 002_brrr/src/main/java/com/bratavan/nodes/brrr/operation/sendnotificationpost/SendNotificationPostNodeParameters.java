/*
 * Holds the dialog settings for the notification POST request and turns them into
 * HttpRequestParams. The secret and the JSON body are typed into the dialog. A button makes
 * BodyValidateMessageProvider check the body against body_schema.json and write the result into a
 * read-only text field that is not saved. The result format picks one entry of MAPPERS by its
 * identifier. The framework is expected to call validate() to reject empty values before
 * getRequestParams builds a POST to /{secret}.
 */
package com.bratavan.nodes.brrr.operation.sendnotificationpost;

import com.bratavan.nodes.brrr.ExtensionResponseMapper;
import com.bratavan.nodes.brrr.HttpRequestNodeParameters;
import com.bratavan.nodes.brrr.NodeParametersUtils;
import com.bratavan.nodes.brrr.ResponseMapper;
import com.bratavan.nodes.brrr.SimpleResponseMapper;
import com.bratavan.nodes.brrr.TransformToTableMapper;
import com.bratavan.nodes.brrr.Utils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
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
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation;

@SuppressWarnings("restriction")
final class SendNotificationPostNodeParameters implements HttpRequestNodeParameters {

    /**
     * Defaults to null, so a new node or settings saved without this key load null, and validate()
     * rejects that.
     */
    @Widget(title = "Secret", description = """
        	Webhook secret as it appears in the brrr app. For the shared webhook
        it looks like <tt>br_usr_&lt;random&gt;</tt>; device-specific webhooks use a
        different prefix. The full URL including this secret must be kept
        private.
        """)
    @Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class) //
	String secret = null;

	// - - - B O D Y - - -

    @Widget(title = "Body", description = """
        JSON payload for a push notification. All fields are optional.
        """)
    @Migrate(loadDefaultIfAbsent = true)
	@TextAreaWidget(rows = 15)
    @ValueReference(BodyRef.class)
	String body = BODY_DEFAULT_VALUE;
	/**
	 * Lets the validation provider read the body text that is currently in the dialog.
	 */
	private static final class BodyRef implements ParameterReference<String> {}
    /**
     * Read from a resource beside this class when the class loads; every new instance starts with
     * this example body.
     */
    private static final String BODY_DEFAULT_VALUE =
            Utils.readToString("body_example.json", SendNotificationPostNodeParameters.class);
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

	/**
	 * The Void field only anchors the button in the dialog and never holds a value; clicks are
	 * routed through BodyValidateButtonRef.
	 */
	@Widget(title = "Validate JSON", description = "", advanced = true)
	@SimpleButtonWidget(ref = BodyValidateButtonRef.class)
	Void validateBodyButton;
    private static final class BodyValidateButtonRef implements ButtonReference {
	}

	/**
	 * Filled by BodyValidateMessageProvider after a button click. The persistor keeps the message
	 * out of the saved settings, and the always-true DISABLE effect makes the field read-only.
	 */
	@Widget(title = "Body: Validation", description = "", advanced = true)
	@TextAreaWidget(rows = 15)
	@ValueProvider(BodyValidateMessageProvider.class)
	@Persistor(NodeParametersUtils.DoNotPersistValidationMessage.class)
	@Effect(predicate = NodeParametersUtils.AlwaysTruePredicate.class, type = Effect.EffectType.DISABLE)
	String bodyValidation = "\ud83d\udca1 Click \u201cValidate JSON\u201d to check the data against the schema.";
    /**
     * Wires the schema file, the button that triggers the check, and the body reference that
     * supplies the text to check.
     */
    private static final class BodyValidateMessageProvider extends NodeParametersUtils.ValidateMessageProvider {
        public BodyValidateMessageProvider() {
            super(BODY_JSON_SCHEMA_FILE, BodyValidateButtonRef.class, BodyRef.class);
		}
	}

	// - - - R E S U L T   T A B L E - - -

    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Success:</b> Indicates whether the request was processed successfully.</li>
            	<li><b>Error:</b> Human-readable error message. Only present when <tt>success</tt> is <tt>false</tt>.</li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>body:</b> Response body</li>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(SendNotificationPostNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Instance field initializers run after this static block, so resultFormat defaults to the
     * identifier of element 0 after sorting, which is the mapper with the smallest priority.
     */
    private final static List<ResponseMapper> MAPPERS = new ArrayList<>();
	static {
        // The Jolt shift moves the response keys success and error into row 0, columns 0 and 1,
        // matching the order in which the Success and Error columns are added. Example:
        // {"success":false,"error":"bad secret"} becomes one row holding false and "bad secret".
        MAPPERS.add(
                new TransformToTableMapper.Builder() //
                        .useJoltMapping("""
                            [{"operation":"shift","spec":{"success":"rows[0][0]","error":"rows[0][1]"}}]""") //
                        .addBodyColumn(
                            new DataColumnSpecCreator("Success", BooleanCell.BooleanCellFactory.TYPE).createSpec()) //
                        .addBodyColumn(
                            new DataColumnSpecCreator("Error", StringCell.StringCellFactory.TYPE).createSpec()) //
                        .build());
        // A mapper that returns the raw response with its body instead of parsed columns.
        MAPPERS.add(new SimpleResponseMapper.Builder() //
            .withBody() //
            .build());
        // Adds any mappers registered for the operation id sendNotificationPost, so the choice
        // list can grow beyond the two built-in entries.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("sendNotificationPost"));
        // Sorts by priority in ascending order; List.sort is stable, so mappers with equal
        // priority keep the order in which they were added.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Returns the same list that getRequestParams passes to pickResponseMapper, so every
     * identifier offered in the dialog can be resolved there.
     */
    private final static class SendNotificationPostNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Null and empty are rejected alike, with one message per missing field, checked in dialog
        // order.
        if (secret == null || secret.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cSecret\u201d is required.");
        }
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
		builder.setMethod("POST");
		builder.setPath("/{secret}");
		// Fills the {secret} placeholder in the path set above with the secret, as a path
		// parameter.
		builder.addParam(new Param(ParamType.PATH, "secret", secret));
		builder.setBodyType(BodyType.JSON);
		// The body is passed on as text; the schema check runs only when the dialog button is
		// clicked, not here.
		builder.setJsonBody(body);
		builder.setResponseType("application/json");
        // Chooses the mapper whose identifier equals the saved result format.
        builder.pickResponseMapper(MAPPERS, resultFormat);
		return builder.build();
	}
}
