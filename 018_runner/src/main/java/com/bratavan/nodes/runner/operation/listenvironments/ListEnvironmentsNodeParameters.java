/*
 * Describes the settings of a KNIME node that lists environments with a GET request to
 * /environment and maps the JSON reply to an output table. Four optional query fields (type, q,
 * project, sort) each pair a value with a checkbox. The checkbox both shows the value in the
 * dialog, through a BooleanReference marker used in @Effect, and decides in getRequestParams
 * whether the value is sent. A static, priority-sorted list of response mappers feeds the Result
 * Format choices, supplies its default and is handed to the request builder with the chosen
 * identifier.
 */
package com.bratavan.nodes.runner.operation.listenvironments;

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

final class ListEnvironmentsNodeParameters implements HttpRequestNodeParameters {

    /**
     * Offers the fixed TYPE_VALUES as the dialog choices for Type, so the selectable values always
     * equal the array contents.
     */
    private static final class TypeChoicesProvider implements StringChoicesProvider {

        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(ListEnvironmentsNodeParameters.TYPE_VALUES);
        }
    }

    /**
     * Offers SORT_VALUES as the Sort choices in the same way.
     */
    private static final class SortChoicesProvider implements StringChoicesProvider {

        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(ListEnvironmentsNodeParameters.SORT_VALUES);
        }
    }

    /**
     * Gate for the Type field: false by default, so a new node sends no type parameter. Settings
     * saved without this key load the default through loadDefaultIfAbsent.
     */
    @Widget(title = "Set Type",
        description = "Enable to set the optional field <b>Type</b>")
    @ValueReference(TypeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean typeEnabled = false;

    private static final class TypeEnabledRef implements BooleanReference {
    }

    /**
     * Shown only while typeEnabled is true. It defaults to the first choice, "shell", so enabling
     * the checkbox never sends an empty type.
     */
    @Widget(title = "Type",
        description = """

            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = TypeEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(TypeChoicesProvider.class)
    String type = ListEnvironmentsNodeParameters.TYPE_VALUES[0];
    /**
     * Referenced by the instance initializer above, which is legal because static fields are
     * initialized when the class loads, before any instance exists.
     */
    private static final String TYPE_VALUES[] = {"shell", "knime"};

    @Widget(title = "Set Query",
        description = "Enable to set the optional field <b>Query</b>")
    @ValueReference(QEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean qEnabled = false;

    private static final class QEnabledRef implements BooleanReference {
    }

    /**
     * Free-text value with no choices provider and a null default. It is sent as the q query
     * parameter only when qEnabled is set.
     */
    @Widget(title = "Query",
        description = """

            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = QEnabledRef.class, type = Effect.EffectType.SHOW)
    String q = null;

    @Widget(title = "Set Project",
        description = "Enable to set the optional field <b>Project</b>")
    @ValueReference(ProjectEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean projectEnabled = false;

    private static final class ProjectEnabledRef implements BooleanReference {
    }

    /**
     * Expected to hold a 24-character hexadecimal id, but the code does not check its format. It
     * is sent only when projectEnabled is set.
     */
    @Widget(title = "Project",
        description = """
            \tStringified ObjectId (hexadecimal string with 24 characters).
            See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a>
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ProjectEnabledRef.class, type = Effect.EffectType.SHOW)
    String project = null;

    @Widget(title = "Set Sort",
        description = "Enable to set the optional field <b>Sort</b>")
    @ValueReference(SortEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean sortEnabled = false;

    private static final class SortEnabledRef implements BooleanReference {
    }

    /**
     * Defaults to "description". The values with a leading minus in SORT_VALUES are sent unchanged
     * as the sort parameter.
     */
    @Widget(title = "Sort",
        description = """

            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = SortEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(SortChoicesProvider.class)
    String sort = ListEnvironmentsNodeParameters.SORT_VALUES[0];
    /**
     * Four sort keys: each of description and updatedAt appears once plain and once with a leading
     * "-".
     */
    private static final String SORT_VALUES[] = {"description", "-description", "updatedAt", "-updatedAt"};

    @Widget(title = "Result Format",
        description = """
            	<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            	<p><b>Structured Table:</b> Returns a parsed table with data split into rows
            	and columns.</p>
            	<ul>
            		<li><b>ID:</b> Stringified ObjectId (hexadecimal string with 24 characters).
            See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a></li>
            		<li><b>Kind:</b> </li>
            		<li><b>Description:</b> </li>
            		<li><b>Type:</b> </li>
            		<li><b>Deletable:</b> </li>
            		<li><b>Cacheable:</b> </li>
            		<li><b>Latest Run:</b> </li>
            		<li><b>Token:</b> </li>
            		<li><b>Notes:</b> Markdown-formatted notes about the environment.</li>
            		<li><b>Additional Docker Instructions:</b> Additional Dockerfile Instructions.</li>
            		<li><b>Additional Files:</b> </li>
            		<li><b>Created At:</b> </li>
            		<li><b>Updated At:</b> </li>
            		<li><b>Created By:</b> </li>
            		<li><b>Updated By:</b> </li>
            		<li><b>Project:</b> Stringified ObjectId (hexadecimal string with 24 characters).
            See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a></li>
            		<li><b>Tags:</b> </li>
            		<li><b>KNIME Version:</b> </li>
            		<li><b>Repositories:</b> </li>
            		<li><b>IUs:</b> </li>
            		<li><b>EPF File:</b> </li>
            		<li><b>EPF Rows:</b> </li>
            		<li><b>JVM Arguments:</b> </li>
            		<li><b>Use JVM Arguments:</b> </li>
            	</ul>
            	<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            	<ul>
            		<li><b>body:</b> Response body</li>
            		<li><b>status:</b> HTTP status code</li>
            	</ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(ListEnvironmentsNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = ListEnvironmentsNodeParameters.MAPPERS.get(0).identifier();

    /**
     * Shared, mutable list built once in the static block. Its order after sorting sets both the
     * default result format and the order the choices provider returns.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        // The Jolt shift walks each element of the reply's environments array and writes every
        // field to rows[#2][n]. Fields from the same array element land in one row, and n is the
        // column index. For example, the kind of the second environment goes to column 1 of the
        // second row. The 24 indices 0 to 23 must stay in step with the 24 addBodyColumn calls
        // below, in the same order, or values will appear under the wrong column or type.
        MAPPERS.add(new TransformToTableMapper.Builder().useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"environments\":{\"*\":{\"_id\":\"rows[#2][0]\",\"kind\":\"rows[#2][1]\",\"description\":\"rows[#2][2]\",\"type\":\"rows[#2][3]\",\"deletable\":\"rows[#2][4]\",\"cacheable\":\"rows[#2][5]\",\"latestRun\":\"rows[#2][6]\",\"token\":\"rows[#2][7]\",\"notes\":\"rows[#2][8]\",\"additionalDockerInstructions\":\"rows[#2][9]\",\"additionalFiles\":\"rows[#2][10]\",\"createdAt\":\"rows[#2][11]\",\"updatedAt\":\"rows[#2][12]\",\"createdBy\":\"rows[#2][13]\",\"updatedBy\":\"rows[#2][14]\",\"project\":\"rows[#2][15]\",\"tags\":\"rows[#2][16]\",\"knimeVersion\":\"rows[#2][17]\",\"repositories\":\"rows[#2][18]\",\"ius\":\"rows[#2][19]\",\"epfFile\":\"rows[#2][20]\",\"epfRows\":\"rows[#2][21]\",\"vmargs\":\"rows[#2][22]\",\"vmargsEnabled\":\"rows[#2][23]\"}}}}]")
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
        // Second built-in choice: a mapper that keeps the response body as is instead of splitting
        // it into columns.
        MAPPERS.add(new SimpleResponseMapper.Builder()
            .withBody()
            .build());
        // Adds any extra mappers registered for the operation id "ListEnvironments". If none
        // match, only the two built-in mappers remain.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("ListEnvironments"));
        // List.sort is stable, so mappers with equal priority keep their insertion order:
        // structured table first, then raw body, then extensions.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Gives the shared NodeParametersUtils dialog logic this node's mapper list, so the Result
     * Format dropdown lists exactly MAPPERS.
     */
    private static final class ListEnvironmentsNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return ListEnvironmentsNodeParameters.MAPPERS;
        }
    }

    /**
     * Checks only that a result format is chosen. Both null and "" are rejected, with an
     * InvalidSettingsException naming the field.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Builds the request from the current field values. The disabled optional fields are simply
     * left out, so their stored values have no effect on the call.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        // The path has no placeholders. Every user input travels as a query parameter.
        builder.setPath("/environment");
        // Each checkbox is tested on its own. For example, with only sortEnabled set and sort
        // "-updatedAt", the request carries a single query parameter, sort=-updatedAt.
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
        // A GET listing carries no body, and the reply is declared as JSON, which is what the Jolt
        // mapping expects to read.
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/json");
        // Passes the whole mapper list with the stored identifier, so the builder can select the
        // mapper the user picked for turning the reply into a table.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }

}
