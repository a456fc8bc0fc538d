/*
 * Holds the dialog settings for the tag-campaigns request and turns them into HTTP request
 * parameters. validate rejects a missing id, revision or result format. getRequestParams then
 * fills a POST to the tag's campaigns relationship path, with the id as path parameter, the
 * revision as header and the body as JSON. The static MAPPERS list is built at class load and
 * feeds both the result-format choices and the mapper picked for the response, so the dialog and
 * the request see the same entries in the same order.
 */
package com.bratavan.nodes.klaviyo.operation.tagcampaigns;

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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

/**
 * Node parameters for the Tag Campaigns API operation.
 */
@SuppressWarnings("unused")
final class TagCampaignsNodeParameters implements HttpRequestNodeParameters {

    /**
     * Defaults to null, so a new node fails validate until a tag ID is entered;
     * loadDefaultIfAbsent lets saved settings that lack this key load with that default.
     */
    @Widget(title = "Id", description =
"""
The Tag ID
""")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String id = null;

    /**
     * The default is a fixed date string sent as the revision header; the widget and validate only
     * require it to be non-empty and do not check the stated format.
     */
    @Widget(title = "Revision", description =
"""
API endpoint revision (format: YYYY-MM-DD[.suffix])
""")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * validate does not check the body, so it reaches setJsonBody exactly as stored, including
     * null.
     */
    @Widget(title = "Body", description =
"""

""")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String body = null;

    /**
     * This instance initializer runs after the static block has filled and sorted MAPPERS, so the
     * default is the identifier of the entry with the lowest priority value.
     */
    @Widget(title = "Result Format", description =
"""
<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
<ul>
	<li><b>status:</b> HTTP status code</li>
</ul>
""")
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(TagCampaignsNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * The simple mapper is always added, so the list is never empty and get(0) above cannot fail.
     */
    private final static List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        MAPPERS.add(new SimpleResponseMapper.Builder() //
                .build());
        // Extension mappers registered for this operation id are appended after the built-in one.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("tag_campaigns"));
        // Sorts in ascending order, and List.sort is stable, so ties keep their insertion order.
        // An extension mapper with a lower priority value than the simple one would move to the
        // front and become the default format.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Gives the result-format dropdown the same MAPPERS list that getRequestParams searches.
     */
    private static final class TagCampaignsNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Checks run in this order and the first empty or null value throws.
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
        final var builder = new HttpRequestParams.Builder();
        builder.setMethod("POST");
        builder.setPath("/api/tags/{id}/relationships/campaigns");
        builder.addParam(new Param(ParamType.PATH, "id", id));
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        builder.setBodyType(BodyType.JSON);
        builder.setJsonBody(body);
        // Selects the mapper from MAPPERS whose identifier equals the stored resultFormat.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
