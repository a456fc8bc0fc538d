/*
 * Runs a single GET against the mapped-metric custom-metric relationship endpoint and turns the
 * reply into a table. configure checks the settings and gets the output spec from the chosen
 * response mapper, without any network call. execute builds the URL from the connection spec's
 * base URL and the encoded id, sends the request through a client that carries the connection's
 * interceptors, and hands a successful response to the same mapper. When the node has an input
 * port, its connection object is passed on unchanged as a second output, so configure and execute
 * must agree on the port layout.
 */
package com.bratavan.nodes.klaviyo.operation.getcustommetricidformappedmetric;

import com.bratavan.nodes.klaviyo.Utils;
import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;
import org.knime.core.webui.node.impl.WebUINodeConfiguration;
import org.knime.core.webui.node.impl.WebUINodeModel;

class GetCustomMetricIdForMappedMetricNodeModel extends WebUINodeModel<GetCustomMetricIdForMappedMetricNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetCustomMetricIdForMappedMetricNodeModel.class);

    /**
     * The port layout comes from the factory's configuration, and the settings class is handed up
     * so that each configure and execute call receives a typed settings instance.
     */
    protected GetCustomMetricIdForMappedMetricNodeModel(WebUINodeConfiguration configuration) {

        super(configuration, GetCustomMetricIdForMappedMetricNodeSettings.class);

    }

    /**
     * Takes the port types directly; whether an input port exists decides how many outputs
     * configure and execute return.
     */
    @SuppressWarnings("javadoc")
    protected GetCustomMetricIdForMappedMetricNodeModel(final PortType[] inPortTypes, final PortType[] outPortTypes) {

        super(inPortTypes, outPortTypes, GetCustomMetricIdForMappedMetricNodeSettings.class);
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs, GetCustomMetricIdForMappedMetricNodeSettings modelSettings)
            throws InvalidSettingsException {

        // validate provided node settings (i.e. required parameters, combinations)
        modelSettings.validateSettings();

        // Uses the same mapper and response type as execute, so the spec announced here matches
        // the table that execute later builds.
        final var responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        // With no input port, only the result spec is returned; otherwise the incoming connection
        // spec is passed on as the second output, mirroring execute.
        return getNrInPorts() == 0 ? new PortObjectSpec[] { responseSpec } : new PortObjectSpec[] { responseSpec, inSpecs[0] };
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec, GetCustomMetricIdForMappedMetricNodeSettings modelSettings) throws Exception {

        // Without an input port, the default connection spec supplies the base URL and
        // interceptors; with one, the input's spec is cast, so that port must carry a
        // ConfigPortObjectSpec.
        final ConfigPortObjectSpec configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec) inObjects[0].getSpec();

        String url = configPortObjectSpec.getUrl();
        // path parameters
        var path = "/api/mapped-metrics/{id}/relationships/custom-metric";
        
        // Method 'encodeUrlPathComponent' will be used internally for encoding path components
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
        

        // HttpUrl.parse returns null for text it cannot parse, so a malformed base URL plus path
        // fails here with a NullPointerException.
        var urlBuilder = HttpUrl.parse(url + path).newBuilder();
        

        final var httpUrl = urlBuilder.build();
        // Request.Builder.method accepts only a null body for GET, which is why no body is built.
        RequestBody body = null;
        var clientBuilder = new OkHttpClient().newBuilder();
        // apply interceptors for auth, proxy, etc. to the OkHttpClient
        configPortObjectSpec.addInterceptors(clientBuilder);

        // configure logging
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Masks only the Authorization value in the BODY-level log; other headers added by the
        // connection interceptors appear as they are.
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        var client = clientBuilder.build();
        var reqBuilder = new Request.Builder();
        reqBuilder.url(httpUrl);

        

        exec.setProgress("Sending request");
        reqBuilder.method("GET", body);

        // Requests the same media type that the mapper is later told to expect when it reads the
        // body.
        reqBuilder.header("accept", modelSettings.getResponseType());

        

        

        

        
        // String.valueOf writes a null revision as the text null rather than failing.
        reqBuilder.header("revision", String.valueOf(modelSettings.revision));
        

        var req = reqBuilder.build();
        var call = client.newCall(req);
        exec.setProgress("Receiving response");
        // Blocking call; connection and I/O errors surface here as IOException.
        var response = call.execute();

        // Any status outside 2xx aborts the node, with a message such as "Encountered HTTP status
        // 404" followed by the body text when there is one.
        if (!response.isSuccessful()) {
            // request failed
            var errorMessage = "Encountered HTTP status " + response.code();
            final var errorBody = response.body().string();
            if (errorBody != null && !errorBody.isEmpty()) {
                errorMessage += ": " + errorBody;
            }
            throw new IOException(errorMessage);
        }

        // Only successful responses reach the mapper, which turns the body into a table matching
        // the spec from configure.
        final BufferedDataTable table = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());

        // Same layout as configure: the input connection object is forwarded untouched.
        return getNrInPorts() == 0 ? new PortObject[] { table } : new PortObject[] { table, inObjects[0] };
    }

}
