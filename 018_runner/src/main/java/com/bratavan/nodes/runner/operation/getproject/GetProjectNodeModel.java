/*
 * Sends one HTTP GET for a single project, identified by the configured ID, and turns the response
 * into a table. configure validates the settings and returns the output spec from the selected
 * mapper. execute takes the server URL and interceptors from the optional config input, or from a
 * default when the node has no input ports. It builds an OkHttp client with debug logging, sends
 * the request, fails on a non-success status and hands the response to that same mapper. When an
 * input port exists, its object is passed through as a second output, so configure and execute
 * must keep the same port layout.
 */
package com.bratavan.nodes.runner.operation.getproject;

import com.bratavan.nodes.runner.Utils;
import com.bratavan.nodes.runner.port.ConfigPortObjectSpec;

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

/**
 * Node model of the "GetProject" node.
 *
 */
class GetProjectNodeModel extends WebUINodeModel<GetProjectNodeSettings> {

    /**
     * Receives every line from the HTTP logging interceptor at debug level.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetProjectNodeModel.class);

    /**
     * Constructor for the node model.
     */
    protected GetProjectNodeModel(final WebUINodeConfiguration configuration) {
        // Passing the settings class lets the framework create, load and save
        // GetProjectNodeSettings for this model.
        super(configuration, GetProjectNodeSettings.class);
    }

    /**
     * With zero input ports, both configure and execute fall back to the default configuration and
     * return a single output.
     */
    protected GetProjectNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, GetProjectNodeSettings.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
            GetProjectNodeSettings modelSettings) throws Exception {
        
        ConfigPortObjectSpec configPortObjectSpec;
        // Without an input port the default configuration supplies the URL and interceptors;
        // otherwise the first input's spec is cast, so any other spec type fails with
        // ClassCastException.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        final String serverUrl = configPortObjectSpec.getUrl();
        String path = "/project/{id}";
        // The ID is encoded as a single path segment before substitution, so characters such as
        // '/' cannot add path levels; for example, ID abc gives the server URL followed by
        // /project/abc.
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        
        final HttpUrl url = urlBuilder.build();
        RequestBody requestBody = null;
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Config interceptors are added before the logging interceptor, and logging is a network
        // interceptor, so the log shows the request as sent, including headers the config added.
        configPortObjectSpec.addInterceptors(clientBuilder);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor((message) -> {LOGGER.debug(message);});
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // BODY level logs full headers and bodies, so the Authorization value is masked to keep
        // credentials out of the debug log.
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        
        exec.setProgress("Sending request");
        // A GET carries no body, so requestBody stays null, and the accept header requests the
        // same media type the mapper is given.
        requestBuilder.method("GET", requestBody);
        requestBuilder.header("accept", modelSettings.getResponseType());
        
        Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // This call blocks, and network failures surface as IOException that fails the node.
        Response response = call.execute();

        if(!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            // The error body is read once and appended only if non-empty, giving messages such as
            // "Encountered HTTP status 404: not found".
            String bodyString = response.body().string();
            if (bodyString != null && ! bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        
        // The mapper chosen by resultFormat consumes the response and builds the first output
        // table.
        BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            // The incoming config object is forwarded unchanged so downstream nodes can reuse it.
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }
    
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, GetProjectNodeSettings modelSettings)
            throws InvalidSettingsException {
        // Validating here reports a missing ID before execution, and taking the spec from the
        // mapper execute uses keeps the declared and actual tables consistent.
        modelSettings.validateSettings();
        final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }
    
}
