/*
 * Holds the settings for a GET on a campaign message's campaign relationship and turns them into
 * HttpRequestParams. A static list of response mappers is filled and sorted by priority once, at
 * class load. The Result Format choices come from that list, the field stores one mapper
 * identifier, and getRequestParams uses that identifier to pick the mapper. validate rejects
 * missing values, and the id fills the {id} segment of the path.
 */
package com.bratavan.nodes.klaviyo.operation.getcampaignidforcampaignmessage;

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

final class GetCampaignIdForCampaignMessageNodeParameters implements HttpRequestNodeParameters {

    /**
     * Starts as null, so a new node fails validate until an id is entered.
     */
    @Widget(title = "Id", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    /**
     * Sent as the revision request header; the default is a fixed date string.
     */
    @Widget(title = "Revision", description = """
        API endpoint revision (format: YYYY-MM-DD[.suffix])
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Defaults to the identifier of the first mapper after sorting. This works even though MAPPERS
     * is declared further down, because the static block fills and sorts it before any instance is
     * constructed.
     */
    @Widget(title = "Result Format", description = """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Structured Table:</b> Returns a parsed table with data split into rows
        and columns.</p>
        <ul>
        	<li><b>Type:</b> </li>
        	<li><b>Id:</b> The campaign ID</li>
        </ul>
        <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
        <ul>
        	<li><b>body:</b> Response body</li>
        	<li><b>status:</b> HTTP status code</li>
        </ul>
        """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(GetCampaignIdForCampaignMessageNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The Jolt shift writes data.type to column 0 and data.id to column 1 of a single row, in
        // the same order as the two columns added below. For
        // {"data":{"type":"campaign","id":"abc"}} the table gets one row: campaign, abc.
        MAPPERS.add(new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\"}}}]")
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
            .build());
        // Second built-in choice, configured with the response body rather than a Jolt-structured
        // table.
        MAPPERS.add(new SimpleResponseMapper.Builder()
            .withBody()
            .build());
        // Extra mappers registered for this operation id are added before sorting, so one of them
        // can become the default if its priority sorts first.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_campaign_id_for_campaign_message"));
        // Sorts by ascending priority. List.sort is stable, so mappers with equal priority keep
        // the order in which they were added.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Gives the Result Format dropdown the same list that getRequestParams searches, so every
     * offered choice comes from it.
     */
    private static final class GetCampaignIdForCampaignMessageNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }

    }

    /**
     * Checks run in field order and stop at the first failure. Only null and empty strings fail,
     * so an id made of spaces passes.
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
        builder.setPath("/api/campaign-messages/{id}/relationships/campaign");
        // The parameter name "id" has to match the {id} placeholder in the path set above.
        builder.addParam(new Param(ParamType.PATH, "id", id));
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/vnd.api+json");
        // Looks up the stored resultFormat identifier in the same MAPPERS list that supplied the
        // choices.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }

}
