/*
 * Holds the dialog settings for the Update Environment node and turns them into a PUT request with
 * an ID path parameter and a JSON body. When the class loads, a static block fills MAPPERS with a
 * Jolt-based structured-table mapper, a raw-response mapper and any extension mappers for this
 * operation, then sorts them by priority. The dialog's format choices and getRequestParams both
 * read that same list, and the default resultFormat is the first mapper after sorting. A button
 * and a provider check the body against body_schema.json on demand, and validate rejects empty
 * required fields before a request is built.
 */
package com.bratavan.nodes.runner.operation.updateenvironment;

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
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

final class UpdateEnvironmentNodeParameters implements HttpRequestNodeParameters {

    /**
     * Required; both the widget's non-empty check and validate enforce it. getRequestParams
     * substitutes it into the {id} placeholder of the path.
     */
    @Widget(title = "ID", description = "\tStringified ObjectId (hexadecimal string with 24 characters).\n"
        + "See <a href=\"https://docs.mongodb.com/manual/reference/method/ObjectId/\">ObjectId</a>\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id;


    //
    // Body

    @Widget(title = "Body", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextAreaWidget(rows = 15)
    @ValueReference(BodyRef.class)
    String body = BODY_DEFAULT_VALUE;

    /**
     * Marker that lets the validation provider read the current body text.
     */
    private static final class BodyRef implements ParameterReference<String> {}

    /**
     * Loaded once from the body_example.json resource beside this class. Static initialisation
     * finishes before any instance exists, so the body field initializer always sees the loaded
     * value.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", UpdateEnvironmentNodeParameters.class);

    /**
     * Schema resource name passed to the validation provider, not the schema content itself.
     */
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    /**
     * A Void field stores nothing; it only renders the button whose reference triggers
     * BodyValidateMessageProvider.
     */
    @Widget(title = "Validate JSON", description = "", advanced = true)
    @SimpleButtonWidget(ref = BodyValidateButtonRef.class)
    Void validateBodyButton;

    /**
     * Output-only text area: the always-true predicate keeps it disabled, and its persistor keeps
     * messages out of saved settings. It shows this hint until the button is pressed.
     */
    @Widget(title = "Body: Validation", description = "", advanced = true)
    @TextAreaWidget(rows = 15)
    @ValueProvider(BodyValidateMessageProvider.class)
    @Effect(predicate = NodeParametersUtils.AlwaysTruePredicate.class, type = Effect.EffectType.DISABLE)
    @Persistor(NodeParametersUtils.DoNotPersistValidationMessage.class)
    String bodyValidation = "\ud83d\udca1 Click \u201cValidate JSON\u201d to check the data against the schema.";

    /**
     * Connects the button to the provider that recomputes the validation message.
     */
    private static final class BodyValidateButtonRef implements ButtonReference {}

    /**
     * All validation logic is inherited. This subclass only binds it to this node's schema file,
     * button and body field.
     */
    private static final class BodyValidateMessageProvider extends NodeParametersUtils.ValidateMessageProvider {

		public BodyValidateMessageProvider() {
			// The arguments are the schema file, the button that triggers validation and the field
			// whose text is validated.
			super(BODY_JSON_SCHEMA_FILE, BodyValidateButtonRef.class, BodyRef.class);
		}

    }


    //
    // Result Format

    @Widget(title = "Result Format", description = "\t<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n"
        + "\t<p><b>Structured Table:</b> Returns a parsed table with data split into rows\n"
        + "\tand columns.</p>\n"
        + "\t<ul>\n"
        + "\t\t<li><b>ID:</b> Stringified ObjectId (hexadecimal string with 24 characters).\n"
        + "See <a href=\"https://docs.mongodb.com/manual/reference/method/ObjectId/\">ObjectId</a></li>\n"
        + "\t\t<li><b>Kind:</b> </li>\n"
        + "\t\t<li><b>Description:</b> </li>\n"
        + "\t\t<li><b>Type:</b> </li>\n"
        + "\t\t<li><b>Deletable:</b> </li>\n"
        + "\t\t<li><b>Cacheable:</b> </li>\n"
        + "\t\t<li><b>Latest Run:</b> </li>\n"
        + "\t\t<li><b>Token:</b> </li>\n"
        + "\t\t<li><b>Notes:</b> Markdown-formatted notes about the environment.</li>\n"
        + "\t\t<li><b>Additional Docker Instructions:</b> Additional Dockerfile Instructions.</li>\n"
        + "\t\t<li><b>Additional Files:</b> </li>\n"
        + "\t\t<li><b>Created At:</b> </li>\n"
        + "\t\t<li><b>Updated At:</b> </li>\n"
        + "\t\t<li><b>Created By:</b> </li>\n"
        + "\t\t<li><b>Updated By:</b> </li>\n"
        + "\t\t<li><b>Project:</b> Stringified ObjectId (hexadecimal string with 24 characters).\n"
        + "See <a href=\"https://docs.mongodb.com/manual/reference/method/ObjectId/\">ObjectId</a></li>\n"
        + "\t\t<li><b>Tags:</b> </li>\n"
        + "\t\t<li><b>KNIME Version:</b> </li>\n"
        + "\t\t<li><b>Repositories:</b> </li>\n"
        + "\t\t<li><b>IUs:</b> </li>\n"
        + "\t\t<li><b>EPF File:</b> </li>\n"
        + "\t\t<li><b>EPF Rows:</b> </li>\n"
        + "\t\t<li><b>JVM Arguments:</b> </li>\n"
        + "\t\t<li><b>Use JVM Arguments:</b> </li>\n"
        + "\t</ul>\n"
        + "\t<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n"
        + "\t<ul>\n"
        + "\t\t<li><b>body:</b> Response body</li>\n"
        + "\t\t<li><b>status:</b> HTTP status code</li>\n"
        + "\t</ul>\n")
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(UpdateEnvironmentNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Feeds the dialog's choice list from the same MAPPERS that getRequestParams picks from, so
     * every offered format can be resolved.
     */
    private static final class UpdateEnvironmentNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}

    }


    //
    // Implementation

    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {

        // The Jolt shift moves each top-level response field into a fixed column index of row 0.
        // Those indices must match the order of the addBodyColumn calls below: "_id" goes to
        // rows[0][0], which is "ID", and "vmargsEnabled" goes to rows[0][23], which is "Use JVM
        // Arguments", giving 24 columns in all. Adding a field means adding both a spec entry and
        // a column at the same position. The mapping only ever writes row 0, so this format yields
        // a single row.
        MAPPERS.add(new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"_id\":\"rows[0][0]\",\"kind\":\"rows[0][1]\",\"description\":\"rows[0][2]\",\"type\":\"rows[0][3]\",\"deletable\":\"rows[0][4]\",\"cacheable\":\"rows[0][5]\",\"latestRun\":\"rows[0][6]\",\"token\":\"rows[0][7]\",\"notes\":\"rows[0][8]\",\"additionalDockerInstructions\":\"rows[0][9]\",\"additionalFiles\":\"rows[0][10]\",\"createdAt\":\"rows[0][11]\",\"updatedAt\":\"rows[0][12]\",\"createdBy\":\"rows[0][13]\",\"updatedBy\":\"rows[0][14]\",\"project\":\"rows[0][15]\",\"tags\":\"rows[0][16]\",\"knimeVersion\":\"rows[0][17]\",\"repositories\":\"rows[0][18]\",\"ius\":\"rows[0][19]\",\"epfFile\":\"rows[0][20]\",\"epfRows\":\"rows[0][21]\",\"vmargs\":\"rows[0][22]\",\"vmargsEnabled\":\"rows[0][23]\"}}]")
            .addBodyColumn(new DataColumnSpecCreator("ID", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Kind", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Description", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Deletable", BooleanCell.BooleanCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Cacheable", BooleanCell.BooleanCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Latest Run", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Token", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Notes", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Additional Docker Instructions", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Additional Files", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Created By", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Updated By", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Project", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Tags", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("KNIME Version", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Repositories", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("IUs", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("EPF File", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("EPF Rows", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("JVM Arguments", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Use JVM Arguments", BooleanCell.BooleanCellFactory.TYPE).createSpec())
            .build());

        // Raw-response mapper, described in the Result Format help as one row with body and status
        // columns.
        MAPPERS.add(new SimpleResponseMapper.Builder()
            .withBody()
            .build());

        // Appends any extension-provided mappers registered for this operation id; there may be
        // none.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("UpdateEnvironment"));

        // List.sort is stable and Comparator.comparing orders ascending, so the lowest priority
        // value comes first and equal priorities keep insertion order. This position matters
        // because the resultFormat default takes MAPPERS.get(0).
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));

    }

    /**
     * Checks the three required fields in order and throws on the first one that is null or empty,
     * so only one message is reported at a time.
     */
    @Override
    public void validate() throws InvalidSettingsException {

        if (id == null || id.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cID\u201d is required.");
        }

        // A body of only whitespace passes here; only null or zero-length text is rejected.
        if (body == null || body.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cBody\u201d is required.");
        }

        // Catches a format cleared out of the settings. An identifier that no longer matches any
        // mapper is not checked here.
        if (resultFormat == null || resultFormat.isEmpty()) {
           throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }

    }

    /**
     * Assembles the request description that the shared HttpRequestNodeModel executes: method,
     * path template, path parameter, JSON body, expected response type and chosen mapper.
     */
    @Override
    public HttpRequestParams getRequestParams() {

        final var builder = new HttpRequestParams.Builder();

        builder.setMethod("PUT");

        // The placeholder name in braces must match the name of the PATH parameter added below for
        // the substitution to happen.
        builder.setPath("/environment/{id}");

        // The path parameter carries the raw id from the dialog.
        builder.addParam(new Param(ParamType.PATH, "id", id));

        builder.setBodyType(BodyType.JSON);

        // The body text is passed as entered; only the optional button checks it against the
        // schema.
        builder.setJsonBody(body);

        // Declares that a JSON response is expected, which the table mappers rely on.
        builder.setResponseType("application/json");

        // Resolves the mapper whose identifier equals resultFormat among the sorted MAPPERS.
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();

    }

}
