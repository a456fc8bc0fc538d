/*
 * Holds the settings of a file upload and turns them into one multipart POST to /file/uploads that
 * carries every chosen local file plus a project value. FilesPersistor stores the file rows as a
 * flat string array. The result format is chosen from MAPPERS, which the static block fills and
 * sorts by priority. getRequestParams relies on the checks in validate: it uses each path and the
 * result format as they stand and picks the mapper whose identifier matches resultFormat.
 */
package com.bratavan.nodes.runner.operation.uploadfiles;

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
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.webui.node.dialog.defaultdialog.internal.file.FileSelectionWidget;
import org.knime.core.webui.node.dialog.defaultdialog.internal.file.FileSystemOption;
import org.knime.core.webui.node.dialog.defaultdialog.internal.file.SingleFileSelectionMode;
import org.knime.core.webui.node.dialog.defaultdialog.internal.file.WithFileSystem;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.WidgetGroup;
import org.knime.node.parameters.array.ArrayWidget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.persistence.NodeParametersPersistor;
import org.knime.node.parameters.persistence.Persistor;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * Node parameters of the Upload Files node.
 */
@SuppressWarnings("restriction")
final class UploadFilesNodeParameters implements HttpRequestNodeParameters { //NOSONAR Upload Files parameters class

    /**
     * One row per file to upload, saved and loaded through FilesPersistor under the single key
     * "files" rather than through per-row settings.
     */
    @Widget(title = "Files", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(FilesPersistor.class)
    Files[] files;

    /**
     * One row of the array widget, holding the path of a single local file picked in a file-only
     * chooser; a null text means no file has been chosen yet.
     */
    static final class Files implements WidgetGroup {
        @Widget(title = "File", description = "")
        @FileSelectionWidget(SingleFileSelectionMode.FILE)
        @WithFileSystem(FileSystemOption.LOCAL)
        String text;

        Files() {}
        Files(final String text) {
            this.text = text;
        }
    }

    /**
     * Flattens the rows to a plain string array of paths and back, so a stored setting is just the
     * list of paths in row order.
     */
    private static final class FilesPersistor implements NodeParametersPersistor<Files[]> {
        /**
         * A null path stands for an empty row. Both a fresh node and settings without the key
         * start with one such row, which validate then rejects until a file is chosen.
         */
        static final String DEFAULT_ELEMENT_VALUE = null;
        static final String CONFIG_KEY = "files";

        @Override
        public Files[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // If the key is absent, the result is one row with a null path. Otherwise each stored
            // string becomes one row in the same order: ["a.txt", "b.pdf"] gives two rows, and an
            // empty stored array gives no rows.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[]{DEFAULT_ELEMENT_VALUE}))
                .map(Files::new)
                .toArray(Files[]::new);
        }

        @Override
        public void save(final Files[] obj, final NodeSettingsWO settings) {
            // Writes the paths in row order, so load rebuilds the same rows in the same order.
            final var stringArray = Arrays.stream(obj)
                .map(s -> s.text)
                .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        /**
         * Names the one settings key this persistor reads and writes.
         */
        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }
    }

    /**
     * Starts with a single empty row, so the dialog shows one file field from the outset.
     */
    UploadFilesNodeParameters() {
        files = new Files[]{ new Files(FilesPersistor.DEFAULT_ELEMENT_VALUE) };
    }

    /**
     * Sent as the multipart "project" part. The widget flags empty input in the dialog, and
     * validate rejects null or empty values when the node runs.
     */
    @Widget(title = "Project", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String project;

    /**
     * Defaults to the identifier of MAPPERS' first entry. After the sort in the static block, that
     * is the mapper with the smallest priority. The static block has finished before any instance
     * exists, so the list is already filled here.
     */
    @Widget(title = "Result Format", description = "\t<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n"
        + "\t<p><b>Structured Table:</b> Returns a parsed table with data split into rows\n"
        + "\tand columns.</p>\n"
        + "\t<ul>\n"
        + "\t\t<li><b>ID:</b> Stringified ObjectId (hexadecimal string with 24 characters).\n"
        + "See <a href=\"https://docs.mongodb.com/manual/reference/method/ObjectId/\">ObjectId</a></li>\n"
        + "\t\t<li><b>Kind:</b> </li>\n"
        + "\t\t<li><b>Original Name:</b> File name including the extension.</li>\n"
        + "\t\t<li><b>Mime Type:</b> MIME type of the file.</li>\n"
        + "\t\t<li><b>Size:</b> File size in bytes.</li>\n"
        + "\t\t<li><b>Path:</b> Internal storage path.</li>\n"
        + "\t\t<li><b>Created At:</b> </li>\n"
        + "\t\t<li><b>Updated At:</b> </li>\n"
        + "\t\t<li><b>Created By:</b> </li>\n"
        + "\t\t<li><b>Updated By:</b> </li>\n"
        + "\t\t<li><b>Project:</b> Stringified ObjectId (hexadecimal string with 24 characters).\n"
        + "See <a href=\"https://docs.mongodb.com/manual/reference/method/ObjectId/\">ObjectId</a></li>\n"
        + "\t\t<li><b>Deletable:</b> </li>\n"
        + "\t\t<li><b>Type:</b> </li>\n"
        + "\t\t<li><b>Download:</b> URL to download the file, relative the API base URL.</li>\n"
        + "\t\t<li><b>Preview:</b> URL to preview the file, relative the API base URL.</li>\n"
        + "\t</ul>\n"
        + "\t<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n"
        + "\t<ul>\n"
        + "\t\t<li><b>body:</b> Response body</li>\n"
        + "\t\t<li><b>status:</b> HTTP status code</li>\n"
        + "\t</ul>\n")
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(UploadFilesNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Gives the shared choices provider this node's mapper list, so the dialog offers exactly the
     * entries of MAPPERS.
     */
    private static final class UploadFilesNodeParametersResponseMapperChoicesProvider
        extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Filled once in the static block below. Its order after sorting decides both the dialog's
     * choices and the default result format.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        // maps each element of the response array to one row of the structured table
        MAPPERS.add(new TransformToTableMapper.Builder() //
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"*\":{\"_id\":\"rows[#2][0]\",\"kind\":\"rows[#2][1]\",\"originalName\":\"rows[#2][2]\",\"mimeType\":\"rows[#2][3]\",\"size\":\"rows[#2][4]\",\"path\":\"rows[#2][5]\",\"createdAt\":\"rows[#2][6]\",\"updatedAt\":\"rows[#2][7]\",\"createdBy\":\"rows[#2][8]\",\"updatedBy\":\"rows[#2][9]\",\"project\":\"rows[#2][10]\",\"deletable\":\"rows[#2][11]\",\"type\":\"rows[#2][12]\",\"download\":\"rows[#2][13]\",\"preview\":\"rows[#2][14]\"}}}]") //
            .addBodyColumn(new DataColumnSpecCreator("ID", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Kind", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Original Name", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Mime Type", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Size", IntCell.IntCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Path", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Created By", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Updated By", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Project", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Deletable", BooleanCell.BooleanCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Download", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Preview", StringCell.StringCellFactory.TYPE).createSpec()) //
            .build());
        // The second built-in choice returns the response without parsing it into the fifteen
        // structured columns, which matches the Raw Response format in the description.
        MAPPERS.add(new SimpleResponseMapper.Builder() //
            .withBody() //
            .build());
        // Adds any extra mappers registered for the operation id "UploadFiles"; there may be none.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("UploadFiles"));
        // Sorts ascending by priority. List.sort is stable, so mappers with equal priority keep
        // their insertion order: if all three built-in and extension entries tie, the structured
        // table stays first and remains the default.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Checks files, then project, then result format, and reports only the first failure found.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        // An empty array is rejected, as is any row whose path is null or empty.
        if (this.files == null || this.files.length == 0 || Arrays.stream(this.files).anyMatch(f -> f.text == null || f.text.isEmpty())) {
            throw new InvalidSettingsException("Value for “Files” is required.");
        }
        if (this.project == null || this.project.isEmpty()) {
            throw new InvalidSettingsException("Value for “Project” is required.");
        }
        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Builds a fresh request on each call from the current field values; nothing is cached between
     * calls.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("POST");
        builder.setPath("/file/uploads");
        // Multipart is needed because the body mixes file parts with a plain text part.
        builder.setBodyType(BodyType.MULTIPART);
        // Adds one multipart "files" part per row, in row order, all under the same name. Each
        // path is set, as validate checks.
        Arrays.stream(files).forEach(f -> builder.addParam(new Param(ParamType.BODY, "files", new File(f.text))));
        // Added after all the file parts, so the project part follows them in the request body.
        builder.addParam(new Param(ParamType.BODY, "project", project));
        builder.setResponseType("application/json");
        // Chooses, among MAPPERS, the mapper whose identifier equals resultFormat; it decides how
        // the JSON response becomes the output table.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
