/*
 * Fetches the custom metric belonging to one mapped metric through a single HTTP GET and turns the
 * reply into a KNIME table. execute takes the server URL and interceptors from the configuration
 * spec, builds the path and query from the settings, sends the request with OkHttp and hands the
 * response to the mapper the settings select. configure validates the settings and gets the output
 * spec from that same mapper, so both phases agree on the columns. When an input port exists, its
 * configuration object is passed through as a second output.
 */
package com.bratavan.nodes.klaviyo.operation.getcustommetricformappedmetric;

import com.bratavan.nodes.klaviyo.Utils;
import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

import java.io.IOException;
import java.util.Arrays;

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

class GetCustomMetricForMappedMetricNodeModel extends WebUINodeModel<GetCustomMetricForMappedMetricNodeSettings> {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetCustomMetricForMappedMetricNodeModel.class);

	protected GetCustomMetricForMappedMetricNodeModel(WebUINodeConfiguration configuration) {
		super(configuration, GetCustomMetricForMappedMetricNodeSettings.class);
	}

	protected GetCustomMetricForMappedMetricNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts, GetCustomMetricForMappedMetricNodeSettings.class);
	}

	@Override
	protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec,
			GetCustomMetricForMappedMetricNodeSettings modelSettings) throws Exception {

		// With no input port the default spec supplies URL and interceptors; otherwise port 0 must
		// carry a ConfigPortObjectSpec or the cast fails.
		final var configPortObjectSpec = getNrInPorts() == 0 ? //
				ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec) inObjects[0].getSpec();

		final var serverUrl = configPortObjectSpec.getUrl();
	    var path = "/api/mapped-metrics/{id}/custom-metric";

	    // The id is encoded as a path component before substitution; for "revenue" the path
	    // becomes /api/mapped-metrics/revenue/custom-metric.
	    path = path.replace( //
	        "{id}", //
	        Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));

	    // HttpUrl.parse returns null for a malformed URL, which makes newBuilder throw a
	    // NullPointerException here.
	    final var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

	    // Each selected field adds its own repeated fields[custom-metric] parameter, so choosing
	    // name and created sends two. With the toggle off the array is ignored even when it holds
	    // entries.
	    if(modelSettings.fieldsCustomMetricEnabled) {
	        Arrays.stream(modelSettings.fieldsCustomMetric)
	          .forEach(value -> urlBuilder.addQueryParameter("fields[custom-metric]", value.text));
	    }

	    final var url = urlBuilder.build();

	    final RequestBody requestBody = null;

		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// The config interceptors are application interceptors. The logger below is a network
		// interceptor and so sees the headers they add.
		configPortObjectSpec.addInterceptors(clientBuilder);
		final var loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
		// BODY level writes full request and response bodies to the debug log, and the
		// Authorization header is masked there.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		final OkHttpClient client = clientBuilder.build();
		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		// GET takes a null body; OkHttp rejects a non-null body for GET.
		requestBuilder.method("GET", requestBody);

		requestBuilder.header("accept", modelSettings.getResponseType());
		requestBuilder.header("revision", String.valueOf(modelSettings.revision));

		final var request = requestBuilder.build();
		final var call = client.newCall(request);
		exec.setProgress("Receiving response");
		// Blocks until the response arrives.
		final var response = call.execute();
		// A non-2xx status fails the node with the status and body text, e.g. "Encountered HTTP
		// status 404: {…}".
		if (!response.isSuccessful()) {
			var message = "Encountered HTTP status " + response.code();
			String errorBody = response.body().string();
			if (errorBody != null && !errorBody.isEmpty()) {
				message += ": " + errorBody;
			}
			throw new IOException(message);
		}

		final var responseTable = //
				modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());

		// The output layout must match configure: the table alone, or the table plus the
		// passed-through input.
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

	@Override
	protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs,
			GetCustomMetricForMappedMetricNodeSettings modelSettings) throws InvalidSettingsException {

		// Missing values fail here, before a spec is derived.
		modelSettings.validateSettings();
		final var responseSpec = //
				modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
	}
}
