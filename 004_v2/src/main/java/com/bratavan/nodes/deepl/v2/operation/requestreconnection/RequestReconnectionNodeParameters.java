/*
 * Holds the settings for a node that sends GET /v3/voice/realtime with the token as a query
 * parameter and no body. Only raw-response mapping is built in. Any extension mappers registered
 * for requestReconnection join that list, and the list is sorted by priority. The sorted order
 * fixes the dialog choices, the default result format and the mappers passed to the request
 * builder.
 */
package com.bratavan.nodes.deepl.v2.operation.requestreconnection;

import com.bratavan.nodes.deepl.v2.ExtensionResponseMapper;
import com.bratavan.nodes.deepl.v2.HttpRequestNodeParameters;
import com.bratavan.nodes.deepl.v2.NodeParametersUtils;
import com.bratavan.nodes.deepl.v2.ResponseMapper;
import com.bratavan.nodes.deepl.v2.SimpleResponseMapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * Request Reconnection node parameters.
 */
@SuppressWarnings("restriction")
final class RequestReconnectionNodeParameters implements HttpRequestNodeParameters {

    /**
     * Required; starts as null, so validate fails until a token is entered, and the widget flags
     * an empty entry in the dialog.
     */
    @Widget(title = "Token", description = "The latest ephemeral token obtained for the stream.\n")
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String token = null;

    /**
     * Defaults to the identifier of the first mapper after sorting; MAPPERS is filled in the
     * static block before any instance exists, so get(0) finds at least the built-in mapper.
     */
    @Widget(title = "Result Format", description = """
      <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
      <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
      <ul>
      	<li><b>body:</b> Response body</li>
      	<li><b>status:</b> HTTP status code</li>
      	<li><b>X-Trace-ID:</b> A unique identifier for the request that can be included in bug reports to DeepL support.</li>
      </ul>
      """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(RequestReconnectionNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Shared by the choices provider, the resultFormat default and getRequestParams.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
    	// @formatter:off
    	MAPPERS.add(new SimpleResponseMapper.Builder().withBody()
    			.addHeaderColumn(new DataColumnSpecCreator("X-Trace-ID", StringCell.StringCellFactory.TYPE).createSpec())
    			.build());
    	// @formatter:on
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("requestReconnection"));
        // Ascending priority; ties keep insertion order because List.sort is stable.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    private static final class RequestReconnectionNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}

    }

    /**
     * Rejects a null or empty token or result format, with a message that names the field.
     */
    @Override
	public void validate() throws InvalidSettingsException {
		if (token == null || token.isEmpty()) {
			throw new InvalidSettingsException("Value for “Token” is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

    @Override
    public HttpRequestParams getRequestParams() {
        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/v3/voice/realtime");
        // The token travels in the query string; with BodyType.NONE nothing is placed in a request
        // body.
        builder.addParam(new Param(ParamType.QUERY, "token", token));
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/json");
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }

}
