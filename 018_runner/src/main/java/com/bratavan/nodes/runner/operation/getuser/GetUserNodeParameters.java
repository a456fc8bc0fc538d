/*
 * Holds the settings for fetching one user by id and builds a GET /user/{id} request from them.
 * The id is required and fills the path placeholder. A static mapper list, filled and sorted by
 * priority when the class loads, supplies the Result Format dropdown and its default, and
 * getRequestParams picks the stored choice from that same list. validate rejects a missing id or
 * result format.
 */
package com.bratavan.nodes.runner.operation.getuser;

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
 * Node parameters for the "Get User" node.
 */
@SuppressWarnings("restriction")
final class GetUserNodeParameters implements HttpRequestNodeParameters {
    
    /**
     * The widget marks an empty value as invalid, and validate rejects null or empty as well.
     * Settings saved without this field load null.
     */
    @Widget(title = "ID", description = "\tStringified ObjectId (hexadecimal string with 24 characters).\nSee <a href=\"https://docs.mongodb.com/manual/reference/method/ObjectId/\">ObjectId</a>\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;
    /* Result Format*/
    @Widget(title = "Result Format", description = "\t<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n\t<p><b>Structured Table:</b> Returns a parsed table with data split into rows\n\tand columns.</p>\n\t<ul>\n\t\t<li><b>ID:</b> Stringified ObjectId (hexadecimal string with 24 characters).\nSee <a href=\"https://docs.mongodb.com/manual/reference/method/ObjectId/\">ObjectId</a></li>\n\t\t<li><b>Kind:</b> </li>\n\t\t<li><b>Email:</b> </li>\n\t\t<li><b>Role:</b> </li>\n\t\t<li><b>Confirmed At:</b> </li>\n\t\t<li><b>Last Login At:</b> </li>\n\t\t<li><b>Created At:</b> </li>\n\t\t<li><b>Updated At:</b> </li>\n\t\t<li><b>Deletable:</b> </li>\n\t</ul>\n\t<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n\t<ul>\n\t\t<li><b>body:</b> Response body</li>\n\t\t<li><b>status:</b> HTTP status code</li>\n\t</ul>\n")
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(GetUserNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Shared by the resultFormat default, the choices provider and getRequestParams. The static
     * block fills and sorts it before any instance reads element 0.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
    	// Structured Table: the response is one object, so the Jolt shift writes each field into
    	// row 0, e.g. email to rows[0][2]. Cell indexes 0 to 8 match the order of the
    	// addBodyColumn calls, giving four string columns, four zoned date-time columns and a
    	// boolean Deletable column.
    	MAPPERS.add(new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"_id\":\"rows[0][0]\",\"kind\":\"rows[0][1]\",\"email\":\"rows[0][2]\",\"role\":\"rows[0][3]\",\"confirmedAt\":\"rows[0][4]\",\"lastLoginAt\":\"rows[0][5]\",\"createdAt\":\"rows[0][6]\",\"updatedAt\":\"rows[0][7]\",\"deletable\":\"rows[0][8]\"}}]")
            .addBodyColumn(new DataColumnSpecCreator("ID", StringCell.StringCellFactory.TYPE).createSpec())
    	    .addBodyColumn(new DataColumnSpecCreator("Kind", StringCell.StringCellFactory.TYPE).createSpec())
    	    .addBodyColumn(new DataColumnSpecCreator("Email", StringCell.StringCellFactory.TYPE).createSpec())
    	    .addBodyColumn(new DataColumnSpecCreator("Role", StringCell.StringCellFactory.TYPE).createSpec())
    	    .addBodyColumn(new DataColumnSpecCreator("Confirmed At", ZonedDateTimeCellFactory.TYPE).createSpec())
    	    .addBodyColumn(new DataColumnSpecCreator("Last Login At", ZonedDateTimeCellFactory.TYPE).createSpec())
    	    .addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
    	    .addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())
    	    .addBodyColumn(new DataColumnSpecCreator("Deletable", BooleanCell.BooleanCellFactory.TYPE).createSpec())
    		.build());
    	// Raw Response mapper, with the body included.
    	MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
    	// Adds any mappers ExtensionResponseMapper returns for "GetUser"; there may be none.
    	MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("GetUser"));
    	// Sorts ascending by priority and is stable, so ties keep insertion order. The lowest
    	// priority becomes the default format.
    	MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**  expose available response mappers to the param widget */
    private static final class GetUserNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
    
	    /**
	     * Returns the shared list, so the dropdown order matches the sorted order.
	     */
	    @Override
	    public List<ResponseMapper> getResponseMappers() {
	        return MAPPERS;
	    }
    
	}
     
    @Override
    public void validate() throws InvalidSettingsException {
    // Checked first, so a missing id is reported even when the format is also missing.
    if (id == null || id.isEmpty()) {
    		throw new InvalidSettingsException("Value for “ID” is required.");
    	}
    // Null or empty result format fails the same way.
    if (resultFormat == null || resultFormat.isEmpty()) {
    		throw new InvalidSettingsException("Value for “Result Format” is required.");
    	}
    }
    
    /**
     * Builds the request from the current settings: fixed method and path, the id as a path
     * parameter, no body, JSON expected, and the mapper matching resultFormat.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/user/{id}");
        // The name "id" matches the {id} placeholder in the path set just above.
        builder.addParam(new Param(ParamType.PATH, "id", id));
        builder.setBodyType(BodyType.NONE);
        // expected response content type
        builder.setResponseType("application/json");
        // pick the mapper selected as result format
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
