/*
 * Sends one GET request for the flow-trigger relationships of a list and turns the response into a
 * KNIME table. The node settings supply the id, the revision and the result format. The server URL
 * and any extra interceptors come from a config port spec, or from ConfigPortObjectSpec.DEFAULT
 * when the node has no input port. configure validates the settings and announces the output
 * specs. execute must return port objects in that same layout: the response table first, then the
 * incoming config port object forwarded unchanged when there is one.
 */
package com.bratavan.nodes.klaviyo.operation.getidsforflowstriggeredbylist;

import com.bratavan.nodes.klaviyo.Utils;
import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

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

class GetIdsForFlowsTriggeredByListNodeModel extends WebUINodeModel<GetIdsForFlowsTriggeredByListNodeSettings> {
	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetIdsForFlowsTriggeredByListNodeModel.class);

	
	
	protected GetIdsForFlowsTriggeredByListNodeModel(WebUINodeConfiguration configuration) {
		super(configuration, GetIdsForFlowsTriggeredByListNodeSettings.class);
	}

	protected GetIdsForFlowsTriggeredByListNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts, GetIdsForFlowsTriggeredByListNodeSettings.class);
	}

	@Override
	protected PortObject[] execute(final PortObject[] portObjects, final ExecutionContext exec,
			final GetIdsForFlowsTriggeredByListNodeSettings modelSettings) throws Exception {
		// With no input port there is nothing to read, so the default config is used; otherwise
		// port 0 must carry a ConfigPortObjectSpec, or the cast fails.
		ConfigPortObjectSpec configPortObjectSpec;
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) portObjects[0].getSpec();
		}
		String serverUrl = configPortObjectSpec.getUrl();

		String path = "/api/lists/{id}/relationships/flow-triggers";
		// The id goes through Utils.encodeUrlPathComponent before it replaces the placeholder; for
		// id abc the full URL is serverUrl followed by /api/lists/abc/relationships/flow-triggers.
		path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
		// HttpUrl.parse returns null for a string that is not a valid http or https URL, so
		// serverUrl must be well formed for newBuilder to be reached.
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

		HttpUrl url = urlBuilder.build();

		// GET carries no body, and OkHttp's Request.Builder.method rejects a non-null body for
		// GET.
		RequestBody requestBody = null;

		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);
		// Logs full headers and bodies at debug level through the node logger, with the
		// Authorization value redacted; it is registered after the config spec has added its own
		// interceptors.
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		OkHttpClient client = clientBuilder.build();

		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);

		exec.setProgress("Sending request");
		requestBuilder.method("GET", requestBody);
		requestBuilder.header("accept", modelSettings.getResponseType());
		requestBuilder.header("revision", String.valueOf(modelSettings.revision));
		final Request request = requestBuilder.build();

		final Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		final Response response = call.execute();
		// Any status outside 2xx becomes an IOException with the code and, when present, the body
		// text, for example "Encountered HTTP status 404: " followed by the error JSON.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}
		// The mapper selected by the result format setting builds the output table from the
		// successful response.
		BufferedDataTable responseTable =  modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
		// This layout must stay identical to the one configure returns.
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			return new PortObject[] { responseTable, portObjects[0] };
		}
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] portObjectSpecs,
			final GetIdsForFlowsTriggeredByListNodeSettings modelSettings) throws InvalidSettingsException {
		// Throws InvalidSettingsException for incomplete settings, which stops configuration
		// before any spec is produced.
		modelSettings.validateSettings();
		DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, portObjectSpecs[0] };
		}
	}

	
}
