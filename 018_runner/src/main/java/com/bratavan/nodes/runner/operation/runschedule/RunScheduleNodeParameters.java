/*
 * Holds the settings of the schedule-run node and turns them into a PUT request to
 * /schedule/{id}/run with no body. A static list of response mappers is built and sorted once.
 * That list supplies the Result Format dropdown and is also the pool from which getRequestParams
 * picks the mapper named by resultFormat. validate rejects a missing ID or result format before a
 * request is built.
 */
package com.bratavan.nodes.runner.operation.runschedule;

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
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.IntCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

final class RunScheduleNodeParameters implements HttpRequestNodeParameters {

    /**
     * Fills the {id} path segment. It starts as null, so validate rejects the settings until a
     * value is entered; validate also rejects an empty string, matching the widget's
     * minimum-length rule.
     */
    @Widget(title = "ID", description = """
                    \tStringified ObjectId (hexadecimal string with 24 characters).
                    See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a>
                    """)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String id = null;

    /**
     * Stores the identifier of the chosen mapper, not the mapper itself. The initializer can read
     * MAPPERS because static initialization finishes before any instance exists, so the list is
     * already filled and sorted. The default is therefore the first mapper after sorting by
     * priority.
     */
    @Widget(title = "Result Format", description = """
                    	<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
                    	<p><b>Structured Table:</b> Returns a parsed table with data split into rows
                    	and columns.</p>
                    	<ul>
                    		<li><b>ID:</b> Stringified ObjectId (hexadecimal string with 24 characters).
                    See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a></li>
                    		<li><b>Kind:</b> </li>
                    		<li><b>Environment:</b> </li>
                    		<li><b>Schedule:</b> </li>
                    		<li><b>Description:</b> </li>
                    		<li><b>Active:</b> </li>
                    		<li><b>Status:</b> </li>
                    		<li><b>Cancelable:</b> </li>
                    		<li><b>Deletable:</b> </li>
                    		<li><b>Retryable:</b> </li>
                    		<li><b>Artifact:</b> </li>
                    		<li><b>Created At:</b> </li>
                    		<li><b>Updated At:</b> </li>
                    		<li><b>Created By:</b> </li>
                    		<li><b>Updated By:</b> </li>
                    		<li><b>Started At:</b> </li>
                    		<li><b>Finished At:</b> </li>
                    		<li><b>Project:</b> Stringified ObjectId (hexadecimal string with 24 characters).
                    See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a></li>
                    		<li><b>Source:</b> </li>
                    		<li><b>Tags:</b> </li>
                    		<li><b>Executor:</b> </li>
                    		<li><b>Estimated Running Duration in Seconds:</b> </li>
                    	</ul>
                    	<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
                    	<ul>
                    		<li><b>body:</b> Response body</li>
                    		<li><b>status:</b> HTTP status code</li>
                    	</ul>
                    """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(RunScheduleNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Shared by every instance and by the choices provider. Its order after sorting is the
     * dropdown order and decides the default format.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        // The Jolt shift copies each top-level response field into one cell of row 0, and each
        // cell index must equal the position of the matching addBodyColumn call. For example, kind
        // goes to rows[0][1], the second column, Kind, and estimatedRunningDurationInSeconds goes
        // to rows[0][21], the twenty-second column. Adding or reordering a field means changing
        // the spec and the column list together.
        MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"_id\":\"rows[0][0]\",\"kind\":\"rows[0][1]\",\"environment\":\"rows[0][2]\",\"schedule\":\"rows[0][3]\",\"description\":\"rows[0][4]\",\"active\":\"rows[0][5]\",\"status\":\"rows[0][6]\",\"cancelable\":\"rows[0][7]\",\"deletable\":\"rows[0][8]\",\"retryable\":\"rows[0][9]\",\"artifact\":\"rows[0][10]\",\"createdAt\":\"rows[0][11]\",\"updatedAt\":\"rows[0][12]\",\"createdBy\":\"rows[0][13]\",\"updatedBy\":\"rows[0][14]\",\"startedAt\":\"rows[0][15]\",\"finishedAt\":\"rows[0][16]\",\"project\":\"rows[0][17]\",\"source\":\"rows[0][18]\",\"tags\":\"rows[0][19]\",\"executor\":\"rows[0][20]\",\"estimatedRunningDurationInSeconds\":\"rows[0][21]\"}}]")
                .addBodyColumn(new DataColumnSpecCreator("ID", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Kind", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Environment", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Schedule", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Description", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Active", BooleanCell.BooleanCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Status", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Cancelable", BooleanCell.BooleanCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Deletable", BooleanCell.BooleanCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Retryable", BooleanCell.BooleanCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Artifact", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Created By", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Updated By", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Started At", ZonedDateTimeCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Finished At", ZonedDateTimeCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Project", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Source", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Tags", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Executor", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Estimated Running Duration in Seconds", IntCell.IntCellFactory.TYPE).createSpec())
                .build());
        // Raw Response option: per the format description, it gives one row holding the body and
        // the HTTP status.
        MAPPERS.add(new SimpleResponseMapper.Builder()
                .withBody()
                .build());
        // Appends the mappers that ExtensionResponseMapper returns for the operation ID
        // RunSchedule, which may be none. This happens before sorting so that they take part in
        // the priority order.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("RunSchedule"));
        // Sorts ascending by priority, so the smallest value comes first and becomes the default.
        // List.sort is stable, so equal priorities keep insertion order, and the table mapper then
        // stays ahead of the raw one.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Feeds the same MAPPERS list to the Result Format dropdown, so the offered identifiers are
     * exactly those that pickResponseMapper searches.
     */
    private static final class RunScheduleNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Rejects a null or empty ID or result format with a message naming the field. Whitespace-only
     * values pass, since only isEmpty is checked.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if (id == null || id.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cID\u201d is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }
    }

    /**
     * Assembles the request from a fixed method, path and response type plus the user's ID. It
     * then attaches the mapper from MAPPERS whose identifier equals resultFormat.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        final var builder = new HttpRequestParams.Builder();
        builder.setMethod("PUT");
        builder.setPath("/schedule/{id}/run");
        // The parameter name matches the {id} placeholder in the path set above.
        builder.addParam(new Param(ParamType.PATH, "id", id));
        // The request is sent with no body, so the path parameter is its only input.
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/json");
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }

}
