/*
 * Holds the settings for the GET /stats node: an optional project filter behind an on/off switch,
 * plus the result format. A static, priority-sorted list of response mappers is built once at
 * class load. It supplies the dialog choices, the default format and the lookup in
 * getRequestParams. validate checks the format; getRequestParams then builds the GET request,
 * adding the project query parameter only while the switch is on.
 */
package com.bratavan.nodes.runner.operation.getstats;

import com.bratavan.nodes.runner.ExtensionResponseMapper;
import com.bratavan.nodes.runner.HttpRequestNodeParameters;
import com.bratavan.nodes.runner.NodeParametersUtils;
import com.bratavan.nodes.runner.ResponseMapper;
import com.bratavan.nodes.runner.SimpleResponseMapper;
import com.bratavan.nodes.runner.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.IntCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;

/**
 * Node state lives in the annotated fields, which the parameters framework loads and saves; the
 * node model calls validate and getRequestParams.
 */
@SuppressWarnings("restriction")
final class GetStatsNodeParameters implements HttpRequestNodeParameters {

    /**
     * Marker type that links the switch value to the Project widget's visibility rule; it has no
     * members of its own.
     */
    private static final class ProjectEnabledRef implements BooleanReference {
    }

    /**
     * Switch for the Project filter, off by default; when it is missing from older saved settings
     * it loads as false.
     */
    @ValueReference(ProjectEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    @Widget(
            title = "Set Project",
            description = "Enable to set "
                    + "the optional field <b>Project</b>")
    boolean projectEnabled = false;

    /**
     * Shown in the dialog only while projectEnabled is true, and missing saved values load as
     * null. The description asks for a 24-character hexadecimal id, but validate does not check
     * the text, so it is sent as typed.
     */
    @Widget(title = "Project",
            description = "\tStringified ObjectId (hexadecimal string with 24 characters).\n"
                    + "See <a href=\"https://docs.mongodb.com/manual/reference/method/ObjectId/\">ObjectId</a>\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ProjectEnabledRef.class,
            type = Effect.EffectType.SHOW) String project = null;
    /**
     * Stores the identifier of one mapper from MAPPERS; the default is whichever mapper sorts
     * first, older saved values pass through ResponseMapperMigration, and the dropdown choices
     * come from the nested provider. The description's column list follows the order of the body
     * columns added below.
     */
    @Widget(title = "Result Format",
            description = "<p>Specify how the response should be mapped to the table output. The following formats " +
                    "are available:</p>\n" +
                    "<p><b>Structured Table:</b> Returns a parsed table with data split into rows\nand columns.</p>\n" +
                    "<ul>\n" +
                    "\t<li><b>Executor Count:</b> Number of executors (or <tt>undefined</tt> if no access).</li>\n" +
                    "\t<li><b>Project Count:</b> Number of projects (or <tt>undefined</tt> if no access).</li>\n" +
                    "\t<li><b>Environment Count:</b> Number of environments (or <tt>undefined</tt> if no access)" +
                    ".</li>\n" +
                    "\t<li><b>File Count:</b> Number of files (or <tt>undefined</tt> if no access).</li>\n" +
                    "\t<li><b>Schedule Count:</b> Number of schedules (or <tt>undefined</tt> if no access).</li>\n" +
                    "\t<li><b>Run Count:</b> Number of runs (or <tt>undefined</tt> if no access).</li>\n" +
                    "\t<li><b>User Count:</b> Number of users (or <tt>undefined</tt> if no access).</li>\n" +
                    "\t<li><b>Member Count:</b> Number of members (or <tt>undefined</tt> if no access).</li>\n" +
                    "</ul>\n" +
                    "<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>"
                    + "\n" +
                    "<ul>\n" +
                    "\t<li><b>body:</b> Response body</li>\n" +
                    "\t<li><b>status:</b> HTTP status code</li>\n" +
                    "</ul>\n" +
                    "")
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(GetStatsNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Filled only by the static block below and shared by all instances; it must be complete
     * before an instance exists, because the resultFormat initializer reads its first entry.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The Jolt shift spec moves each count in the JSON reply into one cell of a single row,
        // and the i-th addBodyColumn call names that cell and types it as an integer. For example
        // fileCount goes to rows[0][3], the fourth column, File Count. A new count needs both a
        // spec entry and a column at the matching index.
        MAPPERS.add(new TransformToTableMapper.Builder().useJoltMapping(
                                                                                 "[{\"operation\":\"shift\",\"spec\":{\"executorCount\":\"rows[0][0]\",\"projectCount\":\"rows[0][1]\",\"environmentCount\":\"rows[0][2]\",\"fileCount\":\"rows[0][3]\",\"scheduleCount\":\"rows[0][4]\",\"runCount\":\"rows[0][5]\",\"userCount\":\"rows[0][6]\",\"memberCount\":\"rows[0][7]\"}}]")
                                                                 .addBodyColumn(new DataColumnSpecCreator("Executor Count",
                                                                                                          IntCell.IntCellFactory.TYPE)
                                                                                        .createSpec())
                                                                 .addBodyColumn(new DataColumnSpecCreator("Project " +
                                                                                                                  "Count",
                                                                                                          IntCell.IntCellFactory.TYPE)
                                                                                        .createSpec())
                                                                 .addBodyColumn(new DataColumnSpecCreator(
                                                                         "Environment Count",
                                                                         IntCell.IntCellFactory.TYPE)
                                                                                        .createSpec())
                                                                 .addBodyColumn(new DataColumnSpecCreator("File Count",
                                                                                                          IntCell.IntCellFactory.TYPE)
                                                                                        .createSpec())
                                                                 .addBodyColumn(new DataColumnSpecCreator("Schedule " +
                                                                                                                  "Count",
                                                                                                          IntCell.IntCellFactory.TYPE)
                                                                                        .createSpec())
                                                                 .addBodyColumn(new DataColumnSpecCreator("Run Count",
                                                                                                          IntCell.IntCellFactory.TYPE)
                                                                                        .createSpec())
                                                                 .addBodyColumn(new DataColumnSpecCreator("User Count",
                                                                                                          IntCell.IntCellFactory.TYPE)
                                                                                        .createSpec())
                                                                 .addBodyColumn(new DataColumnSpecCreator("Member " +
                                                                                                                  "Count",
                                                                                                          IntCell.IntCellFactory.TYPE)
                                                                                        .createSpec())
                                                                 .build());
        // Raw Response choice: keeps the response body as it arrives instead of splitting it into
        // columns.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Appends any further mappers registered for the GetStats operation id; there may be none.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("GetStats"));
        // Ascending sort, so the lowest priority value becomes the default resultFormat; the sort
        // is stable, so ties keep the order table mapper, raw mapper, then any added mappers.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Gives the dropdown the same list that getRequestParams searches, so each choice offered in
     * the dialog can be resolved.
     */
    private static final class GetStatsNodeParametersResponseMapperChoicesProvider extends
            NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Only the result format is checked; null and the empty string are both rejected. The project
     * value is not checked here.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/stats");

        // Only the switch decides whether the filter is sent; with the switch off and project set
        // to abc, the request is plain GET /stats and the stored text is ignored.
        if (projectEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "project", project));
        }

        builder.setBodyType(BodyType.NONE);

        builder.setResponseType("application/json");

        // Resolves the stored identifier against MAPPERS after the path, query, body type and
        // response type have been set.
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }

}
