/*
 * Carries the best-stories node's only setting, the result format, chosen from the identifiers of
 * the mappers in MAPPERS. validate rejects a missing value, and getResponseMapper maps the
 * identifier to its mapper during execution. The request defines no body, asks for
 * application/json, and adds no path parameters in this class.
 */
package com.bratavan.nodes.hackernews.v0.operation.getbeststories;

import com.bratavan.nodes.hackernews.v0.HttpRequestNodeParameters;
import com.bratavan.nodes.hackernews.v0.NodeParametersUtils;
import com.bratavan.nodes.hackernews.v0.ResponseMapper;
import com.bratavan.nodes.hackernews.v0.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;

class GetBestStoriesNodeParameters implements HttpRequestNodeParameters {

    /**
     * The initial value is MAPPERS[0]'s identifier. Because static fields are set at class load,
     * MAPPERS is already filled when an instance is created.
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
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

	/**
	 * The array holds only a body-returning SimpleResponseMapper, so exactly one format can be
	 * selected.
	 */
	private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {

		new SimpleResponseMapper.Builder()
            .withBody()
            .build()
	};

	/**
	 * The choices provider returns MAPPERS itself, keeping the dialog options identical to those
	 * getResponseMapper searches.
	 */
	private static final class ResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public ResponseMapper[] getResponseMappers() {
			return MAPPERS;
		}
	}

    @Override
    public ResponseMapper getResponseMapper() {
        // Filters by identifier equality and takes the first match. If nothing matches, for
        // example after a stored value is removed from MAPPERS, orElseThrow throws
        // NoSuchElementException.
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }

    public void validate() throws InvalidSettingsException {
        // Catches null and "" but not an unknown non-empty identifier.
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
        // No request body is sent, which matches the null returned by getJsonBody.
        return BodyType.NONE;
    }

    @Override
    public String getJsonBody() {
        return null;
    }
}
