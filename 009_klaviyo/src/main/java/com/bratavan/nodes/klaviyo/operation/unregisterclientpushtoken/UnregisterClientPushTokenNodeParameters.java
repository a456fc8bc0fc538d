/*
 * Holds the dialog settings for the push-token unregister request and turns them into request
 * parameters. validate() checks three of the settings first. getRequestParams() then sends the
 * company id as a query parameter, the revision as a header and the body as JSON to a fixed POST
 * path. One static mapper list, sorted by priority, is shared by the choices provider, the default
 * result format and the mapper handed to the builder.
 */
package com.bratavan.nodes.klaviyo.operation.unregisterclientpushtoken;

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

final class UnregisterClientPushTokenNodeParameters implements HttpRequestNodeParameters {

    /**
     * Starts as null, so validate() rejects a newly created node until a value is entered.
     */
    @Widget(title = "Company Id", description = """
Your Public API Key / Site ID. See <a href="https://help.klaviyo.com/hc/en-us/articles/115005062267">this article</a> for more details.
""")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String companyId = null;

    @Widget(title = "Revision", description = """
API endpoint revision (format: YYYY-MM-DD[.suffix])
""")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    @Widget(title = "Body", description = """

""")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String body = null;

    private static final class UnregisterClientPushTokenNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * The default is the identifier of whichever mapper sorts first, which is the one with the
     * smallest priority(). The static block has always filled MAPPERS before any instance field
     * initializer can read it.
     */
    @Widget(title = "Result Format", description = """
<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
<ul>
	<li><b>status:</b> HTTP status code</li>
</ul>
""")
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(value = UnregisterClientPushTokenNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        // This raw-response mapper is built without withBody(), which fits the format description
        // listing only the status column.
        MAPPERS.add(new SimpleResponseMapper.Builder().build());
        // Adds whatever mappers are returned for this operation id, which is the same string used
        // as a search keyword in the factory.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("unregister_client_push_token"));
        // An ascending sort puts the lowest priority at index 0, and that entry becomes the
        // default result format.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Rejects null or empty values in a fixed order and stops at the first one found. When several
     * are missing, the message names company id first, then revision, then result format.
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
        HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("POST");
        builder.setPath("/client/push-token-unregister");

        // Parameters
        builder.addParam(new Param(ParamType.QUERY, "company_id", companyId));
        // The revision goes in a request header, while company_id travels as a query parameter.
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));

        // body
        builder.setBodyType(BodyType.JSON);
        builder.setJsonBody(body);

        // pick response mapper
        builder.pickResponseMapper(MAPPERS, resultFormat);

        // pickResponseMapper above is given the same MAPPERS list that the dialog's choices came
        // from.
        return builder.build();
    }
}
