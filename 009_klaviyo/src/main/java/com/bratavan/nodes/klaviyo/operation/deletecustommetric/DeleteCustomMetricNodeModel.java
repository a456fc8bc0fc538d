/*
 * Sends an HTTP DELETE for one custom metric, named by the id setting, and turns the response into
 * the node's output table. configure validates the settings and predicts the output spec from the
 * chosen response mapper. execute resolves the connection spec, builds the URL and an OkHttp
 * client, sends the request with the revision header, and hands a successful response to that same
 * mapper. With an input port, the connection object is passed on unchanged as a second output, so
 * configure and execute must keep the same port layout.
 */
package com.bratavan.nodes.klaviyo.operation.deletecustommetric;

import com.bratavan.nodes.klaviyo.Utils;
import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

import java.io.IOException;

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

/**
 * Node model of the "DeleteCustomMetric" node.
 *
 */
class DeleteCustomMetricNodeModel
extends WebUINodeModel<DeleteCustomMetricNodeSettings> {

    /**
     * Receives the HTTP trace that the logging interceptor in execute writes at debug level.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(DeleteCustomMetricNodeModel.class);

	/**
	 * Constructor for the node model.
	 * @param configuration node configuration
	 */
	protected DeleteCustomMetricNodeModel(final WebUINodeConfiguration configuration) {
		super(configuration, DeleteCustomMetricNodeSettings.class);
	}

	/**
	 * @param inPorts input ports
	 * @param outPorts output ports
	 */
	protected DeleteCustomMetricNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts, DeleteCustomMetricNodeSettings.class);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
			final DeleteCustomMetricNodeSettings modelSettings) throws Exception {
        // With no input port the built-in default connection spec is used; otherwise the first
        // input's spec is cast to ConfigPortObjectSpec, which supplies both the base URL and the
        // interceptors.
        final var configPortObjectSpec = (getNrInPorts() == 0
                ? ConfigPortObjectSpec.DEFAULT
                : (ConfigPortObjectSpec)inObjects[0].getSpec());

		var serverUrl = configPortObjectSpec.getUrl();

		var path = "/api/custom-metrics/{id}";
		// Only the {id} placeholder is replaced, after the id goes through
		// Utils.encodeUrlPathComponent; e.g. id X1 gives /api/custom-metrics/ followed by the
		// encoded X1, and that path is appended directly to the server URL.
		path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));

		HttpUrl.Builder urlBuilder = HttpUrl
				.parse(serverUrl + path)
				.newBuilder();

		final HttpUrl url = urlBuilder.build();
		// The DELETE carries no request body; OkHttp accepts null for this method.
		RequestBody body = null;

		final var httpClientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(httpClientBuilder);
		final var httpLoggingInterceptor = new HttpLoggingInterceptor(
				logMessage -> LOGGER.debug(logMessage));
		httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// keep credentials out of the debug log
		httpLoggingInterceptor.redactHeader("Authorization");
		// Added as a network interceptor, so it logs the request as sent, after the connection
		// spec's interceptors have run and may have added headers such as Authorization.
		httpClientBuilder.addNetworkInterceptor(httpLoggingInterceptor);
		final var httpClient = httpClientBuilder.build();

		final var requestBuilder = new Request.Builder();
		requestBuilder.url(url);

		exec.setProgress("Sending request");

		requestBuilder.method("DELETE", body);
		requestBuilder.header("revision", String.valueOf(modelSettings.revision));

		final var request = requestBuilder.build();
		final var call = httpClient.newCall(request);
        exec.setProgress("Receiving response");
		final var response = call.execute();
		// Any status outside 200–299 fails the node; e.g. a 404 with body text T becomes
		// IOException "Encountered HTTP status 404: T", while an empty body leaves only the
		// status.
		if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            var bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
			throw new IOException(message);
		}

        // Reached only on success; the mapper and response type are the same ones configure used,
        // so the table matches the spec announced there.
        final var responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());

        if (getNrInPorts() == 0)
            return new PortObject[] { responseTable };
        else
            return new PortObject[] { responseTable, inObjects[0] };
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final DeleteCustomMetricNodeSettings modelSettings)
			throws InvalidSettingsException {
        // Validation runs before the spec lookup, so a missing setting is reported as
        // InvalidSettingsException instead of failing later in execute.
        modelSettings.validateSettings();

        final var responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if (getNrInPorts() == 0)
            return new PortObjectSpec[] { responseSpec };
        else
		    return new PortObjectSpec[] { responseSpec, inSpecs[0] };
	}
}
