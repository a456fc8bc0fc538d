/*
 * Holds the flow tag-ID node's settings and converts them into an HTTP request description. The
 * id, revision and result format strings are shown as dialog widgets. validate requires each of
 * them to be non-null and non-empty. getRequestParams places the id in the path, sends revision as
 * a header and selects a response mapper. The static MAPPERS list feeds the choices provider, the
 * resultFormat default and the request builder, so they all share one priority-sorted order.
 */
package com.bratavan.nodes.klaviyo.operation.gettagidsforflow;

import com.bratavan.nodes.klaviyo.ExtensionResponseMapper;
import com.bratavan.nodes.klaviyo.HttpRequestNodeParameters;
import com.bratavan.nodes.klaviyo.NodeParametersUtils;
import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

@SuppressWarnings("restriction")
final class GetTagIdsForFlowNodeParameters implements HttpRequestNodeParameters {

    /**
     * Null at first, so validate fails until the user enters a flow id. Older settings that lack
     * this key load the null default.
     */
    @Widget(title = "Id", description = "\n")
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String id = null;

    /**
     * Preset to a fixed value and sent in the "revision" header of each request.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String revision = "2026-07-15";

    /**
     * Defaults to the identifier of the lowest-priority-value mapper after sorting, which may be
     * an extension mapper rather than the table format.
     */
    @Widget(title = "Result Format", description = """
                <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
                <p><b>Structured Table:</b> Returns a parsed table with data split into rows
                and columns.</p>
                <ul>
                \t<li><b>Type:</b> </li>
                \t<li><b>Id:</b> The Tag ID</li>
                </ul>
                <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
                <ul>
                \t<li><b>body:</b> Response body</li>
                \t<li><b>status:</b> HTTP status code</li>
                </ul>
                """)
    @ChoicesProvider(GetTagIdsForFlowNodeParameters.GetTagIdsForFlowNodeParametersResponseMapperChoicesProvider.class)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * The dialog's result format options come directly from MAPPERS.
     */
    private static final class GetTagIdsForFlowNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Filled only by the static block below, before any instance reads it for the resultFormat
     * default.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // For each entry in "data", the shift writes type to position 0 and id to position 1 of
        // the row matching that entry's array index. For example, two entries {type:"t",id:"a"}
        // and {type:"t",id:"b"} become rows ["t","a"] and ["t","b"] under the Type and Id columns.
        MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\"}}}}]")
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE)
                        .createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE)
                        .createSpec())
                .build());
        // Raw format that returns the whole response body in a single row.
        MAPPERS.add(new SimpleResponseMapper.Builder()
                .withBody()
                .build());
        // Extension mappers registered for this operation id are appended here. This adds nothing
        // when none are registered.
        MAPPERS.addAll(ExtensionResponseMapper
                .matchingOperationId("get_tag_ids_for_flow"));
        // The sort is stable, so mappers with equal priority stay in insertion order.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    // ------ Validation logic ------
    @Override
    public void validate() throws InvalidSettingsException {
        // Checked in field order, and the exception names the first empty setting.
        if (id == null || id.isEmpty()) {
            throw new InvalidSettingsException("Value for “Id” is required.");
        }
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    // ------ Request logic ------
    @Override
    public HttpRequestParams getRequestParams() {
        // Only builds the request description. Execution and response mapping happen where this
        // method is called.
        final var builder = new HttpRequestParams.Builder();

        builder.setMethod("GET");
        builder.setPath("/api/flows/{id}/relationships/tags");

        // Fills the {id} placeholder of the path with the configured flow id.
        builder.addParam(new Param(ParamType.PATH, "id", id));

        builder.addParam(new Param(ParamType.HEADER, "revision", revision));

        // GET carries no body.
        builder.setBodyType(BodyType.NONE);

        // The response is expected in a JSON:API media type.
        builder.setResponseType("application/vnd.api+json");

        // Looks up the mapper in MAPPERS whose identifier matches the stored resultFormat.
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }
}
