/*
 * Holds the settings for the campaign-message template lookup and turns them into a description of
 * an HTTP request. The three string fields are the state. validate() rejects any of them that is
 * null or empty, and getRequestParams() builds a GET request that puts id into the path and
 * revision into a header. The static MAPPERS list is filled and sorted once when the class loads.
 * Both the result-format dropdown and pickResponseMapper use it, so the choices offered and the
 * mappers that can be picked come from the same list.
 */
package com.bratavan.nodes.klaviyo.operation.gettemplateidforcampaignmessage;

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

final class GetTemplateIdForCampaignMessageNodeParameters implements HttpRequestNodeParameters {

    /**
     * Starts as null, so a new node fails validate() until an id is entered. With
     * loadDefaultIfAbsent, saved settings that lack this key load that null default.
     */
    @Widget(title = "Id", description = """

            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    /**
     * Sent unchanged as the revision header. The initializer here is the value used when saved
     * settings lack the key.
     */
    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Stores a mapper identifier, not a display label. The default is whichever mapper sorts first
     * by priority. This initializer reads MAPPERS, which the static initializer has already filled
     * before any instance exists.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Type:</b> </li>
            	<li><b>Id:</b> The ID of template</li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>body:</b> Response body</li>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(GetTemplateIdForCampaignMessageNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Supplies the dropdown from the same list that getRequestParams passes to pickResponseMapper,
     * so the two never drift apart.
     */
    private static final class GetTemplateIdForCampaignMessageNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * The Jolt shift spec copies data.type into the first cell and data.id into the second cell of
     * row 0, matching the Type and Id columns in that order. For example, a body with data.type
     * "template" and data.id "X" becomes one row with Type=template and Id=X. Mappers from
     * extensions for this operation id are appended, and the final sort by priority decides which
     * entry lands at index 0 and becomes the default.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        // Default output mapping
        MAPPERS.add(new TransformToTableMapper.Builder().useJoltMapping(
                "[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\"}}}]")
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()).build());

        // Basic output mapping
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());

        // OpenAPI extension for operation-specific output mappings
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_template_id_for_campaign_message"));

        // Sort mappers by priority
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // The checks run in field order and the first null or empty value throws, so only one
        // missing setting is reported per call.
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
        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        // The {id} placeholder in this path has the same name as the PATH parameter added below,
        // which supplies its value.
        builder.setPath("/api/campaign-messages/{id}/relationships/template");
        // Path parameters
        builder.addParam(new Param(ParamType.PATH, "id", id));
        // Header parameters
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        // A GET request sends no body. The requested type is the JSON:API media type, whose
        // top-level data object is what the Jolt spec reads.
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/vnd.api+json");
        // Passes the whole shared list together with the stored identifier, so the builder can
        // choose the mapper that shapes the output table.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }

}
