/*
 * Sends one GET request for the metric that belongs to a metric property and turns the reply into
 * a KNIME table. configure validates the settings and takes the output spec from the chosen
 * response mapper. execute gets its base URL and interceptors from the optional config input, or
 * from ConfigPortObjectSpec.DEFAULT when the node has no input port. It fills in the path and the
 * optional field parameters, sends the request through OkHttp with debug logging, and passes a
 * successful reply to the same mapper. With an input port, the config object is passed through as
 * a second output, so both methods keep the order table first, config second.
 */
package com.bratavan.nodes.klaviyo.operation.getmetricformetricproperty;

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

class GetMetricForMetricPropertyNodeModel extends WebUINodeModel<GetMetricForMetricPropertyNodeSettings> {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetMetricForMetricPropertyNodeModel.class);

	protected GetMetricForMetricPropertyNodeModel(WebUINodeConfiguration configuration) {
		super(configuration, GetMetricForMetricPropertyNodeSettings.class);
	}

	protected GetMetricForMetricPropertyNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts, GetMetricForMetricPropertyNodeSettings.class);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
			final GetMetricForMetricPropertyNodeSettings modelSettings) throws Exception {
		// The cast assumes the first input port carries a ConfigPortObjectSpec; any other spec
		// type fails here with ClassCastException.
		ConfigPortObjectSpec configSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : 
			(ConfigPortObjectSpec) inObjects[0].getSpec();
		final String baseUrl = configSpec.getUrl();
		String path = "/api/metric-properties/{id}/metric";
		// configure has already rejected a null or empty id, so String.valueOf never yields "null"
		// here; an id of abc gives /api/metric-properties/abc/metric.
		path = path
				.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));

		// Build HttpUrl from the base URL and endpoint URL
		HttpUrl.Builder urlBuilder = HttpUrl.parse(baseUrl + path).newBuilder();

		// Add query parameters if optional field is enabled
		if (modelSettings.fieldsMetricEnabled) {
			// Each selected entry adds its own fields[metric] parameter, so choosing name and
			// created repeats the key twice; an empty list adds none.
			java.util.Arrays.stream(modelSettings.fieldsMetric).forEach(item -> urlBuilder
					.addQueryParameter("fields[metric]", item.text));
		}

		HttpUrl url = urlBuilder.build();
		RequestBody body = null;

		OkHttpClient.Builder builder = new OkHttpClient()
				.newBuilder();

		// The config's interceptors go on first, as application interceptors; the logging one
		// below is a network interceptor and sees the final request.
		configSpec.addInterceptors(builder);

		// Add logging interceptor
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> {
			LOGGER.debug(message);
		});
		// BODY level writes full request and response bodies to the debug log, and the
		// Authorization header value is masked there.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("Authorization");
		builder.addNetworkInterceptor(loggingInterceptor);

		OkHttpClient client = builder.build();
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		// The body must stay null, because OkHttp rejects a request body on GET.
		requestBuilder.method("GET", body);
		// Add headers
		requestBuilder.header("accept", modelSettings.getResponseType());
		requestBuilder.header("revision", String.valueOf(modelSettings.revision));

		Request request = requestBuilder.build();
		Call call = client.newCall(request);

		exec.setProgress("Receiving response");
		// This is a blocking call, and the node waits here until the server replies or the client
		// times out.
		Response response = call.execute();

		if (!response.isSuccessful()) {
			// Handle errors
			String errorMessage = "Encountered HTTP status " + response.code();
			// The body can be read only once, so on failure it is used for the message; a 404 with
			// body {"errors":[]} gives "Encountered HTTP status 404: {"errors":[]}".
			String responseBody = response.body().string();
			if (responseBody != null && !responseBody.isEmpty()) {
				errorMessage += ": " + responseBody;
		    }
			throw new IOException(errorMessage);
		}
		// Get a BufferedDataTable from the ResponseMapper
		BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response,
				modelSettings.getResponseType());

		// Return output tables
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
			final GetMetricForMetricPropertyNodeSettings modelSettings) throws InvalidSettingsException {
		// Validating here stops the node at configuration time, so execute can rely on a non-empty
		// id and revision.
		modelSettings.validateSettings();
		
		DataTableSpec tableSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
		
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { tableSpec };
		} else {
			return new PortObjectSpec[] { tableSpec, inSpecs[0] };
		}
	}

}
