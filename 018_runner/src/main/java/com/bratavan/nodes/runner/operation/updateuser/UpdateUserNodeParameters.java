/*
 * Holds the dialog settings of the update-user node and turns them into a PUT request on the user
 * path, with the ID as a path parameter and the body sent as JSON. An advanced button, through a
 * value provider, writes a schema check of the body into a read-only text area whose text is not
 * saved. A static list of response mappers is built and sorted once. That one list supplies both
 * the Result Format choices and the lookup in getRequestParams.
 */
package com.bratavan.nodes.runner.operation.updateuser;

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
import org.knime.core.data.def.BooleanCell;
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
import org.knime.node.parameters.widget.text.TextAreaWidget;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

/**
 * resultFormat's initializer reads MAPPERS even though MAPPERS is declared further down, and body
 * reads BODY_DEFAULT_VALUE the same way. Both work because static fields and the static block
 * finish when the class initializes, before any instance field initializer runs.
 */
final class UpdateUserNodeParameters implements HttpRequestNodeParameters {

    // -------------------------------------------------------------------------
    // ID parameter
    // -------------------------------------------------------------------------
    @Widget(title = "ID", description = """
        \tStringified ObjectId (hexadecimal string with 24 characters).
        See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a>
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String id = null;

    // -------------------------------------------------------------------------
    // Body parameter
    // -------------------------------------------------------------------------
    @Widget(title = "Body", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextAreaWidget(rows = 15)
    @ValueReference(BodyRef.class)
    String body = BODY_DEFAULT_VALUE;

    /**
     * Marker that tags the body field; BodyValidateMessageProvider receives it as its third
     * constructor argument.
     */
    private static final class BodyRef implements ParameterReference<String> {
    }

    /**
     * Read once, at class initialization, from the body_example.json resource found relative to
     * this class; each new instance starts with this text as its body.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json",
        UpdateUserNodeParameters.class);

    /**
     * Only a resource name; it is handed to the validation provider and not read in this class.
     */
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    /**
     * Void holds no value; the field exists only to place the button in the advanced section, and
     * its reference type is passed to the provider.
     */
    @Widget(title = "Validate JSON", description = "", advanced = true)
    @SimpleButtonWidget(ref = BodyValidateButtonRef.class)
    Void validateBodyButton;

    private static final class BodyValidateButtonRef implements ButtonReference {
    }

    /**
     * Output-only area: the always-true predicate keeps it disabled, the persistor keeps its text
     * out of saved settings, and the provider replaces the starting hint.
     */
    @Widget(title = "Body: Validation", description = "", advanced = true)
    @TextAreaWidget(rows = 15)
    @ValueProvider(BodyValidateMessageProvider.class)
    @Effect(type = Effect.EffectType.DISABLE, predicate = NodeParametersUtils.AlwaysTruePredicate.class)
    @Persistor(NodeParametersUtils.DoNotPersistValidationMessage.class)
    String bodyValidation = "\ud83d\udca1 Click \u201cValidate JSON\u201d to check the data against the schema.";

    private static final class BodyValidateMessageProvider extends NodeParametersUtils.ValidateMessageProvider {
        public BodyValidateMessageProvider() {
            // Binds the shared validation provider to this node's schema file, button and body
            // field.
            super(BODY_JSON_SCHEMA_FILE, BodyValidateButtonRef.class, BodyRef.class);
        }
    }

    // -------------------------------------------------------------------------
    // Result Format parameter
    // -------------------------------------------------------------------------
    @Widget(title = "Result Format", description = """
    \t<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
    \t<p><b>Structured Table:</b> Returns a parsed table with data split into rows
    \tand columns.</p>
    \t<ul>
    \t\t<li><b>ID:</b> Stringified ObjectId (hexadecimal string with 24 characters).
    See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a></li>
    \t\t<li><b>Kind:</b> </li>
    \t\t<li><b>Email:</b> </li>
    \t\t<li><b>Role:</b> </li>
    \t\t<li><b>Confirmed At:</b> </li>
    \t\t<li><b>Last Login At:</b> </li>
    \t\t<li><b>Created At:</b> </li>
    \t\t<li><b>Updated At:</b> </li>
    \t\t<li><b>Deletable:</b> </li>
    \t</ul>
    \t<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
    \t<ul>
    \t\t<li><b>body:</b> Response body</li>
    \t\t<li><b>status:</b> HTTP status code</li>
    \t</ul>
    """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(UpdateUserNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Filled once in the static block: the structured-table mapper, the simple body mapper, then
     * whatever extension mappers match this operation id, all sorted by priority at the end. The
     * entry at index 0 after sorting becomes the default Result Format.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        // The shift spec moves each top-level key of the JSON response into one cell of the first
        // row. Its index must match the position of the column added below: email goes to
        // rows[0][2], the third column, Email. Inserting or reordering a column means renumbering
        // the spec. The four timestamp keys land in date-time columns and deletable lands in a
        // boolean column.
        MAPPERS.add(new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"_id\":\"rows[0][0]\",\"kind\":\"rows[0][1]\",\"email\":\"rows[0][2]\",\"role\":\"rows[0][3]\",\"confirmedAt\":\"rows[0][4]\",\"lastLoginAt\":\"rows[0][5]\",\"createdAt\":\"rows[0][6]\",\"updatedAt\":\"rows[0][7]\",\"deletable\":\"rows[0][8]\"}}]")
            .addBodyColumn(new DataColumnSpecCreator("ID", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Kind", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Email", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Role", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Confirmed At", ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Last Login At", ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Deletable", BooleanCell.BooleanCellFactory.TYPE).createSpec())
            .build()
        );
        // Second built-in entry, a simple mapper configured only with withBody.
        MAPPERS.add(new SimpleResponseMapper.Builder()
            .withBody()
            .build()
        );
        // Matched by the same operation id that the factory lists among its keywords.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("UpdateUser"));
        // Ascending by priority. List.sort is stable, so mappers with equal priority keep the
        // order they were added in.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    private static final class UpdateUserNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            // Returns the list itself, so the dialog sees the same entries and order that
            // getRequestParams searches.
            return MAPPERS;
        }
    }

    /**
     * Checks run in field order and stop at the first failure, so only one missing value is
     * reported at a time. Null and empty both fail, but whitespace-only text passes, since isEmpty
     * only tests length.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        // The ID starts as null, so a new node fails here until an ID is entered.
        if (id == null || id.isEmpty()) {
            throw new InvalidSettingsException("Value for “ID” is required.");
        }
        // Only checks that some text is present; schema checking goes through the Validate JSON
        // button's provider.
        if (body == null || body.isEmpty()) {
            throw new InvalidSettingsException("Value for “Body” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("PUT");
        // The path keeps its {id} placeholder; the PATH parameter added next is named to match it.
        builder.setPath("/user/{id}");
        builder.addParam(new Param(ParamType.PATH, "id", id));
        builder.setBodyType(BodyType.JSON);
        // The body text is passed as entered, with no parsing in this class.
        builder.setJsonBody(body);
        // JSON is what the structured-table mapper's Jolt spec works on.
        builder.setResponseType("application/json");
        // Picks from the same list the dialog offered, by the identifier stored in resultFormat.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
