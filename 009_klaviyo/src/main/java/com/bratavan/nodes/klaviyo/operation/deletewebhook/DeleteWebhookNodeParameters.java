/*
 * Holds the settings of a node that sends a DELETE request for one webhook and turns them into
 * request parameters. validate checks the three string fields. getRequestParams puts the ID in the
 * path and the revision in a header, sends no body, and picks a response mapper from MAPPERS by
 * the identifier in resultFormat. MAPPERS is filled and sorted once in the static block and also
 * supplies the Result Format choices.
 */
package com.bratavan.nodes.klaviyo.operation.deletewebhook;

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

/**
 * Node parameters for DeleteWebhookNodeFactory.
 */
@SuppressWarnings("restriction")
final class DeleteWebhookNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Starts as null, so a new instance fails validate until an ID is entered; the dialog also
	 * rejects an empty string.
	 */
	@Widget(title = "Id", description = "The ID of the webhook.\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String id = null;

	@Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String revision = "2026-07-15";

	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
			<ul>
				<li><b>status:</b> HTTP status code</li>
			</ul>
			""")
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(value = DeleteWebhookNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();

	/**
	 * Offers the same MAPPERS list that getRequestParams searches, so each choice shown in the
	 * dialog names a mapper that can be found at request time.
	 */
	private static final class DeleteWebhookNodeParametersResponseMapperChoicesProvider
			extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}

	/**
	 * The resultFormat default reads element 0 of this list, which is already filled because
	 * static initialization finishes before any instance is built.
	 */
	private static final List<ResponseMapper> MAPPERS = new ArrayList<ResponseMapper>();
	static {
		MAPPERS.add(new SimpleResponseMapper.Builder().build());

		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("delete_webhook"));
		// Sorting by priority decides which mapper ends up at index 0 and so becomes the default
		// Result Format.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	@Override
	public void validate() throws InvalidSettingsException {

		// Null and empty are treated alike, and the first missing value stops validation with its
		// own message.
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
		HttpRequestParams.Builder builder = new HttpRequestParams.Builder();

		builder.setMethod("DELETE");
		builder.setPath("/api/webhooks/{id}");

		// The parameter name is the same as the {id} placeholder in the path set above.
		builder.addParam(new Param(ParamType.PATH, "id", id));
		builder.addParam(new Param(ParamType.HEADER, "revision", revision));

		builder.setBodyType(BodyType.NONE);

		// Looks up the mapper in MAPPERS by the identifier stored in resultFormat.
		builder.pickResponseMapper(MAPPERS, resultFormat);
		return builder.build();
	}

}
