/*
 * Holds the Update Stats dialog settings and turns them into a POST /run/{id}/stats request,
 * putting the run ID into the path and sending the body text as JSON. The body defaults to a
 * bundled example and can be checked against a bundled schema from an advanced button. The
 * response mapper list holds a raw mapper plus any extension mappers, sorted by priority. validate
 * requires an ID, a body and a format.
 */
package com.bratavan.nodes.runner.operation.updatestats;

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
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * The node parameter settings of the "UpdateStats" node.
 */
@SuppressWarnings("restriction")
final class UpdateStatsNodeParameters implements HttpRequestNodeParameters {

    // Parameters

    @Widget(title = "ID", description = """
            	Stringified ObjectId (hexadecimal string with 24 characters).
            See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a>
            """)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String id = null;

    /**
     * Referenced through BodyRef so the validation provider can read the current text.
     */
    @Widget(title = "Body", description = "\n")
    @TextAreaWidget(rows = 15)
    @ValueReference(BodyRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    String body = BODY_DEFAULT_VALUE;

    private static final class BodyRef implements ParameterReference<String> {
    }

    /**
     * Read once at class initialisation with UpdateStatsNodeParameters passed to readToString, so
     * this node draws on its own example file despite the shared file name.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", UpdateStatsNodeParameters.class);
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";


    /**
     * Void field that only places the validation button in the advanced section.
     */
    @Widget(title = "Validate JSON", description = "", advanced = true)
    @SimpleButtonWidget(ref = BodyValidateButtonRef.class)
    Void validateBodyButton;

    /**
     * Disabled box filled by the provider; the starting text prompts the user until the first
     * check.
     */
    @Widget(title = "Body: Validation", description = "", advanced = true)
    @TextAreaWidget(rows = 15)
    @ValueProvider(BodyValidateMessageProvider.class)
    @Effect(predicate = NodeParametersUtils.AlwaysTruePredicate.class, type = Effect.EffectType.DISABLE)
    @Persistor(NodeParametersUtils.DoNotPersistValidationMessage.class)
    String bodyValidation = "\uD83D\uDCA1 Click “Validate JSON” to check the data against the schema.";

    private static final class BodyValidateButtonRef implements ButtonReference {
    }

    private static final class BodyValidateMessageProvider extends NodeParametersUtils.ValidateMessageProvider {
        public BodyValidateMessageProvider() {
            // Schema file, trigger button and checked text, in that order.
            super(BODY_JSON_SCHEMA_FILE, BodyValidateButtonRef.class, BodyRef.class);
        }
    }

    /**
     * The default is element 0 of the sorted list; unless an extension mapper has a lower
     * priority, that is the raw mapper.
     */
    @Widget(title = "Result Format", description = """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
        <ul>
        	<li><b>status:</b> HTTP status code</li>
        </ul>
        """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(UpdateStatsNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    // Validation

    @Override
    public void validate() throws InvalidSettingsException {
        // The dialog's IsNotEmptyValidation marks the field in the UI, but the default is null, so
        // this check is what stops execution without an ID. A value of the wrong length or with
        // non-hex characters still passes here.
        if (id == null || id.isEmpty()) {
            throw new InvalidSettingsException("Value for “ID” is required.");
        }

        // Text of only spaces passes, since isEmpty is used.
        if (body == null || body.isEmpty()) {
            throw new InvalidSettingsException("Value for “Body” is required.");
        }

        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    // Mapping

    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // Built without withBody; the Result Format description lists only the status column for
        // this format.
        MAPPERS.add(new SimpleResponseMapper.Builder()
            .build());

        // Extension mappers for the UpdateStats operation id may add further choices.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("UpdateStats"));
        // Stable sort by priority; element 0 becomes the default Result Format.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Returns the same list that getRequestParams searches, keeping the choices and the lookup
     * consistent.
     */
    private static final class UpdateStatsNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        final var builder = new HttpRequestParams.Builder();

        builder.setMethod("POST");
        builder.setPath("/run/{id}/stats");

        // Named "id" to match the {id} placeholder in the path above.
        builder.addParam(new Param(ParamType.PATH, "id", id));

        builder.setBodyType(BodyType.JSON);
        builder.setJsonBody(body);

        // Looks up the mapper in MAPPERS by the stored resultFormat identifier.
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }
}
