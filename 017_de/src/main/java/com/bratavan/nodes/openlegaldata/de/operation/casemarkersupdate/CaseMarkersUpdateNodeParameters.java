/*
 * Holds the dialog settings for updating a case marker and turns them into an HTTP request
 * description. The user enters a marker id and a JSON body, which starts from a bundled example. A
 * button checks the body against a bundled schema, and the result fills a read-only message field.
 * A static list of response mappers, built once and sorted by priority, supplies both the Result
 * Format choices and the mapper picked at request time. validate rejects an empty body or format
 * before getRequestParams assembles the PUT.
 */
package com.bratavan.nodes.openlegaldata.de.operation.casemarkersupdate;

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
final class CaseMarkersUpdateNodeParameters implements HttpRequestNodeParameters {
    
    // @formatter:off
    
    @Widget(
            title = "Id",
            description = """
                    Ein eindeutiger Ganzzahl-Wert, der case marker identifiziert.
                    """)
    @Migrate(loadDefaultIfAbsent = true)
    @NumberInputWidget
    int id = 0;
    
    /**
     * Required payload for the PUT. Its ValueReference lets the validation provider read the
     * current text. The initial value is the bundled example, which is already loaded because
     * static initialization runs before any instance is created.
     */
    @Widget(
            title = "Body",
            description = """
                    
                    """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextAreaWidget(rows=15)
    @ValueReference(CaseMarkersUpdateNodeParameters.BodyRef.class)
    String body = CaseMarkersUpdateNodeParameters.BODY_DEFAULT_VALUE;  // required parameter
    
    /**
     * Read once from the resource beside this class when the class is initialized.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", CaseMarkersUpdateNodeParameters.class);
    /**
     * Only the file name is kept here; the validation provider receives it as the schema to check
     * the body against.
     */
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
    
    /**
     * A Void field exists only to render the button; clicks are identified through
     * BodyValidateButtonRef.
     */
    @Widget(
            title = "Validate JSON",
            description = "",
            advanced = true)
    @SimpleButtonWidget(ref = BodyValidateButtonRef.class)
    Void validateBodyButton;
        
    /**
     * Shows the validation outcome. The predicate always holds, so the DISABLE effect keeps this
     * area read-only. Its text is replaced by the provider rather than typed by the user.
     */
    @Widget(
            title = "Body: Validation",
            description = "",
            advanced = true)
    @TextAreaWidget(rows=15)
    @ValueProvider(BodyValidateMessageProvider.class)
    @Effect(predicate = NodeParametersUtils.AlwaysTruePredicate.class, type = Effect.EffectType.DISABLE)
    @Persistor(NodeParametersUtils.DoNotPersistValidationMessage.class)
    String bodyValidation = "💡 Click “Validate JSON” to check the data against the schema.";
    
    /**
     * Marker types with no state; they only connect the body field, the button and the message
     * provider to each other.
     */
    private static final class BodyRef implements ParameterReference<String> {}
    private static final class BodyValidateButtonRef implements ButtonReference {}
    private static final class BodyValidateMessageProvider extends NodeParametersUtils.ValidateMessageProvider {
        
        public BodyValidateMessageProvider() {
            // Passes the schema file name, the triggering button and the body reference to the
            // shared provider, so it knows which click to react to and which value to check.
            super(CaseMarkersUpdateNodeParameters.BODY_JSON_SCHEMA_FILE, BodyValidateButtonRef.class, BodyRef.class);
        }
    }
    
    /**
     * Stores the identifier of the chosen mapper. The initializer reads MAPPERS, which the static
     * block has already filled, so the default is whichever mapper sorts first by priority.
     */
    @Widget(
            title = "Result Format",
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
                    	<li><b>Start:</b> Start position of marker (from 0)</li>
                    	<li><b>End:</b> End position of marker</li>
                    </ul>
                    <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
                    <ul>
                    	<li><b>body:</b> Response body</li>
                    	<li><b>status:</b> HTTP status code</li>
                    </ul>
                    """)    
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(CaseMarkersUpdateNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();
    
    /**
     * Shared by the choices provider and getRequestParams, so the dialog offers the same list the
     * request picks from.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    
    static {
        // Jolt shift: each top-level response field goes into row 0 at a fixed column index that
        // matches the order of addBodyColumn below. For example, "start" goes to rows[0][7], the
        // eighth column, Start. One marker object therefore yields one row of nine cells, and
        // changing the spec or the column order alone misaligns the data.
        MAPPERS.add(new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"belongs_to\":\"rows[0][1]\",\"label\":\"rows[0][2]\",\"value_str\":\"rows[0][3]\",\"value_int\":\"rows[0][4]\",\"created_at\":\"rows[0][5]\",\"updated_at\":\"rows[0][6]\",\"start\":\"rows[0][7]\",\"end\":\"rows[0][8]\"}}]")
            .addBodyColumn(new DataColumnSpecCreator("Id", LongCell.LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Belongs To", LongCell.LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Label", LongCell.LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Value Str", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Value Int", LongCell.LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Start", LongCell.LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("End", LongCell.LongCellFactory.TYPE).createSpec())
            .build());
        // Second built-in mapper, configured only with withBody and no column mapping.
        MAPPERS.add(new SimpleResponseMapper.Builder()
            .withBody()
            .build());
        // Appends any further mappers registered for this operation id, which is the same string
        // the factory lists as a keyword.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("api_case_markers_update"));
        // Sorting after the additions lets an extension mapper with a lower priority value move
        // ahead of the built-ins and become the default format.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }
    
    private static final class CaseMarkersUpdateNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        
        @Override
        public List<ResponseMapper> getResponseMappers() {
            // Returns the shared list itself rather than building a new one per call.
            return CaseMarkersUpdateNodeParameters.MAPPERS;
        }
        
    }
    
    // @formatter:on

    @Override
    public void validate() throws InvalidSettingsException {
        
        // The body is required because it is sent as the JSON payload. The id is not checked here,
        // so the default 0 reaches the request unchanged.
        if (body == null || body.isEmpty()) {
            throw new InvalidSettingsException("Value for “Body” is required.");  
        }
        
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        final var builder = new HttpRequestParams.Builder();
        builder.setMethod("PUT");
        builder.setPath("/api/case_markers/{id}/");
        // The parameter name matches the {id} placeholder in the path template and carries the
        // dialog's integer id.
        builder.addParam(new Param(ParamType.PATH, "id", this.id));
        builder.setBodyType(BodyType.JSON);
        // The text is passed on as entered; only the schema button checks it, and validate does
        // not.
        builder.setJsonBody(this.body);
        builder.setResponseType("application/json");
        // Hands over the whole sorted list with the stored identifier so the builder can choose
        // the mapper for this run.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        
        return builder.build();
    }

}
