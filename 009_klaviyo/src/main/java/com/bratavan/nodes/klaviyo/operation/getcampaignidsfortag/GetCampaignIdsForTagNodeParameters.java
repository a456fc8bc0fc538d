/*
 * Holds the tag id, the revision header and the chosen result format for a GET on a tag's campaign
 * relationships, and builds HttpRequestParams from them. A static mapper list is filled and sorted
 * once when the class loads. That list supplies both the Result Format choices and the mapper that
 * getRequestParams selects by the stored identifier. Unlike the single-campaign variant, the
 * structured mapper turns every element of the response's data array into its own row.
 */
package com.bratavan.nodes.klaviyo.operation.getcampaignidsfortag;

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

final class GetCampaignIdsForTagNodeParameters implements HttpRequestNodeParameters {

    /**
     * Null until set, which makes validate fail on a freshly created node.
     */
    @Widget(title = "Id", description = """
        The Tag ID
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    @Widget(title = "Revision", description = """
        API endpoint revision (format: YYYY-MM-DD[.suffix])
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * The first mapper after the static sort supplies the default. The static block runs before
     * any instance exists, so the list is ready here despite being declared below.
     */
    @Widget(title = "Result Format", description = """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Structured Table:</b> Returns a parsed table with data split into rows
        and columns.</p>
        <ul>
        	<li><b>Type:</b> </li>
        	<li><b>Id:</b> The IDs of all campaigns that are associated with the Tag</li>
        </ul>
        <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
        <ul>
        	<li><b>body:</b> Response body</li>
        	<li><b>status:</b> HTTP status code</li>
        </ul>
        """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(GetCampaignIdsForTagNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // In Jolt, "*" matches each element of the data array, and #2 takes that element's index
        // from two levels up to use as the row number. For data
        // [{type:campaign,id:a},{type:campaign,id:b}], rows[0] is campaign, a and rows[1] is
        // campaign, b. An empty data array writes nothing to rows.
        MAPPERS.add(new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\"}}}}]")
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
            .build());
        // Second built-in option, configured with the response body instead of a Jolt-structured
        // table.
        MAPPERS.add(new SimpleResponseMapper.Builder()
            .withBody()
            .build());
        // Adds any extension mappers registered under this exact operation id before the list is
        // ordered.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_campaign_ids_for_tag"));
        // Stable ascending sort by priority, so ties keep insertion order and the lowest priority
        // becomes the default format.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Returns the shared MAPPERS list, keeping the dropdown choices and the lookup in
     * getRequestParams tied to the same entries.
     */
    private static final class GetCampaignIdsForTagNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }

    }

    /**
     * Reports only the first missing value, checking id, then revision, then result format. A
     * string of only spaces counts as present.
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
        HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/api/tags/{id}/relationships/campaigns");
        // The parameter name must equal the {id} placeholder in the path, or the segment is not
        // filled.
        builder.addParam(new Param(ParamType.PATH, "id", id));
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        // A GET with no request body; the only inputs are the path id and the revision header.
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/vnd.api+json");
        // Looks up the mapper whose identifier matches the stored resultFormat in the same list
        // that offered the choices.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }

}
