/*
 * Holds the user-editable settings for the bulk-unsubscribe node and turns them into one HTTP
 * request description. The dialog exposes the revision header, a raw JSON body and a result format
 * chosen from a static list of response mappers. validate() checks the required settings, and
 * getRequestParams() builds a POST to the bulk-delete-jobs path with the revision header and the
 * JSON body. The same MAPPERS list feeds the choices provider, the default result format and the
 * final mapper lookup, so all three see the same entries in the same order.
 */
package com.bratavan.nodes.klaviyo.operation.bulkunsubscribeprofiles;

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

@SuppressWarnings("restriction")
final class BulkUnsubscribeProfilesNodeParameters implements HttpRequestNodeParameters {

    /**
     * Sent as the revision request header. loadDefaultIfAbsent lets saved settings that lack this
     * key load with the default value.
     */
    @Widget(title = "Revision", description = """
    			API endpoint revision (format: YYYY-MM-DD[.suffix])
    			""")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

	/**
	 * Passed unchanged as the JSON request body. It starts as null, and the widget validation asks
	 * for a non-empty value in the dialog.
	 */
	@Widget(title = "Body", description = """
				Unsubscribes one or more profiles from marketing. Supports email, SMS, WhatsApp, and push channels. All profiles will be removed from the provided list.
			Either email or phone number is required for email/SMS/WhatsApp channels. Push tokens can be removed by providing token strings directly.
			If a profile cannot be found matching the given identifier(s), a new profile will be created and then unsubscribed.
			""")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String body = null;

    /**
     * Stores a mapper identifier. Its default is the identifier of whichever mapper sorts first in
     * MAPPERS; this works because the static list is filled before any instance exists.
     */
    @Widget(title = "Result Format", description = """
    		<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
    		<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
    		<ul>
    			<li><b>status:</b> HTTP status code</li>
    		</ul>
    		""")
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(BulkUnsubscribeProfilesNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Makes the dialog offer exactly the entries of MAPPERS, in their sorted order.
     */
    private final static class BulkUnsubscribeProfilesNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers(){
            return MAPPERS;
        }
    }

    /**
     * Filled once in the static block below and returned as is by the choices provider.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();


    static {

        // The plain status-only mapper is always added, so MAPPERS is never empty and
        // MAPPERS.get(0) in the resultFormat default cannot fail.
        MAPPERS.add(new SimpleResponseMapper.Builder().build());
        // Adds any extension mappers registered for this operation id; there may be none.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("bulk_unsubscribe_profiles"));
        // Sorts by ascending priority. List.sort is stable, so mappers with equal priority keep
        // insertion order. For example, if an extension mapper ties with the simple mapper, the
        // simple mapper stays first and remains the default.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
      	// Revision is checked before result format, so when both are empty the error names
      	// Revision.
      	if (this.revision == null || this.revision.isEmpty()) {
      		throw new InvalidSettingsException("Value for “Revision” is required.");
      	}
      	if (this.resultFormat == null || this.resultFormat.isEmpty()) {
      		throw new InvalidSettingsException("Value for “Result Format” is required.");
      	}
    }

    @Override
    public HttpRequestParams getRequestParams() {
		final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
		builder.setMethod("POST");
		builder.setPath("/api/profile-subscription-bulk-delete-jobs");
		builder.addParam(new Param(ParamType.HEADER, "revision", revision));
		builder.setBodyType(BodyType.JSON);
		builder.setJsonBody(this.body);
		// Looks up the mapper whose identifier equals resultFormat in the same list the dialog
		// offered.
		builder.pickResponseMapper(MAPPERS, this.resultFormat);
		return builder.build();
    }

}
