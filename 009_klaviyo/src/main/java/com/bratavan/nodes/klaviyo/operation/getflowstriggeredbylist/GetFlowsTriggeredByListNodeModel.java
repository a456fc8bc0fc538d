/*
 * Sends one GET request for the flow triggers of the list whose id is set in the node settings,
 * and turns the response into an output table. The server URL and any extra OkHttp interceptors
 * come from the connection port, or from a default spec when the node has no input port. execute
 * builds the URL, then the client, then the request, and fails with an IOException on an
 * unsuccessful status; otherwise it hands the response to the settings' response mapper. configure
 * asks that same mapper for the matching table spec. When an input port exists, its object is
 * passed through unchanged as the second output.
 */
package com.bratavan.nodes.klaviyo.operation.getflowstriggeredbylist;

import com.bratavan.nodes.klaviyo.Utils;
import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;
import org.knime.core.webui.node.impl.WebUINodeConfiguration;
import org.knime.core.webui.node.impl.WebUINodeModel;

class GetFlowsTriggeredByListNodeModel
        extends WebUINodeModel<GetFlowsTriggeredByListNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetFlowsTriggeredByListNodeModel.class);

    protected GetFlowsTriggeredByListNodeModel(WebUINodeConfiguration configuration) {
        super(configuration, GetFlowsTriggeredByListNodeSettings.class);
    }

    protected GetFlowsTriggeredByListNodeModel(PortType[] inPortTypes, PortType[] outPortTypes) {
        super(inPortTypes, outPortTypes, GetFlowsTriggeredByListNodeSettings.class);
    }

    @Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
            final GetFlowsTriggeredByListNodeSettings modelSettings)
            throws Exception {
		// Without an input port there is nothing to read the connection from, so the default spec
		// supplies the server URL and interceptors.
		final var configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec) inObjects[0].getSpec();
		final var serverUrl = configPortObjectSpec.getUrl();
        var path = "/api/lists/{id}/flow-triggers";

        // Path parameters
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));

        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        // Query parameters
        if (modelSettings.fieldsFlowEnabled) {
            // Each selected value adds its own fields[flow] parameter, so values a and b give
            // fields[flow]=a&fields[flow]=b. When the option is disabled, the parameter is left
            // out entirely.
            Arrays.stream(modelSettings.fieldsFlow).forEach(p -> urlBuilder.addQueryParameter("fields[flow]", p.text));
        }


        HttpUrl url = urlBuilder.build();

        // Request body
        RequestBody requestBody = null;

        // endpoint client
        OkHttpClient.Builder okhttpClientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(okhttpClientBuilder);
        // Lines, headers and bodies of each exchange go to the node logger at debug level. It is
        // added as a network interceptor, so it logs the headers as actually sent.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep credentials out of the debug log
        loggingInterceptor.redactHeader("Authorization");
        okhttpClientBuilder.addNetworkInterceptor(loggingInterceptor);
        final var okhttpClient = okhttpClientBuilder.build();

        // Build okhttp Request
        final var requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        // OkHttp rejects a non-null body for GET, which is why requestBody stays null here.
        requestBuilder.method("GET", requestBody);
        // The accept header asks for the same response type that the mapper is later told to
        // parse.
        requestBuilder.header("accept", modelSettings.getResponseType());
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));
		final var request = requestBuilder.build();

        final var okHttpCall = okhttpClient.newCall(request);

        exec.setProgress("Receiving response");

        final var okHttpResponse = okHttpCall.execute();

		// isSuccessful is true only for status codes 200 to 299. For example, a 404 with body text
		// becomes the message "Encountered HTTP status 404: " followed by that text.
		if (!okHttpResponse.isSuccessful()) {
			var errorMessage = "Encountered HTTP status " + okHttpResponse.code();
			// trying to get error details from response
			var responseString = okHttpResponse.body().string();
			if (responseString != null && !responseString.isEmpty()) {
				errorMessage += ": " + responseString;
			}
			throw new IOException(errorMessage);
		}

        // The mapper reads the response body and builds the table for the given response type.
        final var dataTable = modelSettings.getResponseMapper().getTable(exec, okHttpResponse, modelSettings.getResponseType());

        // Output order must match configure: the table first, then the unchanged input object.
        if (getNrInPorts() == 0) return new PortObject[] {dataTable};
        return new PortObject[] {dataTable, inObjects[0]};
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
            final GetFlowsTriggeredByListNodeSettings modelSettings) throws InvalidSettingsException {
        // Validating here reports bad settings before the node is executed.
        modelSettings.validateSettings();

        final var responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());

        // These specs mirror execute's outputs, with the incoming spec forwarded as is.
        if (getNrInPorts() == 0) return new PortObjectSpec[] {responseSpec};
        return new PortObjectSpec[] {responseSpec, inSpecs[0]};
    }
}
