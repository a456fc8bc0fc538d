/*
 * Holds the settings of the Get Project node and turns them into one GET request on the project
 * route. The ID and the chosen result format belong to each instance. The list of response mappers
 * is static and shared: it is filled and sorted once at class load, offered as dialog choices by
 * the nested provider, and passed again at request time together with the stored resultFormat
 * identifier. validate rejects a null or empty ID or format. getRequestParams sets the method,
 * path parameter, body type, response type and mapper.
 */
package com.bratavan.nodes.runner.operation.getproject;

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
final class GetProjectNodeParameters implements HttpRequestNodeParameters {

    /**
     * Required project ID. The widget flags an empty entry in the dialog. With
     * loadDefaultIfAbsent, stored settings that lack this key load the null default, and validate
     * then rejects them.
     */
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    @Widget(title = "ID", description = """
        	Stringified ObjectId (hexadecimal string with 24 characters).
        See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a>
        """)
    @Migrate(loadDefaultIfAbsent = true)
    String id = null;

    /**
     * Stores the identifier of one entry in MAPPERS, not the mapper object. The default is read
     * when an instance is created, and by then the static block has run. So the default is the
     * identifier of the first mapper after the priority sort. Loading this setting is handed to
     * NodeParametersUtils.ResponseMapperMigration.
     */
    @Widget(title = "Result Format", description = """
        	<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        	<p><b>Structured Table:</b> Returns a parsed table with data split into rows
        	and columns.</p>
        	<ul>
        		<li><b>ID:</b> Stringified ObjectId (hexadecimal string with 24 characters).
        See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a></li>
        		<li><b>Kind:</b> </li>
        		<li><b>Description:</b> </li>
        		<li><b>Deletable:</b> </li>
        		<li><b>Created At:</b> </li>
        		<li><b>Updated At:</b> </li>
        		<li><b>Created By:</b> </li>
        		<li><b>Updated By:</b> </li>
        		<li><b>Environment Count:</b> </li>
        		<li><b>File Count:</b> </li>
        		<li><b>Schedule Count:</b> </li>
        		<li><b>Run Count:</b> </li>
        		<li><b>Member Count:</b> </li>
        		<li><b>Role:</b> </li>
        	</ul>
        	<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
        	<ul>
        		<li><b>body:</b> Response body</li>
        		<li><b>status:</b> HTTP status code</li>
        	</ul>
        """)
    @ChoicesProvider(GetProjectNodeParametersResponseMapperChoicesProvider.class)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Supplies the Result Format choices in the dialog. It returns the same static list instance
     * that getRequestParams passes on, so the dialog shows the mappers in the priority order used
     * at request time.
     */
    private static final class GetProjectNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * It is declared below resultFormat, but static fields and the static block are set up when
     * the class loads. That happens before any instance field initializer calls MAPPERS.get(0).
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The Jolt shift spec moves each top-level response key into a cell of row 0. The index n
        // in rows[0][n] lines up with the n-th addBodyColumn call, counting from 0. For example,
        // deletable goes to rows[0][3], the fourth column, which is typed boolean. A new field
        // needs both a spec entry and a column at the same index.
        MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"_id\":\"rows[0][0]\",\"kind\":\"rows[0][1]\",\"description\":\"rows[0][2]\",\"deletable\":\"rows[0][3]\",\"createdAt\":\"rows[0][4]\",\"updatedAt\":\"rows[0][5]\",\"createdBy\":\"rows[0][6]\",\"updatedBy\":\"rows[0][7]\",\"environmentCount\":\"rows[0][8]\",\"fileCount\":\"rows[0][9]\",\"scheduleCount\":\"rows[0][10]\",\"runCount\":\"rows[0][11]\",\"memberCount\":\"rows[0][12]\",\"role\":\"rows[0][13]\"}}]") //
                .addBodyColumn(new DataColumnSpecCreator("ID", StringCell.StringCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Kind", StringCell.StringCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Description", StringCell.StringCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Deletable", BooleanCell.BooleanCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Created By", JSONCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Updated By", JSONCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Environment Count", IntCell.IntCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("File Count", IntCell.IntCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Schedule Count", IntCell.IntCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Run Count", IntCell.IntCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Member Count", IntCell.IntCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Role", StringCell.StringCellFactory.TYPE).createSpec()) //
                .build());
        // The second built-in choice is a SimpleResponseMapper built with withBody. It uses no
        // Jolt spec and declares no typed columns.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Appends whatever mappers this call returns for the operation id "GetProject". If it
        // returns none, only the two built-in mappers remain.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("GetProject"));
        // Sorts in ascending priority order. List.sort is stable, so mappers with equal priority
        // keep the order in which they were added. This order sets both the dialog choice order
        // and the default resultFormat.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Only null and the empty string are rejected; a whitespace-only ID passes because just
        // isEmpty is checked.
        if (id == null || id.isEmpty()) {
            throw new InvalidSettingsException("Value for “ID” is required.");
        }

        // The same null-or-empty rule applies to the mapper identifier. Any other non-empty string
        // passes this check.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        // Each call starts a fresh builder, so no request state carries over between calls.
        final var builder = new HttpRequestParams.Builder();

        builder.setMethod("GET");

        builder.setPath("/project/{id}");
        // The parameter name "id" matches the {id} placeholder in the path set just above. The two
        // must be renamed together.
        builder.addParam(new Param(ParamType.PATH, "id", id));
        // A GET request carries no body here, so the body type is NONE.
        builder.setBodyType(BodyType.NONE);
        // Expects JSON back, which is the input format that the Jolt spec of the structured mapper
        // works on.
        builder.setResponseType("application/json");

        // Passes the whole sorted list with the stored identifier, so the mapper is chosen from
        // the same list the dialog offered.
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }
}
