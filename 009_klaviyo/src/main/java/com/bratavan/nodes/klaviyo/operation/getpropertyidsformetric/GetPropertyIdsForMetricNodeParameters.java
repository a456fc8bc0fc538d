/*
 * Holds the dialog settings for the metric-properties request and turns them into HTTP request
 * parameters. A static list of response mappers, sorted by priority, feeds both the Result Format
 * choices in the dialog and the mapper lookup in getRequestParams, so the stored identifier refers
 * to an entry of that same list. validate rejects missing values, and getRequestParams builds a
 * GET with the id as a path parameter and the revision as a header.
 */
package com.bratavan.nodes.klaviyo.operation.getpropertyidsformetric;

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

final class GetPropertyIdsForMetricNodeParameters implements HttpRequestNodeParameters {

    /**
     * Starts as null, so validate fails until the user enters an id; the non-empty widget check
     * reports the same problem in the dialog.
     */
    @Widget(title = "Id", description = "The ID of the metric\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Defaults to the first mapper after the priority sort; instance fields are initialised only
     * after the static block has run, so MAPPERS is already filled and sorted here.
     */
    @Widget(title = "Result Format", description = """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Structured Table:</b> Returns a parsed table with data split into rows
        and columns.</p>
        <ul>
        \t<li><b>Type:</b> </li>
        \t<li><b>Id:</b> The ID of the metric property</li>
        </ul>
        <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
        <ul>
        \t<li><b>body:</b> Response body</li>
        \t<li><b>status:</b> HTTP status code</li>
        </ul>
        """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(GetPropertyIdsForMetricNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The Jolt shift turns each element of the response's data array into one row, writing its
        // type to column 0 and its id to column 1; #2 takes the index of the matched array
        // element, so rows keep the response order. These positions must match the order of the
        // two addBodyColumn calls.
        MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping(
                        "[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\"}}}}]")
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                .build());
        // Second built-in choice, the raw response mapper with the body included.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Extension mappers registered for this operation id are appended, so the list can grow
        // beyond the two built-in entries.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_property_ids_for_metric"));
        // Ascending priority decides both the order in which choices appear and which mapper
        // becomes the default resultFormat.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Returns the very same MAPPERS list, so the choices offered in the dialog and the list
     * searched at request time cannot differ.
     */
    private static final class GetPropertyIdsForMetricNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Checks the three settings in field order and throws on the first one that is null or empty;
     * an empty string fails exactly like null.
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

    /**
     * The {id} placeholder in the path carries the same name as the PATH parameter holding the id,
     * the revision is sent as a header, no body is sent, and the JSON:API media type is the
     * expected response type.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/api/metrics/{id}/relationships/metric-properties");
        builder.addParam(new Param(ParamType.PATH, "id", id));
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/vnd.api+json");
        // Passes the mapper list together with the stored identifier, so the dialog selection
        // decides the shape of the output table.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }

}
