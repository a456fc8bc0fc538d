/*
 * Holds the dialog settings for the confirm-email-change call and turns them into a POST request
 * with a JSON body. The body text area starts from an example read from a resource. A button runs
 * a schema check and shows its message in a second text area. The result format picks one of the
 * response mappers gathered in a static list. validate rejects a missing body or format, and
 * getRequestParams copies the body unchanged into the request together with the mapper whose
 * identifier matches the chosen format.
 */
package com.bratavan.nodes.runner.operation.confirmemailchange;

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
 * Node parameters.
 *
 * POST /user/me/confirm-email-change
 *
 */
@SuppressWarnings("restriction")
final class ConfirmEmailChangeNodeParameters implements HttpRequestNodeParameters {

    /**
     * Reference key through which the validation message provider reads the current body text.
     */
    private static final class BodyRef implements ParameterReference<String> {
    }

    @Widget(title = "Body", description = "\n")
    @TextAreaWidget(rows = 15)
    @ValueReference(BodyRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    String body = BODY_DEFAULT_VALUE;

    /**
     * Read from a resource next to this class when the class initializes, so every new instance
     * starts with the same example body.
     */
    private static final String BODY_DEFAULT_VALUE = Utils
            .readToString("body_example.json", ConfirmEmailChangeNodeParameters.class);

    /**
     * Schema resource name handed to the validation provider. The body is checked against it only
     * when the button is pressed, never in validate.
     */
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    @Widget(title = "Validate JSON", description = "", advanced = true)
    @SimpleButtonWidget(ref = BodyValidateButtonRef.class)
    Void validateBodyButton;

    private static final class BodyValidateButtonRef implements ButtonReference {
    }

    /**
     * Filled by BodyValidateMessageProvider rather than typed by the user. The initial text is
     * only a prompt until the first check runs.
     */
    @Widget(title = "Body: Validation", description = "", advanced = true)
    @TextAreaWidget(rows = 15)
    @ValueProvider(BodyValidateMessageProvider.class)
    @Persistor(NodeParametersUtils.DoNotPersistValidationMessage.class)
    @Effect(type = Effect.EffectType.DISABLE, predicate = NodeParametersUtils.AlwaysTruePredicate.class)
    String bodyValidation = "\uD83D\uDCA1 Click “Validate JSON” to check the data against the schema.";

    /**
     * Gives the superclass the schema file, the button reference and the body reference, so that a
     * click on this button yields a message about this body.
     */
    private static final class BodyValidateMessageProvider extends NodeParametersUtils.ValidateMessageProvider {
        public BodyValidateMessageProvider() {
            super(BODY_JSON_SCHEMA_FILE, BodyValidateButtonRef.class, BodyRef.class);
        }
    }

    /**
     * Defaults to the identifier of the first mapper after sorting. The static list is filled
     * before any instance exists and always holds the built-in mapper, so get(0) has an entry to
     * return.
     */
    @Widget(title = "Result Format", description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n"
            + //
            "<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n"
            + //
            "<ul>\n" + //
            "\t<li><b>status:</b> HTTP status code</li>\n" + //
            "</ul>\n")
    @ChoicesProvider(ConfirmEmailChangeNodeParametersResponseMapperChoicesProvider.class)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    String resultFormat = MAPPERS.get(0).identifier();

    private static final class ConfirmEmailChangeNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Shared by the choices provider, the default format and getRequestParams, so all three see
     * the same mappers in the same order.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The built-in mapper carries only the status, without the body, because this call has no
        // structured result to map.
        MAPPERS.add(new SimpleResponseMapper.Builder() //
                .build());
        // Adds any extension mappers registered under this operation id. There may be none.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("ConfirmEmailChange"));
        // Sorted ascending by priority. List.sort is stable, so mappers of equal priority keep the
        // order in which they were added.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Only presence is checked here. A body that is not valid JSON or does not fit the schema
        // still passes.
        if (body == null || body.isEmpty() ) {
            throw new InvalidSettingsException("Value for “Body” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("POST");
        builder.setPath("/user/me/confirm-email-change");
        // The body string is sent as JSON exactly as entered, with no parsing or reformatting
        // here.
        builder.setBodyType(BodyType.JSON);
        builder.setJsonBody(body);
        // Chooses from the same sorted list the dialog offered, matching on the stored format
        // identifier.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
