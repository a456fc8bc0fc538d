/*
 * Runs a health check by sending a GET request to the server's /health path and turns the JSON
 * reply into the node's output table. The server URL and any request interceptors come from a
 * config port object on the first input, or from ConfigPortObjectSpec.DEFAULT when the node has no
 * input ports. configure validates the settings and reports the mapper's table spec, while execute
 * performs the call. Both pass the input config through as a second output when an input port
 * exists, so the output count follows the input count.
 */
package com.bratavan.nodes.runner.operation.gethealth;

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

@SuppressWarnings("restriction")
class GetHealthNodeModel extends WebUINodeModel<GetHealthNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetHealthNodeModel.class);

    /**
     * Both constructors register GetHealthNodeSettings as the settings class. The second takes
     * explicit port types, which decide whether getNrInPorts is zero.
     */
    protected GetHealthNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetHealthNodeSettings.class);
    }

    protected GetHealthNodeModel(final PortType[] inPortTypes, final PortType[] outPortTypes) {
        super(inPortTypes, outPortTypes, GetHealthNodeSettings.class);
    }

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
			final GetHealthNodeSettings modelSettings) throws Exception {

		// With an input port, the config comes from the spec of the incoming port object, so this
		// cast expects that port to carry a ConfigPortObjectSpec.
		ConfigPortObjectSpec configPortObjectSpec = this.getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT
				: ((ConfigPortObjectSpec) inObjects[0].getSpec());
		final String serverUrl = configPortObjectSpec.getUrl();
		final String path = "/health";
		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		final HttpUrl url = urlBuilder.build();
		final RequestBody requestBody = null;
		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);

		// Added after the config's interceptors, this one logs full request and response bodies at
		// debug level and hides the Authorization header value.
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
				logMessage -> LOGGER.debug(logMessage));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		final OkHttpClient client = clientBuilder.build();
		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		// OkHttp takes a null body for GET. The accept header asks for the settings' response
		// type, application/json.
		requestBuilder.method("GET", requestBody);
		requestBuilder.header("accept", modelSettings.getResponseType());
		final Request request = requestBuilder.build();
		final Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		final Response response = call.execute();
		// Any status outside 200–299 fails the node. For example, a 503 reply with body text
		// becomes the IOException message "Encountered HTTP status 503: " followed by that text.
		// An empty body leaves just the status part.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}
		// Only successful responses reach the mapper chosen by resultFormat.
		final BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response,
				modelSettings.getResponseType());
		if (this.getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

    @Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final GetHealthNodeSettings modelSettings)
			throws InvalidSettingsException {

		// Validation runs before the mapper lookup, so a missing format yields
		// InvalidSettingsException rather than the lookup's NoSuchElementException.
		modelSettings.validateSettings();
		final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
		if (this.getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}

	}

}
