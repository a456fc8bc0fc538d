/*
 * Holds the settings for a POST /user/login call. These are a JSON body edited in a text area, an
 * advanced button with a read-only message field for checking that body against a bundled schema,
 * and the Result Format choice. BodyRef and BodyValidateButtonRef connect the body and the button
 * to the provider that fills bodyValidation. getRequestParams sends the body text as it is and
 * passes the priority-sorted MAPPERS list, which also supplies the format choices, to the request
 * builder.
 */
package com.bratavan.nodes.runner.operation.login;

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

// Parameters for type: Login
@SuppressWarnings("restriction")
final class LoginNodeParameters implements HttpRequestNodeParameters {

    /**
     * Starts out as the bundled example JSON and is exposed through BodyRef so the validation
     * provider can refer to the current text.
     */
    @Widget(
        title = "Body",
        description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextAreaWidget(rows = 15)
    @ValueReference(BodyRef.class)
    String body = BODY_DEFAULT_VALUE;

    private static final class BodyRef implements
        ParameterReference<String> {}

    /**
     * Read from a resource located relative to this class when the class initializes, so it is
     * ready before any instance assigns body.
     */
    private static final String BODY_DEFAULT_VALUE = Utils
        .readToString("body_example.json",
            LoginNodeParameters.class);

    /**
     * Only the file name is kept here; it is passed to the validation provider.
     */
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    /**
     * A Void field that stores no setting; it only places the button, whose presses are identified
     * by BodyValidateButtonRef.
     */
    @Widget(
        title = "Validate JSON",
        description = "",
        advanced = true)
    @SimpleButtonWidget(ref = BodyValidateButtonRef.class)
    Void validateBodyButton;

    /**
     * Its value comes from BodyValidateMessageProvider, and the Effect disables it so it serves
     * only as output. It uses the shared persistor for validation messages.
     */
    @Widget(
        title = "Body: Validation",
        description = "",
        advanced = true)
    @TextAreaWidget(rows = 15)
    @ValueProvider(
        LoginNodeParameters.BodyValidateMessageProvider.class)
    @Effect(
        predicate = NodeParametersUtils.AlwaysTruePredicate.class,
        type = Effect.EffectType.DISABLE)
    @Persistor(
        NodeParametersUtils.DoNotPersistValidationMessage.class)
    @SuppressWarnings("unused")
    String bodyValidation =
        "💡 Click “Validate JSON” to check the data against the schema.";

    private static final class BodyValidateButtonRef implements
        ButtonReference {}

    /**
     * Passes the schema file name, the button reference and the body reference to the shared base
     * class, in that order.
     */
    private static final class BodyValidateMessageProvider extends
        NodeParametersUtils.ValidateMessageProvider {

        public BodyValidateMessageProvider() {
            super(BODY_JSON_SCHEMA_FILE,
                LoginNodeParameters.BodyValidateButtonRef.class,
                LoginNodeParameters.BodyRef.class);
        }

    }

    @SuppressWarnings("unused")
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
    @ChoicesProvider(LoginNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        // The shift spec copies the top-level token field into row 0, column 0, so the structured
        // result is a single row whose only column is Token.
        MAPPERS.add(new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"token\":\"rows[0][0]\"}}]")
            .addBodyColumn(new DataColumnSpecCreator("Token",
                StringCell.StringCellFactory.TYPE).createSpec())
            .build());
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Extension mappers registered for the Login operation id, if there are any, join the list
        // before sorting.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("Login"));

        // The sort is stable and orders by priority; the first entry afterwards becomes the
        // default Result Format.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    private static final class LoginNodeParametersResponseMapperChoicesProvider extends
        NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // An empty body is rejected here, but this method does not check whether the text is valid
        // JSON.
        if (body == null || body.isEmpty()) {
            throw new InvalidSettingsException(
                "Value for “Body” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException(
                "Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {

        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();

        builder.setMethod("POST");
        builder.setPath("/user/login");
        // The body text is passed along unchanged; nothing on this path parses it or checks it
        // against the schema.
        builder.setBodyType(BodyType.JSON);
        builder.setJsonBody(body);
        builder.setResponseType("application/json");

        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }

}
