/*
 * Holds the settings for the metric flow-triggers request and turns them into an
 * HttpRequestParams. The request has the metric id as a path value, a revision header, no body,
 * and a chosen response mapper. One static list, MAPPERS, is sorted by priority and serves two
 * purposes: it supplies the Result Format choices, and getRequestParams looks up the selected
 * mapper in it. The stored resultFormat string therefore has to be one of those mappers'
 * identifiers.
 */
package com.bratavan.nodes.klaviyo.operation.getidsforflowstriggeredbymetric;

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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

final class GetIdsForFlowsTriggeredByMetricNodeParameters implements HttpRequestNodeParameters {

    /**
     * Starts as null, so a new node fails validate until an id is entered. Because of
     * loadDefaultIfAbsent, settings saved without this key load as that null default instead of
     * failing to load.
     */
    @Widget(title = "Id", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String id = null;

    /**
     * Sent as the "revision" request header. The widget and validate both require it to be
     * non-empty.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * The initializer can read MAPPERS even though MAPPERS is declared below it, because instance
     * initializers run after the static block. The default is the first mapper after sorting,
     * which is the one with the lowest priority value.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Type:</b> </li>
            	<li><b>Id:</b> </li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>body:</b> Response body</li>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(value = NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(value = GetIdsForFlowsTriggeredByMetricNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * A mutable list shared by all instances. It is filled only in the static block below and is
     * not copied when handed out.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        // The shift spec sends each element of data to the row at that element's index, with type
        // in cell 0 and id in cell 1. For example, data [{"type":"flow","id":"X"}] becomes rows[0]
        // = ["flow","X"], which lines up with the Type and Id columns added next.
        MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\"}}}}]")
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                .build());
        // Raw mapper that keeps the response body. According to the Result Format text, it
        // produces body and status columns.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Adds any extension mappers registered for this operation id; the list of matches may be
        // empty.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_ids_for_flows_triggered_by_metric"));
        // List.sort is stable, so mappers with equal priority keep their insertion order.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    private static final class GetIdsForFlowsTriggeredByMetricNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        /**
         * Returns the same shared list, so the choices shown match the lookup done in
         * getRequestParams.
         */
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Each check rejects only null or empty strings, so an id made only of spaces passes.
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
        HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        // The {id} placeholder in this route matches the name of the PATH param added below.
        builder.setPath("/api/metrics/{id}/relationships/flow-triggers");

        builder.addParam(new Param(ParamType.PATH, "id", this.id));
        builder.addParam(new Param(ParamType.HEADER, "revision", this.revision));

        // A GET sends no body, so no body parameters are added.
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/vnd.api+json");
        // Uses the selected identifier to choose the mapper from MAPPERS, so the mapper choice is
        // stored as a string and resolved at request time.
        builder.pickResponseMapper(MAPPERS, this.resultFormat);

        return builder.build();
    }
}
