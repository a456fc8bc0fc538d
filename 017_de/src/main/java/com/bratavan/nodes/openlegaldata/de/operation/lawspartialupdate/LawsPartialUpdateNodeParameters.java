/*
 * Holds the dialog settings of a node that sends a PATCH request to /api/laws/{id}/ and turns them
 * into request parameters. The numeric id fills the path placeholder and the body text area
 * supplies the JSON payload. A button-driven provider checks that payload against a bundled schema
 * and shows the result in a read-only field. The static MAPPERS list is built once when the class
 * loads and serves two uses: it supplies the Result Format choices, and getRequestParams picks the
 * active mapper from it by identifier.
 */
package com.bratavan.nodes.openlegaldata.de.operation.lawspartialupdate;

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

final class LawsPartialUpdateNodeParameters implements HttpRequestNodeParameters {

    /**
     * Fills the {id} path placeholder; validate places no bound on it, so the default 0 passes
     * validation.
     */
    @Widget(title = "Id", //
            description = """
Ein eindeutiger Ganzzahl-Wert, der law identifiziert.
""")
    @Migrate(loadDefaultIfAbsent = true)
    @NumberInputWidget
    int id = 0;

    /**
     * Settings saved without this key load the default example; the value reference lets the
     * validation provider read the current text.
     */
    @Widget(title = "Body", //
            description = """

""")
    @Migrate(loadDefaultIfAbsent = true)
    @TextAreaWidget(rows = 15)
    @ValueReference(BodyRef.class)
    String body = BODY_DEFAULT_VALUE;
    /**
     * Key through which BodyValidateMessageProvider reads the body's current value.
     */
    private static final class BodyRef implements ParameterReference<String> {
    }
    
    /**
     * Read once, at class load, from a resource located beside this class.
     */
    private static final String BODY_DEFAULT_VALUE =
            Utils.readToString("body_example.json", LawsPartialUpdateNodeParameters.class);
    
    /**
     * Schema resource name handed to the validation provider below.
     */
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
    
    /**
     * A Void field holds no data; it only renders a button whose reference fires the validation
     * provider.
     */
    @Widget(title = "Validate JSON", //
            description = "", //
            advanced = true)
    @SimpleButtonWidget(ref = BodyValidateButtonRef.class)
    Void validateBodyButton;
    private static final class BodyValidateButtonRef implements ButtonReference {
    }
    
    /**
     * The always-true predicate keeps this field permanently disabled, and the persistor keeps the
     * message out of saved settings, so only the provider ever changes it.
     */
    @Widget(title = "Body: Validation", //
            description = "", //
            advanced = true)
    @TextAreaWidget(rows = 15)
    @ValueProvider(BodyValidateMessageProvider.class)
    @Effect(predicate = NodeParametersUtils.AlwaysTruePredicate.class, type = Effect.EffectType.DISABLE)
    @Persistor(NodeParametersUtils.DoNotPersistValidationMessage.class)
    String bodyValidation = "💡 Click “Validate JSON” to check the data against the schema.";
    private static final class BodyValidateMessageProvider extends NodeParametersUtils.ValidateMessageProvider {
        public BodyValidateMessageProvider() {
            // Arguments in order: schema to check against, button that triggers the check,
            // reference whose value is checked.
            super(BODY_JSON_SCHEMA_FILE, BodyValidateButtonRef.class, BodyRef.class);
        }
    }
    

    /**
     * The initializer runs per instance, after the static block has filled and sorted MAPPERS, so
     * index 0 is the mapper with the smallest priority despite MAPPERS being declared below.
     */
    @Widget(title = "Result Format", //
            description = """
<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
<p><b>Structured Table:</b> Returns a parsed table with data split into rows
and columns.</p>
<ul>
	<li><b>Id:</b> </li>
	<li><b>Book:</b> The book this law belongs to</li>
	<li><b>Book Code:</b> </li>
	<li><b>Book Slug:</b> </li>
	<li><b>Title:</b> Verbose title of law</li>
	<li><b>Content:</b> Law content with HTML tags and reference markers</li>
	<li><b>Slug:</b> Slug based on section</li>
	<li><b>Created Date:</b> Date of creation of this database entry</li>
	<li><b>Updated Date:</b> Last change of database entry</li>
	<li><b>Section:</b> Section identifier (with § or Art., formerly &quot;enbez&quot;)</li>
	<li><b>Amtabk:</b> </li>
	<li><b>Kurzue:</b> </li>
	<li><b>Doknr:</b> Document number as in XML source</li>
	<li><b>Order:</b> Order within law book</li>
	<li><b>Review Status:</b> Review status for API-submitted laws</li>
</ul>
<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
<ul>
	<li><b>body:</b> Response body</li>
	<li><b>status:</b> HTTP status code</li>
</ul>
""")
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(LawsPartialUpdateNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();
    
    /**
     * Shared by all instances and written only in the static block.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();    
    
    private static final class LawsPartialUpdateNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            // Returns the shared list itself, so the dropdown order equals the sorted MAPPERS
            // order.
            return MAPPERS;
        }
    }
    
    static {
        // The Jolt shift copies each top-level response field to a column index of row 0; the
        // indexes must follow the order of the addBodyColumn calls, e.g. created_date goes to
        // rows[0][7], the eighth column, Created Date, typed as a zoned date-time.
        MAPPERS.add(new TransformToTableMapper.Builder()
            .useJoltMapping("""
                [{"operation":"shift","spec":{"id":"rows[0][0]","book":"rows[0][1]","book_code":"rows[0][2]","book_slug":"rows[0][3]","title":"rows[0][4]","content":"rows[0][5]","slug":"rows[0][6]","created_date":"rows[0][7]","updated_date":"rows[0][8]","section":"rows[0][9]","amtabk":"rows[0][10]","kurzue":"rows[0][11]","doknr":"rows[0][12]","order":"rows[0][13]","review_status":"rows[0][14]"}}]""") //
            .addBodyColumn(new DataColumnSpecCreator("Id", LongCell.LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Book", LongCell.LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Book Code", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Book Slug", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Title", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Content", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Slug", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Created Date", ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Updated Date", ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Section", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Amtabk", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Kurzue", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Doknr", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Order", LongCell.LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Review Status", StringCell.StringCellFactory.TYPE).createSpec())
            .build());
        // Raw Response choice, keeping the response body.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Adds any extension mappers registered for this operation id; this may add none.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("api_laws_partial_update"));
        // Sorting by priority fixes both the choice order and which mapper becomes the default in
        // resultFormat.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }
        
    @Override
    public void validate() throws InvalidSettingsException {
        // isEmpty checks length only, so a whitespace-only body passes here; it is rejected only
        // if null or zero-length.
        if (body == null || body.isEmpty()) {
            throw new InvalidSettingsException("Value for “Body” is required.");
        }
        // Guards against a cleared choice, since pickResponseMapper later looks the mapper up by
        // this identifier.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        
        builder.setMethod("PATCH");
        builder.setPath("/api/laws/{id}/");
        // The name "id" must match the {id} placeholder in the path set just above.
        builder.addParam(new Param(ParamType.PATH, "id", id));
        builder.setBodyType(BodyType.JSON);
        // The body text is passed through unchanged; only the explicit button checks it against
        // the schema.
        builder.setJsonBody(body);
        builder.setResponseType("application/json");
        // Chooses from the same sorted MAPPERS list that fed the dialog, matched by the stored
        // identifier.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        
        return builder.build();
    }
}
