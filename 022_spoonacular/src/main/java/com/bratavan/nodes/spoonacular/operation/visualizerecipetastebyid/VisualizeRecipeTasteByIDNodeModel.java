/*
 * Runs the recipe taste request. execute reads the server URL and client interceptors from the
 * incoming configuration spec, builds a GET request for the recipe's tasteWidget path with
 * optional query parameters, sends it synchronously and turns the HTML reply into a table through
 * the selected ResponseMapper. configure validates the settings and derives the output spec from
 * the same mapper, and both pass the input configuration on as a second output. All parameters
 * live in one nodeSettings instance, which loadValidatedSettingsFrom replaces and saveSettingsTo
 * writes out.
 */
package com.bratavan.nodes.spoonacular.operation.visualizerecipetastebyid;

import com.bratavan.nodes.spoonacular.Utils;
import com.bratavan.nodes.spoonacular.port.ConfigPortObjectSpec;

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
 * This is the model implementation of VisualizeRecipeTasteByIDNode.
 * Visualize Recipe Taste
 *
 * This operation refers to the recipe by its ID and returns its taste profile.
 *
 */
class VisualizeRecipeTasteByIDNodeModel extends NodeModel {
    // initialize node logger for this class
    private static final NodeLogger LOGGER = NodeLogger.getLogger(VisualizeRecipeTasteByIDNodeModel.class);

    /**
     * Holds defaults, an id of 0 and no optional parameters, until settings are loaded.
     */
    private final VisualizeRecipeTasteByIDNodeSettings nodeSettings = new VisualizeRecipeTasteByIDNodeSettings();
    
    protected VisualizeRecipeTasteByIDNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }
    
    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        
        ConfigPortObjectSpec configPortObjectSpec = null;
        // With no input port the built-in default configuration is used; otherwise the spec of the
        // first input supplies the server URL and the interceptors.
        if (this.getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        final String serverUrl = configPortObjectSpec.getUrl();
        
        String path = "/recipes/{id}/tasteWidget"; // Create empty path with Template for replacing all given {id} items
        // The id is encoded as a path component, so id 42 gives /recipes/42/tasteWidget.
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(this.nodeSettings.id())));
        
        // HttpUrl.parse returns null for a string that is not a valid http or https URL, so
        // serverUrl must carry a scheme and a host.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
                
        // Optional parameters are appended only when their flag is set: with normalize enabled and
        // false the URL gets ?normalize=false, and a disabled value is left off entirely.
        if (this.nodeSettings.normalizeEnabled()) {
            urlBuilder.addQueryParameter("normalize", String.valueOf(this.nodeSettings.normalize()));
        }
        if (this.nodeSettings.rgbEnabled()) {
            urlBuilder.addQueryParameter("rgb", String.valueOf(this.nodeSettings.rgb()));
        }
        
        final HttpUrl url = urlBuilder.build();
        
        // Stays null because OkHttp rejects a request body on a GET.
        RequestBody requestBody = null;
                
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        // Logs full request and response bodies at debug level, with the x-api-key header value
        // redacted.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("x-api-key");
        // As a network interceptor registered after the configuration's interceptors, the logger
        // sees the request as sent, including headers those interceptors added.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();
        
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // Asks for text/html, the same type that is later handed to the mapper.
        requestBuilder.header("accept", getResponseType());
        
        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        
        exec.setProgress("Receiving response");
        // Blocks until the reply arrives; network failures come out as IOException and fail the
        // node.
        final Response response = call.execute();
        
        // Any status outside 2xx fails the node with the code and, when present, the body text
        // appended after a colon.
        if (!response.isSuccessful()) {
        	String message = "Encountered HTTP status " + response.code();
        	final String bodyString = response.body().string();
        	if (bodyString != null && !bodyString.isEmpty()) {
        		message += ": " + bodyString;
        	}
            throw new IOException(message);
        }
        
        // getResponseMapper throws if the stored result format matches no mapper.
        final BufferedDataTable responseTable = this.nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        // Output order matches configure: the table first, then the unchanged input configuration.
        if (this.getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }
    
    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
        	this.nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            // Any validation failure comes out as this one message, which sends the user to the
            // dialog.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The spec is derived from the mapper and the fixed response type without sending a
        // request, so downstream nodes can configure before execution.
        final DataTableSpec responseSpec = this.nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (this.getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }
    
    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // nothing to load
    }
    
    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // nothing to save
    }
    
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        this.nodeSettings.saveSettingsTo(settings);
    }
    
    /**
     * Accepts any settings: loadSettingsFrom falls back to defaults for missing keys, and
     * configure checks the loaded values.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        // nothing to validate
    }
    
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        this.nodeSettings.loadSettingsFrom(settings);
    }
    
    @Override
    protected void reset() {
        // nothing to reset
    }
    
    /**
     * One fixed type, used both as the accept header and as the mapper's input type in execute and
     * configure.
     */
    private String getResponseType() {
    	return "text/html";
    }
}
