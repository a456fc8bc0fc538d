/*
 * Holds the dialog settings for a POST to /environment: a JSON body prefilled from a bundled
 * example, a button-driven check of that body against a schema, and the choice of how the response
 * becomes a table. A static MAPPERS list, filled once at class load, feeds both the Result Format
 * choices and the mapper picked at request time. The resultFormat field stores the identifier of
 * one of those mappers. validate() rejects an empty body or format, and getRequestParams()
 * assembles the method, path, JSON body, expected response type and chosen mapper.
 */
package com.bratavan.nodes.runner.operation.createenvironment;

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
import org.knime.core.data.json.JSONCellFactory;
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

final class CreateEnvironmentNodeParameters implements HttpRequestNodeParameters {

    /**
     * The ValueReference lets the validation provider read the current body text. With
     * loadDefaultIfAbsent, settings saved without this key load the bundled example instead of
     * failing.
     */
    @ValueReference(BodyRef.class)
    @Widget(title = "Body", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextAreaWidget(rows = 15)
    String body = BODY_DEFAULT_VALUE;

    /**
     * A marker type with no members, used only as the key that links the body field to the
     * validation provider.
     */
    private static final class BodyRef implements ParameterReference<String> {
    }

    /**
     * Read once at class load from a resource beside this class, so every new parameters instance
     * starts with the same example text.
     */
    private static final String BODY_DEFAULT_VALUE = Utils
            .readToString("body_example.json", CreateEnvironmentNodeParameters.class);

    /**
     * Only the resource name is held here; loading and checking against it happen in
     * NodeParametersUtils.ValidateMessageProvider.
     */
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    /**
     * A Void field holds no value and exists only to place the button. Clicks are identified
     * through BodyValidateButtonRef.
     */
    @Widget(title = "Validate JSON", description = "", advanced = true)
    @SimpleButtonWidget(ref = BodyValidateButtonRef.class)
    Void validateBodyButton;

    private static final class BodyValidateButtonRef implements ButtonReference {
    }

    /**
     * Stays disabled because its predicate is always true, so the user can only read it. Its text
     * comes from the provider after a click, and it is saved through the validation-message
     * persistor rather than the default one. The initial string is the hint shown before any
     * click.
     */
    @Widget(title = "Body: Validation", description = "", advanced = true)
    @TextAreaWidget(rows = 15)
    @ValueProvider(BodyValidateMessageProvider.class)
    @Effect(predicate = NodeParametersUtils.AlwaysTruePredicate.class, type = Effect.EffectType.DISABLE)
    @Persistor(NodeParametersUtils.DoNotPersistValidationMessage.class)
    String bodyValidation = "\uD83D\uDCA1 Click “Validate JSON” to check the data against the schema.";

    private static final class BodyValidateMessageProvider extends NodeParametersUtils.ValidateMessageProvider {

        public BodyValidateMessageProvider() {
            // Argument order is the schema file, the button whose click triggers the check, and
            // the field whose text is checked.
            super(BODY_JSON_SCHEMA_FILE, BodyValidateButtonRef.class, BodyRef.class);
        }
    }

    /**
     * The stored value is a mapper identifier. The default is whichever mapper sorts first in
     * MAPPERS after the priority sort, which is not necessarily the structured-table mapper.
     */
    @ChoicesProvider(CreateEnvironmentNodeParametersResponseMapperChoicesProvider.class)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)

    @Widget(title = "Result Format", description = """
            \t<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            \t<p><b>Structured Table:</b> Returns a parsed table with data split into rows
            \tand columns.</p>
            \t<ul>
            \t\t<li><b>ID:</b> Stringified ObjectId (hexadecimal string with 24 characters).
            See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a></li>
            \t\t<li><b>Kind:</b> </li>
            \t\t<li><b>Description:</b> </li>
            \t\t<li><b>Type:</b> </li>
            \t\t<li><b>Deletable:</b> </li>
            \t\t<li><b>Cacheable:</b> </li>
            \t\t<li><b>Latest Run:</b> </li>
            \t\t<li><b>Token:</b> </li>
            \t\t<li><b>Notes:</b> Markdown-formatted notes about the environment.</li>
            \t\t<li><b>Additional Docker Instructions:</b> Additional Dockerfile Instructions.</li>
            \t\t<li><b>Additional Files:</b> </li>
            \t\t<li><b>Created At:</b> </li>
            \t\t<li><b>Updated At:</b> </li>
            \t\t<li><b>Created By:</b> </li>
            \t\t<li><b>Updated By:</b> </li>
            \t\t<li><b>Project:</b> Stringified ObjectId (hexadecimal string with 24 characters).
            See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a></li>
            \t\t<li><b>Tags:</b> </li>
            \t\t<li><b>KNIME Version:</b> </li>
            \t\t<li><b>Repositories:</b> </li>
            \t\t<li><b>IUs:</b> </li>
            \t\t<li><b>EPF File:</b> </li>
            \t\t<li><b>EPF Rows:</b> </li>
            \t\t<li><b>JVM Arguments:</b> </li>
            \t\t<li><b>Use JVM Arguments:</b> </li>
            \t</ul>
            \t<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            \t<ul>
            \t\t<li><b>body:</b> Response body</li>
            \t\t<li><b>status:</b> HTTP status code</li>
            \t</ul>
            """)
    String resultFormat = MAPPERS.get(0).identifier();

    @SuppressWarnings("unused")
    private static final class CreateEnvironmentNodeParametersResponseMapperChoicesProvider
        extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Filled only by the static block below. Because static initializers run in textual order, it
     * is populated before any instance reads MAPPERS.get(0).
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The Jolt shift moves each top-level response field into row 0 at a fixed index, for
        // example "_id" to rows[0][0] and "vmargsEnabled" to rows[0][23]. The 24 addBodyColumn
        // calls must follow the same index order, so adding a field means adding both a spec entry
        // and a column at the matching position. Each response object yields exactly one row.
        MAPPERS.add(new TransformToTableMapper.Builder() //
            .useJoltMapping(
                "[{\"operation\":\"shift\",\"spec\":{\"_id\":\"rows[0][0]\",\"kind\":\"rows[0][1]\",\"description\":\"rows[0][2]\",\"type\":\"rows[0][3]\",\"deletable\":\"rows[0][4]\",\"cacheable\":\"rows[0][5]\",\"latestRun\":\"rows[0][6]\",\"token\":\"rows[0][7]\",\"notes\":\"rows[0][8]\",\"additionalDockerInstructions\":\"rows[0][9]\",\"additionalFiles\":\"rows[0][10]\",\"createdAt\":\"rows[0][11]\",\"updatedAt\":\"rows[0][12]\",\"createdBy\":\"rows[0][13]\",\"updatedBy\":\"rows[0][14]\",\"project\":\"rows[0][15]\",\"tags\":\"rows[0][16]\",\"knimeVersion\":\"rows[0][17]\",\"repositories\":\"rows[0][18]\",\"ius\":\"rows[0][19]\",\"epfFile\":\"rows[0][20]\",\"epfRows\":\"rows[0][21]\",\"vmargs\":\"rows[0][22]\",\"vmargsEnabled\":\"rows[0][23]\"}}]")
            .addBodyColumn( //
                new DataColumnSpecCreator("ID", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn( //
                new DataColumnSpecCreator("Kind", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn( //
                new DataColumnSpecCreator("Description", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn( //
                new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn( //
                new DataColumnSpecCreator("Deletable", BooleanCell.BooleanCellFactory.TYPE).createSpec()) //
            .addBodyColumn( //
                new DataColumnSpecCreator("Cacheable", BooleanCell.BooleanCellFactory.TYPE).createSpec()) //
            .addBodyColumn( //
                new DataColumnSpecCreator("Latest Run", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn( //
                new DataColumnSpecCreator("Token", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn( //
                new DataColumnSpecCreator("Notes", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn( //
                new DataColumnSpecCreator("Additional Docker Instructions", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn( //
                new DataColumnSpecCreator("Additional Files", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn( //
                new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec()) //
            .addBodyColumn( //
                new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec()) //
            .addBodyColumn( //
                new DataColumnSpecCreator("Created By", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn( //
                new DataColumnSpecCreator("Updated By", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn( //
                new DataColumnSpecCreator("Project", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn( //
                new DataColumnSpecCreator("Tags", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn( //
                new DataColumnSpecCreator("KNIME Version", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn( //
                new DataColumnSpecCreator("Repositories", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn( //
                new DataColumnSpecCreator("IUs", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn( //
                new DataColumnSpecCreator("EPF File", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn( //
                new DataColumnSpecCreator("EPF Rows", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn( //
                new DataColumnSpecCreator("JVM Arguments", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn( //
                new DataColumnSpecCreator("Use JVM Arguments", BooleanCell.BooleanCellFactory.TYPE).createSpec()) //
            .build()); //

        // The raw-response option: a single row carrying the response body.
        MAPPERS.add(new SimpleResponseMapper.Builder() //
                .withBody() //
                .build());

        // Appends any mappers contributed by extensions for the operation id "CreateEnvironment";
        // there may be none.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("CreateEnvironment"));
        // List.sort is stable, so mappers with equal priority keep their insertion order: table,
        // raw, then extensions. This sorted order sets both the dialog order and the default
        // format.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Only null or empty text is rejected here. Whitespace-only or malformed JSON passes this
        // check and reaches the request unchanged.
        if (body == null || body.isEmpty()) {
            throw new InvalidSettingsException("Value for “Body” is required.");
        }

        // Guards against a missing identifier, which would leave nothing for pickResponseMapper to
        // look up.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }

    }

    @Override
    public HttpRequestParams getRequestParams() {
        final var builder = new HttpRequestParams.Builder();
        // The method, path, body type and response type are fixed for this node; only the body
        // text and the result format come from the dialog.
        builder.setMethod("POST");
        builder.setPath("/environment");
        builder.setBodyType(BodyType.JSON);
        // The body string is passed as typed, with no parsing or schema check at this point.
        builder.setJsonBody(body);
        builder.setResponseType("application/json");
        // Looks up the mapper whose identifier matches resultFormat among the sorted MAPPERS.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
