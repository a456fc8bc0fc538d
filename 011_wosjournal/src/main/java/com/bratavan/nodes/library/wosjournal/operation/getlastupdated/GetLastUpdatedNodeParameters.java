/*
 * Holds the settings of the last-updated node and turns them into a request description: a GET to
 * /last-updated with no body and a JSON response type. Its only user setting picks how the
 * response becomes a table. The choices come from a static mapper list that the dialog's choices
 * provider also returns, so the dialog and the request work from the same list.
 */
package com.bratavan.nodes.library.wosjournal.operation.getlastupdated;

import com.bratavan.nodes.library.wosjournal.ExtensionResponseMapper;
import com.bratavan.nodes.library.wosjournal.HttpRequestNodeParameters;
import com.bratavan.nodes.library.wosjournal.NodeParametersUtils;
import com.bratavan.nodes.library.wosjournal.ResponseMapper;
import com.bratavan.nodes.library.wosjournal.SimpleResponseMapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.widget.choices.ChoicesProvider;

final class GetLastUpdatedNodeParameters implements HttpRequestNodeParameters {

	private static final class GetLastUpdatedNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}

	}

	@Widget( //
			title = "Result Format", //
			description = """
				<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
				<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
				<ul>
					<li><b>body:</b> Response body</li>
					<li><b>status:</b> HTTP status code</li>
				</ul>
				""")
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider( //
			GetLastUpdatedNodeParametersResponseMapperChoicesProvider.class //
	)
	@Effect( //
			predicate = GetLastUpdatedNodeParametersResponseMapperChoicesProvider.class, //
			type = Effect.EffectType.SHOW //
	)
	String resultFormat = MAPPERS.get(0).identifier();

	/**
	 * The static block below fills this list before any instance exists, so the resultFormat
	 * initializer above can read it even though the list is declared later.
	 */
	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

	static {

		// Adding the raw body mapper unconditionally guarantees the list is never empty, so
		// MAPPERS.get(0) in the field initializer cannot fail.
		MAPPERS.add( //
				new SimpleResponseMapper.Builder() //
						.withBody() //
						.build() //
		);

		// Mappers contributed for the operation ID getLastUpdated are appended after the built-in
		// raw body mapper.
		MAPPERS.addAll( //
				ExtensionResponseMapper.matchingOperationId("getLastUpdated") //
		);

		// Sorts ascending by priority(). List.sort is stable, so mappers with equal priority keep
		// the order in which they were added. Whichever entry ends up first becomes the default
		// Result Format.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));

	}

	@Override
	public void validate() throws InvalidSettingsException {
		// A null identifier and an empty string are both treated as missing, so a cleared field
		// fails validation.
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	@Override
	public HttpRequestParams getRequestParams() {

		final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();

		builder.setMethod("GET");

		builder.setPath("/last-updated");

		builder.setBodyType(HttpRequestNodeParameters.BodyType.NONE);
	
		builder.setResponseType("application/json");

		// Receives both the full sorted list and the chosen identifier, so the builder can select
		// the mapper that matches the setting.
		builder.pickResponseMapper(MAPPERS, resultFormat);

		return builder.build();

	}
}
