/*
 * Describes the PATCH /api/law_books/{id}/ request for one law book and how its JSON reply becomes
 * a table. The dialog holds a book id, a JSON body prefilled from a bundled example, a button and
 * read-only text area for checking the body against a bundled schema, and a result format choice.
 * The static MAPPERS list is filled and sorted once at class load, and it supplies both the format
 * choices and the default format. validate() rejects an empty body or format, and
 * getRequestParams() combines method, path, id, body, response type and the chosen mapper.
 */
package com.bratavan.nodes.openlegaldata.de.operation.lawbookspartialupdate;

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
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.time.localdate.LocalDateCellFactory;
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
 * Parameters for the <i>Law Books Partial Update</i> node.
 */
final class LawBooksPartialUpdateNodeParameters implements HttpRequestNodeParameters {

    // ===============
    // API Parameters
    // ===============

    @Widget(
            title = "Id",
            description = """
                    Ein eindeutiger Ganzzahl-Wert, der law book identifiziert.
                    """) //
    @Migrate(loadDefaultIfAbsent = true)
    @NumberInputWidget
            int id = 0;

    /**
     * Starts as the bundled example text. BodyRef lets the validation message provider read
     * whatever the user has typed here.
     */
    @Widget(
            title = "Body",
            description = """

                    """) //
    @Migrate(loadDefaultIfAbsent = true)
    @TextAreaWidget(rows = 15)
    @ValueReference(BodyRef.class)
    String body = BODY_DEFAULT_VALUE;

    /**
     * Marker type with no members that only identifies the body field to providers.
     */
    private static final class BodyRef implements ParameterReference<String> {
    }

    /**
     * Read once from body_example.json, resolved through this class. Static fields are set before
     * any instance exists, so the body field's initialiser always sees the loaded text.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json",
            LawBooksPartialUpdateNodeParameters.class);

    // Validate button

    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    /**
     * Typed Void because it holds no value; it only places the button, whose clicks are identified
     * through BodyValidateButtonRef.
     */
    @Widget(
            title = "Validate JSON",
            description = "",
            advanced = true) //
    @SimpleButtonWidget(ref = BodyValidateButtonRef.class)
            Void validateBodyButton;

    // Message provider

    @Widget(
            title = "Body: Validation",
            description = "",
            advanced = true) //
    @TextAreaWidget(rows = 15)
    @ValueProvider(BodyValidateMessageProvider.class)
    @Effect(
            predicate = NodeParametersUtils.AlwaysTruePredicate.class,
            type = Effect.EffectType.DISABLE)
    @Persistor(NodeParametersUtils.DoNotPersistValidationMessage.class)
            String bodyValidation = "💡 Click “Validate JSON” to check the data against the schema.";

    private static final class BodyValidateButtonRef implements ButtonReference {
    }

    /**
     * Hands the schema file name, the button reference and the body reference to the shared
     * ValidateMessageProvider, which fills the bodyValidation area. That area stays read-only
     * because its AlwaysTruePredicate always triggers DISABLE.
     */
    private final static class BodyValidateMessageProvider extends NodeParametersUtils.ValidateMessageProvider {
        public BodyValidateMessageProvider() {
            super(BODY_JSON_SCHEMA_FILE, BodyValidateButtonRef.class,
                    BodyRef.class);
        }
    }

    // =================
    // Result Processing
    // =================

    // Result Format Parameter

    @Widget(
            title = "Result Format",
            description = """
                    <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
                    <p><b>Structured Table:</b> Returns a parsed table with data split into rows
                    and columns.</p>
                    <ul>
                    	<li><b>Id:</b> </li>
                    	<li><b>Code:</b> Book code (usually short title)</li>
                    	<li><b>Slug:</b> Slugified book code</li>
                    	<li><b>Title:</b> Full title of the book</li>
                    	<li><b>Revision Date:</b> Date of revision</li>
                    	<li><b>Latest:</b> Is true if this is the latest revision of this book</li>
                    	<li><b>Order:</b> Indicates importance of this law book (used to order books in front end)</li>
                    	<li><b>Review Status:</b> Review status for API-submitted law books</li>
                    </ul>
                    <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
                    <ul>
                    	<li><b>body:</b> Response body</li>
                    	<li><b>status:</b> HTTP status code</li>
                    </ul>
                    """) //
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(LawBooksPartialUpdateNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Filled once in the static block and never replaced, so the choices provider,
     * getRequestParams and the resultFormat default all see the same ordered list. The default is
     * the identifier of element 0, which is whichever mapper has the lowest priority after
     * sorting.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {

        // The shift spec writes each top-level reply field into row 0 at a fixed column, from id
        // at 0 through review_status at 7. That order must match the eight addBodyColumn calls.
        // For example, {"id": 12, "code": "BGB", "latest": true} yields a single row with Id 12,
        // Code BGB and Latest true.
        MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping(
                        "[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"code\":\"rows[0][1]\",\"slug\":\"rows[0][2]\",\"title\":\"rows[0][3]\",\"revision_date\":\"rows[0][4]\",\"latest\":\"rows[0][5]\",\"order\":\"rows[0][6]\",\"review_status\":\"rows[0][7]\"}}]")
                .addBodyColumn(new DataColumnSpecCreator("Id", LongCell.LongCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Code", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Slug", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Title", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Revision Date", LocalDateCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Latest", BooleanCell.BooleanCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Order", LongCell.LongCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Review Status", StringCell.StringCellFactory.TYPE).createSpec()).build());

        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());

        // Adds the extension mappers registered for this operation id; if none match, only the two
        // built-in mappers remain. List.sort is stable, so mappers with equal priority keep the
        // order they were added in.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("api_law_books_partial_update"));

        // Sort mappers by priority ascending (e.g. priority 1 before priority 2)
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Gives the shared choices logic the static list from which the Result Format options come.
     */
    private static final class LawBooksPartialUpdateNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    // ===============
    // Interface Impl.
    // ===============

    @Override
    public void validate() throws InvalidSettingsException {
        // Validate requiered input parameters here
        if (body == null || body.isEmpty()) {
            // Only null and the empty string are rejected, so a body of just whitespace passes.
            // The id is not checked, so its default 0 reaches the request.
            throw new InvalidSettingsException("Value for “Body” is required.");
        }

        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException(
                    "Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();

        builder.setMethod("PATCH");
        builder.setPath("/api/law_books/{id}/");

        // The parameter is named id to match the {id} placeholder in the path set above.
        builder.addParam(new Param(ParamType.PATH, "id", id));

        builder.setBodyType(BodyType.JSON);
        // The text is passed on as typed, and validate() does not check that it is well-formed
        // JSON; only the optional button compares it with the schema.
        builder.setJsonBody(body);

        builder.setResponseType("application/json");

        // Selects from the same sorted list that produced the choices, using the identifier stored
        // in resultFormat.
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }

}
