/*
 * Holds the settings of the author-feedback node and turns them into a POST request whose body is
 * the JSON text from the dialog. The body editor, a Validate JSON button and a read-only message
 * field are linked through references. The BodyValidateMessageProvider is keyed on the button and
 * reads the body, checks it against a bundled schema file and fills the message field. That
 * message is never saved. Response type and result format choices come from static lists that are
 * shared by the defaults, the choice providers and getRequestParams. validate requires a non-empty
 * body and result format before the request is built.
 */
package com.bratavan.nodes.library.scopus.operation.submitauthorfeedback;

import com.bratavan.nodes.library.scopus.ExtensionResponseMapper;
import com.bratavan.nodes.library.scopus.HttpRequestNodeParameters;
import com.bratavan.nodes.library.scopus.NodeParametersUtils;
import com.bratavan.nodes.library.scopus.ResponseMapper;
import com.bratavan.nodes.library.scopus.SimpleResponseMapper;
import com.bratavan.nodes.library.scopus.Utils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.NodeParametersInput;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.experimental.button.SimpleButtonWidget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.persistence.Persistor;
import org.knime.node.parameters.updates.ButtonReference;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ParameterReference;
import org.knime.node.parameters.updates.ValueProvider;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoice;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.text.CodeEditorWidget;
import org.knime.node.parameters.widget.text.CodeEditorWidgetLanguage;
import org.knime.node.parameters.widget.text.TextAreaWidget;

/**
 * Registered as the parametersClass of SubmitAuthorFeedbackNodeFactory.
 */
final class SubmitAuthorFeedbackNodeParameters implements HttpRequestNodeParameters {

    @Widget(
        title = "Body",
        description = """
            Feedback payload (structure varies; see Elsevier documentation).
            <p>The JSON request body. Pre-filled with an example which is derived
            from the schema.</p>
            """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @CodeEditorWidget(language = CodeEditorWidgetLanguage.JSON, minRows = 15, maxRows = 15)
    @ValueReference(BodyRef.class)
    String body = BODY_DEFAULT_VALUE;

    private static final class BodyRef implements ParameterReference<String> {}

    /**
     * Read once when the class loads, from body_example.json, through Utils.readToString with this
     * class given as the lookup anchor.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", SubmitAuthorFeedbackNodeParameters.class);

    /**
     * Only the file name is stored here. The validation provider receives it and does the loading.
     */
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    @Widget(
        title = "Validate JSON",
        description = """
            Checks “Body” against the JSON schema of the API. This happens on demand only,
            i.e. a failed check does not prevent the node from being executed — ultimately, the API
            itself decides what it accepts.
            """,
        advanced = true
    )
    @SimpleButtonWidget(ref = BodyValidateButtonRef.class)
    Void validateBodyButton;

    /**
     * Lets BodyValidateMessageProvider react to clicks on the Validate JSON button.
     */
    private static final class BodyValidateButtonRef implements ButtonReference {}

    @Widget(
        title = "Body: Validation",
        description = """
            Result of the last “Validate JSON” run, i.e. a confirmation or the list of schema
            violations. Not saved with the node settings.
            """,
        advanced = true
    )
    @TextAreaWidget(rows = 15)
    @ValueProvider(BodyValidateMessageProvider.class)
    @Effect(predicate = NodeParametersUtils.AlwaysTruePredicate.class, type = Effect.EffectType.DISABLE)
    @Persistor(NodeParametersUtils.DoNotPersistValidationMessage.class)
    String bodyValidation = "💡 Click “Validate JSON” to check the data against the schema.";

    private static final class BodyValidateMessageProvider extends NodeParametersUtils.ValidateMessageProvider {

        public BodyValidateMessageProvider() {
            // Links the schema file, the button that triggers a check and the body being checked.
            // This is the only wiring between the three.
            super(BODY_JSON_SCHEMA_FILE, BodyValidateButtonRef.class, BodyRef.class);
        }

    }

    @Widget(
        title = "Response Type",
        description = """
            Specify the response type. With <b>Auto-detect</b> – the default – the type is taken from the response itself, which
            is the appropriate choice whenever the API determines the type based on the request parameters; note that in this
            case the structure of the output table is only known once the node was executed. The following response types are
            available:
            <ul>
            	<li><tt>application/json</tt></li>
            	<li><tt>application/xml</tt></li>
            </ul>
            """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(ResponseTypeChoicesProvider.class)
    String responseType = "auto";

    private static final class ResponseTypeChoicesProvider implements StringChoicesProvider {
        @Override
        public List<StringChoice> computeState(final NodeParametersInput context) {
            // Ignores the context and builds the entries from the static RESPONSE_TYPE_VALUES each
            // time the dialog state is computed.
            return NodeParametersUtils.getResponseTypeChoices(RESPONSE_TYPE_VALUES);
        }
    }

    /**
     * getRequestParams reuses this array as the alternative response types.
     */
    private static final String[] RESPONSE_TYPE_VALUES = new String[] {"application/json", "application/xml"};

    @Widget(
        title = "Result Format",
        description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>body:</b> Response body</li>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """
    )
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(SubmitAuthorFeedbackNodeParametersResponseMapperChoicesProvider.class)
    @Effect(predicate = SubmitAuthorFeedbackNodeParametersResponseMapperChoicesProvider.class, type = Effect.EffectType.SHOW)
    String resultFormat = MAPPERS.get(0).identifier();

    private static final class SubmitAuthorFeedbackNodeParametersResponseMapperChoicesProvider
        extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            // Returns the shared static list, so the dialog and getRequestParams work from the
            // same mappers.
            return MAPPERS;
        }

    }

    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        // The raw mapper is always added, so get(0) succeeds even when no extension mapper
        // matches.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Extension mappers are looked up by the operation id submitAuthorFeedback, the same
        // string the factory uses as a keyword.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("submitAuthorFeedback"));
        // A stable ascending sort by priority, so element 0, the default format, is the mapper
        // with the lowest priority.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Only checks that the body is present. Schema conformance is checked solely by the
        // Validate JSON button, so invalid JSON still passes here.
        if (body == null || body.isEmpty()) {
            throw new InvalidSettingsException("Value for “Body” is required.");
        }
        // Rejects null and empty values. A value is not checked against MAPPERS here.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("POST");
        builder.setPath("/feedback/author");
        // The body type is set before the JSON text, and the text is passed exactly as typed in
        // the editor.
        builder.setBodyType(BodyType.JSON);
        builder.setJsonBody(body);
        // The chosen type, possibly auto, is passed with the concrete types as alternatives.
        builder.setResponseType(responseType);
        builder.setAlternativeResponseTypes(RESPONSE_TYPE_VALUES);
        // Resolves resultFormat against the same MAPPERS list the dialog offered.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }

}
