/*
 * Holds the settings for the image-relationship request: a required message id, an API revision
 * and a result format. getRequestParams puts the id into the path and the revision into a header,
 * then selects a mapper from the static MAPPERS list by the chosen identifier. validate rejects
 * missing required strings before a request is built. Unlike the full image request, no query
 * parameters are sent.
 */
package com.bratavan.nodes.klaviyo.operation.getimageidforcampaignmessage;

import com.bratavan.nodes.klaviyo.ExtensionResponseMapper;
import com.bratavan.nodes.klaviyo.HttpRequestNodeParameters;
import com.bratavan.nodes.klaviyo.NodeParametersUtils;
import com.bratavan.nodes.klaviyo.NodeParametersUtils.ResponseMapperMigration;
import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell.StringCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

final class GetImageIdForCampaignMessageNodeParameters implements HttpRequestNodeParameters {
    @Widget(title = "Id", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    @Widget(title = "Revision", description = """
        API endpoint revision (format: YYYY-MM-DD[.suffix])
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    @Widget(
            title = "Result Format",
            description =
                    """
                    <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
                    <p><b>Structured Table:</b> Returns a parsed table with data split into rows
                    and columns.</p>
                    <ul>
                    \t<li><b>Type:</b> </li>
                    \t<li><b>Id:</b> The ID of the image</li>
                    </ul>
                    <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
                    <ul>
                    \t<li><b>body:</b> Response body</li>
                    \t<li><b>status:</b> HTTP status code</li>
                    </ul>
                    """)
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(GetImageIdForCampaignMessageNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The Jolt shift maps data.type and data.id into cells 0 and 1 of one row, matching the
        // two string columns in order. Other response members have no target in the spec.
        MAPPERS.add(
                new TransformToTableMapper.Builder()
                        .useJoltMapping(
                                """
                    [{"operation":"shift","spec":{"data":{"type":"rows[0][0]","id":"rows[0][1]"}}}]""")
                        .addBodyColumn(
                                new DataColumnSpecCreator("Type", StringCellFactory.TYPE).createSpec())
                        .addBodyColumn(
                                new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec())
                        .build());
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Extension mappers registered for this operation id are appended, then the whole list is
        // sorted by ascending priority. Ties keep their insertion order because List.sort is
        // stable.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_image_id_for_campaign_message"));
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    private static final class GetImageIdForCampaignMessageNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Each check throws at the first empty or null value, so the id is reported before the
        // revision and the result format.
        if (id == null || id.isEmpty()) {
            throw new InvalidSettingsException("Value for “Id” is required.");
        } else if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        } else if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        final var builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        // {id} in this path is replaced through the PATH parameter added next.
        builder.setPath(
                "/api/campaign-messages/{id}/relationships/image");
        builder.addParam(new Param(HttpRequestNodeParameters.ParamType.PATH, "id", id));
        builder.addParam(
                new Param(HttpRequestNodeParameters.ParamType.HEADER, "revision", revision));
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/vnd.api+json");
        // Chooses from the same MAPPERS list the dialog offers, using the stored resultFormat
        // identifier.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
