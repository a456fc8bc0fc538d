/*
 * Sends a GET request to the "/environment" path of a server whose URL comes from a configuration
 * spec: the default spec when the node has no input port, otherwise the spec of the first input
 * object. Query parameters are added only for the settings whose enable flag is on. Any non-2xx
 * status raises an IOException; otherwise the selected response mapper turns the response into a
 * table. configure and execute return outputs in the same order: the response table, then the
 * unchanged input when an input port exists.
 */
package com.bratavan.nodes.runner.operation.listenvironments;

import com.bratavan.nodes.runner.port.ConfigPortObjectSpec;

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

class ListEnvironmentsNodeModel extends WebUINodeModel<ListEnvironmentsNodeSettings> {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(ListEnvironmentsNodeModel.class);

	protected ListEnvironmentsNodeModel(final WebUINodeConfiguration configuration) {
		super(configuration, ListEnvironmentsNodeSettings.class);
	}

	protected ListEnvironmentsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts, ListEnvironmentsNodeSettings.class);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
			final ListEnvironmentsNodeSettings modelSettings) throws Exception {
		final ConfigPortObjectSpec configPortObjectSpec;
		// Without an input port there is no spec to read, so the built-in default configuration
		// supplies the server URL and interceptors.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		final var serverUrl = configPortObjectSpec.getUrl();
		final var path = "/environment";
		final var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		// Each parameter is added only if its flag is set, and addQueryParameter encodes the
		// value; for example, type "knime" plus sort "-updatedAt" gives
		// ".../environment?type=knime&sort=-updatedAt".
		if (modelSettings.typeEnabled) {
			urlBuilder.addQueryParameter("type", String.valueOf(modelSettings.type));
		}
		if (modelSettings.qEnabled) {
			urlBuilder.addQueryParameter("q", String.valueOf(modelSettings.q));
		}
		if (modelSettings.projectEnabled) {
			urlBuilder.addQueryParameter("project", String.valueOf(modelSettings.project));
		}
		if (modelSettings.sortEnabled) {
			urlBuilder.addQueryParameter("sort", String.valueOf(modelSettings.sort));
		}
		final var url = urlBuilder.build();
		// GET carries no body, and OkHttp rejects a non-null body for GET, so this stays null.
		RequestBody requestBody = null;

		final var clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);
		final var loggingInterceptor = new HttpLoggingInterceptor(
				logMessage -> ListEnvironmentsNodeModel.LOGGER.debug(logMessage));
		// BODY logs headers and full bodies at debug level; redactHeader masks the Authorization
		// value in that output.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("Authorization");
		// Registered as a network interceptor, it logs the request as sent, including headers
		// added by the interceptors from the spec.
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		final var client = clientBuilder.build();

		final var requestBuilder = new Request.Builder();
		requestBuilder.url(url);

		exec.setProgress("Sending request");
		requestBuilder.method("GET", requestBody);
		// The same media type is later handed to the mapper, so the requested and parsed formats
		// match.
		requestBuilder.header("accept", modelSettings.getResponseType());

		final var request = requestBuilder.build();
		final var call = client.newCall(request);
		exec.setProgress("Receiving response");
		final var response = call.execute();
		if (!response.isSuccessful()) {
			var message = "Encountered HTTP status " + response.code();
			// The body is read in full only to enrich the error message; it is appended only when
			// it is non-empty.
			final var bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}
		final var responseTable = modelSettings.getResponseMapper().getTable(exec, response,
				modelSettings.getResponseType());
		// Output order must match the ports declared in configure.
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final ListEnvironmentsNodeSettings modelSettings)
			throws InvalidSettingsException {
		// Validating here makes a missing result format fail when the node is configured rather
		// than when it runs.
		modelSettings.validateSettings();
		final var responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
	}

}
