/*
 * Holds the dialog settings for the case-marker PATCH node and turns them into an HTTP request.
 * The user sets a marker id and a JSON body. A button checks the body against a bundled schema,
 * and a provider reads the body through BodyRef to fill a read-only message field. The user also
 * picks a result format from the mapper list that the static block builds once. validate rejects a
 * missing body or format, and getRequestParams assembles the method, the path with the id, the
 * body and the chosen mapper for the node model to execute.
 */
package com.bratavan.nodes.openlegaldata.de.operation.casemarkerspartialupdate;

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

/**
 * This is the node parameters of "Case Markers Partial Update" node. It defines user settable parameters by the means of framework
 * types. The parameters are persisted by the framework.
 */
@SuppressWarnings("restriction")
final class CaseMarkersPartialUpdateNodeParameters implements HttpRequestNodeParameters {

    /**
     * Fills the {id} placeholder of the request path. validate does not check it, so an unedited 0
     * is sent as is. loadDefaultIfAbsent makes settings saved without this key load 0 instead of
     * failing.
     */
    @Widget(title = "Id", description = """
                        Ein eindeutiger Ganzzahl-Wert, der case marker identifiziert.
                        """)
    @NumberInputWidget
    @Migrate(loadDefaultIfAbsent = true)
    int id = 0;

    /**
     * Typed handle on the body value, so BodyValidateMessageProvider can read the current text.
     */
    private static final class BodyRef implements ParameterReference<String> {}

    /**
     * Sent as the PATCH payload. validate only requires non-null, non-empty text, and the JSON
     * structure is checked only when the user presses Validate JSON.
     */
    @Widget(title = "Body", description = """

                        """)
    @TextAreaWidget(rows = 15)
    @Migrate(loadDefaultIfAbsent = true)
    @ValueReference(BodyRef.class)
    String body = BODY_DEFAULT_VALUE;

    /**
     * Static, so it is read once at class load, before any instance field is initialized; that is
     * why body can use it although it is declared below.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json",
            CaseMarkersPartialUpdateNodeParameters.class);

    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    private static final class BodyValidateButtonRef implements ButtonReference {}

    /**
     * Void because the button stores no value; it only exists to fire BodyValidateButtonRef.
     */
    @Widget(title = "Validate JSON", description = "", advanced = true)
    @SimpleButtonWidget(ref = BodyValidateButtonRef.class)
    Void validateBodyButton;

    /**
     * Binds the generic provider to this node's schema resource, to the button that triggers it
     * and to the body it reads.
     */
    private static final class BodyValidateMessageProvider extends NodeParametersUtils.ValidateMessageProvider {
        public BodyValidateMessageProvider() {
            super(BODY_JSON_SCHEMA_FILE, BodyValidateButtonRef.class, BodyRef.class);
        }
    }

    /**
     * Output-only field: the always-true predicate keeps it disabled, the persistor keeps messages
     * out of saved settings, and the provider supplies its text. The initial value is only a hint
     * until the button is pressed.
     */
    @Widget(title = "Body: Validation", description = "", advanced = true)
    @TextAreaWidget(rows = 15)
    @Effect(predicate = NodeParametersUtils.AlwaysTruePredicate.class, type = Effect.EffectType.DISABLE)
    @Persistor(NodeParametersUtils.DoNotPersistValidationMessage.class)
    @ValueProvider(BodyValidateMessageProvider.class)
    String bodyValidation = "💡 Click “Validate JSON” to check the data against the schema.";

    /**
     * Stores the identifier of one MAPPERS entry, defaulting to whichever mapper sorts first by
     * priority. MAPPERS is already filled here, because static initialization completes before any
     * instance field is set.
     */
    @Widget(title = "Result Format", description = """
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
                        	<li><b>Start:</b> Start position of marker (from 0)</li>
                        	<li><b>End:</b> End position of marker</li>
                        </ul>
                        <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
                        <ul>
                        	<li><b>body:</b> Response body</li>
                        	<li><b>status:</b> HTTP status code</li>
                        </ul>
                        """)
    @Migration(value = NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(value = ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        // The Jolt shift puts each top-level response field into row 0 at a fixed column index,
        // and the addBodyColumn calls must follow the same order. For example, "start" goes to
        // rows[0][7], the eighth column, which is the Long column "Start". Reordering only one
        // side would put values under the wrong header.
        MAPPERS.add(new TransformToTableMapper.Builder()
            .useJoltMapping(
                    "[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"belongs_to\":\"rows[0][1]\",\"label\":\"rows[0][2]\",\"value_str\":\"rows[0][3]\",\"value_int\":\"rows[0][4]\",\"created_at\":\"rows[0][5]\",\"updated_at\":\"rows[0][6]\",\"start\":\"rows[0][7]\",\"end\":\"rows[0][8]\"}}]")
            .addBodyColumn(new DataColumnSpecCreator("Id", LongCell.LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Belongs To", LongCell.LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Label", LongCell.LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Value Str", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Value Int", LongCell.LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Start", LongCell.LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("End", LongCell.LongCellFactory.TYPE).createSpec()).build());
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Adds any mappers registered elsewhere for this operation id; if there are none, only the
        // two built-in formats remain.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("api_case_markers_partial_update"));
        // List.sort is stable, so mappers with equal priority keep the order they were added in;
        // the first element after sorting becomes the default resultFormat.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Feeds the dialog's format choices from the same list that getRequestParams picks from, so
     * every offered identifier can be resolved.
     */
    private static final class ResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }

    }

    /**
     * Default constructor.
     */
    CaseMarkersPartialUpdateNodeParameters() {
    }

    /**
     * Only body and resultFormat are checked; each is rejected when null or empty, with a message
     * naming the field.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if (body == null || body.isEmpty()) {
            throw new InvalidSettingsException("Value for “Body” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Builds a fresh request from the current settings on each call. The param name "id" has to
     * match the {id} placeholder in the path template.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("PATCH");
        builder.setPath("/api/case_markers/{id}/");
        builder.addParam(new Param(ParamType.PATH, "id", this.id));
        builder.setBodyType(BodyType.JSON);
        builder.setJsonBody(body);
        builder.setResponseType("application/json");
        builder.pickResponseMapper(MAPPERS, this.resultFormat);
        return builder.build();
    }
}
