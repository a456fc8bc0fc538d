/*
 * Holds the settings of the Get Environment node and turns them into a GET request for one
 * environment by id, expecting JSON back. The response can be mapped in several ways. The
 * structured mapper reshapes the JSON object into a single table row with typed columns. The raw
 * mapper returns the body, and extension mappers may add further formats. One static MAPPERS list
 * feeds the dialog's format choices, the default format and pickResponseMapper, so all three see
 * the same mappers in the same order.
 */
package com.bratavan.nodes.runner.operation.getenvironment;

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

@SuppressWarnings("restriction")
final class GetEnvironmentNodeParameters implements HttpRequestNodeParameters {

    @Widget(title = "ID", description = """
            \tStringified ObjectId (hexadecimal string with 24 characters).
            See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a>
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    @Widget(title = "Result Format", description = """
            \t<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            \t<p><b>Structured Table:</b> Returns a parsed table with data split into rows
            \tand columns.</p>
            \t<ul>
            \t\t<li><b>ID:</b> Stringified ObjectId (hexadecimal string with 24 characters).
            See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a></li>
            \t\t<li><b>Kind:</b> </li>
            \t\t<li><b>Description:</b> </li>
            \t\t<li><b>Type:</b> </li>
            \t\t<li><b>Deletable:</b> </li>
            \t\t<li><b>Cacheable:</b> </li>
            \t\t<li><b>Latest Run:</b> </li>
            \t\t<li><b>Token:</b> </li>
            \t\t<li><b>Notes:</b> Markdown-formatted notes about the environment.</li>
            \t\t<li><b>Additional Docker Instructions:</b> Additional Dockerfile Instructions.</li>
            \t\t<li><b>Additional Files:</b> </li>
            \t\t<li><b>Created At:</b> </li>
            \t\t<li><b>Updated At:</b> </li>
            \t\t<li><b>Created By:</b> </li>
            \t\t<li><b>Updated By:</b> </li>
            \t\t<li><b>Project:</b> Stringified ObjectId (hexadecimal string with 24 characters).
            See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a></li>
            \t\t<li><b>Tags:</b> </li>
            \t\t<li><b>KNIME Version:</b> </li>
            \t\t<li><b>Repositories:</b> </li>
            \t\t<li><b>IUs:</b> </li>
            \t\t<li><b>EPF File:</b> </li>
            \t\t<li><b>EPF Rows:</b> </li>
            \t\t<li><b>JVM Arguments:</b> </li>
            \t\t<li><b>Use JVM Arguments:</b> </li>
            \t</ul>
            \t<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            \t<ul>
            \t\t<li><b>body:</b> Response body</li>
            \t\t<li><b>status:</b> HTTP status code</li>
            \t</ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(GetEnvironmentNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Returns the shared list itself, so the dialog shows the mappers in the same sorted order
     * that pickResponseMapper searches.
     */
    private final static class GetEnvironmentNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public java.util.List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Filled once in the static block below and never changed afterwards.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        // The Jolt shift moves each top-level response field into cell n of row 0, and n must
        // match the position of the column added for it. For example, kind goes to rows[0][1],
        // which is the second column, Kind. vmargsEnabled goes to rows[0][23], the twenty-fourth
        // and last column, Use JVM Arguments, a boolean. Adding, removing or reordering a column
        // without changing the matching index in the spec shifts every later value into the wrong
        // column.
        MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping(
                        """
                            [{"operation":"shift","spec":{"_id":"rows[0][0]","kind":"rows[0][1]","description":"rows[0][2]","type":"rows[0][3]","deletable":"rows[0][4]","cacheable":"rows[0][5]","latestRun":"rows[0][6]","token":"rows[0][7]","notes":"rows[0][8]","additionalDockerInstructions":"rows[0][9]","additionalFiles":"rows[0][10]","createdAt":"rows[0][11]","updatedAt":"rows[0][12]","createdBy":"rows[0][13]","updatedBy":"rows[0][14]","project":"rows[0][15]","tags":"rows[0][16]","knimeVersion":"rows[0][17]","repositories":"rows[0][18]","ius":"rows[0][19]","epfFile":"rows[0][20]","epfRows":"rows[0][21]","vmargs":"rows[0][22]","vmargsEnabled":"rows[0][23]"}}]"""
                )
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
        // The raw-body mapper is added after the structured one. If both have equal priority, the
        // stable sort keeps the structured table first, so it becomes the default format.
        MAPPERS.add(new SimpleResponseMapper.Builder()
                .withBody()
                .build());
        // Extension mappers registered for GetEnvironment join the list before sorting, so a low
        // enough priority can place one of them ahead of the built-in formats.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("GetEnvironment"));
        // List.sort is stable, so mappers with equal priority keep their insertion order.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Both fields are required, and the id is checked first, so an empty id is reported even
        // when the format is also missing.
        if (this.id == null || this.id.isEmpty()) {
            throw new InvalidSettingsException("Value for “ID” is required.");
        }
        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestNodeParameters.HttpRequestParams getRequestParams() {
        final HttpRequestNodeParameters.HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        // The {id} placeholder pairs with the PATH parameter named id that is added next.
        builder.setPath("/environment/{id}");
        builder.addParam(new Param(HttpRequestNodeParameters.ParamType.PATH, "id", this.id));
        builder.setBodyType(HttpRequestNodeParameters.BodyType.NONE);
        // Declares JSON as the expected response, which is what the Jolt mapping of the structured
        // format reads.
        builder.setResponseType("application/json");
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }

}
