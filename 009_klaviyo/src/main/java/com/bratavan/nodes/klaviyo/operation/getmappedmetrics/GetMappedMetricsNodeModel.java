/*
 * Calls a REST endpoint with a single GET on the mapped-metrics path and turns the reply into a
 * KNIME table. execute builds the query from the optional list settings, sends it through an
 * OkHttp client set up by the connection config spec, and fails the node on a non-success status.
 * The settings' response mapper turns the reply into rows, and configure asks the same mapper for
 * the matching table spec up front. When an input port exists, its port object is passed through
 * unchanged as a second output, so both methods return the same port layout.
 */
package com.bratavan.nodes.klaviyo.operation.getmappedmetrics;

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

class GetMappedMetricsNodeModel extends WebUINodeModel<GetMappedMetricsNodeSettings> {


    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetMappedMetricsNodeModel.class);

    protected GetMappedMetricsNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetMappedMetricsNodeSettings.class);
    }

    protected GetMappedMetricsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, GetMappedMetricsNodeSettings.class);
    }

    
    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec,
            GetMappedMetricsNodeSettings modelSettings) throws Exception {
		// With no input port, the built-in default connection config is used; otherwise the config
		// comes from the spec of the port object in slot 0.
		ConfigPortObjectSpec configPortObjectSpec = getNrInPorts() == 0
				? ConfigPortObjectSpec.DEFAULT
				: ((ConfigPortObjectSpec) inObjects[0].getSpec());

		// Construct URL with query parameters
		String serverUrl = configPortObjectSpec.getUrl();
		String path = "/api/mapped-metrics";
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		// Each enabled list adds one query parameter per element, all under the same name, so
		// include = [custom-metric, metric] gives include=custom-metric&include=metric; a disabled
		// list adds nothing even if it holds values, and an enabled empty list also adds nothing.
		if (modelSettings.fieldsCustomMetricEnabled) {
			Arrays.stream(modelSettings.fieldsCustomMetric)
					.forEach(value -> urlBuilder.addQueryParameter("fields[custom-metric]", value.text));
		}
		if (modelSettings.fieldsMappedMetricEnabled) {
			Arrays.stream(modelSettings.fieldsMappedMetric)
					.forEach(value -> urlBuilder.addQueryParameter("fields[mapped-metric]", value.text));
		}
		if (modelSettings.fieldsMetricEnabled) {
			Arrays.stream(modelSettings.fieldsMetric)
					.forEach(value -> urlBuilder.addQueryParameter("fields[metric]", value.text));
		}
		if (modelSettings.includeEnabled) {
			Arrays.stream(modelSettings.include)
					.forEach(value -> urlBuilder.addQueryParameter("include", value.text));
		}

		HttpUrl url = urlBuilder.build();

        // GET request without body
        RequestBody requestBody = null;

		// Build and execute request with logging
		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// The config spec attaches its own interceptors before the logging interceptor is added.
		configPortObjectSpec.addInterceptors(clientBuilder);
		// Full bodies are logged at debug level with the Authorization value masked; because this
		// is a network interceptor, it runs after all application interceptors and logs the
		// request as sent.
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		OkHttpClient client = clientBuilder.build();
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		// A GET must carry no body in OkHttp, hence the null request body.
		requestBuilder.method("GET", requestBody);
		// The accept header uses the same media type the mapper is later told to expect, and the
		// revision setting is sent verbatim as a header.
		requestBuilder.header("accept", modelSettings.getResponseType());
		requestBuilder.header("revision", String.valueOf(modelSettings.revision));

		Request request = requestBuilder.build();
		Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		// Blocking call; connection failures surface as an IOException and fail the node.
		Response response = call.execute();

		// Handle response
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		// The mapper must produce columns that match the spec returned by configure for the same
		// result format.
		BufferedDataTable responseTable = modelSettings.getResponseMapper()
		        .getTable(exec, response, modelSettings.getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			return new PortObject[] { responseTable, inObjects[0] };
		}
    }

    
    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs, GetMappedMetricsNodeSettings modelSettings)
            throws InvalidSettingsException {
        // Validate settings
        modelSettings.validateSettings();

        // Calculate output schema
        DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        // The port layout must mirror execute: the response table alone, or the response table
        // followed by the passed-through input spec.
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
	        return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

}
