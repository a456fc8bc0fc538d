/*
 * Holds the dialog settings for a node that sends a POST to /schedule with a JSON body and turns
 * the JSON reply into a KNIME table. The body text area starts with an example read from a bundled
 * resource. A button-driven provider checks that body against a bundled schema and writes its
 * message into a disabled text area that is never saved. The result format is chosen from one
 * static list of response mappers, built and sorted by priority in a static block. validate()
 * rejects an empty body or format, and getRequestParams() builds the request and passes in that
 * same mapper list and the chosen format.
 */
package com.bratavan.nodes.runner.operation.createschedule;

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
import org.knime.core.data.def.IntCell;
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

final class CreateScheduleNodeParameters implements HttpRequestNodeParameters {

    /**
     * Settings saved without this key load the default instead of failing. The value reference
     * lets the validation provider read the text currently in the dialog.
     */
    @Widget(title = "Body", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextAreaWidget(rows = 15)
    @ValueReference(BodyRef.class)
    String body = BODY_DEFAULT_VALUE;

    /**
     * Marker type that names the body field for the validation message provider.
     */
    private static final class BodyRef implements ParameterReference<String> {
    }

    /**
     * This static constant appears below the body field that uses it, but instance initializers
     * run only after static initialization, so body never sees null from ordering. The example is
     * read as a resource relative to this class's package.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json",
            CreateScheduleNodeParameters.class);

    /**
     * Schema resource name that the body is checked against when the validate button is pressed.
     */
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    /**
     * Void field that only places a button in the dialog and stores no value. Its ref is the link
     * the message provider uses to find this button.
     */
    @Widget(title = "Validate JSON", description = """
            """, advanced = true)
    @SimpleButtonWidget(ref = BodyValidateButtonRef.class)
    Void validateBodyButton; // NOSONAR

    /**
     * The provider sets the value shown here. The always-true predicate keeps the area read-only,
     * and the persistor keeps messages out of saved settings. The initial hint is visible only
     * until a validation message replaces it.
     */
    @Widget(title = "Body: Validation", description = """
            """, advanced = true)
    @TextAreaWidget(rows = 15)
    @ValueProvider(BodyValidateMessageProvider.class)
    @Effect(predicate = NodeParametersUtils.AlwaysTruePredicate.class, type = Effect.EffectType.DISABLE)
    @Persistor(NodeParametersUtils.DoNotPersistValidationMessage.class)
    String bodyValidation = "\uD83D\uDCA1 Click \u201CValidate JSON\u201D to check the data against the schema."; // NOSONAR

    private static final class BodyValidateButtonRef implements ButtonReference {
    }

    /**
     * Binds the generic schema-validation provider to this node's body field, button and schema
     * file.
     */
    private static final class BodyValidateMessageProvider extends NodeParametersUtils.ValidateMessageProvider {

        public BodyValidateMessageProvider() {
            // Hands the superclass the schema name, the button reference and the body reference.
            // This ties this message field to the button and body declared above.
            super(BODY_JSON_SCHEMA_FILE, BodyValidateButtonRef.class, BodyRef.class);
        }
    }

    /**
     * Stores a mapper identifier rather than the mapper itself. The default is the first entry of
     * MAPPERS after sorting, so it is the lowest-priority-value mapper and may be neither of the
     * two added here. Older settings pass through the migration class, and the choices come from
     * the same list.
     */
    @Widget(title = "Result Format", description = """
        \t<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        \t<p><b>Structured Table:</b> Returns a parsed table with data split into rows
        \tand columns.</p>
        \t<ul>
        \t\t<li><b>ID:</b> Stringified ObjectId (hexadecimal string with 24 characters).
        See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a></li>
        \t\t<li><b>Kind:</b> </li>
        \t\t<li><b>Environment:</b> </li>
        \t\t<li><b>Type:</b> </li>
        \t\t<li><b>Description:</b> </li>
        \t\t<li><b>Cron:</b> </li>
        \t\t<li><b>Active:</b> </li>
        \t\t<li><b>Notes:</b> Markdown-formatted notes about the schedule.</li>
        \t\t<li><b>Cleanup Run After Minutes:</b> The time in minutes since execution, when the run data will be removed.</li>
        \t\t<li><b>Notify on Run Canceled:</b> </li>
        \t\t<li><b>Notify on Run Failed:</b> </li>
        \t\t<li><b>Notify on Run Passed:</b> </li>
        \t\t<li><b>Deletable:</b> </li>
        \t\t<li><b>Runnable:</b> </li>
        \t\t<li><b>Latest Run:</b> </li>
        \t\t<li><b>Next Run:</b> </li>
        \t\t<li><b>Additional Files:</b> </li>
        \t\t<li><b>Created At:</b> </li>
        \t\t<li><b>Updated At:</b> </li>
        \t\t<li><b>Created By:</b> </li>
        \t\t<li><b>Updated By:</b> </li>
        \t\t<li><b>Project:</b> Stringified ObjectId (hexadecimal string with 24 characters).
        See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a></li>
        \t\t<li><b>Tags:</b> </li>
        \t\t<li><b>Cancel Running Run After Minutes:</b> The time in minutes after which a running run will be canceled.</li>
        \t\t<li><b>Cancel Running Run After Minutes Enabled:</b> </li>
        \t\t<li><b>Workflow:</b> </li>
        \t\t<li><b>Flow Variables:</b> </li>
        \t\t<li><b>Credentials:</b> </li>
        \t\t<li><b>Reset Workflow:</b> </li>
        \t\t<li><b>Xvfb:</b> experimental functionality</li>
        \t\t<li><b>Script:</b> </li>
        \t</ul>
        \t<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
        \t<ul>
        \t\t<li><b>body:</b> Response body</li>
        \t\t<li><b>status:</b> HTTP status code</li>
        \t</ul>
        """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(CreateScheduleNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Filled only in the static block below and never changed afterwards. Every instance shares
     * this one list, and the choices provider returns it directly.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The Jolt shift moves each top-level response field to a fixed cell of row 0, so the
        // reply becomes a single row. The column index in the spec must match the order of the
        // addBodyColumn calls. For example, "_id" goes to rows[0][0], which is the ID column, and
        // "script" goes to rows[0][30], the 31st and last column, Script. To add or drop a field,
        // change the spec index and the column list together, or values land under the wrong
        // headers.
        MAPPERS.add(
        new TransformToTableMapper.Builder().useJoltMapping(
                "[{\"operation\":\"shift\",\"spec\":{\"_id\":\"rows[0][0]\",\"kind\":\"rows[0][1]\",\"environment\":\"rows[0][2]\",\"type\":\"rows[0][3]\",\"description\":\"rows[0][4]\",\"cron\":\"rows[0][5]\",\"active\":\"rows[0][6]\",\"notes\":\"rows[0][7]\",\"cleanupRunAfterMinutes\":\"rows[0][8]\",\"notifyOnRunCanceled\":\"rows[0][9]\",\"notifyOnRunFailed\":\"rows[0][10]\",\"notifyOnRunPassed\":\"rows[0][11]\",\"deletable\":\"rows[0][12]\",\"runnable\":\"rows[0][13]\",\"latestRun\":\"rows[0][14]\",\"nextRun\":\"rows[0][15]\",\"additionalFiles\":\"rows[0][16]\",\"createdAt\":\"rows[0][17]\",\"updatedAt\":\"rows[0][18]\",\"createdBy\":\"rows[0][19]\",\"updatedBy\":\"rows[0][20]\",\"project\":\"rows[0][21]\",\"tags\":\"rows[0][22]\",\"cancelRunningRunAfterMinutes\":\"rows[0][23]\",\"cancelRunningRunAfterMinutesEnabled\":\"rows[0][24]\",\"workflow\":\"rows[0][25]\",\"flowVariables\":\"rows[0][26]\",\"credentials\":\"rows[0][27]\",\"resetWorkflow\":\"rows[0][28]\",\"xvfb\":\"rows[0][29]\",\"script\":\"rows[0][30]\"}}]") // NOSONAR
                    .addBodyColumn(new DataColumnSpecCreator("ID", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Kind", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Environment", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Description", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Cron", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Active", BooleanCell.BooleanCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Notes", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Cleanup Run After Minutes", IntCell.IntCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Notify on Run Canceled", BooleanCell.BooleanCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Notify on Run Failed", BooleanCell.BooleanCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Notify on Run Passed", BooleanCell.BooleanCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Deletable", BooleanCell.BooleanCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Runnable", BooleanCell.BooleanCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Latest Run", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Next Run", ZonedDateTimeCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Additional Files", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Created By", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Updated By", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Project", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Tags", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Cancel Running Run After Minutes", IntCell.IntCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Cancel Running Run After Minutes Enabled", BooleanCell.BooleanCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Workflow", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Flow Variables", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Credentials", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Reset Workflow", BooleanCell.BooleanCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Xvfb", BooleanCell.BooleanCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Script", JSONCellFactory.TYPE).createSpec())
                .build());

        // Raw-response mapper, described in the dialog as one row with body and status columns.
        MAPPERS.add(new SimpleResponseMapper.Builder()
                .withBody()
                .build());

        // Adds mappers contributed from outside this class. The operation id string must match
        // exactly for any to be found, and an empty result leaves only the two built-in mappers.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("CreateSchedule"));
        // Sorts ascending by priority, which sets both the order of choices in the dialog and the
        // default format. List.sort is stable, so mappers with equal priority keep insertion
        // order: table, then raw, then extensions.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }
    /**
     * Feeds the shared mapper list to the generic choices provider for the result format field.
     */
    private static final class CreateScheduleNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            // Returns the live static list, so dialog choices and request-time lookup use the same
            // entries.
            return MAPPERS;
        }
    }

    /**
     * Checks only that both values are present. The schema check runs solely when the button is
     * pressed, so an invalid JSON body can still pass here.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        // isEmpty rather than a blank check means a body made of only spaces passes this test.
        if ((body == null) || body.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201CBody\u201D is required.");
        }
        // Does not check that the identifier matches an entry in MAPPERS. That matching happens
        // later in pickResponseMapper.
        if ((resultFormat == null) || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201CResult Format\u201D is required.");
        }
    }

    /**
     * Called at execution time to turn the current settings into a request description.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        var builder = new HttpRequestParams.Builder();
        builder.setMethod("POST");
        builder.setPath("/schedule");
        builder.setBodyType(BodyType.JSON);
        // The body is sent as the stored text, with no parsing or schema check at this point.
        builder.setJsonBody(body);
        builder.setResponseType("application/json");
        // Selects from the same sorted list the dialog offered, so a stored identifier from the
        // choices resolves against identical entries.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
