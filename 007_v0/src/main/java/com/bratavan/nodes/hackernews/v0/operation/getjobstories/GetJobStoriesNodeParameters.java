/*
 * Holds the settings for the job stories request: one Result Format choice, plus fixed answers for
 * the response type and the request body. The choices provider and getResponseMapper read the same
 * MAPPERS array, so the options offered and the lookup use the same mappers. validate checks that
 * a format has been chosen, and the other methods report a JSON response with no request body.
 */
package com.bratavan.nodes.hackernews.v0.operation.getjobstories;

import com.bratavan.nodes.hackernews.v0.HttpRequestNodeParameters;
import com.bratavan.nodes.hackernews.v0.NodeParametersUtils;
import com.bratavan.nodes.hackernews.v0.ResponseMapper;
import com.bratavan.nodes.hackernews.v0.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;

class GetJobStoriesNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Defaults to the first mapper's identifier. This forward reference to the static MAPPERS
	 * works because static fields are set when the class loads, before any instance field
	 * initialiser runs.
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
	@ChoicesProvider(GetJobStoriesNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS[0].identifier();
	
	/**
	 * Holds only a body mapper, so its identifier is the only value that getResponseMapper can
	 * resolve.
	 */
	private static final ResponseMapper[] MAPPERS = {
			new SimpleResponseMapper.Builder().withBody().build()
	};

	private static final class GetJobStoriesNodeParametersResponseMapperChoicesProvider
			extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public ResponseMapper[] getResponseMappers() {
			// Returns the same array that getResponseMapper searches, so every offered choice can
			// be found there.
			return MAPPERS;
		}

	}

	@Override
	public ResponseMapper getResponseMapper() {
		// Returns the first mapper whose identifier equals resultFormat; a null or unknown value
		// matches nothing, and orElseThrow then throws NoSuchElementException.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

	public void validate() throws InvalidSettingsException {
		// Null and empty strings are both treated as a missing selection and raise a settings
		// error.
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
		// A GET with nothing to send, so there is no body type and getJsonBody returns null.
		return BodyType.NONE;
	}
	@Override
	public String getJsonBody() {
		return null;
	}
}
