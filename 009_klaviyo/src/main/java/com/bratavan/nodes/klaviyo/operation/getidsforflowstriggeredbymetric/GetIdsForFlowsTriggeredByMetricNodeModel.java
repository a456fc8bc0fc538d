/*
 * Requests the flow triggers linked to one metric with a single GET and maps the reply to a table.
 * The id, the revision and the result format come from
 * GetIdsForFlowsTriggeredByMetricNodeSettings. The server URL and the client interceptors come
 * from the first input's ConfigPortObjectSpec, or from ConfigPortObjectSpec.DEFAULT when the node
 * has no inputs. configure checks the settings and declares the outputs. execute builds the
 * client, sends the request, rejects non-2xx replies and emits the table, followed by the
 * unchanged config port object when an input exists. Both methods must agree on that output order.
 */
package com.bratavan.nodes.klaviyo.operation.getidsforflowstriggeredbymetric;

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

class GetIdsForFlowsTriggeredByMetricNodeModel extends WebUINodeModel<GetIdsForFlowsTriggeredByMetricNodeSettings> {
	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetIdsForFlowsTriggeredByMetricNodeModel.class);

	
	
	protected GetIdsForFlowsTriggeredByMetricNodeModel(WebUINodeConfiguration configuration) {
		super(configuration, GetIdsForFlowsTriggeredByMetricNodeSettings.class);
	}

	protected GetIdsForFlowsTriggeredByMetricNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts, GetIdsForFlowsTriggeredByMetricNodeSettings.class);
	}

	@Override
	protected PortObject[] execute(final PortObject[] portObjects, final ExecutionContext exec,
			final GetIdsForFlowsTriggeredByMetricNodeSettings modelSettings) throws Exception {
		// A node without input ports falls back to the default config; otherwise port 0's spec is
		// cast, so it has to be a ConfigPortObjectSpec.
		ConfigPortObjectSpec configPortObjectSpec;
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) portObjects[0].getSpec();
		}
		String serverUrl = configPortObjectSpec.getUrl();

		String path = "/api/metrics/{id}/relationships/flow-triggers";
		// The encoded id replaces {id}; id 42 yields serverUrl +
		// /api/metrics/42/relationships/flow-triggers.
		path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
		// HttpUrl.parse yields null for anything that is not an http or https URL, so a malformed
		// serverUrl fails here.
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

		HttpUrl url = urlBuilder.build();

		// Kept null because OkHttp refuses a request body for the GET method.
		RequestBody requestBody = null;

		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);
		// Body-level logging goes to the node logger at debug; the Authorization header is masked.
		// It is added after the config spec's interceptors.
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		OkHttpClient client = clientBuilder.build();

		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);

		exec.setProgress("Sending request");
		requestBuilder.method("GET", requestBody);
		// The accept header uses the same media type the mapper is later given, and revision is
		// sent as its own header.
		requestBuilder.header("accept", modelSettings.getResponseType());
		requestBuilder.header("revision", String.valueOf(modelSettings.revision));
		final Request request = requestBuilder.build();

		final Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		final Response response = call.execute();
		// A non-success code aborts execution with an IOException naming the status, with the body
		// appended if it is non-empty.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}
		// The mapper matching the resultFormat setting turns the response into the output table.
		BufferedDataTable responseTable =  modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
		// This layout must match what configure declares.
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			return new PortObject[] { responseTable, portObjects[0] };
		}
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] portObjectSpecs,
			final GetIdsForFlowsTriggeredByMetricNodeSettings modelSettings) throws InvalidSettingsException {
		// Incomplete settings raise InvalidSettingsException and keep the node unconfigured.
		modelSettings.validateSettings();
		DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, portObjectSpecs[0] };
		}
	}

	
}
