/*
 * Holds the settings for confirming a user by ID and builds a POST request without a body, with
 * the ID filled into the path. A static list of response mappers backs both the Result Format
 * choices and the final mapper selection. The list holds a Jolt-based table mapper, a raw mapper
 * that keeps the body, and any extension mappers, sorted by priority. validate demands an ID and a
 * format before getRequestParams assembles the request.
 */
package com.bratavan.nodes.runner.operation.confirmuser;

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
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * Node parameters.
 *
 * POST /user/{id}/confirm
 *
 */
@SuppressWarnings("restriction")
final class ConfirmUserNodeParameters implements HttpRequestNodeParameters {

    /**
     * Has no default, so a new node starts with a null ID, which validate rejects until a value is
     * entered. The value becomes the path parameter.
     */
    @Widget(title = "ID", description = "	Stringified ObjectId (hexadecimal string with 24 characters).\n"
            + //
            "See <a href=\"https://docs.mongodb.com/manual/reference/method/ObjectId/\">ObjectId</a>\n")
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String id = null;

    /**
     * Defaults to the first mapper after the static sort. That need not be the structured table
     * mapper if an extension mapper sorts ahead of it.
     */
    @Widget(title = "Result Format", description = "	<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n"
            + //
            "	<p><b>Structured Table:</b> Returns a parsed table with data split into rows\n" + //
            "	and columns.</p>\n" + //
            "	<ul>\n" + //
            "		<li><b>ID:</b> Stringified ObjectId (hexadecimal string with 24 characters).\n" + //
            "See <a href=\"https://docs.mongodb.com/manual/reference/method/ObjectId/\">ObjectId</a></li>\n"
            + //
            "		<li><b>Kind:</b> </li>\n" + //
            "		<li><b>Email:</b> </li>\n" + //
            "		<li><b>Role:</b> </li>\n" + //
            "		<li><b>Confirmed At:</b> </li>\n" + //
            "		<li><b>Last Login At:</b> </li>\n" + //
            "		<li><b>Created At:</b> </li>\n" + //
            "		<li><b>Updated At:</b> </li>\n" + //
            "		<li><b>Deletable:</b> </li>\n" + //
            "	</ul>\n" + //
            "	<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n"
            + //
            "	<ul>\n" + //
            "		<li><b>body:</b> Response body</li>\n" + //
            "		<li><b>status:</b> HTTP status code</li>\n" + //
            "	</ul>\n")
    @ChoicesProvider(ConfirmUserNodeParametersResponseMapperChoicesProvider.class)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Gives the dialog the same shared list that getRequestParams picks from, so every choice
     * shown can be resolved at execution.
     */
    private static final class ConfirmUserNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Filled once in the static block below, before any instance field reads get(0).
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The shift spec moves each top-level response field into one cell of a single row, and
        // each index matches the order in which the columns are added. For example, a response
        // {"_id":"abc","deletable":true} places "abc" at rows[0][0], the ID column, and true at
        // rows[0][8], the Deletable column. The nine fields map to indices 0 to 8 for the nine
        // columns, and the four timestamp fields land in date-time columns.
        MAPPERS.add(new TransformToTableMapper.Builder() //
                .useJoltMapping(
                        "[{\"operation\":\"shift\",\"spec\":{\"_id\":\"rows[0][0]\",\"kind\":\"rows[0][1]\",\"email\":\"rows[0][2]\",\"role\":\"rows[0][3]\",\"confirmedAt\":\"rows[0][4]\",\"lastLoginAt\":\"rows[0][5]\",\"createdAt\":\"rows[0][6]\",\"updatedAt\":\"rows[0][7]\",\"deletable\":\"rows[0][8]\"}}]") //
                .addBodyColumn(new DataColumnSpecCreator("ID", StringCell.StringCellFactory.TYPE) //
                        .createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Kind", StringCell.StringCellFactory.TYPE) //
                        .createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Email", StringCell.StringCellFactory.TYPE) //
                        .createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Role", StringCell.StringCellFactory.TYPE) //
                        .createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Confirmed At", ZonedDateTimeCellFactory.TYPE) //
                        .createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Last Login At", ZonedDateTimeCellFactory.TYPE) //
                        .createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE) //
                        .createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE) //
                        .createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Deletable", BooleanCell.BooleanCellFactory.TYPE) //
                        .createSpec()) //
                .build());
        // The raw mapper keeps the response body as well as the status, which gives a fallback
        // when the structured mapping does not fit.
        MAPPERS.add(new SimpleResponseMapper.Builder() //
                .withBody() //
                .build());
        // Adds extension mappers registered for this operation id. There may be none.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("ConfirmUser"));
        // A stable ascending sort: the table mapper stays ahead of the raw mapper when their
        // priorities are equal.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Only presence is checked. The 24-character hexadecimal form described on the widget is
        // not enforced here.
        if (id == null || id.isEmpty() ) {
            throw new InvalidSettingsException("Value for “ID” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("POST");
        builder.setPath("/user/{id}/confirm");
        // The name id matches the {id} placeholder in the path set just above.
        builder.addParam(new Param(ParamType.PATH, "id", id));
        // The confirmation is carried entirely by the path, so no request body is sent.
        builder.setBodyType(BodyType.NONE);
        // Declares a JSON response, the form the Jolt mapping in the static block reads.
        builder.setResponseType("application/json");
        // Picks the mapper whose identifier equals the stored format, from the same sorted list
        // the dialog listed.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
