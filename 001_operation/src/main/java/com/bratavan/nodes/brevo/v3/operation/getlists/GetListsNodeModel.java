/*
 * Sends a GET request for contact lists to the server URL carried by the incoming config port and
 * turns the JSON response into a table. configure validates the settings and asks the selected
 * ResponseMapper for the output spec. execute builds the URL with only the enabled query
 * parameters, lets the config spec add its interceptors, sends the request, fails on any
 * unsuccessful status, and maps the body with the same mapper. The incoming config object is
 * passed through unchanged as the second output.
 */
package com.bratavan.nodes.brevo.v3.operation.getlists;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.ExecutionMonitor;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.NodeModel;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;

class GetListsNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetListsNodeModel.class);
    
    private final GetListsNodeSettings nodeSettings;
    
    protected GetListsNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
        nodeSettings = new GetListsNodeSettings();
    }

    @Override
    protected PortObject[] execute(PortObject[] inData, ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port, the built-in default spec supplies the URL and interceptors;
        // otherwise the spec comes from the incoming config object.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inData[0].getSpec();
        }
        
        final String serverUrl = configPortObjectSpec.getUrl();
        final var path = "/contacts/lists";

        // The path is appended to the server URL by plain concatenation, and parameters are then
        // added only when enabled. For example, limit 10 and offset 20 enabled with sort off gives
        // serverUrl/contacts/lists?limit=10&offset=20.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        if (nodeSettings.limitEnabled()) {
            urlBuilder.addQueryParameter("limit", String.valueOf(nodeSettings.limit()));
        }
        if (nodeSettings.offsetEnabled()) {
            urlBuilder.addQueryParameter("offset", String.valueOf(nodeSettings.offset()));
        }
        if (nodeSettings.sortEnabled()) {
            urlBuilder.addQueryParameter("sort", String.valueOf(nodeSettings.sort()));
        }
        
        final RequestBody requestBody = null;
        final HttpUrl url = urlBuilder.build();
        
        /**
         * Configure the HTTP client.
         */
        final OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient().newBuilder();
        
        // Configure authentication via ConfigPortObjectSpec.
        configPortObjectSpec.addInterceptors(okHttpClientBuilder);
        
        // Configure additional logging, keeping credentials out of the log.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        // At BODY level, full request and response bodies are written to the debug log along with
        // headers, except that the values of the two redacted header names are masked.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("api-key");
        loggingInterceptor.redactHeader("Authorization");
        okHttpClientBuilder.addNetworkInterceptor(loggingInterceptor);
        
        final OkHttpClient client = okHttpClientBuilder.build();
        
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        
        exec.setProgress("Sending request");
        // OkHttp rejects a non-null body for GET, so the body passed here must stay null.
        requestBuilder.method("GET", requestBody);
        
        // The Accept header and the mapper both use getResponseType, so the mapper parses the same
        // media type that was requested.
        requestBuilder.header("accept", getResponseType());
        
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // The call is synchronous: execute blocks the node thread until the response arrives or an
        // IOException is thrown.
        final Response response = call.execute();
        
        // Any status outside 200..299 fails the node, and the body text is appended when it is
        // non-empty; a 401 with an empty body gives just "Encountered HTTP status 401".
        if (!response.isSuccessful()) {
            String errorMessage = "Encountered HTTP status " + response.code();
            final String body = response.body().string();
            if (body != null && !body.isEmpty()) {
                errorMessage += ": " + body;
            }
            throw new IOException(errorMessage);
        }
        
        // The mapper matching the stored result format turns the successful response into the
        // output table.
        BufferedDataTable table = nodeSettings.getResponseMapper()
                .getTable(exec, response, getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObject[] { table };
        } else {
            return new PortObject[] { table, inData[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {        
        try {
            // Any validation failure is replaced by one generic message asking the user to
            // configure the node, so the original detail does not reach the user.
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        
        // The output spec comes from the same mapper and response type that execute uses, so the
        // spec and the table are built from one source.
        final var responseSpec = nodeSettings.getResponseMapper()
                .getSpec(getResponseType());
        
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * This method is empty, so incoming settings are not checked before loadValidatedSettingsFrom
     * reads them, with defaults for missing keys.
     */
    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }
    
    /**
     * This is the single source of both the requested and the parsed media type.
     */
    private String getResponseType() {
        return "application/json";
    }

}
