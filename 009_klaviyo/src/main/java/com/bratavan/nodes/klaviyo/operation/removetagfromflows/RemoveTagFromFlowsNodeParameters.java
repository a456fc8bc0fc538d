/*
 * Holds the dialog settings for removing a tag from flows and turns them into one HTTP request
 * description. validate checks the required text fields, and getRequestParams maps id to the path
 * placeholder, revision to a header and body to the JSON payload. The static MAPPERS list is
 * shared by three users: the resultFormat default, the dialog's choices provider and the mapper
 * lookup at request time, so all three see the same sorted entries.
 */
package com.bratavan.nodes.klaviyo.operation.removetagfromflows;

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
final class RemoveTagFromFlowsNodeParameters implements HttpRequestNodeParameters {

	@Widget(title = "Id", description = """
			The Tag ID
			""")
			@Migrate(loadDefaultIfAbsent = true)
			@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
			String id = null;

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

	/**
	 * The default is whichever mapper sorts first by priority. This instance initializer can read
	 * MAPPERS even though it is declared below, because the static block has already run at class
	 * loading, before any instance exists.
	 */
	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
			<ul>
				<li><b>status:</b> HTTP status code</li>
			</ul>
			""")
			@Migration(NodeParametersUtils.ResponseMapperMigration.class)
			@ChoicesProvider(RemoveTagFromFlowsNodeParametersResponseMapperChoicesProvider.class)
			String resultFormat = MAPPERS.get(0).identifier();

	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

	static {
			MAPPERS.add(new SimpleResponseMapper.Builder().build());
			MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("remove_tag_from_flows"));
			// The ascending sort puts the lowest priority value at index 0. List.sort is stable,
			// so an extension mapper that ties with the simple mapper stays after it, and the
			// simple mapper remains the default.
			MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	private static final class RemoveTagFromFlowsNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}

	@Override
	public void validate() throws InvalidSettingsException {
		// Checks run in order and stop at the first failure. Only null or zero-length text is
		// refused, so an id made of a single space passes here.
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
			builder.setMethod("DELETE");
			builder.setPath("/api/tags/{id}/relationships/flows");
			// The PATH parameter named "id" corresponds to the {id} placeholder in the path set
			// just above.
			builder.addParam(new Param(ParamType.PATH, "id", id));
			builder.addParam(new Param(ParamType.HEADER, "revision", revision));
			builder.setBodyType(BodyType.JSON);
			builder.setJsonBody(body);
			// Uses the selected resultFormat to choose among the same MAPPERS list the dialog
			// offered, so the table output follows the user's choice.
			builder.pickResponseMapper(MAPPERS, resultFormat);
			return builder.build();
	}
}
