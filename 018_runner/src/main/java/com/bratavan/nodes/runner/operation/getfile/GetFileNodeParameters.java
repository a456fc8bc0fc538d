/*
 * Holds the settings of the Get File node and converts them into a GET request for one file's
 * metadata by ID. A static, priority-sorted list of response mappers is the single source for
 * three things: the Result Format dropdown, that field's default, and the mapper chosen by
 * identifier in getRequestParams. validate must pass first: it rejects a missing ID or format,
 * after which the builder sets method, path, the id path parameter, a JSON response type and the
 * chosen mapper.
 */
package com.bratavan.nodes.runner.operation.getfile;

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
final class GetFileNodeParameters implements HttpRequestNodeParameters {

    /**
     * Null by default, so a newly added node cannot validate until an ID is given. Settings saved
     * without this key load that null default instead of raising an error.
     */
    @Widget(title = "ID", description = """
	Stringified ObjectId (hexadecimal string with 24 characters).
See <a href=\"https://docs.mongodb.com/manual/reference/method/ObjectId/\">ObjectId</a>
""")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    String id = null;

    /**
     * Holds the identifier string of a mapper. The default is taken from whichever mapper ranks
     * first after the priority sort. Reading MAPPERS here is legal despite its later declaration,
     * since this runs per instance, after the class's static block has filled and sorted the list.
     */
    @Widget(title = "Result Format", description = """
	<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
	<p><b>Structured Table:</b> Returns a parsed table with data split into rows
	and columns.</p>
	<ul>
		<li><b>ID:</b> Stringified ObjectId (hexadecimal string with 24 characters).
See <a href=\"https://docs.mongodb.com/manual/reference/method/ObjectId/\">ObjectId</a></li>
		<li><b>Kind:</b> </li>
		<li><b>Original Name:</b> File name including the extension.</li>
		<li><b>Mime Type:</b> MIME type of the file.</li>
		<li><b>Size:</b> File size in bytes.</li>
		<li><b>Path:</b> Internal storage path.</li>
		<li><b>Created At:</b> </li>
		<li><b>Updated At:</b> </li>
		<li><b>Created By:</b> </li>
		<li><b>Updated By:</b> </li>
		<li><b>Project:</b> Stringified ObjectId (hexadecimal string with 24 characters).
See <a href=\"https://docs.mongodb.com/manual/reference/method/ObjectId/\">ObjectId</a></li>
		<li><b>Deletable:</b> </li>
		<li><b>Type:</b> </li>
		<li><b>Download:</b> URL to download the file, relative the API base URL.</li>
		<li><b>Preview:</b> URL to preview the file, relative the API base URL.</li>
	</ul>
	<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
	<ul>
		<li><b>body:</b> Response body</li>
		<li><b>status:</b> HTTP status code</li>
	</ul>
""")
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(GetFileNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Written only by the static block below. Afterwards it is read by the choices provider and by
     * getRequestParams, so both see the same mappers in the same order.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // Each target rows[0][n] in the shift spec must line up with the n-th addBodyColumn call,
        // counting from zero. For example, _id lands at index 0 in ID, createdBy at index 8 in the
        // JSON column Created By, and preview at index 14 in Preview, the fifteenth and last
        // column. Every field targets row index 0, and inserting or moving a column without
        // changing the matching index misplaces all values after it.
        MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"_id\":\"rows[0][0]\",\"kind\":\"rows[0][1]\",\"originalName\":\"rows[0][2]\",\"mimeType\":\"rows[0][3]\",\"size\":\"rows[0][4]\",\"path\":\"rows[0][5]\",\"createdAt\":\"rows[0][6]\",\"updatedAt\":\"rows[0][7]\",\"createdBy\":\"rows[0][8]\",\"updatedBy\":\"rows[0][9]\",\"project\":\"rows[0][10]\",\"deletable\":\"rows[0][11]\",\"type\":\"rows[0][12]\",\"download\":\"rows[0][13]\",\"preview\":\"rows[0][14]\"}}]")
                .addBodyColumn(new DataColumnSpecCreator("ID", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Kind", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Original Name", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Mime Type", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Size", IntCell.IntCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Path", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Created By", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Updated By", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Project", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Deletable", BooleanCell.BooleanCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Download", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Preview", StringCell.StringCellFactory.TYPE).createSpec())
                .build());
        // The raw-response option, holding the response body.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Mappers registered for the operation id GetFile are appended after the two built-in
        // ones. An empty match leaves just those two.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("GetFile"));
        // Because List.sort is stable, equal priorities keep insertion order: table, raw, then
        // extensions. Whatever ends up first becomes the Result Format default.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    private static final class GetFileNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return GetFileNodeParameters.MAPPERS;
        }
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Only null or empty fails; an ID made of spaces is accepted here.
        if (id == null || id.isEmpty()) {
            throw new InvalidSettingsException("Value for “ID” is required.");
        }
        // Catches a format left null or empty, for which pickResponseMapper would have no
        // identifier to match.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        var paramsBuilder = new HttpRequestParams.Builder();
        paramsBuilder.setMethod("GET");
        // The template's {id} placeholder carries the same name as the PATH parameter added on the
        // next line.
        paramsBuilder.setPath("/file/{id}");
        paramsBuilder.addParam(new Param(ParamType.PATH, "id", id));
        paramsBuilder.setBodyType(BodyType.NONE);
        // No body is sent, and the response is expected as JSON, matching the fields named in the
        // shift spec.
        paramsBuilder.setResponseType("application/json");
        // Looks up the mapper in the same sorted MAPPERS list by the stored resultFormat
        // identifier.
        paramsBuilder.pickResponseMapper(MAPPERS, resultFormat);
        return paramsBuilder.build();
    }

}
