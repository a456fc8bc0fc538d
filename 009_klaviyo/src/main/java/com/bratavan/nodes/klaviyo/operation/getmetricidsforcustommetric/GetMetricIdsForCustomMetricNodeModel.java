/*
 * Sends one GET request for the metrics linked to a custom metric and converts the reply into a
 * KNIME table. configure checks the settings and takes the output spec from the chosen response
 * mapper, so downstream nodes see the columns before execution. execute reads the base URL and
 * interceptors from the config input, or from ConfigPortObjectSpec.DEFAULT when no input port
 * exists. It inserts the encoded id, sets the accept and revision headers and maps a successful
 * reply with that same mapper. When an input port exists, its object follows the table as a second
 * output.
 */
package com.bratavan.nodes.klaviyo.operation.getmetricidsforcustommetric;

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

class GetMetricIdsForCustomMetricNodeModel extends WebUINodeModel<GetMetricIdsForCustomMetricNodeSettings> {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetMetricIdsForCustomMetricNodeModel.class);

	protected GetMetricIdsForCustomMetricNodeModel(final WebUINodeConfiguration configuration) {
		super(configuration, GetMetricIdsForCustomMetricNodeSettings.class);
	}

	protected GetMetricIdsForCustomMetricNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts, GetMetricIdsForCustomMetricNodeSettings.class);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
	    final GetMetricIdsForCustomMetricNodeSettings modelSettings) throws Exception {
		ConfigPortObjectSpec configPortObjectSpec;
		// A node without input ports has no config spec, so the shared default is used; otherwise
		// port 0 must hold a ConfigPortObjectSpec for the cast to succeed.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		final String serverUrl = configPortObjectSpec.getUrl();
		String path = "/api/custom-metrics/{id}/relationships/metrics";
		// path parameters
		path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

		// The endpoint takes no query parameters, so the parsed URL is used as is.
		final HttpUrl url = urlBuilder.build();
		RequestBody requestBody = null;
		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// Interceptors supplied by the config spec are added before the logging interceptor.
		configPortObjectSpec.addInterceptors(clientBuilder);

		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
		    logMessage -> LOGGER.debug(logMessage));
		// BODY level sends complete headers and bodies to the debug log, with Authorization
		// redacted so its value is not written.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("Authorization");
		// Registered as a network interceptor, it logs the request as it goes out, after
		// application interceptors have run.
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		final OkHttpClient client = clientBuilder.build();
		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		// no body for GET
		requestBuilder.method("GET", requestBody);
		// The same getResponseType value is later passed to the mapper, keeping the requested and
		// parsed formats aligned.
		requestBuilder.header("accept", modelSettings.getResponseType());
		// header parameters
		requestBuilder.header("revision", String.valueOf(modelSettings.revision));
		final Request request = requestBuilder.build();
		final Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		final Response response = call.execute();
		// A status outside 200-299 raises an IOException, and any body text is appended so the
		// server's explanation appears in the error.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			// string() consumes the body and closes it.
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}
		final BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response,
		    modelSettings.getResponseType());
		// Outputs follow the order set in configure: the table, then the passthrough.
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		}
		return new PortObject[] { responseTable, inObjects[0] };
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
	    final GetMetricIdsForCustomMetricNodeSettings modelSettings) throws InvalidSettingsException {
		// Validation comes first, so missing values fail at configure before any request is built.
		modelSettings.validateSettings();
		// The spec is derived from the settings alone, so no request is needed to know the
		// columns.
		final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		}
		return new PortObjectSpec[] { responseSpec, inSpecs[0] };
	}
}
