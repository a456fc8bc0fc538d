/*
 * Sends a GET request to the data-sources endpoint of the server described by the config input and
 * turns the reply into a table. configure validates the settings and takes the output table spec
 * from the chosen response mapper. execute reads the server URL and interceptors from the input
 * spec, or from the default spec when the node has no input port. It adds the query parameters
 * that are switched on in the settings and sends the request synchronously through OkHttp, logging
 * bodies at debug level. It then maps a successful response. When an input port exists, its object
 * or spec is passed through as a second output, so both methods must keep the same output order.
 */
package com.bratavan.nodes.klaviyo.operation.getdatasources;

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

/**
 * Node model of the "GetDataSources" node.
 */
class GetDataSourcesNodeModel extends WebUINodeModel<GetDataSourcesNodeSettings> {
    
    /**
     * Receives every line the HTTP logging interceptor writes, at debug level only.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetDataSourcesNodeModel.class);

    /**
     * Constructor for the node model.
     */
    protected GetDataSourcesNodeModel(final WebUINodeConfiguration configuration) { super(configuration, GetDataSourcesNodeSettings.class);
    }

    /**
     * The port types given here fix the port count that execute and configure check to decide
     * whether to read a config input and pass it through.
     */
    protected GetDataSourcesNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, GetDataSourcesNodeSettings.class);
    }

    

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec, final GetDataSourcesNodeSettings modelSettings) throws Exception {
        
        ConfigPortObjectSpec configPortObjectSpec;
        
        // With no input port, the default config spec supplies URL and interceptors; otherwise the
        // first input's spec is cast, so any other spec type fails with a ClassCastException.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        // Construct URL
        final String serverUrl = configPortObjectSpec.getUrl();
        final String path = "/api/data-sources";
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        // Add query parameters
        if (modelSettings.fieldsDataSourceEnabled) 
            Arrays.stream(modelSettings.fieldsDataSource).forEach(v -> urlBuilder.addQueryParameter("fields[data-source]", v.text));
        // Each parameter is added only when its enable flag is set; the field selection above adds
        // one repeated fields[data-source] parameter per entry, so choosing title and description
        // yields two parameters.
        if (modelSettings.pageCursorEnabled) 
            urlBuilder.addQueryParameter("page[cursor]", String.valueOf(modelSettings.pageCursor));
        if (modelSettings.pageSizeEnabled) 
            urlBuilder.addQueryParameter("page[size]", String.valueOf(modelSettings.pageSize));
        
        HttpUrl url = urlBuilder.build();

        // Create and configure request body
        RequestBody requestBody = null;
        
        // Build and configure the client
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config spec adds its interceptors first; the logging interceptor goes in as a
        // network interceptor, which OkHttp runs closest to the wire, so the log shows the request
        // as sent.
        configPortObjectSpec.addInterceptors(clientBuilder);

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(s -> {
            LOGGER.debug(s);
        });
        // BODY level logs headers and full bodies, so the Authorization header is masked to keep
        // credentials out of the debug log.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        OkHttpClient client = clientBuilder.build();

        
        // Configure
        okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
        requestBuilder.url(url);
        
        // Create request
        exec.setProgress("Sending request");
        // GET is sent with a null body because OkHttp rejects a body on GET.
        requestBuilder.method("GET", requestBody);
        // The accept header and the mapper below use the same media type from the settings, so the
        // parser matches what was asked for.
        requestBuilder.header("accept", modelSettings.getResponseType());
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));
        okhttp3.Request request = requestBuilder.build();

        // Execute request
        Call call = client.newCall(request);

        // Process response
        exec.setProgress("Receiving response");
        // Blocks until the response headers arrive; network errors surface as IOException and fail
        // the node.
        Response response = call.execute();

        // A non-2xx status fails execution with the status and any body text, e.g. "Encountered
        // HTTP status 404: {...}".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        
        // Map response
        BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
        
        // Output layout must match what configure returns for the same port count.
        if (getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        }
        return new PortObject[] {responseTable, inObjects[0]};
    }

    
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final GetDataSourcesNodeSettings modelSettings)
            throws InvalidSettingsException {
        // Validating at configure time lets a missing revision or result format stop the node
        // before any request is made.
        modelSettings.validateSettings();
        
        DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        }
        return new PortObjectSpec[] { responseSpec, inSpecs[0] };
    }

}
