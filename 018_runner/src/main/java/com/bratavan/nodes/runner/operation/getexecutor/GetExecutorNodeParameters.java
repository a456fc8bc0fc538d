/*
 * Holds the settings of the Get Executor node and turns them into one GET request for a single
 * executor by its ID. A static list of response mappers is built once and sorted by priority. That
 * list feeds the Result Format choices, supplies that field's default and is searched by
 * identifier when the request is built. validate rejects missing values before getRequestParams
 * assembles the method, path, path parameter, response type and mapper.
 */
package com.bratavan.nodes.runner.operation.getexecutor;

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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation;

@SuppressWarnings("restriction")
final class GetExecutorNodeParameters implements HttpRequestNodeParameters {

    /**
     * Starts as null, so a fresh node fails validate until an ID is entered. loadDefaultIfAbsent
     * makes saved settings that lack this key load that null instead of failing.
     */
    @Widget(title = "ID", description = """
	Stringified ObjectId (hexadecimal string with 24 characters).
See <a href=\"https://docs.mongodb.com/manual/reference/method/ObjectId/\">ObjectId</a>
""")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    String id = null;

    /**
     * Stores a mapper identifier, not a mapper, and defaults to the identifier of whichever mapper
     * sorts first by priority. This initializer can read MAPPERS although it is declared below,
     * because static initialization completes before any instance is built.
     */
    @Widget(title = "Result Format", description = """
	<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
	<p><b>Structured Table:</b> Returns a parsed table with data split into rows
	and columns.</p>
	<ul>
		<li><b>ID:</b> Stringified ObjectId (hexadecimal string with 24 characters).
See <a href=\"https://docs.mongodb.com/manual/reference/method/ObjectId/\">ObjectId</a></li>
		<li><b>Kind:</b> </li>
		<li><b>Description:</b> </li>
		<li><b>Tags:</b> </li>
		<li><b>Version:</b> </li>
		<li><b>Supported Archs:</b> </li>
		<li><b>Deletable:</b> </li>
		<li><b>Status:</b> </li>
		<li><b>Created At:</b> </li>
		<li><b>Updated At:</b> </li>
		<li><b>Paused:</b> </li>
		<li><b>Last Seen At:</b> </li>
		<li><b>Run Count:</b> </li>
	</ul>
	<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
	<ul>
		<li><b>body:</b> Response body</li>
		<li><b>status:</b> HTTP status code</li>
	</ul>
""")
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(GetExecutorNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Filled only in the static block. The dialog's choices provider and getRequestParams both
     * read this same list.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The Jolt shift spec sends each top-level response field to rows[0][n], and n must equal
        // the position of the matching addBodyColumn below. For example, _id goes to index 0 and
        // the first column, ID, while runCount goes to index 12 and the thirteenth column, Run
        // Count. Adding, removing or reordering a column without editing the spec shifts every
        // later value into the wrong column.
        MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"_id\":\"rows[0][0]\",\"kind\":\"rows[0][1]\",\"description\":\"rows[0][2]\",\"tags\":\"rows[0][3]\",\"version\":\"rows[0][4]\",\"supportedArchs\":\"rows[0][5]\",\"deletable\":\"rows[0][6]\",\"status\":\"rows[0][7]\",\"createdAt\":\"rows[0][8]\",\"updatedAt\":\"rows[0][9]\",\"paused\":\"rows[0][10]\",\"lastSeenAt\":\"rows[0][11]\",\"runCount\":\"rows[0][12]\"}}]")
                .addBodyColumn(new DataColumnSpecCreator("ID", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Kind", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Description", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Tags", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Version", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Supported Archs", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Deletable", BooleanCell.BooleanCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Status", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Paused", BooleanCell.BooleanCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Last Seen At", ZonedDateTimeCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Run Count", IntCell.IntCellFactory.TYPE).createSpec())
                .build());
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Mappers registered for the operation id GetExecutor join the two built-in ones. If none
        // match, only those two remain.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("GetExecutor"));
        // The sort fixes both the order of choices and the default format. List.sort is stable, so
        // mappers with equal priority keep insertion order: table first, then raw, then
        // extensions.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    private static final class GetExecutorNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return GetExecutorNodeParameters.MAPPERS;
        }
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // A whitespace-only ID such as " " passes, because only null and empty strings are
        // rejected here.
        if (id == null || id.isEmpty()) {
            throw new InvalidSettingsException("Value for “ID” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        var paramsBuilder = new HttpRequestParams.Builder();
        paramsBuilder.setMethod("GET");
        // The {id} placeholder in this template has the same name as the PATH parameter added
        // next.
        paramsBuilder.setPath("/executor/{id}");
        paramsBuilder.addParam(new Param(ParamType.PATH, "id", id));
        paramsBuilder.setBodyType(BodyType.NONE);
        paramsBuilder.setResponseType("application/json");
        // Selects from the same sorted MAPPERS list, using the identifier stored in resultFormat.
        paramsBuilder.pickResponseMapper(MAPPERS, resultFormat);
        return paramsBuilder.build();
    }

}
