/*
 * Settings for the new stories request. The Result Format field selects one of the mappers in
 * MAPPERS. The same array is offered by the choices provider and searched by getResponseMapper, so
 * every listed option resolves. validate demands a non-empty selection, and the other overrides
 * declare a JSON response type and no request body.
 */
package com.bratavan.nodes.hackernews.v0.operation.getnewstories;

import com.bratavan.nodes.hackernews.v0.HttpRequestNodeParameters;
import com.bratavan.nodes.hackernews.v0.NodeParametersUtils;
import com.bratavan.nodes.hackernews.v0.ResponseMapper;
import com.bratavan.nodes.hackernews.v0.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;

class GetNewStoriesNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Initialised to MAPPERS[0].identifier(). The forward reference is valid because the static
	 * array is filled at class load, before any instance initialiser runs.
	 */
	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
			<ul>
				<li><b>body:</b> Response body</li>
				<li><b>status:</b> HTTP status code</li>
			</ul>
			""")
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(GetNewStoriesNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS[0].identifier();
	
	/**
	 * Contains one body mapper only, so resultFormat can resolve to nothing else.
	 */
	private static final ResponseMapper[] MAPPERS = {
			new SimpleResponseMapper.Builder().withBody().build()
	};

	private static final class GetNewStoriesNodeParametersResponseMapperChoicesProvider
			extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public ResponseMapper[] getResponseMappers() {
			// Gives the choices list the very array that getResponseMapper searches.
			return MAPPERS;
		}

	}

	@Override
	public ResponseMapper getResponseMapper() {
		// Returns the first mapper whose identifier equals resultFormat. With one mapper, any
		// other value, null included, ends in NoSuchElementException from orElseThrow.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

	public void validate() throws InvalidSettingsException {
		// An empty string is treated the same as null: a required value that is missing.
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}
	@Override
	public String getResponseType() {
		return "application/json";
	}
	@Override
	public BodyType getBodyType() {
		// A GET carries no body here, so the body type is NONE and getJsonBody returns null.
		return BodyType.NONE;
	}
	@Override
	public String getJsonBody() {
		return null;
	}
}
