/*
 * Holds the dialog settings for the client event bulk-create node and turns them into one HTTP
 * request description. validate rejects missing required values, and getRequestParams puts the
 * company id in the query string, the revision in a header and the body as JSON. The static
 * MAPPERS list feeds the Result Format choices, their default and the mapper lookup at build time,
 * so all three see the same options in the same order.
 */
package com.bratavan.nodes.klaviyo.operation.bulkcreateclientevents;

import com.bratavan.nodes.klaviyo.ExtensionResponseMapper;
import com.bratavan.nodes.klaviyo.HttpRequestNodeParameters;
import com.bratavan.nodes.klaviyo.NodeParametersUtils;
import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * Node parameters for 'BulkCreateClientEvents' node.
 * 
 * Create new events to track a profile's activity.
 *
 * This endpoint is specifically designed to be called from publicly-browseable,
 * client-side environments only and requires a public API key (site ID). Never
 * use a private API key with our client-side endpoints.
 *
 * Do not use this endpoint from server-side applications. To create events from
 * server-side applications, instead use POST /api/event-bulk-create-jobs.
 *
 * Accepts a maximum of 1000 events per request.
 *
 * Rate limits: Burst: 10/s Steady: 150/m
 *
 * Scopes: events:write
 *
 */
@SuppressWarnings("restriction")
final class BulkCreateClientEventsNodeParameters implements HttpRequestNodeParameters {

    /**
     * Sent as the company_id query parameter; validate rejects null or empty, and the dialog also
     * refuses an empty entry.
     */
    @Widget(title = "Company Id", description = """
        Your Public API Key / Site ID. See <a href=\
        "https://help.klaviyo.com/hc/en-us/articles/115005062267\">this article</a> for more details.
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String companyId;

    /**
     * Sent unchanged as the revision header; through loadDefaultIfAbsent the preset value also
     * fills in for saved settings that lack this key.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Passed to setJsonBody as the request payload, with the body type set to JSON.
     */
    @Widget(title = "Body", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String body;

    /**
     * Defaults to the identifier of whichever mapper sorts first; static initialization fills and
     * sorts MAPPERS before any instance field initializer runs, so the list is ready here.
     */
    @Widget(title = "Result Format", //
        description = """
                <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
                <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
                <ul>
                \t<li><b>status:</b> HTTP status code</li>
                </ul>
                """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(BulkCreateClientEventsNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // Built without withBody, matching the description above that lists only the status
        // column.
        MAPPERS.add(new SimpleResponseMapper.Builder().build());
        // Appends whatever mappers matchingOperationId yields for this operation id.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("bulk_create_client_events"));
        // List.sort is stable, so mappers with equal priority keep the order they were added in;
        // the first entry after sorting becomes the default Result Format.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    BulkCreateClientEventsNodeParameters() { // NOSONAR
    }

    /**
     * Fills the Result Format dropdown from MAPPERS, so every offered identifier is one that
     * pickResponseMapper can resolve.
     */
    private static final class BulkCreateClientEventsNodeParametersResponseMapperChoicesProvider
        extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Checks the three required settings in order and throws on the first one that is null or
     * empty; e.g. a blank company id fails before revision is looked at.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if (companyId == null || companyId.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cCompany Id\u201d is required.");
        }
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cRevision\u201d is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }
    }

    /**
     * Each call starts a fresh builder and reads the field values at call time, so nothing from an
     * earlier request carries over.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("POST");
        builder.setPath("/client/event-bulk-create");
        builder.addParam(new Param(ParamType.QUERY, "company_id", companyId));
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        builder.setBodyType(BodyType.JSON);
        builder.setJsonBody(body);

        // Resolves the stored Result Format identifier against the same MAPPERS list the dropdown
        // was filled from.
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }
}
