/*
 * Holds the dialog settings for the Check Password Reset node and turns them into an HTTP request
 * description. The user edits a JSON body, prefilled from a bundled example. A button checks that
 * body against a bundled schema and writes the outcome into a read-only message field. The user
 * also picks a result format from a static, priority-sorted list of response mappers. At
 * execution, validate rejects missing values, and getRequestParams packs method, path, body and
 * the chosen mapper into HttpRequestParams.
 */
package com.bratavan.nodes.runner.operation.checkpasswordreset;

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

@SuppressWarnings("restriction")
final class CheckPasswordResetNodeParameters implements HttpRequestNodeParameters {

    /**
     * Starts as the bundled example text, and loadDefaultIfAbsent lets saved settings without this
     * key load that default. BodyRef lets the validation provider read the current text.
     */
    @Widget(title = "Body", description = """
            
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextAreaWidget(rows = 15)
    @ValueReference(BodyRef.class)
    String body = BODY_DEFAULT_VALUE;

    private static final class BodyRef implements ParameterReference<String> {}

    /**
     * Read once during class initialization, before any instance exists, so the body field
     * initializer can rely on it.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", CheckPasswordResetNodeParameters.class);
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    @Widget(
        title = "Validate JSON",
        description = "",
        advanced = true)
    @SimpleButtonWidget(ref = BodyValidateButtonRef.class)
    Void validateBodyButton;

    private static final class BodyValidateButtonRef implements ButtonReference {}

    /**
     * Display-only output of the schema check. The effect disables editing, storage goes through
     * the custom persistor, and the value comes from BodyValidateMessageProvider.
     */
    @Widget(
        title = "Body: Validation",
        description = "",
        advanced = true)
    @TextAreaWidget(rows = 15)
    @ValueProvider(BodyValidateMessageProvider.class)
    @Effect(predicate = NodeParametersUtils.AlwaysTruePredicate.class, type = Effect.EffectType.DISABLE)
    @Persistor(NodeParametersUtils.DoNotPersistValidationMessage.class)
    String bodyValidation =
            "\uD83D\uDCA1 Click \u201CValidate JSON\u201D to check the data against the schema.";

    private static final class BodyValidateMessageProvider extends NodeParametersUtils.ValidateMessageProvider {
        public BodyValidateMessageProvider() {
            // Links the schema file, the button that triggers the check and the body field the
            // check reads.
            super(BODY_JSON_SCHEMA_FILE, BodyValidateButtonRef.class, BodyRef.class);
        }
    }

    /**
     * Defaults to the identifier of the first mapper after sorting. This instance initializer runs
     * after the static block, so MAPPERS is already filled.
     */
    @Widget(
        title = "Result Format",
        description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            \t<li><b>status:</b> HTTP status code</li>
            </ul>
            """
    )
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(CheckPasswordResetNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // Built without withBody, so the raw row carries only the status, matching the format
        // description above.
        MAPPERS.add(new SimpleResponseMapper.Builder()
            .build());
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("CheckPasswordReset"));
        // Sorts ascending by priority. List.sort is stable, so on equal priority the simple mapper
        // stays ahead of extension mappers.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    private static final class CheckPasswordResetNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Whitespace-only text passes, since only null and empty are rejected.
        if (body == null || body.isEmpty()) {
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
        builder.setPath("/user/check-password-reset");
        builder.setBodyType(BodyType.JSON);
        builder.setJsonBody(body);
        // Passes the whole list together with the stored identifier for the builder to match
        // against.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }

}
