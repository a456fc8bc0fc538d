/*
 * Sends a single POST request to the data source record bulk create jobs path on the configured
 * server and maps the reply to a KNIME table. The connection comes from the input port when one
 * exists, and from the default spec otherwise. That same choice decides whether the input
 * connection is passed through as a second output, in both configure and execute. execute builds
 * an OkHttp client with the connection's interceptors plus debug logging, sends the revision
 * header and body, fails on non-2xx codes and hands successful responses to the selected mapper.
 */
package com.bratavan.nodes.klaviyo.operation.bulkcreatedatasourcerecords;

import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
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
 * Node model that sends a POST request to the data source record bulk create jobs endpoint
 * and maps the response to an output table.
 */
 class BulkCreateDataSourceRecordsNodeModel extends WebUINodeModel<BulkCreateDataSourceRecordsNodeSettings> {

    /**
     * Receives the HTTP exchange logged at debug level by the interceptor set up in execute.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(BulkCreateDataSourceRecordsNodeModel.class);

    /**
     * Constructor for the node model.
     */
    protected BulkCreateDataSourceRecordsNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, BulkCreateDataSourceRecordsNodeSettings.class);
    }
    
    /**
     * Constructor for the node model.
     */
    protected BulkCreateDataSourceRecordsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        
        // The port arrays chosen here decide getNrInPorts, which both execute and configure use to
        // detect a connection input.
        super(inPorts, outPorts, BulkCreateDataSourceRecordsNodeSettings.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
            final BulkCreateDataSourceRecordsNodeSettings modelSettings) throws Exception {
        
        // An input port's spec has to be a ConfigPortObjectSpec; any other type makes this cast
        // throw ClassCastException.
        final ConfigPortObjectSpec configPortObjectSpec =
                getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec) inObjects[0].getSpec();
        
        final String serverUrl = configPortObjectSpec.getUrl();
        final String path = "/api/data-source-record-bulk-create-jobs";
        
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        final HttpUrl url = urlBuilder.build();
        // The body setting is sent as JSON. Without one, OkHttp still requires a body for POST, so an
        // empty body with no media type is used.
        final RequestBody requestBody = modelSettings.body != null
                ? RequestBody.create(modelSettings.body, MediaType.parse("application/json"))
                : RequestBody.create(new byte[] {}, null);
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

        // Interceptors from the connection spec must be registered before build, since a built
        // OkHttpClient is immutable.
        configPortObjectSpec.addInterceptors(clientBuilder);

        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Without this, BODY level would print the Authorization header value into the debug log.
        loggingInterceptor.redactHeader("Authorization");
        // Registered as a network interceptor, it logs the final request, including headers added
        // by application interceptors.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("POST", requestBody);
        // configure's validateSettings has already rejected a null or empty revision.
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));

        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        Response response = call.execute();

        // Anything outside 2xx fails the node. A 500 reply with body {"error":1} produces
        // "Encountered HTTP status 500: {"error":1}", while an empty body yields just the status.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String responseString = response.body().string();
            if (responseString != null && !responseString.isEmpty()) {
                message += ": " + responseString;
            }
            throw new IOException(message);
        }

        // Mapper and response type are the same ones configure used, keeping the output columns in
        // line with the declared spec.
        BufferedDataTable output = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
        
        // The output count must match the spec array returned by configure.
        if(getNrInPorts() == 0) {
            return new PortObject[] {output};
        } else {
            return new PortObject[] {output, inObjects[0]};
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
            final BulkCreateDataSourceRecordsNodeSettings modelSettings) throws InvalidSettingsException {

        // Throws InvalidSettingsException when revision or result format is missing, which stops
        // the node from running.
        modelSettings.validateSettings();
        
        // An unknown result format surfaces here as NoSuchElementException from getResponseMapper.
        final DataTableSpec spec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if(getNrInPorts() == 0) {
            return new PortObjectSpec[] {spec};
        } else {
            return new PortObjectSpec[] {spec, inSpecs[0]};
        }
    }

}
