/*
 * Holds the dialog settings for the flow-relationship request of a flow action and turns them into
 * an HTTP request description. validate requires an id, a revision and a result format.
 * getRequestParams then builds a bodiless GET, with the id in the path and the revision as a
 * header. A static block builds the response mappers once, and the chosen result format selects
 * among them.
 */
package com.bratavan.nodes.klaviyo.operation.getflowidforflowaction;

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

final class GetFlowIdForFlowActionNodeParameters implements HttpRequestNodeParameters {

    @Widget(title = "Id", description = """
        
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String id = null;

    @Widget(title = "Revision", description = """
        API endpoint revision (format: YYYY-MM-DD[.suffix])
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    @Widget(title = "Result Format", description = """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Structured Table:</b> Returns a parsed table with data split into rows
        and columns.</p>
        <ul>
        \t<li><b>Type:</b> </li>
        \t<li><b>Id:</b> </li>
        </ul>
        <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
        <ul>
        \t<li><b>body:</b> Response body</li>
        \t<li><b>status:</b> HTTP status code</li>
        </ul>
        """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(GetFlowIdForFlowActionNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    private static final class GetFlowIdForFlowActionNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The Jolt shift copies data.type and data.id into cells 0 and 1 of the single row
        // rows[0]. These match the two string columns added next.
        MAPPERS.add(
            new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\"}}}]")
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                .build()
        );
        MAPPERS.add(
            new SimpleResponseMapper.Builder()
                .withBody()
                .build()
        );
        // Extension mappers for this operation id join the list. The sort by ascending priority
        // then fixes the order used for the default and for the offered choices.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_flow_id_for_flow_action"));
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Only null and empty strings fail. Checks run in the order id, revision, result format,
        // so the first missing value is the one reported.
        if (id == null || id.isEmpty()) { throw new InvalidSettingsException(
            "Value for “Id” is required."
        ); }
        if (revision == null || revision.isEmpty()) { throw new InvalidSettingsException(
            "Value for “Revision” is required."
        ); }
        if (resultFormat == null || resultFormat.isEmpty()) { throw new InvalidSettingsException(
            "Value for “Result Format” is required."
        ); }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/api/flow-actions/{id}/relationships/flow");
        builder.addParam(new Param(ParamType.PATH, "id", id));
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/vnd.api+json");
        // Chooses from MAPPERS the mapper whose identifier matches resultFormat.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
