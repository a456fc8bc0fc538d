/*
 * Invalidates one environment by id with an HTTP PUT and reports the reply as a KNIME table.
 * configure validates the settings and takes the output spec from the selected mapper. execute
 * reads the server URL and interceptors from the optional config input and sends the request with
 * OkHttp. It fails on a non-2xx status and otherwise maps the response, passing the config input
 * through as a second output when one is present.
 */
package com.bratavan.nodes.runner.operation.invalidateenvironment;

import com.bratavan.nodes.runner.Utils;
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

class InvalidateEnvironmentNodeModel extends WebUINodeModel<InvalidateEnvironmentNodeSettings> {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(InvalidateEnvironmentNodeModel.class);

	protected InvalidateEnvironmentNodeModel(final WebUINodeConfiguration configuration) {
		super(configuration, InvalidateEnvironmentNodeSettings.class);
	}

	protected InvalidateEnvironmentNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts, InvalidateEnvironmentNodeSettings.class);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
			final InvalidateEnvironmentNodeSettings modelSettings) throws Exception {
		ConfigPortObjectSpec configPortObjectSpec;
		// No input port means the default config applies; with one, its spec is cast to
		// ConfigPortObjectSpec.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		var serverUrl = configPortObjectSpec.getUrl();

		var path = "/environment/{id}/invalidate";
		path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));

		var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

		var url = urlBuilder.build();

		// OkHttp requires a body for PUT, so an empty byte array with no media type is sent.
		RequestBody requestBody = RequestBody.create(new byte[0], null);
		var clientBuilder = new OkHttpClient().newBuilder();

		configPortObjectSpec.addInterceptors(clientBuilder);

		// Logs request and response headers and bodies at debug level from the network layer,
		// hiding the Authorization value.
		var loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);

		var client = clientBuilder.build();
		var requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		// No Accept header is set here; the response type goes only to the mapper.
		requestBuilder.method("PUT", requestBody);
		var request = requestBuilder.build();

		var call = client.newCall(request);

		exec.setProgress("Receiving response");
		var response = call.execute();

		// For a 409 with body "busy" the thrown message is "Encountered HTTP status 409: busy"; an
		// empty body leaves only the status.
		if (!response.isSuccessful()) {
			var message = "Encountered HTTP status " + response.code();

			var bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}

			throw new IOException(message);
		}

		var responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());

		return getNrInPorts() == 0 ? new PortObject[] { responseTable }
				: new PortObject[] { responseTable, inObjects[0] };
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
			final InvalidateEnvironmentNodeSettings modelSettings) throws InvalidSettingsException {
		modelSettings.validateSettings();

		var responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());

		return getNrInPorts() == 0 ? new PortObjectSpec[] { responseSpec }
				: new PortObjectSpec[] { responseSpec, inSpecs[0] };
	}

}
