/*
 * Holds the dialog settings of the upload-file node and turns them into a multipart POST on the
 * upload path. The multipart body carries two parts: the local file chosen in the dialog and the
 * project value. A static list of response mappers is built and sorted once. That one list
 * supplies both the Result Format choices and the lookup in getRequestParams. validate only checks
 * that each of the three settings is non-empty.
 */
package com.bratavan.nodes.runner.operation.uploadfile;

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
import org.knime.core.webui.node.dialog.defaultdialog.internal.file.FileSelectionWidget;
import org.knime.core.webui.node.dialog.defaultdialog.internal.file.FileSystemOption;
import org.knime.core.webui.node.dialog.defaultdialog.internal.file.SingleFileSelectionMode;
import org.knime.core.webui.node.dialog.defaultdialog.internal.file.WithFileSystem;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

/**
 * resultFormat's initializer reads MAPPERS even though MAPPERS is declared further down. This
 * works because the static block finishes when the class initializes, before any instance field
 * initializer runs. The file widget limits selection to one file on the local file system.
 */
final class UploadFileNodeParameters implements HttpRequestNodeParameters {

    // -------------------------------------------------------------------------
    // File parameter
    // -------------------------------------------------------------------------
    @Widget(title = "File", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @FileSelectionWidget(SingleFileSelectionMode.FILE)
    @WithFileSystem(FileSystemOption.LOCAL)
    String file = "";

    // -------------------------------------------------------------------------
    // Project parameter
    // -------------------------------------------------------------------------
    @Widget(title = "Project", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String project = null;

    // -------------------------------------------------------------------------
    // Result Format parameter
    // -------------------------------------------------------------------------
    @Widget(title = "Result Format", description = """
    \t<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
    \t<p><b>Structured Table:</b> Returns a parsed table with data split into rows
    \tand columns.</p>
    \t<ul>
    \t\t<li><b>ID:</b> Stringified ObjectId (hexadecimal string with 24 characters).
    See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a></li>
    \t\t<li><b>Kind:</b> </li>
    \t\t<li><b>Original Name:</b> File name including the extension.</li>
    \t\t<li><b>Mime Type:</b> MIME type of the file.</li>
    \t\t<li><b>Size:</b> File size in bytes.</li>
    \t\t<li><b>Path:</b> Internal storage path.</li>
    \t\t<li><b>Created At:</b> </li>
    \t\t<li><b>Updated At:</b> </li>
    \t\t<li><b>Created By:</b> </li>
    \t\t<li><b>Updated By:</b> </li>
    \t\t<li><b>Project:</b> Stringified ObjectId (hexadecimal string with 24 characters).
    See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a></li>
    \t\t<li><b>Deletable:</b> </li>
    \t\t<li><b>Type:</b> </li>
    \t\t<li><b>Download:</b> URL to download the file, relative the API base URL.</li>
    \t\t<li><b>Preview:</b> URL to preview the file, relative the API base URL.</li>
    \t</ul>
    \t<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
    \t<ul>
    \t\t<li><b>body:</b> Response body</li>
    \t\t<li><b>status:</b> HTTP status code</li>
    \t</ul>
    """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(UploadFileNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Filled once in the static block: the structured-table mapper, the simple body mapper, then
     * whatever extension mappers match this operation id, all sorted by priority at the end. The
     * entry at index 0 after sorting becomes the default Result Format.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        // The shift spec moves each top-level key of the JSON response into one cell of the first
        // row. Its index must match the position of the column added below: size goes to
        // rows[0][4], the fifth column, Size, an int column. Inserting or reordering a column
        // means renumbering all fifteen indexes. createdBy and updatedBy go into JSON columns, so
        // whatever those keys hold is kept in JSON cells.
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
            .build()
        );
        // Second built-in entry, a simple mapper configured only with withBody.
        MAPPERS.add(new SimpleResponseMapper.Builder()
            .withBody()
            .build()
        );
        // Matched by the same operation id that the factory lists among its keywords.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("UploadFile"));
        // Ascending by priority. List.sort is stable, so mappers with equal priority keep the
        // order they were added in.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    private static final class UploadFileNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            // Returns the list itself, so the dialog sees the same entries and order that
            // getRequestParams searches.
            return MAPPERS;
        }
    }

    /**
     * Checks run in field order and stop at the first failure, so only one missing value is
     * reported at a time. Null and empty both fail, but whitespace-only text passes, since isEmpty
     * only tests length.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        // file starts as an empty string rather than null, so the isEmpty test is what stops a new
        // node until a file is picked.
        if (file == null || file.isEmpty()) {
            throw new InvalidSettingsException("Value for “File” is required.");
        }
        // project starts as null, so a new node fails here until a value is entered.
        if (project == null || project.isEmpty()) {
            throw new InvalidSettingsException("Value for “Project” is required.");
        }
        // Normally holds the identifier of the first sorted mapper, which it gets as its default.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("POST");
        builder.setPath("/file/upload");
        // Multipart, so the file and project both travel as parts of the request body rather than
        // in the path or query.
        builder.setBodyType(BodyType.MULTIPART);
        // The selected path is wrapped in File, and the part is named file.
        builder.addParam(new Param(ParamType.BODY, "file", new File(file)));
        builder.addParam(new Param(ParamType.BODY, "project", project));
        // JSON is what the structured-table mapper's Jolt spec works on.
        builder.setResponseType("application/json");
        // Picks from the same list the dialog offered, by the identifier stored in resultFormat.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
