/*
 * Holds the dialog settings for the partial case update and turns them into a PATCH request. The
 * id fills the path placeholder, the body text is sent as JSON, and the chosen result format
 * selects one response mapper from a static list shared by every instance. A validation button and
 * a read-only message field let the user check the body against a bundled JSON schema before
 * running. validate() rejects a missing body or result format.
 */
package com.bratavan.nodes.openlegaldata.de.operation.casespartialupdate;

import com.bratavan.nodes.openlegaldata.de.ExtensionResponseMapper;
import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeParameters;
import com.bratavan.nodes.openlegaldata.de.NodeParametersUtils;
import com.bratavan.nodes.openlegaldata.de.ResponseMapper;
import com.bratavan.nodes.openlegaldata.de.SimpleResponseMapper;
import com.bratavan.nodes.openlegaldata.de.TransformToTableMapper;
import com.bratavan.nodes.openlegaldata.de.Utils;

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
import org.knime.node.parameters.widget.number.NumberInputWidget;
import org.knime.node.parameters.widget.text.TextAreaWidget;

@SuppressWarnings("restriction")
final class CasesPartialUpdateNodeParameters implements HttpRequestNodeParameters {

    /**
     * When the key is missing from saved settings, loadDefaultIfAbsent loads the field default of
     * 0. validate() does not check this field, so 0 reaches the request unchanged.
     */
    @Widget(
        title = "Id",
        description = """
            Ein eindeutiger Ganzzahl-Wert, der case identifiziert.
            """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @NumberInputWidget
    int id = 0;

    /**
     * BodyRef lets other settings refer to this value, as the validation message provider below
     * does through its constructor.
     */
    @Widget(
        title = "Body",
        description = """

    """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @TextAreaWidget(rows = 15)
    @ValueReference(BodyRef.class)
    String body = BODY_DEFAULT_VALUE;
    private static final class BodyRef implements ParameterReference<String> {}
    /**
     * Static fields are set before any instance field, so the body initializer above can use this
     * constant even though it is declared later.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", CasesPartialUpdateNodeParameters.class);
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    /**
     * The Void field holds no value and only places the button in the dialog. Its button reference
     * is the one handed to the message provider.
     */
    @Widget(
        title = "Validate JSON",
        description = "",
        advanced = true
    )
    @SimpleButtonWidget(ref = BodyValidateButtonRef.class)
    Void validateBodyButton;
    private static final class BodyValidateButtonRef implements ButtonReference { }

    /**
     * The predicate is always true, so this field is always disabled and the user cannot edit it.
     * Its text comes from the value provider and is stored through a separate persistor.
     */
    @Widget(title = "Body: Validation",description = "", advanced = true)
    @TextAreaWidget(rows = 15)
    @ValueProvider(BodyValidateMessageProvider.class)
    @Effect(predicate = NodeParametersUtils.AlwaysTruePredicate.class, type = Effect.EffectType.DISABLE)
    @Persistor(NodeParametersUtils.DoNotPersistValidationMessage.class)
    String bodyValidation = "💡 Click “Validate JSON” to check the data against the schema.";
    private static final class BodyValidateMessageProvider extends NodeParametersUtils.ValidateMessageProvider {
        public BodyValidateMessageProvider() {
            // Passes the schema file name together with the button and body references to the
            // shared provider.
            super(BODY_JSON_SCHEMA_FILE, BodyValidateButtonRef.class, BodyRef.class);
        }
    }

    @Widget(
        title = "Result Format",
        description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Review Status:</b> Review status for case visibility</li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>body:</b> Response body</li>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """
    )
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(CasesPartialUpdateNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Filled once in the static block below. The result format stores a mapper identifier, and
     * getRequestParams picks the mapper by that identifier.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        // The Jolt shift moves the response's review_status field to row 0, column 0, which is the
        // single body column declared next.
        MAPPERS.add(
            new TransformToTableMapper.Builder()
                .useJoltMapping("""
                [{"operation":"shift","spec":{"review_status":"rows[0][0]"}}]""")
                .addBodyColumn(
                    new DataColumnSpecCreator("Review Status", StringCell.TYPE).createSpec()
                )
                .build()
        );
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("api_cases_partial_update"));
        // Sorting by ascending priority decides the default, because resultFormat takes the
        // identifier at index 0. List.sort is stable, so mappers with equal priority keep the
        // order in which they were added.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    private static final class CasesPartialUpdateNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // isEmpty only catches zero length, so a body of spaces passes this check.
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
        builder.setMethod("PATCH");
        builder.setPath("/api/cases/{id}/");
        // The parameter name matches the {id} placeholder in the path set just above.
        builder.addParam(new Param(ParamType.PATH, "id", id));
        builder.setBodyType(BodyType.JSON);
        builder.setJsonBody(body);
        builder.setResponseType("application/json");
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
