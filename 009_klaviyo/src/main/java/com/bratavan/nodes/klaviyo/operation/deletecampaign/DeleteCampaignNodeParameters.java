/*
 * Holds the settings for deleting a campaign and turns them into one HTTP request description.
 * validate() rejects missing values. getRequestParams() then sends the ID as a path parameter and
 * the revision as a header, and looks up the chosen result format among the mappers. The static
 * MAPPERS list feeds both the result-format choices, through the nested provider, and that lookup,
 * so both see the same options.
 */
package com.bratavan.nodes.klaviyo.operation.deletecampaign;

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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation;

/**
 * Parameters class for {@link DeleteCampaignNodeFactory}. Builds the HTTP request
 * from the values in the config.
 */
final class DeleteCampaignNodeParameters implements HttpRequestNodeParameters {

    /**
     * Null by default, so a new node has no campaign ID. Saved settings that lack this key also
     * load as null, which validate() then rejects.
     */
    @Widget(title = "Id", description = """
            The campaign ID to be deleted
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    String id = null;

    /**
     * Goes out as the "revision" request header. The default is used whenever saved settings lack
     * this key.
     */
    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Defaults to the identifier of the first mapper after sorting. This works although MAPPERS is
     * declared below, because static fields are set at class initialization, before any instance
     * field initializer runs.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            \t<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(DeleteCampaignNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Filled once by the static block below and never changed later, so the choices provider and
     * the request builder share one ordered list.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        MAPPERS.add(new SimpleResponseMapper.Builder().build());
        // Adds any extension mappers registered under this node's operation ID; if none match,
        // only the simple mapper remains.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("delete_campaign"));
        // Sorts by ascending priority. List.sort is stable, so on equal priority the simple mapper
        // stays ahead of the extension mappers added after it.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    private static final class DeleteCampaignNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}

	}

    /**
     * Checks ID, revision and result format in that order and throws on the first that is null or
     * empty. A value of only spaces is not empty and passes.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if (this.id == null || this.id.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cId\u201d is required.");
        }
        if (this.revision == null || this.revision.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cRevision\u201d is required.");
        }
        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }
    }

    /**
     * Builds a DELETE with no body. The PATH parameter is named "id" to match the {id} placeholder
     * in the path template. The result-format string selects the matching entry of MAPPERS to read
     * the response.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("DELETE");
        builder.setPath("/api/campaigns/{id}");
        builder.addParam(new Param(ParamType.PATH, "id", this.id));
        builder.addParam(new Param(ParamType.HEADER, "revision", this.revision));
        builder.setBodyType(BodyType.NONE);
        builder.pickResponseMapper(MAPPERS, this.resultFormat);
        return builder.build();
    }

}
