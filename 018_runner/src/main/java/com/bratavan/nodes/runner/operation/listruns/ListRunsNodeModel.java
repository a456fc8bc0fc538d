/*
 * Builds and sends a GET request that lists runs, then turns the reply into a table. configure
 * checks the settings and derives the output table spec from the selected response mapper without
 * any network call. execute reads the server address from the optional config port and adds a
 * query parameter for each enabled setting. It then runs the request through an OkHttp client
 * carrying the port's interceptors and a debug logger, and maps a successful reply with the same
 * mapper. When an input port exists, its object or spec is passed on as the second output.
 */
package com.bratavan.nodes.runner.operation.listruns;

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

/**
 * NodeModel for the "ListRuns" operation of the runner API.
 * The node does the following:
 * 	<ul>
 * 	<li>Input port may carry the connection configuration.</li>
 * 	<li>The connection details of the incoming port are utilized for this API node.</li>
 * 	<li>Sending a GET request to the /run endpoint.</li>
 * 	<li>Single output port for the HTTP response body mapped to the selected format.</li>
 * 	<li>Passing the incoming port through to downstream connected nodes.</li>
 * 	</ul>
 */
class ListRunsNodeModel extends WebUINodeModel<ListRunsNodeSettings> {

	/**
	 * Receives the HTTP debug lines written by the logging interceptor.
	 */
	private static final NodeLogger LOGGER = NodeLogger.getLogger(ListRunsNodeModel.class);

	protected ListRunsNodeModel(WebUINodeConfiguration configuration) {
		super(configuration, ListRunsNodeSettings.class);
	}

	protected ListRunsNodeModel(final PortType[] inPortTypes, final PortType[] outPortTypes) {
		super(inPortTypes, outPortTypes, ListRunsNodeSettings.class);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
			final ListRunsNodeSettings modelSettings) throws Exception {

		// Without input ports the default connection is used; otherwise the spec of the first
		// input object supplies the URL and interceptors.
		final ConfigPortObjectSpec configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT
				: ((ConfigPortObjectSpec) inObjects[0].getSpec());

		final String serverUrl = configPortObjectSpec.getUrl();
		final String path = "/run";
		// The path is appended to the base URL as plain text, so a base of host/api yields
		// host/api/run before query parameters are added.
		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		
		// Each optional parameter is added only when its Enabled flag is set, in this fixed order;
		// String.valueOf turns the int limit into text, so a limit of 50 becomes limit=50.
		if (modelSettings.beforeEnabled) {
			urlBuilder.addQueryParameter("before", String.valueOf(modelSettings.before));
		}
		if (modelSettings.afterEnabled) {
			urlBuilder.addQueryParameter("after", String.valueOf(modelSettings.after));
		}
		if (modelSettings.limitEnabled) {
			urlBuilder.addQueryParameter("limit", String.valueOf(modelSettings.limit));
		}
		if (modelSettings.statusEnabled) {
			urlBuilder.addQueryParameter("status", String.valueOf(modelSettings.status));
		}
		if (modelSettings.projectEnabled) {
			urlBuilder.addQueryParameter("project", String.valueOf(modelSettings.project));
		}
		if (modelSettings.qEnabled) {
			urlBuilder.addQueryParameter("q", String.valueOf(modelSettings.q));
		}
		if (modelSettings.sortEnabled) {
			urlBuilder.addQueryParameter("sort", String.valueOf(modelSettings.sort));
		}
		if (modelSettings.cursorEnabled) {
			urlBuilder.addQueryParameter("cursor", String.valueOf(modelSettings.cursor));
		}
		if (modelSettings.executorEnabled) {
			urlBuilder.addQueryParameter("executor", String.valueOf(modelSettings.executor));
		}

		final HttpUrl url = urlBuilder.build();

		// OkHttp rejects a request body on GET, so the request is built with a null body.
		final RequestBody requestBody = null;

		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

		// The connection spec registers its own interceptors first, before the logger is attached.
		configPortObjectSpec.addInterceptors(clientBuilder);

		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// keep credentials out of the debug log
		loggingInterceptor.redactHeader("Authorization");

		// As a network interceptor the logger sees the request as it goes over the wire, after any
		// application interceptors have changed it.
		clientBuilder.addNetworkInterceptor(loggingInterceptor);

		final OkHttpClient client = clientBuilder.build();

		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		requestBuilder.method("GET", requestBody);
		requestBuilder.header("accept", modelSettings.getResponseType());

		final Request request = requestBuilder.build();

		final Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		final Response response = call.execute();
		// Any status outside 200 to 299 fails the node; a 404 whose body reads nothing found gives
		// the message "Encountered HTTP status 404: nothing found".
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		final BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response,
				modelSettings.getResponseType());

		// Port order must match configure: the response table first, then the unchanged input
		// object.
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final ListRunsNodeSettings modelSettings)
			throws InvalidSettingsException {

		// Fails configuration early when no result format is chosen, before the mapper lookup.
		modelSettings.validateSettings();

		final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
	}

}
