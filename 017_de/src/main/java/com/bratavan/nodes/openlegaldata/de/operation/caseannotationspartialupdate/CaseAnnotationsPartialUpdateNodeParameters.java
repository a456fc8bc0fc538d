/*
 * Holds the dialog settings of the PATCH case-annotation node and turns them into an
 * HttpRequestParams description of the request. The integer id fills the {id} path segment, and
 * the text-area body is sent as JSON. An advanced button checks that body against body_schema.json
 * and shows the result in a disabled text field. The static MAPPERS list is filled and sorted once
 * at class load; it supplies the Result Format choices and is handed to the request builder
 * together with the chosen format.
 */
package com.bratavan.nodes.openlegaldata.de.operation.caseannotationspartialupdate;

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
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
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
final class CaseAnnotationsPartialUpdateNodeParameters implements HttpRequestNodeParameters {
	// MAIN SETTINGS: PATH

    @Widget(title = "Id", description = "Ein eindeutiger Ganzzahl-Wert, der case annotation identifiziert.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @NumberInputWidget
	int id = 0;

	// MAIN SETTINGS: BODY

    private static final class BodyRef implements ParameterReference<String> {}

    /**
     * Starts as the contents of body_example.json; validate rejects null or empty text but does
     * not parse the JSON itself.
     */
    @Widget(title = "Body", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextAreaWidget(rows = 15)
    @ValueReference(BodyRef.class)
    String body = BODY_DEFAULT_VALUE;

    /**
     * Static fields are set before any instance field initializer runs, so body can use this value
     * although it is declared further up.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json",
			CaseAnnotationsPartialUpdateNodeParameters.class);

    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    // MAIN SETTINGS: BODY VALIDATION

    private static final class BodyValidateButtonRef implements ButtonReference {}

    @Widget(title = "Validate JSON", description = "", advanced = true)
    @SimpleButtonWidget(ref = BodyValidateButtonRef.class)
    Void validateBodyButton;

    /**
     * Passes the schema file name, the button reference and BodyRef to the shared provider,
     * linking the message to the button and the current body text.
     */
    private static final class BodyValidateMessageProvider extends NodeParametersUtils.ValidateMessageProvider {
        public BodyValidateMessageProvider() {
            super(BODY_JSON_SCHEMA_FILE, BodyValidateButtonRef.class, BodyRef.class);
        }
    }

    /**
     * Filled by BodyValidateMessageProvider and shown disabled through the Effect; the initial
     * text prompts the user to press the button.
     */
    @Widget(title = "Body: Validation", description = "", advanced = true)
    @TextAreaWidget(rows = 15)
    @ValueProvider(BodyValidateMessageProvider.class)
    @Effect(predicate = NodeParametersUtils.AlwaysTruePredicate.class, type = Effect.EffectType.DISABLE)
    @Persistor(NodeParametersUtils.DoNotPersistValidationMessage.class)
    String bodyValidation = "\ud83d\udca1 Click \u201cValidate JSON\u201d to check the data against the schema.";

    // MAIN SETTINGS: RESULT FORMAT

    @Widget(title = "Result Format",
			description = """
<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
<p><b>Structured Table:</b> Returns a parsed table with data split into rows
and columns.</p>
<ul>
	<li><b>Id:</b> </li>
	<li><b>Belongs To:</b> </li>
	<li><b>Label:</b> </li>
	<li><b>Value Str:</b> </li>
	<li><b>Value Int:</b> </li>
	<li><b>Created At:</b> Entry is created at this date time</li>
	<li><b>Updated At:</b> Date time of last change</li>
</ul>
<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
<ul>
	<li><b>body:</b> Response body</li>
	<li><b>status:</b> HTTP status code</li>
</ul>
""")
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(CaseAnnotationsPartialUpdateNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Returns the same MAPPERS list the request uses, so the choices offered and the mappers
     * searched at request time come from one source.
     */
    private static final class CaseAnnotationsPartialUpdateNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Mutable and filled in the static block below; the resultFormat default reads element 0,
     * which works because two mappers are always added before any instance is built.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The Jolt shift spec moves each top-level response field into row 0, e.g. belongs_to to
        // rows[0][1] and updated_at to rows[0][6], so one annotation becomes one row whose seven
        // columns match the column specs added in the same order.
        MAPPERS.add(new TransformToTableMapper.Builder().useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"belongs_to\":\"rows[0][1]\",\"label\":\"rows[0][2]\",\"value_str\":\"rows[0][3]\",\"value_int\":\"rows[0][4]\",\"created_at\":\"rows[0][5]\",\"updated_at\":\"rows[0][6]\"}}]").addBodyColumn(new DataColumnSpecCreator("Id", LongCell.LongCellFactory.TYPE).createSpec()).addBodyColumn(new DataColumnSpecCreator("Belongs To", LongCell.LongCellFactory.TYPE).createSpec()).addBodyColumn(new DataColumnSpecCreator("Label", LongCell.LongCellFactory.TYPE).createSpec()).addBodyColumn(new DataColumnSpecCreator("Value Str", StringCell.StringCellFactory.TYPE).createSpec()).addBodyColumn(new DataColumnSpecCreator("Value Int", LongCell.LongCellFactory.TYPE).createSpec()).addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec()).addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec()).build());
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Adds any extension mappers registered for this operation id, possibly none.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("api_case_annotations_partial_update"));

        // Sorts ascending by priority, so the mapper with the lowest value becomes element 0 and
        // thus the default format; List.sort is stable, so on ties the structured table stays
        // before the raw response.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    // META METHODS

    @Override
    public void validate() throws InvalidSettingsException {
                        // Only body and resultFormat are required here; id is a primitive int with
                        // no null state, so its default 0 passes.
                        if (body == null || body.isEmpty()) {
                    throw new InvalidSettingsException("Value for “Body” is required.");
                }
                if (resultFormat == null || resultFormat.isEmpty()) {
                    throw new InvalidSettingsException("Value for “Result Format” is required.");
                }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("PATCH");
        builder.setPath("/api/case_annotations/{id}/");
        // Supplies id as a PATH parameter named to match the {id} placeholder set just above.
        builder.addParam(new Param(ParamType.PATH, "id", this.id));
        builder.setBodyType(BodyType.JSON);
        builder.setJsonBody(this.body);
        builder.setResponseType("application/json");
        // Hands the full MAPPERS list and the selected resultFormat to the builder so the response
        // is mapped in the chosen format.
        builder.pickResponseMapper(MAPPERS, this.resultFormat);
        return builder.build();
    }
}
