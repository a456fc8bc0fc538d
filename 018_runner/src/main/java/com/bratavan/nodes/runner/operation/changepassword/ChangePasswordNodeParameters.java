/*
 * Holds the dialog settings for the Change Password node and turns them into a JSON POST to
 * /user/me/change-password. The body text starts from a bundled example. A Validate JSON button
 * drives a value provider that checks the body against a bundled schema and shows the outcome in a
 * disabled field that is not saved. The result format picks one of the response mappers built once
 * per class. validate only checks that body and format are not blank; the schema check lives in
 * the button's provider.
 */
package com.bratavan.nodes.runner.operation.changepassword;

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

final class ChangePasswordNodeParameters implements HttpRequestNodeParameters {

    /**
     * BodyRef exposes this field so the validation provider can read the current text.
     */
    @Widget(title = "Body", description = """

        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextAreaWidget(rows = 15)
    @ValueReference(BodyRef.class)
    String body = BODY_DEFAULT_VALUE;
    private static final class BodyRef implements ParameterReference<String> {}
    /**
     * Loaded through Utils.readToString with this class as the anchor; static init runs before any
     * instance exists, so the body default is set even though it is declared below the field.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", ChangePasswordNodeParameters.class);
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    /**
     * A Void field carries no value; it exists only to place the button whose reference the
     * validation provider is given.
     */
    @Widget(title = "Validate JSON", description = "", advanced = true)
    @SimpleButtonWidget(ref = BodyValidateButtonRef.class)
    Void validateBodyButton;
    private static final class BodyValidateButtonRef implements ButtonReference {}

    /**
     * Kept disabled by an always-true predicate so it only displays messages, and its persistor
     * keeps the message out of saved settings; the initial text is just a hint.
     */
    @Widget(title = "Body: Validation", description = "", advanced = true)
    @TextAreaWidget(rows = 15)
    @ValueProvider(BodyValidateMessageProvider.class)
    @Effect(predicate = NodeParametersUtils.AlwaysTruePredicate.class, type = Effect.EffectType.DISABLE)
    @Persistor(NodeParametersUtils.DoNotPersistValidationMessage.class)
    String bodyValidation = "💡 Click “Validate JSON” to check the data against the schema.";
    /**
     * Supplies the schema file name, the button reference and the body reference the shared
     * validation logic works from.
     */
    private static final class BodyValidateMessageProvider extends NodeParametersUtils.ValidateMessageProvider {
        public BodyValidateMessageProvider() {
            super(BODY_JSON_SCHEMA_FILE, BodyValidateButtonRef.class, BodyRef.class);
        }
    }

    /**
     * Same default rule as Cancel Run: the first mapper after a stable priority sort, and the list
     * always holds at least the simple mapper.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(ChangePasswordNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    private static final class ChangePasswordNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    private static final List<ResponseMapper> MAPPERS = new ArrayList<ResponseMapper>();
    static {
        MAPPERS.add(new SimpleResponseMapper.Builder().build());
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("ChangePassword"));
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority)); // order by priority
    }

    @Override
    public void validate() throws InvalidSettingsException {
        if (body == null || body.isEmpty()) throw new InvalidSettingsException("Value for “Body” is required.");
        if (resultFormat == null || resultFormat.isEmpty()) throw new InvalidSettingsException("Value for “Result Format” is required.");
    }

    @Override
    public HttpRequestParams getRequestParams() {

        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();

        builder.setMethod("POST");
        builder.setPath("/user/me/change-password");
        builder.setBodyType(BodyType.JSON);
        // The body string is passed as-is; nothing here parses it, so malformed JSON passes
        // validate and is caught here only by the optional button check.
        builder.setJsonBody(body);
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }

}
