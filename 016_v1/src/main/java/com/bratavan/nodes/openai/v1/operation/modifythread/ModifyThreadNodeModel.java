/*
 * Performs a thread update by sending the configured JSON body as a POST to /threads/{thread_id}
 * and turning the JSON reply into a KNIME table. The server URL and any extra interceptors come
 * from an optional config input port, or from ConfigPortObjectSpec.DEFAULT when the node has no
 * input. configure and execute must agree on the output ports: the response table comes first,
 * then the input config is passed through unchanged when an input exists. Settings arrive through
 * loadValidatedSettingsFrom into the nodeSettings field, which configure validates and execute
 * reads.
 */
package com.bratavan.nodes.openai.v1.operation.modifythread;

import com.bratavan.nodes.openai.v1.Utils;
import com.bratavan.nodes.openai.v1.port.ConfigPortObjectSpec;

import java.io.File;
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

// This class, ModifyThreadNodeModel, is responsible for executing
// the "Modify Thread" operation in KNIME using the OpenAI REST API v1.

class ModifyThreadNodeModel extends NodeModel {
    
    private static final NodeLogger LOGGER = NodeLogger.getLogger(ModifyThreadNodeModel.class);
    /**
     * Live settings read by configure and execute; their values change only through
     * loadValidatedSettingsFrom.
     */
    private final ModifyThreadNodeSettings nodeSettings = new ModifyThreadNodeSettings();
    
    protected ModifyThreadNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }
    
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        
        // Without an input port, the built-in default config supplies the server URL. Otherwise
        // the spec of the first input object is cast, so that port must carry a
        // ConfigPortObjectSpec.
        final ConfigPortObjectSpec configPortObjectSpec;
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        final String serverUrl = configPortObjectSpec.getUrl();
        
        // The operation path is a concatenation of the servers URL and the path (which may contain placeholders).
        String path = "/threads/{thread_id}";
        
        // Path (parameter)
        path = path.replace("{thread_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.threadId())));
        
        // By this point the id has gone through String.valueOf, which turns null into the text
        // "null", and through Utils.encodeUrlPathComponent before being spliced into the path.
        // HttpUrl.parse returns null for a string that is not a valid http or https URL, and
        // newBuilder then throws.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        final HttpUrl url = urlBuilder.build();
        
        // Initialize a request body with empty content.
        RequestBody requestBody = RequestBody.create(new byte[0], null);
        
        // The body text is sent as-is with a JSON media type and is not parsed here.
        requestBody = RequestBody.create(
            nodeSettings.body(),
            MediaType.parse("application/json"));
        
        // The OkHttpClient is built by the builder of this client class.
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        
        // Interceptors supplied by the config spec are registered before the logging interceptor.
        configPortObjectSpec.addInterceptors(clientBuilder);
        
        // Because the logger is added as a network interceptor, it sees the request as it goes on
        // the wire, after application interceptors have run. BODY level logs full headers and
        // bodies at debug, with the Authorization value redacted.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        
        final OkHttpClient client = clientBuilder.build();
        
        // The Request.Builder is created.
        final Request.Builder requestBuilder = new Request.Builder();
        
        requestBuilder.url(url);
        
        exec.setProgress("Sending request");
        
        // A (HTTP) POST request is built.
        requestBuilder.method("POST", requestBody);
        
        // The accept header, getTable and configure's getSpec all use getResponseType, which keeps
        // the parsed table in line with the spec promised at configure time.
        requestBuilder.header("accept", getResponseType());
        
        // String.valueOf sends a null selection as the text "null" rather than leaving the header
        // out.
        requestBuilder.header("OpenAI-Beta", String.valueOf(nodeSettings.openAIBeta()));
        
        final Request request = requestBuilder.build();
        
        // A call is created from the provided client and request.
        final Call call = client.newCall(request);
        
        // An attempt is made to execute the call (blocking operation).
        exec.setProgress("Receiving response");
        // Blocks until the reply arrives; network failures surface as IOException and fail the
        // node.
        final Response response = call.execute();
        // Any non-2xx status fails the node with the code and, when present, the body text, for
        // example "Encountered HTTP status 404: {...}".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper()
                .getTable(exec, response, getResponseType());
        
        // Output order must match configure: the table first, then the untouched input config
        // object.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }
    
    
    
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        
        // Any validation failure is replaced by one generic message, so the specific reason is not
        // shown to the user.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        
        // The spec depends only on the mapper and the response type, so it is known before any
        // request is made and downstream nodes can configure against it.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            // There is at least one input port: the response table spec and the input spec as an additional port
            // specs are returned.
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }
    
    
    
    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }
    
    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }
    
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }
    
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    }
    
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        // Copies the stored values into nodeSettings for configure and execute to use.
        nodeSettings.loadSettingsFrom(settings);
    }
    
    @Override
    protected void reset() {
    }
    
    
    
    /**
     * Single source of the media type used for the accept header, for table parsing and for the
     * spec.
     */
    private String getResponseType() {
        return "application/json";
    }
}
