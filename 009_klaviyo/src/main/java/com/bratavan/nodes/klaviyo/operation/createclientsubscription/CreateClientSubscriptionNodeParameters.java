/*
 * Holds the Create Client Subscription node's settings and converts them into a POST to
 * /client/subscriptions. The company id goes out as a query parameter, the revision as a header
 * and the body as JSON. A static mapper list, built once from the simple mapper and the extension
 * mappers registered for this operation id, then sorted by priority, supplies the dialog choices,
 * the default format and the lookup used at request time.
 */
package com.bratavan.nodes.klaviyo.operation.createclientsubscription;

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

final class CreateClientSubscriptionNodeParameters implements
    HttpRequestNodeParameters {

    /**
     * Starts as null, so validate fails on a new node until an id is entered. Older settings
     * without this key load that same null default.
     */
    @Widget(title = "Company Id",
        description = """
            Your Public API Key / Site ID. See <a href="https://help.klaviyo.com/hc/en-us/articles/115005062267">this article</a> for more details.
            """)

    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(
        minLengthValidation = IsNotEmptyValidation.class)
    String companyId = null;

    /**
     * Carries a non-empty default, so a new node passes the revision check without user input.
     * getRequestParams sends it as the revision header.
     */
    @Widget(title = "Revision",
        description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)

    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(
        minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Stored as entered and set as the JSON body. validate does not examine it.
     */
    @Widget(title = "Body",
        description = """

            """)

    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(
        minLengthValidation = IsNotEmptyValidation.class)
    String body = null;

    /**
     * Takes the first identifier after sorting. This works because MAPPERS is complete once static
     * initialization ends, before any field initializer of an instance runs.
     */
    @Widget(title = "Result Format",
        description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            \t<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(CreateClientSubscriptionNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Gives the dialog the very list built below, so the choices match what pickResponseMapper
     * later searches.
     */
    private static final class CreateClientSubscriptionNodeParametersResponseMapperChoicesProvider
        extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    private static final List<ResponseMapper> MAPPERS =
        new ArrayList<>();
    static {
        // The simple mapper is added first so that, among mappers of equal priority, it keeps
        // first place after the stable sort.
        MAPPERS.add(new SimpleResponseMapper.Builder().build());
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId(
            "create_client_subscription"));
        // Sorting ascending by priority decides the default. If an extension mapper had priority
        // -1 and the simple one 0, the extension mapper would come first and its identifier would
        // seed resultFormat.
        MAPPERS.sort(Comparator.comparing(
            ResponseMapper::priority));
    }

    /**
     * Checks company id, then revision, then result format, throwing on the first null or empty
     * one. A node missing both id and format reports only the Company Id message.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if (companyId == null || companyId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Company Id” is required.");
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
        final var builder = new HttpRequestParams.Builder();
        builder.setMethod("POST");
        builder.setPath("/client/subscriptions");
        // Query parameter and header names are fixed strings that must match what the remote
        // endpoint expects.
        builder.addParam(new Param(ParamType.QUERY,"company_id", companyId));
        builder.addParam(new Param(ParamType.HEADER,"revision", revision));
        builder.setBodyType(BodyType.JSON);
        builder.setJsonBody(body);
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
