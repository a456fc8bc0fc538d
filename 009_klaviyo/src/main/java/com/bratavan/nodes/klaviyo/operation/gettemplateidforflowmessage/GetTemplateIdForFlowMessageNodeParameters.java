/*
 * Holds the settings for the flow-message template lookup and turns them into a description of an
 * HTTP request. The framework fills the three string fields. validate() throws on the first one
 * that is null or empty, and getRequestParams() builds a GET request with id in the path and
 * revision in a header. The MAPPERS list is built and sorted once when the class loads. It serves
 * both as the source of dropdown choices and as the set that pickResponseMapper chooses from.
 */
package com.bratavan.nodes.klaviyo.operation.gettemplateidforflowmessage;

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

final class GetTemplateIdForFlowMessageNodeParameters implements HttpRequestNodeParameters {

    /**
     * Null by default, so a new node stays invalid until an id is given. Saved settings that lack
     * the key load this null instead.
     */
    @Widget(title = "Id", description = """

            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    /**
     * Copied as is into the revision request header. The initializer is used when saved settings
     * do not contain the key.
     */
    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Holds the identifier of a mapper. The default is the first entry after the priority sort,
     * which exists because the static initializer runs before any instance is created.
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
    @ChoicesProvider(GetTemplateIdForFlowMessageNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();
 
    /**
     * Returns the shared MAPPERS list, so every entry in the dropdown is one that getRequestParams
     * can hand to pickResponseMapper.
     */
    private static final class GetTemplateIdForFlowMessageNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * The shift spec sends data.type to row 0, column 0 and data.id to row 0, column 1, in the
     * same order as the Type and Id columns. For example, a response with data.type "template" and
     * data.id "X" gives a single row with Type=template and Id=X. Extension mappers for this
     * operation id are added, and the priority sort then fixes the order and the default at index
     * 0.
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
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_template_id_for_flow_message"));

        // Sort mappers by priority
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // The checks run id, then revision, then resultFormat, and stop at the first null or empty
        // value, so each call reports at most one missing setting.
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
        // The {id} placeholder here has the same name as the PATH parameter added next, which
        // supplies its value.
        builder.setPath("/api/flow-messages/{id}/relationships/template");
        // Path parameters
        builder.addParam(new Param(ParamType.PATH, "id", id));
        // Header parameters
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        // No request body is sent. The JSON:API response type matches the data wrapper that the
        // Jolt spec reads.
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/vnd.api+json");
        // Hands over the whole shared list and the stored identifier, so the builder chooses the
        // mapper that shapes the output table.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }

}
