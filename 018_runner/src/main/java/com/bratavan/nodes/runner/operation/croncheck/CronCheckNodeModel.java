/*
 * Sends a GET to the base URL plus "/schedule/cron-check", optionally with an "expression" query
 * parameter, and turns the JSON reply into a table. execute reads the base URL and client
 * interceptors from the config spec on the optional first input port, or from
 * ConfigPortObjectSpec.DEFAULT when there is no input port. It builds an OkHttp client with debug
 * logging and fails on any non-2xx status, giving the code and the error body. The settings supply
 * the query value, the Accept type and the mapper, and configure derives the matching output spec.
 * When an input port is present, its object is passed on as a second output.
 */
package com.bratavan.nodes.runner.operation.croncheck;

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

class CronCheckNodeModel extends WebUINodeModel<CronCheckNodeSettings> {

	@SuppressWarnings("hiding")
	private static final NodeLogger LOGGER = NodeLogger.getLogger(CronCheckNodeModel.class);

	protected CronCheckNodeModel(final WebUINodeConfiguration configuration) {
		super(configuration, CronCheckNodeSettings.class);
	}

	protected CronCheckNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts, CronCheckNodeSettings.class);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
			CronCheckNodeSettings modelSettings) throws Exception {

		// Get base URL from config object
		ConfigPortObjectSpec configPortObjectSpec;
		// The port count decides both where the URL comes from and whether the config object is
		// returned as an extra output.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		String baseUrl = configPortObjectSpec.getUrl();

		// URL and parameters
		String path = "/schedule/cron-check";
		HttpUrl.Builder urlBuilder = HttpUrl.parse(baseUrl + path).newBuilder();
		// The parameter is added only when enabled, and String.valueOf turns a null expression
		// into the text "null". OkHttp percent-encodes the value, so "0 5 * * *" goes out with
		// each space as %20.
		if (modelSettings.expressionEnabled) {
			urlBuilder.addQueryParameter("expression", String.valueOf(modelSettings.expression));
		}
		HttpUrl url = urlBuilder.build();

		// Request body
		RequestBody body = null;

		// Client
        var clientBuilder = (new OkHttpClient()).newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        // As a network interceptor added after the config's interceptors, it logs the request as
        // sent, headers and bodies included, at debug level, with the Authorization value hidden.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(m -> LOGGER.debug(m));
		logging.setLevel(HttpLoggingInterceptor.Level.BODY);
		logging.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(logging);
		OkHttpClient client = clientBuilder.build();

		// Request
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		requestBuilder.method("GET", body);
		// The same media type is handed to the mapper below, so the requested format and the
		// parsed format match.
		requestBuilder.header("accept", modelSettings.getResponseType());
		Request request = requestBuilder.build();
		Call call = client.newCall(request);
		exec.setProgress("Receiving response");

		// Response
		Response response = call.execute();
		// Response check
		if (!response.isSuccessful()) {
			// Any status outside 200 to 299 aborts the node, e.g. a 400 with body "bad cron" gives
			// "Encountered HTTP status 400: bad cron", and an empty body leaves only the status
			// part.
			String reason = "Encountered HTTP status " + response.code();
			// try to get error body details if available:
			String bodyMessage = response.body().string();
			if (bodyMessage != null && !bodyMessage.isEmpty()) {
				reason += ": " + bodyMessage;
			}
			throw new IOException(reason);
		}

		// Table from response
		BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response,
				modelSettings.getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, CronCheckNodeSettings modelSettings)
			throws InvalidSettingsException {
		modelSettings.validateSettings();
		// Output spec
		final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
		// Must have the same shape as the array execute returns for the same port count.
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
	}

}
