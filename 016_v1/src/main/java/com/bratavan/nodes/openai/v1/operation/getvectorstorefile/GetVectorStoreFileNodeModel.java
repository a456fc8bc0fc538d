/*
 * Sends one GET request for a single file inside a vector store and turns the reply into a data
 * table. configure checks the stored settings and predicts the table spec through the chosen
 * response mapper. execute takes the server URL and interceptors from the optional config input,
 * fills the two ids into the path, sends the request, and hands a successful response to the same
 * mapper. When an input port exists, its object is returned unchanged as a second output. Settings
 * live in one settings instance that the framework's save and load calls write and read.
 */
package com.bratavan.nodes.openai.v1.operation.getvectorstorefile;

import com.bratavan.nodes.openai.v1.Utils;
import com.bratavan.nodes.openai.v1.port.ConfigPortObjectSpec;

import java.io.File;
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

/**
 * This is the model implementation of GetVectorStoreFile.
 * <p>
 * Returns a vector store file.
 * </p>
 *
 */
class GetVectorStoreFileNodeModel extends NodeModel {
    
    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetVectorStoreFileNodeModel.class);
    
    /**
     * Filled by loadValidatedSettingsFrom and read by configure and execute.
     */
    private final GetVectorStoreFileNodeSettings nodeSettings = new GetVectorStoreFileNodeSettings();
    
    /**
     * Constructor for the node model.
     */
    protected GetVectorStoreFileNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

        ConfigPortObjectSpec configPortObjectSpec;
        // With no input port, the default spec supplies the URL and interceptors. Otherwise the
        // first input's spec must be a ConfigPortObjectSpec, or the cast throws
        // ClassCastException.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        
        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/vector_stores/{vector_store_id}/files/{file_id}";
        
        // Each id is passed through Utils.encodeUrlPathComponent before substitution. With ids A
        // and B the path becomes /vector_stores/A/files/B, which is appended directly to the
        // server URL. String.valueOf would turn a null id into the text null; configure's
        // validation runs first and rejects null ids.
        path = path.replace("{vector_store_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.vectorStoreId())));
        
        path = path.replace("{file_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.fileId())));
        
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder(); 
        
        HttpUrl url = urlBuilder.build();
        
        // GET must carry no body, because OkHttp's Request.Builder.method rejects a non-null body
        // for GET; this value therefore stays null.
        RequestBody requestBody = null;
        
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config spec adds its own interceptors to the builder before logging is attached.
        configPortObjectSpec.addInterceptors(clientBuilder);
        
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        // BODY level logs headers and full bodies of requests and responses at debug level. As a
        // network interceptor it sees the request as sent, including headers added by application
        // interceptors.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep credentials out of the debug log
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        OkHttpClient client = clientBuilder.build();
        
        Request.Builder requestBuilder = new Request.Builder();

        requestBuilder.url(url);
        
       exec.setProgress("Sending request");
        
        requestBuilder.method("GET", requestBody);
        
        // The same media type is passed to the mapper below, so the accepted format and the
        // parsing agree.
        requestBuilder.header("accept", getResponseType());
        
        // Sent on every request; the value is the one chosen in the dialog, assistants=v2 by
        // default.
        requestBuilder.header("OpenAI-Beta", String.valueOf(nodeSettings.openAIBeta()));
        
        Request request = requestBuilder.build();
        
        Call call = client.newCall(request);
        
        exec.setProgress("Receiving response");
        
        // Blocks until the response arrives; connection failures surface here as IOException.
        Response response = call.execute();
        
        // Any status outside 200–299 fails the node. For example, a 404 with an error body yields
        // the message "Encountered HTTP status 404: " followed by that body.
        if (!response.isSuccessful()) {
            
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            
            throw new IOException(message);
            
        }
        
        // The mapper chosen by Result Format reads the response into a table created through exec.
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
        
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation failure is replaced by one generic message, so the specific missing field
        // is not named here.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        // Uses the same mapper and media type that execute uses.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

    /**
     * The node keeps no state beyond its settings, so nothing is stored or restored here.
     */
    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {}

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {}

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Accepts anything; checks are left to configure, so an incomplete node still loads and fails
     * only when configured.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {}

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * Nothing is cached between runs, so there is nothing to clear.
     */
    @Override
    protected void reset() {}
    
    /**
     * A single fixed media type, used for the accept header and by the mapper.
     */
    private String getResponseType() {
        return "application/json";
    }

}
