/*
 * Holds the dialog settings of the List Schedules node and turns them into a GET request on
 * /schedule. Four optional query fields (type, q, project, sort) are each paired with a boolean
 * toggle. Each toggle's reference drives a SHOW effect, so a field is shown, and sent, only while
 * its toggle is on. A static list of response mappers is filled and sorted once at class load. It
 * supplies the Result Format choices and the default format, and getRequestParams picks from the
 * same list by identifier.
 */
package com.bratavan.nodes.runner.operation.listschedules;

import com.bratavan.nodes.runner.ExtensionResponseMapper;
import com.bratavan.nodes.runner.HttpRequestNodeParameters;
import com.bratavan.nodes.runner.NodeParametersUtils;
import com.bratavan.nodes.runner.ResponseMapper;
import com.bratavan.nodes.runner.SimpleResponseMapper;
import com.bratavan.nodes.runner.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.IntCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.NodeParametersInput;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;

final class ListSchedulesNodeParameters implements HttpRequestNodeParameters {

    /**
     * When checked, Type is shown and sent as the type query parameter. Settings saved without
     * this key load the default false, so the parameter stays off.
     */
    @Widget(title="Set Type", description="Enable to set the optional field <b>Type</b>")
    @ValueReference(TypeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean typeEnabled = false;

    /**
     * Marker type that needs no body; it only names the reference that the Effect predicate on the
     * Type field points to.
     */
    private static final class TypeEnabledRef implements BooleanReference { }

    /**
     * Offers the fixed TYPE_VALUES list whatever the dialog context is. Arrays.asList gives a
     * fixed-size view backed by the array, not a copy.
     */
    private static final class TypeChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(TYPE_VALUES);
        }
    }

    @Widget(title="Type", description="\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = TypeEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(TypeChoicesProvider.class)
    String type = TYPE_VALUES[0]; // shell | knime

    /**
     * Static, so it is initialized at class load, before any instance initializer such as the type
     * default reads element 0, even though it is declared below.
     */
    private static final String[] TYPE_VALUES = {
        "shell",
        "knime"
    };

    /**
     * Same pattern as typeEnabled, here controlling the free-text q query parameter.
     */
    @Widget(title="Set Query", description="Enable to set the optional field <b>Query</b>")
    @ValueReference(QEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean qEnabled = false;

    private static final class QEnabledRef implements BooleanReference { }

    @Widget(title="Query", description="\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = QEnabledRef.class, type = Effect.EffectType.SHOW)
    String q = null;

    @Widget(title="Set Project", description="Enable to set the optional field <b>Project</b>")
    @ValueReference(ProjectEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean projectEnabled = false;

    private static final class ProjectEnabledRef implements BooleanReference { }

    /**
     * The value is sent exactly as entered; only the description states the expected 24-character
     * hexadecimal form.
     */
    @Widget(title="Project", description="\tStringified ObjectId (hexadecimal string with 24 characters).\nSee <a href=\"https://docs.mongodb.com/manual/reference/method/ObjectId/\">ObjectId</a>\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ProjectEnabledRef.class, type = Effect.EffectType.SHOW)
    String project = null;

    @Widget(title="Set Sort", description="Enable to set the optional field <b>Sort</b>")
    @ValueReference(SortEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean sortEnabled = false;

    private static final class SortEnabledRef implements BooleanReference { }

    /**
     * Works like TypeChoicesProvider, over SORT_VALUES.
     */
    private static final class SortChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(SORT_VALUES);
        }
    }

    /**
     * The direction is part of the value: a leading minus is a separate entry, so picking one of
     * the four strings chooses both field and order. The default is description.
     */
    @Widget(title="Sort", description="\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = SortEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(SortChoicesProvider.class)
    String sort = SORT_VALUES[0]; // description | -description | updatedAt | -updatedAt

    /**
     * The array order sets both the dropdown order and the default, which is element 0.
     */
    private static final String[] SORT_VALUES = {
        "description",
        "-description",
        "updatedAt",
        "-updatedAt"
    };

    /**
     * Stores a mapper identifier, not the mapper itself. Saved values from older settings pass
     * through ResponseMapperMigration when loaded.
     */
    @Widget(
        title="Result Format",
        description="\t<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n\t<p><b>Structured Table:</b> Returns a parsed table with data split into rows\n\tand columns.</p>\n\t<ul>\n\t\t<li><b>ID:</b> Stringified ObjectId (hexadecimal string with 24 characters).\nSee <a href=\"https://docs.mongodb.com/manual/reference/method/ObjectId/\">ObjectId</a></li>\n\t\t<li><b>Kind:</b> </li>\n\t\t<li><b>Environment:</b> </li>\n\t\t<li><b>Type:</b> </li>\n\t\t<li><b>Description:</b> </li>\n\t\t<li><b>Cron:</b> </li>\n\t\t<li><b>Active:</b> </li>\n\t\t<li><b>Notes:</b> Markdown-formatted notes about the schedule.</li>\n\t\t<li><b>Cleanup Run After Minutes:</b> The time in minutes since execution, when the run data will be removed.</li>\n\t\t<li><b>Notify on Run Canceled:</b> </li>\n\t\t<li><b>Notify on Run Failed:</b> </li>\n\t\t<li><b>Notify on Run Passed:</b> </li>\n\t\t<li><b>Deletable:</b> </li>\n\t\t<li><b>Runnable:</b> </li>\n\t\t<li><b>Latest Run:</b> </li>\n\t\t<li><b>Next Run:</b> </li>\n\t\t<li><b>Additional Files:</b> </li>\n\t\t<li><b>Created At:</b> </li>\n\t\t<li><b>Updated At:</b> </li>\n\t\t<li><b>Created By:</b> </li>\n\t\t<li><b>Updated By:</b> </li>\n\t\t<li><b>Project:</b> Stringified ObjectId (hexadecimal string with 24 characters).\nSee <a href=\"https://docs.mongodb.com/manual/reference/method/ObjectId/\">ObjectId</a></li>\n\t\t<li><b>Tags:</b> </li>\n\t\t<li><b>Cancel Running Run After Minutes:</b> The time in minutes after which a running run will be canceled.</li>\n\t\t<li><b>Cancel Running Run After Minutes Enabled:</b> </li>\n\t\t<li><b>Workflow:</b> </li>\n\t\t<li><b>Flow Variables:</b> </li>\n\t\t<li><b>Credentials:</b> </li>\n\t\t<li><b>Reset Workflow:</b> </li>\n\t\t<li><b>Xvfb:</b> experimental functionality</li>\n\t\t<li><b>Script:</b> </li>\n\t</ul>\n\t<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n\t<ul>\n\t\t<li><b>body:</b> Response body</li>\n\t\t<li><b>status:</b> HTTP status code</li>\n\t</ul>\n"
    )
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(ListSchedulesNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Shared list filled only in the static block below. That block runs at class init, so the
     * list already holds at least two mappers when the resultFormat default calls get(0).
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // Jolt shift spec: for each element of the response's schedules array, #2 takes that
        // element's index as the row number, and each field name picks a fixed column index. The
        // indices must match the order of the addBodyColumn calls below. For example, the third
        // schedule's cron goes to rows[2][5], the sixth column, Cron, typed as a string.
        MAPPERS.add(new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"schedules\":{\"*\":{\"_id\":\"rows[#2][0]\",\"kind\":\"rows[#2][1]\",\"environment\":\"rows[#2][2]\",\"type\":\"rows[#2][3]\",\"description\":\"rows[#2][4]\",\"cron\":\"rows[#2][5]\",\"active\":\"rows[#2][6]\",\"notes\":\"rows[#2][7]\",\"cleanupRunAfterMinutes\":\"rows[#2][8]\",\"notifyOnRunCanceled\":\"rows[#2][9]\",\"notifyOnRunFailed\":\"rows[#2][10]\",\"notifyOnRunPassed\":\"rows[#2][11]\",\"deletable\":\"rows[#2][12]\",\"runnable\":\"rows[#2][13]\",\"latestRun\":\"rows[#2][14]\",\"nextRun\":\"rows[#2][15]\",\"additionalFiles\":\"rows[#2][16]\",\"createdAt\":\"rows[#2][17]\",\"updatedAt\":\"rows[#2][18]\",\"createdBy\":\"rows[#2][19]\",\"updatedBy\":\"rows[#2][20]\",\"project\":\"rows[#2][21]\",\"tags\":\"rows[#2][22]\",\"cancelRunningRunAfterMinutes\":\"rows[#2][23]\",\"cancelRunningRunAfterMinutesEnabled\":\"rows[#2][24]\",\"workflow\":\"rows[#2][25]\",\"flowVariables\":\"rows[#2][26]\",\"credentials\":\"rows[#2][27]\",\"resetWorkflow\":\"rows[#2][28]\",\"xvfb\":\"rows[#2][29]\",\"script\":\"rows[#2][30]\"}}}}]")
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
        // Second built-in mapper, built with the response body. The Result Format description
        // lists its output as one row with body and status columns.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Appends any further mappers that ExtensionResponseMapper returns for the ListSchedules
        // operation id, so the list may hold more than these two.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("ListSchedules"));
        // Sorts ascending by priority, and the first element after sorting becomes the
        // resultFormat default. List.sort is stable, so mappers with equal priority keep the order
        // in which they were added.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Hands the shared MAPPERS list to the generic choices provider, so the dropdown lists the
     * mappers in sorted order.
     */
    private static final class ListSchedulesNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            // Returns the list itself, not a copy, so the choices follow the same order as the
            // default.
            return MAPPERS;
        }
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Only the result format is checked, and both null and the empty string are rejected. The
        // optional query fields are not validated here.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        // Builds the request in a fixed order: method and path, then query parameters in the order
        // type, q, project, sort, then body type, response type and mapper.
        final HttpRequestParams.Builder builder = new HttpRequestNodeParameters.HttpRequestParams.Builder();

        builder.setMethod("GET");

        builder.setPath("/schedule");

        // Each optional parameter is added only while its toggle is on; with all four toggles off,
        // the request is a bare GET /schedule.
        if (typeEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "type", type));
        }

        if (qEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "q", q));
        }

        if (projectEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "project", project));
        }

        if (sortEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "sort", sort));
        }

        // A GET with no body, so no request body is built from the settings.
        builder.setBodyType(BodyType.NONE);

        // Declares the response as JSON, the form the Jolt mapping above works on.
        builder.setResponseType("application/json");

        // Selects from MAPPERS by the resultFormat identifier, the same list the dropdown was
        // filled from.
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }

}
