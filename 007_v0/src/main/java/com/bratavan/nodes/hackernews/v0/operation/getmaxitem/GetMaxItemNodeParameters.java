/*
 * Settings for the max item request. The user picks a Result Format from the mappers in MAPPERS,
 * and the same array backs both the choice list and getResponseMapper's lookup. validate rejects a
 * missing choice. The remaining overrides fix the response type to JSON and declare no request
 * body, which matches a plain GET.
 */
package com.bratavan.nodes.hackernews.v0.operation.getmaxitem;

import com.bratavan.nodes.hackernews.v0.HttpRequestNodeParameters;
import com.bratavan.nodes.hackernews.v0.NodeParametersUtils;
import com.bratavan.nodes.hackernews.v0.ResponseMapper;
import com.bratavan.nodes.hackernews.v0.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;

class GetMaxItemNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Starts as the identifier of MAPPERS[0]. The static array is already set when this instance
	 * initialiser runs, because static fields are initialised at class load.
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
	@ChoicesProvider(GetMaxItemNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS[0].identifier();
	
	/**
	 * A single body mapper, so only one identifier is a valid value for resultFormat.
	 */
	private static final ResponseMapper[] MAPPERS = {
			new SimpleResponseMapper.Builder().withBody().build()
	};

	private static final class GetMaxItemNodeParametersResponseMapperChoicesProvider
			extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public ResponseMapper[] getResponseMappers() {
			// Returns the same array that the lookup searches, so every choice shown can be
			// resolved.
			return MAPPERS;
		}

	}

	@Override
	public ResponseMapper getResponseMapper() {
		// Scans MAPPERS in order and returns the first mapper whose identifier equals
		// resultFormat. If nothing matches, for example when the value is null, orElseThrow throws
		// NoSuchElementException.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

	public void validate() throws InvalidSettingsException {
		// Both null and empty count as no selection and stop with a settings error.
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
		// No request body is sent for this GET, so getJsonBody below returns null.
		return BodyType.NONE;
	}
	@Override
	public String getJsonBody() {
		return null;
	}
}
