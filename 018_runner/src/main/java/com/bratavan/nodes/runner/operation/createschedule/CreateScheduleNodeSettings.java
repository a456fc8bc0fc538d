/*
 * Holds the dialog settings: the JSON request body text and the result format, which selects one
 * of two response mappers. The body defaults to an example JSON resource that is loaded next to
 * this class. MAPPERS holds a structured-table mapper and a simple mapper that returns the body.
 * The structured mapper uses a Jolt shift to place each top-level response field in a single row,
 * by column position. The choices provider offers both mappers by identifier, and
 * getResponseMapper looks up the selected one. A migration sets "raw_response" for stored settings
 * that have no resultFormat.
 */
package com.bratavan.nodes.runner.operation.createschedule;

import com.bratavan.nodes.runner.ResponseMapper;
import com.bratavan.nodes.runner.SimpleResponseMapper;
import com.bratavan.nodes.runner.TransformToTableMapper;
import com.bratavan.nodes.runner.Utils;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.IntCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.webui.node.dialog.configmapping.ConfigMigration;
import org.knime.core.webui.node.dialog.defaultdialog.DefaultNodeSettings;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migrate;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migration;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.NodeSettingsMigration;
import org.knime.core.webui.node.dialog.defaultdialog.util.updates.StateComputationFailureException;
import org.knime.core.webui.node.dialog.defaultdialog.widget.TextAreaWidget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.Widget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.ChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoice;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoicesProvider;

class CreateScheduleNodeSettings implements DefaultNodeSettings {

    /**
     * Builds the dropdown entries from MAPPERS in array order, so the structured mapper is listed
     * first; the third TypedStringChoice argument is passed as null.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
        @Override
        public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
                throws StateComputationFailureException {
            return Arrays.stream(MAPPERS)
                    .map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
        }
    }

    /**
     * loadDefaultIfAbsent gives stored settings that lack a body the example default instead of
     * failing to load.
     */
    @Widget(title = "Body", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextAreaWidget(rows = 15)
    String body = BODY_DEFAULT_VALUE;
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", CreateScheduleNodeSettings.class);
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    /**
     * The column list in this description follows the same order as the structured mapper's
     * columns. The default value is the identifier of MAPPERS[0], which is the structured table.
     */
    @Widget(title = "Result Format", description = """
    	<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
    	<p><b>Structured Table:</b> Returns a parsed table with data split into rows
    	and columns.</p>
    	<ul>
    		<li><b>ID:</b> Stringified ObjectId (hexadecimal string with 24 characters).
    See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a></li>
    		<li><b>Kind:</b> </li>
    		<li><b>Environment:</b> Stringified ObjectId (hexadecimal string with 24 characters).
    See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a></li>
    		<li><b>Type:</b> </li>
    		<li><b>Description:</b> </li>
    		<li><b>Cron:</b> </li>
    		<li><b>Active:</b> </li>
    		<li><b>Cleanup Run After Minutes:</b> The time in minutes since execution, when the run data will be removed.</li>
    		<li><b>Notify on Run Canceled:</b> </li>
    		<li><b>Notify on Run Failed:</b> </li>
    		<li><b>Notify on Run Passed:</b> </li>
    		<li><b>Deletable:</b> </li>
    		<li><b>Runnable:</b> </li>
    		<li><b>Latest Run:</b> </li>
    		<li><b>Next Run:</b> </li>
    		<li><b>Additional Files:</b> </li>
    		<li><b>Created At:</b> </li>
    		<li><b>Updated At:</b> </li>
    		<li><b>Created By:</b> </li>
    		<li><b>Updated By:</b> </li>
    		<li><b>Project:</b> Stringified ObjectId (hexadecimal string with 24 characters).
    See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a></li>
    		<li><b>Tags:</b> </li>
    		<li><b>Cancel Running Run After Minutes:</b> The time in minutes after which a running run will be canceled.</li>
    		<li><b>Cancel Running Run After Minutes Enabled:</b> </li>
    		<li><b>Workflow:</b> </li>
    		<li><b>Flow Variables:</b> </li>
    		<li><b>Credentials:</b> </li>
    		<li><b>Xvfb:</b> experimental functionality</li>
    		<li><b>Script:</b> </li>
    	</ul>
    	<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
    	<ul>
    		<li><b>body:</b> Response body</li>
    		<li><b>status:</b> HTTP status code</li>
    	</ul>
    """)
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Array order matters, because index 0 is both the default format and the first choice. In the
     * Jolt spec, each "rows[0][n]" must match the nth addBodyColumn call. For example, "_id" goes
     * to rows[0][0] and lands in "ID", "cron" goes to rows[0][5] and lands in "Cron", and "script"
     * goes to rows[0][28] and lands in "Script", giving 29 columns. Adding or reordering a field
     * means changing both the spec and the column list. Only rows[0] is addressed, so the table
     * has a single row. Nested values use JSON cells and timestamps use zoned date-time cells.
     */
    private static final ResponseMapper[] MAPPERS = { 
        new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"_id\":\"rows[0][0]\",\"kind\":\"rows[0][1]\",\"environment\":\"rows[0][2]\",\"type\":\"rows[0][3]\",\"description\":\"rows[0][4]\",\"cron\":\"rows[0][5]\",\"active\":\"rows[0][6]\",\"cleanupRunAfterMinutes\":\"rows[0][7]\",\"notifyOnRunCanceled\":\"rows[0][8]\",\"notifyOnRunFailed\":\"rows[0][9]\",\"notifyOnRunPassed\":\"rows[0][10]\",\"deletable\":\"rows[0][11]\",\"runnable\":\"rows[0][12]\",\"latestRun\":\"rows[0][13]\",\"nextRun\":\"rows[0][14]\",\"additionalFiles\":\"rows[0][15]\",\"createdAt\":\"rows[0][16]\",\"updatedAt\":\"rows[0][17]\",\"createdBy\":\"rows[0][18]\",\"updatedBy\":\"rows[0][19]\",\"project\":\"rows[0][20]\",\"tags\":\"rows[0][21]\",\"cancelRunningRunAfterMinutes\":\"rows[0][22]\",\"cancelRunningRunAfterMinutesEnabled\":\"rows[0][23]\",\"workflow\":\"rows[0][24]\",\"flowVariables\":\"rows[0][25]\",\"credentials\":\"rows[0][26]\",\"xvfb\":\"rows[0][27]\",\"script\":\"rows[0][28]\"}}]")
            .addBodyColumn(new DataColumnSpecCreator("ID", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Kind", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Environment", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Description", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Cron", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Active", BooleanCell.BooleanCellFactory.TYPE).createSpec())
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
            .addBodyColumn(new DataColumnSpecCreator("Xvfb", BooleanCell.BooleanCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Script", JSONCellFactory.TYPE).createSpec())
            .build(),
       new SimpleResponseMapper.Builder()
            .withBody()
            .build()
    };

    /**
     * Matches stored settings whose "resultFormat" string is absent and supplies "raw_response"
     * for them, so they load with that value instead of the structured default. Such a value only
     * resolves in getResponseMapper if a mapper in MAPPERS has that identifier.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(ConfigMigration.builder(settings -> "raw_response")
                    .withMatcher(t -> t.getString("resultFormat", null) == null).build());
        }
    }

    /**
     * Linear search by identifier in which the first match wins. orElseThrow raises
     * NoSuchElementException when no mapper matches. This lookup runs in both configure and
     * execute.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    /**
     * Checks only that a value is present; a non-empty unknown identifier passes here and fails
     * later in getResponseMapper.
     */
    void validateSettings() throws InvalidSettingsException {
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * This one constant is used both as the Accept header and as the response type passed to the
     * mapper for its spec and its table.
     */
    String getResponseType() {
        return "application/json";
    }
}
