/*
 * Holds the settings for the single flow-action lookup and turns them into an HTTP request
 * description. The id and revision are entered as text. The result format is picked from a static,
 * priority-sorted list of response mappers that both the dropdown and the request builder read.
 * validate rejects missing values before getRequestParams places the id in the path template and
 * the revision in a header, then attaches the mapper whose identifier was stored.
 */
package com.bratavan.nodes.klaviyo.operation.getactionidforflowmessage;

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

final class GetActionIdForFlowMessageNodeParameters implements HttpRequestNodeParameters {

    @Widget(title = "Id", description = "\n")
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String id = null;

    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String revision = "2026-07-15";

    /**
     * The default is the first mapper after sorting. This initializer can read MAPPERS even though
     * MAPPERS is declared later, because static initialization finishes before any instance field
     * is set.
     */
    @Widget(title = "Result Format", description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n<p><b>Structured Table:</b> Returns a parsed table with data split into rows\nand columns.</p>\n<ul>\n\t<li><b>Type:</b> </li>\n\t<li><b>Id:</b> </li>\n</ul>\n<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n<ul>\n\t<li><b>body:</b> Response body</li>\n\t<li><b>status:</b> HTTP status code</li>\n</ul>\n")
    @ChoicesProvider(GetActionIdForFlowMessageNodeParametersResponseMapperChoicesProvider.class)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    String resultFormat = MAPPERS.get(0).identifier();

    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {

        // The shift spec copies data.type and data.id of the single resource object into row 0,
        // columns 0 and 1, in the same order as the two body columns added next. A response with
        // one data object therefore yields a one-row table.
        MAPPERS.add(new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\"}}}]")
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
            .build());

        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());

        // Mappers contributed elsewhere for this operation id join the list. List.sort is stable,
        // so mappers with equal priority keep this insertion order.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_action_id_for_flow_message"));
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));

    }

    private static final class GetActionIdForFlowMessageNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }

    }

    /**
     * Checks run in field order, so only the first missing value is reported. An empty string
     * counts as missing, just like null.
     */
    @Override
    public void validate() throws InvalidSettingsException {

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
        builder.setPath("/api/flow-messages/{id}/relationships/flow-action");
        // Named "id", like the placeholder in the path template set above.
        builder.addParam(new Param(ParamType.PATH, "id", id));
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/vnd.api+json");

        // Passes the stored identifier together with the same list the dropdown offers, so the
        // choice resolves against identical entries.
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();

    }

}
