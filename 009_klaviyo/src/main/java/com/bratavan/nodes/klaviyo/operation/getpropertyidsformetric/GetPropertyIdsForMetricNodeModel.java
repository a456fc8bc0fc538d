/*
 * Sends a GET request for the metric-property relationships of one metric and turns the response
 * into a KNIME table. The node settings supply the metric id, the revision header and the chosen
 * response mapper. configure validates those settings and asks the mapper for the output spec.
 * execute builds the URL, sends the request through OkHttp and asks the same mapper to build the
 * table. When the node has an input port, that port's config spec supplies the server URL and the
 * interceptors, and the port object is passed through as a second output.
 */
package com.bratavan.nodes.klaviyo.operation.getpropertyidsformetric;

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

class GetPropertyIdsForMetricNodeModel extends WebUINodeModel<GetPropertyIdsForMetricNodeSettings> {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetPropertyIdsForMetricNodeModel.class);

    protected GetPropertyIdsForMetricNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetPropertyIdsForMetricNodeSettings.class);
    }

	
    protected GetPropertyIdsForMetricNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, GetPropertyIdsForMetricNodeSettings.class);
    }

		
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
            final GetPropertyIdsForMetricNodeSettings modelSettings) throws Exception {
		
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input ports, ConfigPortObjectSpec.DEFAULT supplies the URL and the interceptors.
        // Otherwise the first input's spec is cast, so that port must carry a
        // ConfigPortObjectSpec.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
		final String serverUrl = configPortObjectSpec.getUrl();

        final String VERB = "GET";
        String path = "/api/metrics/{id}/relationships/metric-properties";
		// The id text goes through Utils.encodeUrlPathComponent before it replaces the {id}
		// placeholder. validateSettings in configure has already rejected a null or empty id.
		path = path.replace("{id}",
				Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));

        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        final HttpUrl url = urlBuilder.build();

        // A GET carries no body, so null is handed to Request.Builder.method below.
        RequestBody requestBody = null;

		// Configure client
		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
		// The logger runs at BODY level, so debug output records full request and response bodies,
		// with the Authorization header value redacted. It is added after the port's interceptors.
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
		                message -> LOGGER.debug(message));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder.build();
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method(VERB, requestBody);
		requestBuilder.header("accept", modelSettings.getResponseType());
		requestBuilder.header("revision", String.valueOf(modelSettings.revision));

        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        final Response response = call.execute();
        // A non-2xx status becomes an IOException. A 404 with body {"errors":[]} gives the message
        // Encountered HTTP status 404: {"errors":[]}, while an empty body leaves only the status.
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            var bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
	    // The mapper picked by resultFormat turns the successful response into the output table.
	    // It gets the same response type that was sent as the accept header.
	    final BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
        // The output layout mirrors configure, where the unchanged input port object becomes the
        // second output.
        if (getNrInPorts() == 0) {
    		return new PortObject[] {responseTable};            	
        } else {
    		return new PortObject[] {responseTable, inObjects[0]};            	
        }
    }

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final GetPropertyIdsForMetricNodeSettings modelSettings)
			throws InvalidSettingsException {

		modelSettings.validateSettings();
		// The spec comes from the same mapper and response type that execute uses, so the
		// configured table and the executed table agree.
		final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
	
        if (getNrInPorts() == 0) {
    		return new PortObjectSpec[] {responseSpec};
        } else {
    		return new PortObjectSpec[] {responseSpec, inSpecs[0]};
        }
	}
}
