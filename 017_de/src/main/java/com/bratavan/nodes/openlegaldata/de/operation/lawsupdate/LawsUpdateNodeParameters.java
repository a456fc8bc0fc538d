/*
 * Holds the dialog settings for the law update node and turns them into a request description. The
 * id, body and result format feed getRequestParams, which builds a PUT to /api/laws/{id}/ with the
 * id as a path parameter and the body as JSON. validate rejects an empty body or result format.
 * The result format choices, their default and the mapper picked for the request all come from the
 * static MAPPERS list, which is filled and sorted once. A button and a read-only message field let
 * the user check the body against a bundled JSON schema.
 */
package com.bratavan.nodes.openlegaldata.de.operation.lawsupdate;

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

final class LawsUpdateNodeParameters implements HttpRequestNodeParameters {

    /**
     * validate does not check this value, so the default 0 is sent in the path as it stands.
     */
    @Widget(title = "Id", description = """
            Ein eindeutiger Ganzzahl-Wert, der law identifiziert.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @NumberInputWidget
    int id = 0;

    /**
     * The ValueReference makes the current text readable by the validation message provider, which
     * is how the schema check sees unsaved edits.
     */
    @Widget(title = "Body", description = """
                    """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextAreaWidget(rows = 15)
    @ValueReference(BodyRef.class)
    String body = BODY_DEFAULT_VALUE;

    private static final class BodyRef implements ParameterReference<String> {}

    /**
     * Read through Utils.readToString when the class is initialized; the body field can use it
     * because static initialization finishes before any instance is created.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", LawsUpdateNodeParameters.class);


    // JSON validation utilities ------------------------------

    @Widget(title = "Validate JSON", description = "", advanced = true)
    @SimpleButtonWidget(ref = BodyValidateButtonRef.class)
    Void validateBodyButton;

    /**
     * Passed to the validation message provider below as the schema that the body is checked
     * against.
     */
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    /**
     * The always-true predicate with DISABLE keeps this field read-only, and the persistor keeps
     * the message out of saved settings. The text shown here stays as it is until the provider
     * supplies a new message.
     */
    @Widget(title = "Body: Validation", description = "", advanced = true)
    @TextAreaWidget(rows = 15)
    @ValueProvider(BodyValidateMessageProvider.class)
    @Effect(predicate = NodeParametersUtils.AlwaysTruePredicate.class, type = Effect.EffectType.DISABLE)
    @Persistor(NodeParametersUtils.DoNotPersistValidationMessage.class)
    String bodyValidation = "\ud83d\udca1 Click \u201cValidate JSON\u201d to check the data against the schema.";

    /**
     * Marker that links the Validate JSON button to the provider that reacts to its clicks.
     */
    private static final class BodyValidateButtonRef implements ButtonReference {

    }

    private static final class BodyValidateMessageProvider extends NodeParametersUtils.ValidateMessageProvider {

        /**
         * Hands the shared provider the schema file, the button reference and the body reference,
         * so one base class can serve every validated field.
         */
        public BodyValidateMessageProvider() {
            super(BODY_JSON_SCHEMA_FILE, BodyValidateButtonRef.class, BodyRef.class);
        }
    }

    /**
     * The default format is the identifier of the first mapper after the priority sort. The field
     * can read MAPPERS safely because the static block has already run.
     */
    @Widget(title = "Result Format", description = """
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
    @ChoicesProvider(LawsUpdateNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Mutable and shared by every instance of this class. Its order after sorting sets both the
     * default format and the order in which the choices appear.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The Jolt shift puts each top-level response field into row 0, at the column index that
        // matches the order of the addBodyColumn calls. For example, "title" goes to rows[0][4],
        // which is the fifth column, "Title". Reordering either side without the other puts values
        // under the wrong headers or types.
        MAPPERS.add(new TransformToTableMapper.Builder()
            .useJoltMapping(
                """
                [{"operation":"shift","spec":{"id":"rows[0][0]","book":"rows[0][1]","book_code":"rows[0][2]","book_slug":"rows[0][3]","title":"rows[0][4]","content":"rows[0][5]","slug":"rows[0][6]","created_date":"rows[0][7]","updated_date":"rows[0][8]","section":"rows[0][9]","amtabk":"rows[0][10]","kurzue":"rows[0][11]","doknr":"rows[0][12]","order":"rows[0][13]","review_status":"rows[0][14]"}}]""")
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
            .addBodyColumn(new DataColumnSpecCreator("Review Status", StringCell.StringCellFactory.TYPE).createSpec()).build());
        // The raw response option, which returns the body and the status in one row.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Adds any extension mappers registered for this operation id; the list may add none.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("api_laws_update"));
        // List.sort is stable, so mappers with equal priority keep the order in which they were
        // added. The mapper at index 0 becomes the default.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    private static final class LawsUpdateNodeParametersResponseMapperChoicesProvider
            extends
                NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            // Returns the same list that the request builder uses, so every choice shown in the
            // dialog can be resolved when the request is built.
            return MAPPERS;
        }
    }

    /**
     * Only presence is checked here; whether the body is valid JSON is checked only when the user
     * clicks the validation button.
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

    @Override
    public HttpRequestParams getRequestParams() {
        HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        // General settings
        builder.setMethod("PUT");
        // The {id} placeholder is filled from the PATH parameter named "id" added on the next
        // line; the two names must match.
        builder.setPath("/api/laws/{id}/");
        builder.addParam(new Param(ParamType.PATH, "id", id));
        builder.setBodyType(BodyType.JSON);
        // The body string is passed on exactly as the user entered it.
        builder.setJsonBody(body);
        builder.setResponseType("application/json");
        // Resolves the stored identifier against MAPPERS, so a format saved by an older version
        // has to match one of the identifiers currently in the list.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }

}
