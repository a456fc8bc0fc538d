/*
 * Holds the test-email node's settings and turns them into a POST request with a JSON body. The
 * body text starts from a bundled example and is sent as the request body. It can be checked
 * against a bundled JSON schema through an advanced button, and the result appears in a read-only
 * text area. MAPPERS is built and sorted once at class load and feeds both the result-format
 * choices and the mapper picked in getRequestParams.
 */
package com.bratavan.nodes.runner.operation.sendtestemail;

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
import org.knime.core.data.def.BooleanCell.BooleanCellFactory;
import org.knime.core.data.def.StringCell.StringCellFactory;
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
 * Of the non-static fields, only body and resultFormat feed the request; the Void button field and
 * bodyValidation serve the schema check in the dialog.
 */
final class SendTestEmailNodeParameters implements HttpRequestNodeParameters {

    // body
    @Widget(title = "Body", description = """

            """)
    @Migrate(loadDefaultIfAbsent=true)
    @TextAreaWidget(rows = 15)
    @ValueReference(BodyRef.class)
    String body = BODY_DEFAULT_VALUE;
    /**
     * Lets BodyValidateMessageProvider read the current body text.
     */
    private final static class BodyRef implements ParameterReference<String> {}
    
    // body validation
    private final static String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json",
            SendTestEmailNodeParameters.class);
    /**
     * Passed to BodyValidateMessageProvider as the schema the body is checked against.
     */
    private final static String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    /**
     * Void because the button stores nothing; its ButtonReference is handed to the message
     * provider as the trigger.
     */
    @Widget(title = "Validate JSON", description = "", advanced = true)
    @SimpleButtonWidget(ref = BodyValidateButtonRef.class)
    Void validateBodyButton;
    private final static class BodyValidateButtonRef implements ButtonReference {}

    /**
     * Display-only: the always-true predicate with a DISABLE effect keeps it uneditable, and
     * BodyValidateMessageProvider supplies its value; the initial text only prompts a click.
     */
    @Widget(title = "Body: Validation", description = "", advanced = true)
    @TextAreaWidget(rows = 15)
    @ValueProvider(BodyValidateMessageProvider.class)
    @Effect(predicate = NodeParametersUtils.AlwaysTruePredicate.class, type = Effect.EffectType.DISABLE)
    @Persistor(NodeParametersUtils.DoNotPersistValidationMessage.class)
    String bodyValidation = "\ud83d\udca1 Click \u201cValidate JSON\u201d to check the data against the schema.";
    private final static class BodyValidateMessageProvider extends NodeParametersUtils.ValidateMessageProvider {
        public BodyValidateMessageProvider() {
            // Hands over the schema file, the button that triggers a check and the reference to
            // the body being checked.
            super(BODY_JSON_SCHEMA_FILE, BodyValidateButtonRef.class, BodyRef.class);
        }
    }

    // result format
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            \t<li><b>Success:</b> </li>
            \t<li><b>Message:</b> </li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            \t<li><b>body:</b> Response body</li>
            \t<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @ChoicesProvider(SendTestEmailNodeParametersResponseMapperChoicesProvider.class)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Offers the result-format choices from MAPPERS, the same list getRequestParams picks from.
     */
    private final static class SendTestEmailNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() { return MAPPERS; }
    }
    private static final List<ResponseMapper> MAPPERS= new ArrayList<>();
    static {
        // The shift puts success into rows[0][0] and message into rows[0][1], matching the order
        // of the two body columns: Success as a boolean, then Message as a string. Swapping either
        // side would place values under the wrong type.
        MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"success\":\"rows[0][0]\",\"message\":\"rows[0][1]\"}}]")
                .addBodyColumn(new DataColumnSpecCreator("Success", BooleanCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Message", StringCellFactory.TYPE).createSpec())
                .build());
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Adds the mappers ExtensionResponseMapper returns for the operation id SendTestEmail.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("SendTestEmail"));
        // Sorts by ascending priority; the first entry afterwards is the default resultFormat.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Only presence is checked here; this method does not validate the JSON content against
        // the schema.
        if (body == null || body.isEmpty()) {
            throw new InvalidSettingsException("Value for “Body” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        // Passes the body text as the JSON body; the path has no parameters, and the response is
        // expected as JSON.
        final var builder = new HttpRequestParams.Builder();
        builder.setMethod("POST");
        builder.setPath("/settings/test-email");
        builder.setBodyType(BodyType.JSON);
        builder.setJsonBody(body);
        builder.setResponseType("application/json");
        // Picks by the stored identifier from the same sorted list the dialog offered.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
