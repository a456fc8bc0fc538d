/*
 * Sends one GET request to the server's /stats path and maps the reply to a table. The config spec
 * on the first input port supplies the server URL and interceptors, and
 * ConfigPortObjectSpec.DEFAULT is used when the node has no input ports. GetStatsNodeSettings
 * picks the mapper, which gives the column spec in configure and the rows in execute. Both methods
 * put the response table first and, when an input port exists, forward that input as a second
 * output, so their branches must match.
 */
package com.bratavan.nodes.runner.operation.getstats;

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

class GetStatsNodeModel extends WebUINodeModel<GetStatsNodeSettings> {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetStatsNodeModel.class);

	protected GetStatsNodeModel(final WebUINodeConfiguration configuration) {
		super(configuration, GetStatsNodeSettings.class);
	}

	/**
	 * The port layout given here sets getNrInPorts, which decides whether the config comes from
	 * the input port or from DEFAULT.
	 */
	protected GetStatsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts, GetStatsNodeSettings.class);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec, final GetStatsNodeSettings modelSettings)
			throws Exception {
		final ConfigPortObjectSpec configPortObjectSpec;
		// inObjects is empty without input ports, so the default config is used in place of
		// reading index 0.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = ((ConfigPortObjectSpec) inObjects[0].getSpec());
		}

		final String serverUrl = configPortObjectSpec.getUrl();
		final String path = "/stats";
		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

		final HttpUrl url = urlBuilder.build();

		RequestBody requestBody = null;

		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// Interceptors from the config spec are added before the client is built, so this call
		// goes through them.
		configPortObjectSpec.addInterceptors(clientBuilder);

		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		// BODY level logs request and response headers and bodies to the debug log.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// keep credentials out of the debug log
		loggingInterceptor.redactHeader("Authorization");
		// As an OkHttp network interceptor it runs after application interceptors and logs what is
		// actually sent.
		clientBuilder.addNetworkInterceptor(loggingInterceptor);

		final OkHttpClient client = clientBuilder.build();
		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");

		// OkHttp rejects a body on GET, so null is required here.
		requestBuilder.method("GET", requestBody);

		requestBuilder.header("accept", modelSettings.getResponseType());

		final Request request = requestBuilder.build();

		final Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		// Blocks until the response headers arrive, and throws an IOException if the connection
		// fails.
		final Response response = call.execute();
		// A status outside 200 to 299 stops the node with the code and any body text, for example
		// "Encountered HTTP status 403: forbidden".
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		// The mapper consumes the response body and produces rows that match the spec returned by
		// configure.
		final BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final GetStatsNodeSettings modelSettings)
			throws InvalidSettingsException {
		// Checking here makes a missing result format fail at configure time, before any request
		// is sent.
		modelSettings.validateSettings();

		// The spec is derived from the mapper alone, without any network call.
		final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
	}
}
