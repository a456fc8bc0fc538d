/*
 * Holds the settings for cancelling or reverting a campaign send and turns them into an HTTP
 * request description. validate checks the fields, then getRequestParams builds a PATCH request
 * with id as a path parameter, revision as a header and body as JSON. A static list of response
 * mappers supplies both the Result Format choices and the mapper used for the request; the list is
 * filled and sorted once, when the class loads.
 */
package com.bratavan.nodes.klaviyo.operation.cancelcampaignsend;

import com.bratavan.nodes.klaviyo.ExtensionResponseMapper;
import com.bratavan.nodes.klaviyo.HttpRequestNodeParameters;
import com.bratavan.nodes.klaviyo.NodeParametersUtils;
import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * Node parameters for Cancel Campaign Send.
 */
final class CancelCampaignSendNodeParameters implements HttpRequestNodeParameters {

    @Widget(title = "Id", description = "The ID of the currently sending campaign to cancel or revert\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id;

    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Sent unchanged as the JSON request body; validate does not check it, so only the dialog's
     * non-empty text validation applies.
     */
    @Widget(title = "Body", description = """
    		\tPermanently cancel the campaign, setting the status to CANCELED or
    		revert the campaign, setting the status back to DRAFT
    		""")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String body;

    /**
     * Stores the identifier of one MAPPERS entry. This initializer runs for each instance, after
     * the static block has filled and sorted the list, so the default is the first mapper by
     * priority.
     */
    @Widget(title = "Result Format", description = """
	    <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
	    <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
	    <ul>
	    	<li><b>status:</b> HTTP status code</li>
	    </ul>
	    """)
    @ChoicesProvider(CancelCampaignSendNodeParametersResponseMapperChoicesProvider.class)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Shared by all instances and by the choices provider; it holds the simple status-only mapper
     * plus any extension mappers registered for this operation id.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    private static final class CancelCampaignSendNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }

    }        

    static {
        // Add dynamic resultFormat mappers

        MAPPERS.add(new SimpleResponseMapper.Builder().build());

        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("cancel_campaign_send"));
        
        // Sorts in ascending priority order, so the lowest value comes first and becomes the
        // default. List.sort is stable, so mappers with equal priority keep the order they were
        // added in.
        MAPPERS.sort(Comparator.comparing(m -> m.priority()));
    }

    /**
     * StringUtils.isEmpty rejects both null and "" but accepts a value made only of spaces. The
     * checks run in field order, so only the first missing field is reported.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if (StringUtils.isEmpty(id)) {
            throw new InvalidSettingsException("Value for “Id” is required.");
        }

        if (StringUtils.isEmpty(revision)) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }

        if (StringUtils.isEmpty(resultFormat)) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }

    }

    @Override
    public HttpRequestParams getRequestParams() {
        HttpRequestParams.Builder builder = new HttpRequestParams.Builder();

        builder.setMethod("PATCH");
        builder.setPath("/api/campaign-send-jobs/{id}");
        // The parameter name matches the {id} placeholder in the path above.
        builder.addParam(new Param(ParamType.PATH, "id", id));
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        builder.setBodyType(BodyType.JSON);
        builder.setJsonBody(body);
        // Passes the whole mapper list and the stored resultFormat to the builder, which picks the
        // response mapper.
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }

}
