/*
 * Holds the dialog settings for the List Files node and turns them into a GET /file request. Four
 * optional query fields (type, q, project and sort) are each paired with a boolean toggle that
 * shows the field in the dialog and decides whether getRequestParams sends it. MAPPERS is filled
 * once in the static block with a Jolt table mapper, a raw-body mapper and the extension mappers
 * for ListFiles, then sorted by priority. It backs the Result Format dropdown, its default and the
 * mapper picked at request time.
 */
package com.bratavan.nodes.runner.operation.listfiles;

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

final class ListFilesNodeParameters implements HttpRequestNodeParameters {

    /**
     * Limits Type to the two TYPE_VALUES entries; the context argument is ignored.
     */
    private static final class TypeChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(TYPE_VALUES);
        }
    }

    /**
     * Limits Sort to the SORT_VALUES entries; the context argument is ignored.
     */
    private static final class SortChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(SORT_VALUES);
        }
    }

    /**
     * Toggle for the type query parameter: through TypeEnabledRef it shows the Type field and
     * gates whether the parameter is sent. It loads as false when absent from older settings.
     */
    @Widget(title = "Set Type", description = "Enable to set the optional field <b>Type</b>")
    @ValueReference(TypeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean typeEnabled = false;

    private static final class TypeEnabledRef implements BooleanReference {
    }

    /**
     * Defaults to artifact, the first TYPE_VALUES entry. Static arrays are set up before instance
     * initializers run, so the array declared below is already filled here.
     */
    @Widget(title = "Type", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = TypeEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(TypeChoicesProvider.class)
    String type = TYPE_VALUES[0];

    /**
     * The chosen entry is sent verbatim as the type query value.
     */
    private static final String[] TYPE_VALUES = new String[]{
            "artifact",
            "upload"
    };

    /**
     * Toggle for q: it shows the Query field and gates whether q is sent.
     */
    @Widget(title = "Set Query", description = "Enable to set the optional field <b>Query</b>")
    @ValueReference(QEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean qEnabled = false;

    private static final class QEnabledRef implements BooleanReference {
    }

    /**
     * Free text that stays null until the user enters something; it is sent only while qEnabled is
     * true.
     */
    @Widget(title = "Query", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = QEnabledRef.class, type = Effect.EffectType.SHOW)
    String q = null;

    /**
     * Toggle for project: it shows the Project field and gates whether project is sent.
     */
    @Widget(title = "Set Project", description = "Enable to set the optional field <b>Project</b>")
    @ValueReference(ProjectEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean projectEnabled = false;

    private static final class ProjectEnabledRef implements BooleanReference {
    }

    /**
     * Taken as typed: the ObjectId format named in the description is not checked before the value
     * is sent.
     */
    @Widget(title = "Project", description = """
            \tStringified ObjectId (hexadecimal string with 24 characters).
            See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a>
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ProjectEnabledRef.class, type = Effect.EffectType.SHOW)
    String project = null;

    /**
     * Toggle for sort: it shows the Sort field and gates whether sort is sent.
     */
    @Widget(title = "Set Sort", description = "Enable to set the optional field <b>Sort</b>")
    @ValueReference(SortEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean sortEnabled = false;

    private static final class SortEnabledRef implements BooleanReference {
    }

    /**
     * Defaults to originalName, the first SORT_VALUES entry.
     */
    @Widget(title = "Sort", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = SortEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(SortChoicesProvider.class)
    String sort = SORT_VALUES[0];

    /**
     * originalName appears only in plain form, while size and updatedAt also appear with a leading
     * '-'; the chosen string is sent unchanged.
     */
    private static final String[] SORT_VALUES = new String[]{
            "originalName",
            "size",
            "-size",
            "updatedAt",
            "-updatedAt"
    };

    /**
     * Holds a mapper identifier; its default is whichever mapper sorts first by priority in
     * MAPPERS.
     */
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
    @ChoicesProvider(ListFilesNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Gives the shared choices provider the same MAPPERS list, so the dropdown and
     * getRequestParams offer the same options.
     */
    private static final class ListFilesNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Written only in the static block; its order after sorting decides the default Result Format.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The shift spec maps each element of the response's files array to rows[i][n], with #2
        // giving the element's array index; for example, files[2].size lands at rows[2][4] and
        // becomes the Size IntCell of the third row. The n values 0 to 14 follow the order of the
        // 15 addBodyColumn calls below, so inserting or moving a column means renumbering the spec
        // as well.
        MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"files\":{\"*\":{\"_id\":\"rows[#2][0]\",\"kind\":\"rows[#2][1]\",\"originalName\":\"rows[#2][2]\",\"mimeType\":\"rows[#2][3]\",\"size\":\"rows[#2][4]\",\"path\":\"rows[#2][5]\",\"createdAt\":\"rows[#2][6]\",\"updatedAt\":\"rows[#2][7]\",\"createdBy\":\"rows[#2][8]\",\"updatedBy\":\"rows[#2][9]\",\"project\":\"rows[#2][10]\",\"deletable\":\"rows[#2][11]\",\"type\":\"rows[#2][12]\",\"download\":\"rows[#2][13]\",\"preview\":\"rows[#2][14]\"}}}}]")
                .addBodyColumn(
                        new DataColumnSpecCreator("ID", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(
                        new DataColumnSpecCreator("Kind", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(
                        new DataColumnSpecCreator("Original Name", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(
                        new DataColumnSpecCreator("Mime Type", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(
                        new DataColumnSpecCreator("Size", IntCell.IntCellFactory.TYPE).createSpec())
                .addBodyColumn(
                        new DataColumnSpecCreator("Path", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(
                        new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
                .addBodyColumn(
                        new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())
                .addBodyColumn(
                        new DataColumnSpecCreator("Created By", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(
                        new DataColumnSpecCreator("Updated By", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(
                        new DataColumnSpecCreator("Project", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(
                        new DataColumnSpecCreator("Deletable", BooleanCell.BooleanCellFactory.TYPE).createSpec())
                .addBodyColumn(
                        new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(
                        new DataColumnSpecCreator("Download", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(
                        new DataColumnSpecCreator("Preview", StringCell.StringCellFactory.TYPE).createSpec())
                .build());

        // Raw Response mapper, built with the body, as the alternative to the parsed table.
        MAPPERS.add(new SimpleResponseMapper.Builder()
                .withBody()
                .build());

        // Appends the extension mappers registered under the ListFiles operation id.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("ListFiles"));

        // The sort by priority is stable, so ties keep their insertion order, and index 0 becomes
        // the default resultFormat.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Fails only on a null or empty Result Format; an identifier that is not in MAPPERS still
     * passes this check.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Builds a fresh request on each call from the current field values.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        var builder = new HttpRequestParams.Builder();

        builder.setMethod("GET");
        builder.setPath("/file");

        // Each enabled field adds one query parameter, in the order type, q, project, sort; a
        // disabled field is left out even if it holds a value.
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

        // No request body is sent, and the response is expected as JSON for the Jolt mapping.
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/json");

        // Resolves resultFormat against MAPPERS to choose how the JSON response becomes the output
        // table.
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }

}
