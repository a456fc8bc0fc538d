/*
 * Holds the dialog settings for the upcoming-schedules request and turns them into a GET
 * /schedule/upcoming request description. Limit and project are optional query fields, each behind
 * a checkbox that both shows the field and decides whether getRequestParams sends it. A static
 * mapper list, filled and sorted by priority when the class loads, supplies the Result Format
 * choices and the default, and getRequestParams picks from that same list by the stored
 * identifier.
 */
package com.bratavan.nodes.runner.operation.getupcomingschedules;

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
import org.knime.core.data.def.StringCell;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.number.NumberInputWidget;
import org.knime.node.parameters.widget.number.NumberInputWidgetValidation;

/**
 * Node parameters for the "Get Upcoming Schedules" node.
 */
@SuppressWarnings("restriction")
final class GetUpcomingSchedulesNodeParameters implements HttpRequestNodeParameters {
    
    /**
     * Drives both Limit's visibility (via LimitEnabledRef) and whether limit is sent; settings
     * saved without this field load false.
     */
    @Widget(title = "Set Limit", description = "Enable to set the optional field <b>Limit</b>")
    @ValueReference(LimitEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean limitEnabled = false;
    
    private static final class LimitEnabledRef implements BooleanReference {
    }
    
    /**
     * A stored value stays while hidden but is not sent until the box is ticked again.
     */
    @Widget(title = "Limit", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = LimitEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget(minValidation = LimitMinValidation.class)
    int limit = 1;
    
    /**
     * Sets the widget's minimum to 1, which is also the default, so the smallest allowed limit is
     * the starting value.
     */
    private static final class LimitMinValidation extends NumberInputWidgetValidation.MinValidation {
        @Override
        public double getMin() {
            return 1;
        }
    }
    @Widget(title = "Set Project", description = "Enable to set the optional field <b>Project</b>")
    @ValueReference(ProjectEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean projectEnabled = false;
    
    private static final class ProjectEnabledRef implements BooleanReference {
    }
    
    @Widget(title = "Project", description = "\tStringified ObjectId (hexadecimal string with 24 characters).\nSee <a href=\"https://docs.mongodb.com/manual/reference/method/ObjectId/\">ObjectId</a>\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ProjectEnabledRef.class, type = Effect.EffectType.SHOW)
    String project = null;
    /* Result Format*/
    @Widget(title = "Result Format", description = "\t<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n\t<p><b>Structured Table:</b> Returns a parsed table with data split into rows\n\tand columns.</p>\n\t<ul>\n\t\t<li><b>ID:</b> Stringified ObjectId (hexadecimal string with 24 characters).\nSee <a href=\"https://docs.mongodb.com/manual/reference/method/ObjectId/\">ObjectId</a></li>\n\t\t<li><b>Description:</b> </li>\n\t\t<li><b>Next Run:</b> </li>\n\t\t<li><b>Project:</b> Stringified ObjectId (hexadecimal string with 24 characters).\nSee <a href=\"https://docs.mongodb.com/manual/reference/method/ObjectId/\">ObjectId</a></li>\n\t</ul>\n\t<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n\t<ul>\n\t\t<li><b>body:</b> Response body</li>\n\t\t<li><b>status:</b> HTTP status code</li>\n\t</ul>\n")
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(GetUpcomingSchedulesNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * The resultFormat default reads element 0 of this list. That works because the static block
     * fills and sorts it during class initialization, before any instance exists.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
    	// Structured Table: the Jolt shift turns each element of the response array into one row
    	// at the element's position, so the second element's nextRun lands in rows[1][2]. Cell
    	// indexes 0 to 3 match the order of the addBodyColumn calls.
    	MAPPERS.add(new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"*\":{\"_id\":\"rows[#2][0]\",\"description\":\"rows[#2][1]\",\"nextRun\":\"rows[#2][2]\",\"project\":\"rows[#2][3]\"}}}]")
            .addBodyColumn(new DataColumnSpecCreator("ID", StringCell.StringCellFactory.TYPE).createSpec())
    	    .addBodyColumn(new DataColumnSpecCreator("Description", StringCell.StringCellFactory.TYPE).createSpec())
    	    .addBodyColumn(new DataColumnSpecCreator("Next Run", ZonedDateTimeCellFactory.TYPE).createSpec())
    	    .addBodyColumn(new DataColumnSpecCreator("Project", StringCell.StringCellFactory.TYPE).createSpec())
    		.build());
    	MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
    	// Adds any mappers ExtensionResponseMapper returns for this operation id; there may be
    	// none.
    	MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("GetUpcomingSchedules"));
    	// Sorts ascending by priority, so element 0 is the lowest priority value. List.sort is
    	// stable, so ties keep insertion order.
    	MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**  expose available response mappers to the param widget */
    private static final class GetUpcomingSchedulesNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
    
	    /**
	     * Returns the shared list itself, so the dropdown lists exactly the mappers
	     * getRequestParams chooses from.
	     */
	    @Override
	    public List<ResponseMapper> getResponseMappers() {
	        return MAPPERS;
	    }
    
	}
     
    @Override
    public void validate() throws InvalidSettingsException {
    // Null and empty both fail; the optional fields are not checked.
    if (resultFormat == null || resultFormat.isEmpty()) {
    		throw new InvalidSettingsException("Value for “Result Format” is required.");
    	}
    }
    
    @Override
    public HttpRequestParams getRequestParams() {
        HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/schedule/upcoming");
        // Example: ticked with limit 10 adds a limit query parameter of 10; unticked adds nothing,
        // whatever the stored value.
        if (limitEnabled) {
        builder.addParam(new Param(ParamType.QUERY, "limit", limit));
        }
        if (projectEnabled) {
        builder.addParam(new Param(ParamType.QUERY, "project", project));
        }
        // The GET request carries no body.
        builder.setBodyType(BodyType.NONE);
        // expected response content type
        builder.setResponseType("application/json");
        // pick the mapper selected as result format
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
