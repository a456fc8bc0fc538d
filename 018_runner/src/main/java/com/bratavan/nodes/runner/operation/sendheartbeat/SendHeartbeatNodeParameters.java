/*
 * Holds the heartbeat node's dialog settings and turns them into one HTTP request description. The
 * user gives an executor ID and picks a result format from MAPPERS. MAPPERS is a static list
 * filled once at class load with a structured-table mapper, a raw body mapper and the mappers
 * ExtensionResponseMapper offers for this operation, then sorted by priority. validate rejects a
 * missing ID or format. getRequestParams builds a PUT with the ID as a path parameter, no body and
 * a JSON response type, and passes the chosen format to pickResponseMapper.
 */
package com.bratavan.nodes.runner.operation.sendheartbeat;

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
import org.knime.core.data.def.BooleanCell.BooleanCellFactory;
import org.knime.core.data.def.IntCell.IntCellFactory;
import org.knime.core.data.def.StringCell.StringCellFactory;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * Each non-static annotated field is one setting; id starts as null, so a fresh node fails
 * validate until an ID is entered.
 */
final class SendHeartbeatNodeParameters implements HttpRequestNodeParameters {

    // id
    @Widget(title = "ID", description = """
            \tStringified ObjectId (hexadecimal string with 24 characters).
            See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a>
            """)
    @Migrate(loadDefaultIfAbsent=true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    // result format
    @Widget(title = "Result Format", description = """
            \t<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            \t<p><b>Structured Table:</b> Returns a parsed table with data split into rows
            \tand columns.</p>
            \t<ul>
            \t\t<li><b>ID:</b> Stringified ObjectId (hexadecimal string with 24 characters).
            See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a></li>
            \t\t<li><b>Kind:</b> </li>
            \t\t<li><b>Description:</b> </li>
            \t\t<li><b>Tags:</b> </li>
            \t\t<li><b>Version:</b> </li>
            \t\t<li><b>Supported Archs:</b> </li>
            \t\t<li><b>Deletable:</b> </li>
            \t\t<li><b>Status:</b> </li>
            \t\t<li><b>Created At:</b> </li>
            \t\t<li><b>Updated At:</b> </li>
            \t\t<li><b>Paused:</b> </li>
            \t\t<li><b>Last Seen At:</b> </li>
            \t\t<li><b>Run Count:</b> </li>
            \t</ul>
            \t<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            \t<ul>
            \t\t<li><b>body:</b> Response body</li>
            \t\t<li><b>status:</b> HTTP status code</li>
            \t</ul>
            """)
    @ChoicesProvider(SendHeartbeatNodeParametersResponseMapperChoicesProvider.class)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Draws the result-format choices from the same MAPPERS list that getRequestParams selects
     * from, so the dialog options and the lookup share one list.
     */
    private final static class SendHeartbeatNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() { return MAPPERS; }
    }
    /**
     * Static initialisation, including the block below, finishes before any instance exists, so
     * the resultFormat default can call MAPPERS.get(0) even though it is declared above.
     */
    private static final List<ResponseMapper> MAPPERS= new ArrayList<>();
    static {
        // The Jolt shift moves each response field into one cell of row 0, and index i in
        // rows[0][i] must match the i-th body column added below. For example, runCount goes to
        // rows[0][12], the thirteenth column, Run Count, typed as an int cell; tags and
        // supportedArchs land in JSON cells.
        MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"_id\":\"rows[0][0]\",\"kind\":\"rows[0][1]\",\"description\":\"rows[0][2]\",\"tags\":\"rows[0][3]\",\"version\":\"rows[0][4]\",\"supportedArchs\":\"rows[0][5]\",\"deletable\":\"rows[0][6]\",\"status\":\"rows[0][7]\",\"createdAt\":\"rows[0][8]\",\"updatedAt\":\"rows[0][9]\",\"paused\":\"rows[0][10]\",\"lastSeenAt\":\"rows[0][11]\",\"runCount\":\"rows[0][12]\"}}]")
                .addBodyColumn(new DataColumnSpecCreator("ID", StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Kind", StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Description", StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Tags", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Version", StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Supported Archs", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Deletable", BooleanCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Status", StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Paused", BooleanCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Last Seen At", ZonedDateTimeCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Run Count", IntCellFactory.TYPE).createSpec())
                .build());
        // The raw alternative, which the dialog describes as the body plus the HTTP status in a
        // single row.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Adds the mappers ExtensionResponseMapper returns for the operation id SendHeartbeat, so
        // the choices can go beyond the two built-in mappers.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("SendHeartbeat"));
        // Sorts by ascending priority; the first entry afterwards becomes the default
        // resultFormat, so priority values, not insertion order, decide the default.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Null is the field's initial value and empty is a cleared text box; both throw an error
        // that names the setting.
        if (id == null || id.isEmpty()) {
            throw new InvalidSettingsException("Value for “ID” is required.");
        }
        // A blank format would leave pickResponseMapper nothing to choose by, so it is rejected
        // here as well.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        // The ID fills the {id} segment of the path as a PATH parameter, no request body is sent,
        // and the response is expected as JSON.
        final var builder = new HttpRequestParams.Builder();
        builder.setMethod("PUT");
        builder.setPath("/executor/{id}/heartbeat");
        builder.addParam(new Param(ParamType.PATH, "id", id));
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/json");
        // Chooses by the stored identifier among the same sorted MAPPERS the dialog offered.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
