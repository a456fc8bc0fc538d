/*
 * Holds the settings for the tag-group request, checks them, and turns them into the request
 * description that the shared HTTP node model sends. A static list of response mappers is filled
 * and sorted once when the class loads. That list supplies both the Result Format choices in the
 * dialog and the mapper chosen when the request is built, so a stored resultFormat is looked up in
 * the same list it was picked from.
 */
package com.bratavan.nodes.klaviyo.operation.gettagidsfortaggroup;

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

final class GetTagIdsForTagGroupNodeParameters implements HttpRequestNodeParameters
{
    /**
     * Fills the {id} placeholder in the request path; an empty value is refused by the widget and
     * again by validate.
     */
    @Widget(title = "Id",
            description = """
                    The Tag Group ID
                    """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id;

    /**
     * Sent as the revision header; loadDefaultIfAbsent restores this default when stored settings
     * lack the key.
     */
    @Widget(title = "Revision",
            description = """
                    API endpoint revision (format: YYYY-MM-DD[.suffix])
                    """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Defaults to the identifier of whichever mapper sorts first; instance fields are set only
     * after the static block has run, so the list is already filled and sorted here.
     */
    @Widget(title = "Result Format",
            description = """
                    <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
                    <p><b>Structured Table:</b> Returns a parsed table with data split into rows
                    and columns.</p>
                    <ul>
                    \t<li><b>Type:</b> </li>
                    \t<li><b>Id:</b> The Tag ID</li>
                    </ul>
                    <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
                    <ul>
                    \t<li><b>body:</b> Response body</li>
                    \t<li><b>status:</b> HTTP status code</li>
                    </ul>
                    """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(GetTagIdsForTagGroupNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Filled only in the static block below; the choices provider and getRequestParams both read
     * this one list.
     */
    private final static List<ResponseMapper> MAPPERS = new ArrayList<>();

    static
    {
        //@formatter:off
        MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\"}}}}]")
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                .build());
        //@formatter:on

        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());

        // Adds any mappers registered elsewhere for this operation id; the list may gain none.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_tag_ids_for_tag_group"));

        // Ascending by priority, so the lowest value becomes the default format; List.sort is
        // stable, so equal priorities keep the order they were added in.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    private static final class GetTagIdsForTagGroupNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider
    {
        @Override
        public List<ResponseMapper> getResponseMappers()
        {
            return MAPPERS;
        }
    }

    /**
     * Repeats the emptiness checks in code so settings that never passed through the dialog are
     * still refused. Null and empty strings fail, whitespace does not, and only the first failing
     * field is reported.
     */
    @Override
    public void validate() throws InvalidSettingsException
    {
        if (id == null || id.isEmpty())
        {
            throw new InvalidSettingsException("Value for “Id” is required.");
        }

        if (revision == null || revision.isEmpty())
        {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }

        if (resultFormat == null || resultFormat.isEmpty())
        {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestNodeParameters.HttpRequestParams getRequestParams()
    {
        var builder = new HttpRequestParams.Builder();

        builder.setMethod("GET");
        builder.setPath("/api/tag-groups/{id}/relationships/tags");

        builder.addParam(new Param(ParamType.PATH, "id", id));

        builder.addParam(new Param(ParamType.HEADER, "revision", revision));

        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/vnd.api+json");
        // Matches resultFormat against the identifiers in the same sorted list the dialog offered.
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }
}
