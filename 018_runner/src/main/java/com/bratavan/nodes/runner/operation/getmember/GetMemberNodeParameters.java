/*
 * Describes the "Get Member" request: a GET to /member/{id} with the id supplied as a path
 * parameter, no body and a JSON response. The user enters the id and a result format. The format
 * names one entry in a static, priority-sorted list of response mappers, which also provides the
 * dialog's choices. validate rejects a missing id or format, and getRequestParams assembles the
 * request from these two fields.
 */
package com.bratavan.nodes.runner.operation.getmember;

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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

final class GetMemberNodeParameters implements HttpRequestNodeParameters {
    /**
     * Starts as null, so a new node fails validate until an id is entered. The dialog widget also
     * flags an empty value, and settings saved without this key load the null default instead of
     * failing to load.
     */
    @Widget(
        title = "ID",
        description = "\tStringified ObjectId (hexadecimal string with 24 characters).\n" +
            "See <a href=\"https://docs.mongodb.com/manual/reference/method/ObjectId/\">ObjectId</a>\n" +
            ""
    )
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(
        minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class
    )
    String id = null;
    /**
     * Defaults to the identifier of the mapper that sorts first, which is the structured table
     * unless another mapper reports a lower priority value.
     */
    @Widget(title = "Result Format", description = "\t<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n\t<p><b>Structured Table:</b> Returns a parsed table with data split into rows\n\tand columns.</p>\n\t<ul>\n\t\t<li><b>ID:</b> Stringified ObjectId (hexadecimal string with 24 characters).\nSee <a href=\"https://docs.mongodb.com/manual/reference/method/ObjectId/\">ObjectId</a></li>\n\t\t<li><b>Kind:</b> </li>\n\t\t<li><b>User:</b> </li>\n\t\t<li><b>Project:</b> Stringified ObjectId (hexadecimal string with 24 characters).\nSee <a href=\"https://docs.mongodb.com/manual/reference/method/ObjectId/\">ObjectId</a></li>\n\t\t<li><b>Role:</b> </li>\n\t\t<li><b>Deletable:</b> </li>\n\t\t<li><b>Created At:</b> </li>\n\t\t<li><b>Updated At:</b> </li>\n\t\t<li><b>Created By:</b> </li>\n\t\t<li><b>Updated By:</b> </li>\n\t</ul>\n\t<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n\t<ul>\n\t\t<li><b>body:</b> Response body</li>\n\t\t<li><b>status:</b> HTTP status code</li>\n\t</ul>\n")
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(GetMemberNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();
    /**
     * Returns the same MAPPERS list used at request time, so the dialog and getRequestParams
     * resolve formats against one list.
     */
    private static final class GetMemberNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }
    /**
     * Before sorting, holds the structured table mapper, the raw body mapper and any extension
     * mappers registered for "GetMember". The shift spec sends each response field to a fixed cell
     * of the single row, in the order the columns are added. For example, "project" goes to
     * rows[0][3], the fourth column, Project. The user, createdBy and updatedBy values land in
     * JSON-typed columns.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        // Default response mapper
        MAPPERS.add(
            new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"_id\":\"rows[0][0]\",\"kind\":\"rows[0][1]\",\"user\":\"rows[0][2]\",\"project\":\"rows[0][3]\",\"role\":\"rows[0][4]\",\"deletable\":\"rows[0][5]\",\"createdAt\":\"rows[0][6]\",\"updatedAt\":\"rows[0][7]\",\"createdBy\":\"rows[0][8]\",\"updatedBy\":\"rows[0][9]\"}}]")
                .addBodyColumn(
                    new DataColumnSpecCreator("ID", StringCell.TYPE).createSpec()
                )
                .addBodyColumn(
                    new DataColumnSpecCreator("Kind", StringCell.TYPE).createSpec()
                )
                .addBodyColumn(
                    new DataColumnSpecCreator("User", JSONCellFactory.TYPE).createSpec()
                )
                .addBodyColumn(
                    new DataColumnSpecCreator("Project", StringCell.TYPE).createSpec()
                )
                .addBodyColumn(
                    new DataColumnSpecCreator("Role", StringCell.TYPE).createSpec()
                )
                .addBodyColumn(
                    new DataColumnSpecCreator("Deletable", BooleanCell.TYPE).createSpec()
                )
                .addBodyColumn(
                    new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec()
                )
                .addBodyColumn(
                    new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec()
                )
                .addBodyColumn(
                    new DataColumnSpecCreator("Created By", JSONCellFactory.TYPE).createSpec()
                )
                .addBodyColumn(
                    new DataColumnSpecCreator("Updated By", JSONCellFactory.TYPE).createSpec()
                )
                .build()
        );
        // Raw response mapper
        MAPPERS.add(
            (new SimpleResponseMapper.Builder())
                .withBody()
                .build()
        );
        // Custom extension mappers for this operation ID
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("GetMember"));
        // The sort is stable, so equal priorities keep insertion order. Index 0 afterwards becomes
        // the resultFormat default.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // The id is checked first, so when both fields are missing only the id error is reported.
        // A whitespace-only id passes.
        if((id == null) || id.isEmpty()) {
            throw new InvalidSettingsException("Value for “ID” is required.");
        }
        if((resultFormat == null) || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        // The {id} placeholder carries the same name as the PATH parameter added just below, which
        // links the two.
        builder.setPath("/member/{id}");
        // Adds the id as entered in the settings, with no trimming or format check here.
        builder.addParam(
            new Param(
                ParamType.PATH, "id", id
            )
        );
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/json");
        // Passes the full sorted list with the selected identifier, and the builder picks the
        // response mapper from them.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
