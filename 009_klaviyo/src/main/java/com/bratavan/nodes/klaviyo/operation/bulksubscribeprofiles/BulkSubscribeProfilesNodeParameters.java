/*
 * Holds the user settings for the bulk subscribe request and turns them into request parameters: a
 * POST to the subscription job path with a revision header and a JSON body. A static,
 * priority-sorted list of response mappers backs both the Result Format choices and the mapper
 * picked at request time, so the dropdown and the request draw from the same list. validate
 * rejects a missing revision or result format before getRequestParams builds the request.
 */
package com.bratavan.nodes.klaviyo.operation.bulksubscribeprofiles;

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

final class BulkSubscribeProfilesNodeParameters implements HttpRequestNodeParameters {

    /**
     * Loads its default when the key is absent from older saved settings, instead of failing.
     */
    @Widget(title = "Revision", description = """
        API endpoint revision (format: YYYY-MM-DD[.suffix])
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Null by default. The text is handed to the builder as the JSON body without being parsed
     * here.
     */
    @Widget(title = "Body", description = """
        	Subscribes one or more profiles to marketing, with support for push channel and push tokens.
        All profiles will be added to the provided list. Either email or phone number is required.
        Both may be specified to subscribe to both channels. If a profile cannot be found matching
        the given identifier(s), a new profile will be created and then subscribed.
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String body = null;

    /**
     * Defaults to the identifier of the first mapper after sorting. This works because MAPPERS is
     * filled during static initialisation, which runs before any instance field initialiser.
     */
    @Widget(title = "Result Format", description = """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
        <ul>
        	<li><b>status:</b> HTTP status code</li>
        </ul>
        """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(BulkSubscribeProfilesNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    private static final List<ResponseMapper> MAPPERS //
        = new ArrayList<>();
    static {
        // Built without withBody(), matching the format description, which lists only a status
        // column.
        MAPPERS.add(new SimpleResponseMapper.Builder().build());
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("bulk_subscribe_profiles"));
        // Sorting in ascending priority puts the lowest-priority mapper at index 0, whether it is
        // the built-in one or one from an extension, and that mapper becomes the default result
        // format.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Only revision and result format are checked here; a null or empty value for either throws.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        final HttpRequestParams.Builder builder = new HttpRequestNodeParameters.HttpRequestParams.Builder();

        // set endpoint path and method
        builder.setMethod("POST");
        builder.setPath("/api/profile-subscription-bulk-create-jobs");

        // add necessary parameters
        builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.HEADER, "revision",
            this.revision));

        // set request body
        builder.setBodyType(HttpRequestNodeParameters.BodyType.JSON);
        builder.setJsonBody(this.body);

        // The stored identifier selects one entry from the same list that the choices provider
        // offers.
        builder.pickResponseMapper(MAPPERS, this.resultFormat);
        return builder.build();
    }

    private static final class BulkSubscribeProfilesNodeParametersResponseMapperChoicesProvider
        extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

}
