/*
 * Holds the user's settings for the custom metric IDs request and turns them into HTTP request
 * parameters. The id fills the {id} placeholder in the path, revision is sent as a header, and
 * resultFormat chooses one entry from MAPPERS. A static block fills MAPPERS and sorts it by
 * priority. The choices provider and getRequestParams both read this same list, so the dropdown
 * offers exactly the mappers the request can pick from. validate rejects missing values before the
 * request is built.
 */
package com.bratavan.nodes.klaviyo.operation.getmetricidsforcustommetric;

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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation;

final class GetMetricIdsForCustomMetricNodeParameters implements HttpRequestNodeParameters {

    /**
     * Defaults to null, so a new node fails validate until an id is entered; loadDefaultIfAbsent
     * lets saved settings that lack this key still load.
     */
    @Widget(title = "Id", description = """
            The ID of the custom metric
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    String id = null;

    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * The default is the identifier of the first mapper after sorting, meaning the one with the
     * smallest priority; the static MAPPERS list is complete before any instance field initializer
     * runs.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            \t<li><b>Type:</b> </li>
            \t<li><b>Id:</b> The Metric ID</li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            \t<li><b>body:</b> Response body</li>
            \t<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(GetMetricIdsForCustomMetricNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Filled only in the static block below and only read after that.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The shift spec turns each element of the body's data array into one row, with type in
        // column 0 and id in column 1. For example, data
        // [{type:"metric",id:"A"},{type:"metric",id:"B"}] gives two rows, (metric, A) and (metric,
        // B). The column order below must match those indices.
        MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\"}}}}]")
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.TYPE).createSpec())
                .build());
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Extra mappers registered for this operation id are added after the two built-in ones.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_metric_ids_for_custom_metric"));
        // List.sort is stable, so mappers with equal priority keep the order in which they were
        // added; this order sets the dropdown order and the default.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    private static final class GetMetricIdsForCustomMetricNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            // Returns the same list instance that getRequestParams searches, so every offered
            // choice can be resolved.
            return MAPPERS;
        }
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Only null and the empty string are rejected; an id made only of whitespace passes this
        // check.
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

    @Override
    public HttpRequestParams getRequestParams() {
        var builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/api/custom-metrics/{id}/relationships/metrics");
        // The name id must match the {id} placeholder in the path set above.
        builder.addParam(new Param(ParamType.PATH, "id", id));
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/vnd.api+json");
        // resultFormat is looked up by identifier in the same sorted MAPPERS list.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }

}
