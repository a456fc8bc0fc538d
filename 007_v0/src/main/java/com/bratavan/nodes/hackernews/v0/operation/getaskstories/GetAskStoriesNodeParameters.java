/*
 * Holds the Ask HN node's settings, which are just the result format. Its allowed values are the
 * identifiers of the mappers in MAPPERS, offered through ResponseMapperChoicesProvider. At run
 * time getResponseMapper turns the stored identifier back into a mapper object. The request sends
 * no body and expects a JSON response.
 */
package com.bratavan.nodes.hackernews.v0.operation.getaskstories;

import com.bratavan.nodes.hackernews.v0.HttpRequestNodeParameters;
import com.bratavan.nodes.hackernews.v0.NodeParametersUtils;
import com.bratavan.nodes.hackernews.v0.ResponseMapper;
import com.bratavan.nodes.hackernews.v0.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;

class GetAskStoriesNodeParameters implements HttpRequestNodeParameters {

    /**
     * The default is the first mapper's identifier. Static MAPPERS is initialised when the class
     * loads, before any instance field, so reading it here works even though it is declared
     * further down.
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
	 * There is only one entry, a SimpleResponseMapper built with withBody, so the format choice
	 * offers a single option.
	 */
	private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {

		new SimpleResponseMapper.Builder()
            .withBody()
            .build()
	};

	/**
	 * Exposes the same MAPPERS array to the choices widget, so the dropdown and getResponseMapper
	 * draw from one list.
	 */
	private static final class ResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public ResponseMapper[] getResponseMappers() {
			return MAPPERS;
		}
	}

    @Override
    public ResponseMapper getResponseMapper() {
        // Finds the mapper whose identifier equals the stored value. A non-empty value that
        // matches none still passes validate but makes orElseThrow raise NoSuchElementException
        // here.
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }

    public void validate() throws InvalidSettingsException {
        // Only presence is checked here, not whether the value belongs to MAPPERS.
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
        // BodyType.NONE together with a null JSON body means the GET request carries no payload.
        return BodyType.NONE;
    }

    @Override
    public String getJsonBody() {
        return null;
    }
}
