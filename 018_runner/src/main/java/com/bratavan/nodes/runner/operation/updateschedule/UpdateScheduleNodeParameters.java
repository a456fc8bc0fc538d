/*
 * Holds the Update Schedule dialog settings and turns them into an HTTP request description. The
 * user enters a schedule ID and a JSON body, and an advanced button validates the body against a
 * bundled schema, showing the outcome in a disabled message field. The static MAPPERS list is
 * filled once at class load and sorted by priority. It supplies both the Result Format choices and
 * the mapper picked when the request is built. validate rejects empty required values, and
 * getRequestParams assembles the PUT request with the ID as a path parameter.
 */
package com.bratavan.nodes.runner.operation.updateschedule;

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
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

final class UpdateScheduleNodeParameters implements HttpRequestNodeParameters {
    /**
     * Starts as null, which validate rejects, so a node that was never configured cannot run.
     * loadDefaultIfAbsent lets settings without this key load with that default instead of
     * failing.
     */
    @Widget(
        title = "ID",
        description = """
							\tStringified ObjectId (hexadecimal string with 24 characters).
							See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a>
							""")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;
    /**
     * Reference that lets the validation message provider read the current body text from the
     * dialog.
     */
    private static final class BodyRef implements ParameterReference<String> {}
    /**
     * Read once, when the class loads, from a resource beside this class, and used as the initial
     * body of every new instance.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", UpdateScheduleNodeParameters.class);
    /**
     * The schema file name is handed to the validation provider below. The body field that follows
     * is tagged with BodyRef so the provider can see its value.
     */
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";	@Widget(
        title = "Body",
        description = """
							
							""")
    @Migrate(loadDefaultIfAbsent = true)
    @TextAreaWidget(rows = 15)
    @ValueReference(BodyRef.class)
    String body = BODY_DEFAULT_VALUE;

    /**
     * Identifies the Validate JSON button so the message provider can be tied to it.
     */
    private static final class BodyValidateButtonRef implements ButtonReference {}

    /**
     * Declared as Void because the field holds no setting; it only places the button in the
     * advanced dialog section.
     */
    @Widget(title = "Validate JSON", description = "", advanced = true)
    @SimpleButtonWidget(ref = BodyValidateButtonRef.class)
    Void validateBodyButton;

    /**
     * Passes three things to the shared provider: the schema file, the button reference that
     * triggers it and the reference to the body being checked.
     */
    private static final class BodyValidateMessageProvider extends NodeParametersUtils.ValidateMessageProvider {
        public BodyValidateMessageProvider() {
            super(BODY_JSON_SCHEMA_FILE, BodyValidateButtonRef.class, BodyRef.class);
        }
    }

    /**
     * The predicate is always true and the effect type is DISABLE, so the field stays read-only.
     * Its text comes from the provider, and its persistence goes through
     * DoNotPersistValidationMessage rather than the default handling. The initial value is a hint
     * to press the button.
     */
    @Widget(title = "Body: Validation", description = "", advanced = true)
    @TextAreaWidget(rows=15)
    @ValueProvider(BodyValidateMessageProvider.class)
    @Effect(predicate = NodeParametersUtils.AlwaysTruePredicate.class, type = Effect.EffectType.DISABLE) @Persistor(NodeParametersUtils.DoNotPersistValidationMessage.class)
    String bodyValidation = "\uD83D\uDCA1 Click “Validate JSON” to check the data against the schema.";

    /**
     * Stores a mapper identifier, not a mapper. The default reads MAPPERS.get(0), which works
     * because the static block has already filled and sorted the list before any instance field is
     * set. The migration class handles settings saved without this value.
     */
    @Widget(
        title = "Result Format",
        description = """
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
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Returns the same list that getRequestParams searches, so every choice offered in the dialog
     * resolves to a mapper at request time.
     */
    private static final class ResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Shared by all instances and filled only in the static block below. Adding entries elsewhere
     * would change both the dialog choices and the default format.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        // The Jolt shift puts each top-level response key into row 0 at a fixed column index,
        // giving a single-row table. The indices must line up with the order of the addBodyColumn
        // calls. For example, "cron" goes to rows[0][5], the sixth column, Cron, typed as String,
        // and "script" goes to index 30, the 31st and last column. A new field needs both a spec
        // entry and a column at the matching position.
        MAPPERS.add(new TransformToTableMapper.Builder()
					.useJoltMapping("""
[{"operation":"shift","spec":{"_id":"rows[0][0]","kind":"rows[0][1]","environment":"rows[0][2]","type":"rows[0][3]","description":"rows[0][4]","cron":"rows[0][5]","active":"rows[0][6]","notes":"rows[0][7]","cleanupRunAfterMinutes":"rows[0][8]","notifyOnRunCanceled":"rows[0][9]","notifyOnRunFailed":"rows[0][10]","notifyOnRunPassed":"rows[0][11]","deletable":"rows[0][12]","runnable":"rows[0][13]","latestRun":"rows[0][14]","nextRun":"rows[0][15]","additionalFiles":"rows[0][16]","createdAt":"rows[0][17]","updatedAt":"rows[0][18]","createdBy":"rows[0][19]","updatedBy":"rows[0][20]","project":"rows[0][21]","tags":"rows[0][22]","cancelRunningRunAfterMinutes":"rows[0][23]","cancelRunningRunAfterMinutesEnabled":"rows[0][24]","workflow":"rows[0][25]","flowVariables":"rows[0][26]","credentials":"rows[0][27]","resetWorkflow":"rows[0][28]","xvfb":"rows[0][29]","script":"rows[0][30]"}}]""")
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
					.build()
			);
        // Second built-in choice: the raw response, including its body.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Appends whatever extension mappers are registered for this operation id, which may be
        // none.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("UpdateSchedule"));
        // Sorts ascending by priority, and the sort is stable, so ties keep insertion order. An
        // extension with a lower priority value than the structured table would move to index 0
        // and become the default Result Format.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // The checks run in field order, so only the first missing value is reported. An empty
        // string counts as missing, but whitespace-only text passes. The body is not checked as
        // JSON here.
        if (id == null || id.isEmpty()) {
            throw new InvalidSettingsException("Value for “ID” is required.");
        }
        if (body == null || body.isEmpty()) {
            throw new InvalidSettingsException("Value for “Body” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        var builder = new HttpRequestParams.Builder();
        // The route keeps the {id} placeholder; the path parameter added next is named "id" to
        // match it.
        builder.setMethod("PUT");
        builder.setPath("/schedule/{id}");
        builder.addParam(new Param(ParamType.PATH, "id", id));
        // The body is sent as JSON exactly as typed. No schema check happens at this point, only
        // via the dialog button.
        builder.setBodyType(BodyType.JSON);
        builder.setJsonBody(body);
        builder.setResponseType("application/json");
        // Looks up the mapper whose identifier equals resultFormat in the same sorted list the
        // dialog offered.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
