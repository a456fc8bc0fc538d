/*
 * Describes the single request behind the "Get Me" node: a GET to /user/me with no body and a JSON
 * response. A static, priority-sorted list of response mappers supplies both the Result Format
 * choices shown in the dialog and the mapper picked when the request is built, so the identifier
 * stored in resultFormat names one entry of that list. validate rejects a missing format;
 * getRequestParams does not check it again.
 */
package com.bratavan.nodes.runner.operation.getme;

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
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;

final class GetMeNodeParameters implements HttpRequestNodeParameters {
    /**
     * The default is the identifier of whichever mapper sorts first by priority. That is the
     * structured table unless another mapper reports a lower priority value. The static block has
     * already run when this initializer executes, so the list is sorted by then.
     */
    @Widget(title = "Result Format", description = "\t<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n\t<p><b>Structured Table:</b> Returns a parsed table with data split into rows\n\tand columns.</p>\n\t<ul>\n\t\t<li><b>ID:</b> Stringified ObjectId (hexadecimal string with 24 characters).\nSee <a href=\"https://docs.mongodb.com/manual/reference/method/ObjectId/\">ObjectId</a></li>\n\t\t<li><b>Kind:</b> </li>\n\t\t<li><b>Email:</b> </li>\n\t\t<li><b>Role:</b> </li>\n\t\t<li><b>Confirmed At:</b> </li>\n\t\t<li><b>Last Login At:</b> </li>\n\t\t<li><b>Created At:</b> </li>\n\t\t<li><b>Updated At:</b> </li>\n\t\t<li><b>Deletable:</b> </li>\n\t\t<li><b>Ability Rules:</b> </li>\n\t</ul>\n\t<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n\t<ul>\n\t\t<li><b>body:</b> Response body</li>\n\t\t<li><b>status:</b> HTTP status code</li>\n\t</ul>\n")
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(GetMeNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();
    /**
     * Gives the dialog the same MAPPERS list that getRequestParams picks from, so the offered
     * choices and the request-time lookup share one source.
     */
    private static final class GetMeNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }
    /**
     * Filled once in the static block below with the structured table mapper, the raw body mapper
     * and any extension mappers registered for operation ID "GetMe". The shift spec writes each
     * top-level response field to a fixed cell of a single row, and those indices follow the order
     * of the addBodyColumn calls. For example, "email" goes to rows[0][2], the third column,
     * Email, so adding or reordering a column means changing both.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        // Default response mapper
        MAPPERS.add(
            new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"_id\":\"rows[0][0]\",\"kind\":\"rows[0][1]\",\"email\":\"rows[0][2]\",\"role\":\"rows[0][3]\",\"confirmedAt\":\"rows[0][4]\",\"lastLoginAt\":\"rows[0][5]\",\"createdAt\":\"rows[0][6]\",\"updatedAt\":\"rows[0][7]\",\"deletable\":\"rows[0][8]\",\"abilityRules\":\"rows[0][9]\"}}]")
                .addBodyColumn(
                    new DataColumnSpecCreator("ID", StringCell.TYPE).createSpec()
                )
                .addBodyColumn(
                    new DataColumnSpecCreator("Kind", StringCell.TYPE).createSpec()
                )
                .addBodyColumn(
                    new DataColumnSpecCreator("Email", StringCell.TYPE).createSpec()
                )
                .addBodyColumn(
                    new DataColumnSpecCreator("Role", StringCell.TYPE).createSpec()
                )
                .addBodyColumn(
                    new DataColumnSpecCreator("Confirmed At", ZonedDateTimeCellFactory.TYPE).createSpec()
                )
                .addBodyColumn(
                    new DataColumnSpecCreator("Last Login At", ZonedDateTimeCellFactory.TYPE).createSpec()
                )
                .addBodyColumn(
                    new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec()
                )
                .addBodyColumn(
                    new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec()
                )
                .addBodyColumn(
                    new DataColumnSpecCreator("Deletable", BooleanCell.TYPE).createSpec()
                )
                .addBodyColumn(
                    new DataColumnSpecCreator("Ability Rules", JSONCellFactory.TYPE).createSpec()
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
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("GetMe"));
        // List.sort is stable, so mappers with equal priority keep the order they were added in.
        // Index 0 after sorting becomes the resultFormat default.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Only null and empty are rejected here; a whitespace-only value or an identifier matching
        // no mapper passes this check.
        if((resultFormat == null) || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        // The path has no placeholders, so unlike ID-based operations no parameters are added.
        builder.setPath("/user/me");
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/json");
        // Passes the whole list together with the selected identifier, and the builder chooses the
        // response mapper from them.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
