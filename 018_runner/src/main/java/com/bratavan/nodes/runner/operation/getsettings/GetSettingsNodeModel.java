/*
 * Sends one GET request to the server's /settings path and turns the reply into a table. The
 * server URL and any extra interceptors come from the config spec on the first input port, or from
 * ConfigPortObjectSpec.DEFAULT when the node has no input ports. The selected response mapper in
 * GetSettingsNodeSettings defines the table's columns in configure and fills them in execute. Both
 * methods emit the table first and, when an input port exists, pass that input on as a second
 * output, so their two branches must stay in step.
 */
package com.bratavan.nodes.runner.operation.getsettings;

import com.bratavan.nodes.runner.port.ConfigPortObjectSpec;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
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

class GetSettingsNodeModel extends WebUINodeModel<GetSettingsNodeSettings> {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetSettingsNodeModel.class);

	protected GetSettingsNodeModel(final WebUINodeConfiguration configuration) {
		super(configuration, GetSettingsNodeSettings.class);
	}

	/**
	 * The port layout given here sets getNrInPorts, which execute and configure use to choose
	 * between the default config and the input port.
	 */
	protected GetSettingsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts, GetSettingsNodeSettings.class);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec, final GetSettingsNodeSettings modelSettings)
			throws Exception {
		final ConfigPortObjectSpec configPortObjectSpec;
		// With no input ports, inObjects is empty and inObjects[0] would throw, so the default
		// config is used instead.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = ((ConfigPortObjectSpec) inObjects[0].getSpec());
		}

		final String serverUrl = configPortObjectSpec.getUrl();
		final String path = "/settings";
		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

		final HttpUrl url = urlBuilder.build();

		RequestBody requestBody = null;

		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// Interceptors from the config spec are added before the client is built, so they apply to
		// this call.
		configPortObjectSpec.addInterceptors(clientBuilder);

		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		// BODY level logs the request and response lines, headers and bodies, all at debug level
		// through LOGGER.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// keep credentials out of the debug log
		loggingInterceptor.redactHeader("Authorization");
		// As an OkHttp network interceptor it runs after application interceptors, so it logs the
		// request in the form that goes on the wire.
		clientBuilder.addNetworkInterceptor(loggingInterceptor);

		final OkHttpClient client = clientBuilder.build();
		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");

		// OkHttp rejects a body on GET, so the body passed here must stay null.
		requestBuilder.method("GET", requestBody);

		requestBuilder.header("accept", modelSettings.getResponseType());

		final Request request = requestBuilder.build();

		final Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		// Blocks until the response headers arrive or the connection fails with an IOException.
		final Response response = call.execute();
		// Any status outside 200 to 299 fails the node, for example "Encountered HTTP status 404:
		// not found" when the server sends a body.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		// The mapper reads the successful response body and builds the output table with the same
		// columns that configure announced.
		final BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final GetSettingsNodeSettings modelSettings)
			throws InvalidSettingsException {
		// Validating first makes an empty result format fail at configure time, before any request
		// is made.
		modelSettings.validateSettings();

		// The spec comes from the mapper alone, so configure never contacts the server.
		final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
	}
}
