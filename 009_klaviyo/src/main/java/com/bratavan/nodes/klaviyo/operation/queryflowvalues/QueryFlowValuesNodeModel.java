/*
 * Sends one POST request to the flow-values reports endpoint and maps the reply to a KNIME table.
 * execute reads the connection config from the optional input port or uses the default config, and
 * adds page_cursor to the URL when enabled. It builds an OkHttp client with the config's
 * interceptors and a debug logger, sends the request, fails on a non-2xx status and otherwise
 * passes the response to the selected mapper. configure validates the settings and takes the
 * output spec from the same mapper. When there is an input port, its object is forwarded as a
 * second output.
 */
package com.bratavan.nodes.klaviyo.operation.queryflowvalues;

import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.knime.core.data.DataTableSpec;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;
import org.knime.core.webui.node.impl.WebUINodeConfiguration;
import org.knime.core.webui.node.impl.WebUINodeModel;

class QueryFlowValuesNodeModel  extends WebUINodeModel<QueryFlowValuesNodeSettings> {
	/**
	 * Receives every HTTP log line from the logging interceptor at debug level.
	 */
	private static final NodeLogger LOGGER = NodeLogger.getLogger(QueryFlowValuesNodeModel.class);

	protected QueryFlowValuesNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, QueryFlowValuesNodeSettings.class);
    }

	/**
	 * The port arrays fix getNrInPorts, which selects the config source and the number of outputs
	 * in execute and configure.
	 */
	protected QueryFlowValuesNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, QueryFlowValuesNodeSettings.class);
    }

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
		final QueryFlowValuesNodeSettings modelSettings) throws Exception {

		ConfigPortObjectSpec configPortObjectSpec;
		// With no input port the default config applies; otherwise the first input's spec is cast
		// to ConfigPortObjectSpec.
		if (this.getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;

		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}

		String serverUrl = configPortObjectSpec.getUrl();
		String path = "/api/flow-values-reports";
		// The endpoint path is concatenated to the base URL from the config exactly as given.
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

		if (modelSettings.pageCursorEnabled) {
			// The value is URL-encoded by OkHttp and is added only when the checkbox is set.
			urlBuilder.addQueryParameter("page_cursor", String.valueOf(modelSettings.pageCursor));
		}

		HttpUrl url = urlBuilder.build();

		// The body setting is sent as JSON. OkHttp rejects a POST without a body, so an empty one
		// is sent when it is null.
		RequestBody body = modelSettings.body != null
				? RequestBody.create(modelSettings.body, MediaType.parse("application/json"))
				: RequestBody.create(new byte[0], null);

		var clientBuilder = new OkHttpClient().newBuilder();

		// Config interceptors run as application interceptors, before the network logger, so
		// headers they add also show up in the log.
		configPortObjectSpec.addInterceptors(clientBuilder);

		var logging = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
        // Logs full bodies at debug level; the Authorization header is masked.
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        logging.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(logging);
        var client = clientBuilder.build();

		var requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");

        requestBuilder.method("POST", body);
		// The accept header uses the media type that is also passed to the mapper below.
		requestBuilder.header("accept", modelSettings.getResponseType());
		// Required revision header; configure has already rejected null or empty values.
		requestBuilder.header("revision", String.valueOf(modelSettings.revision));

		var request = requestBuilder.build();
		var call = client.newCall(request);

		exec.setProgress("Receiving response");
		// Blocking call; a network failure throws IOException and fails the node.
		var response = call.execute();

		// A non-2xx status fails the node, adding the response text when there is any, e.g.
		// "Encountered HTTP status 429: {...}".
		if (!response.isSuccessful()) {
			var statusCode = response.code();
			var message = "Encountered HTTP status " + statusCode;
			var content = response.body().string();
			if (content != null && !content.isEmpty()) {
				message += ": " + content;
			}
			throw new IOException(message);
		}

		// Same mapper and media type as configure, so the output table fits the announced spec.
		BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());

		if (this.getNrInPorts() == 0) {
			return new PortObject[]{responseTable};
		}

		// Forwards the config input unchanged so it can feed later nodes.
		return new PortObject[]{responseTable, inObjects[0]};
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final QueryFlowValuesNodeSettings modelSettings)
			throws InvalidSettingsException {
		// Fails at configure time when revision or result format is missing.
		modelSettings.validateSettings();
		// Throws NoSuchElementException when resultFormat matches no mapper identifier.
		DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[]{responseSpec};
		}
		return new PortObjectSpec[]{responseSpec, inSpecs[0]};
	}

}
