/*
 * Runs the node: fetches one user's profile over HTTP and turns the response into a data table.
 * configure validates the settings and predicts the output spec from the chosen response mapper.
 * execute takes the server URL and client interceptors from the incoming configuration spec,
 * substitutes the encoded user id into the path, and sends a GET that asks for JSON. Any
 * non-success status becomes an IOException. On success the response is mapped to a table, and the
 * input configuration object is passed through unchanged on the second output.
 */
package com.bratavan.nodes.spotify.v1.operation.getusersprofile;

import com.bratavan.nodes.spotify.v1.Utils;
import com.bratavan.nodes.spotify.v1.port.ConfigPortObjectSpec;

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

class GetUsersProfileNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger
            .getLogger(GetUsersProfileNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom and read by configure and execute; the framework is
     * expected to load settings before either runs.
     */
    private final GetUsersProfileNodeSettings nodeSettings;
    
    /**
     * Constructor for the node model.
     */
    protected GetUsersProfileNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
        this.nodeSettings = new GetUsersProfileNodeSettings();
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec)
            throws Exception {
        
    	ConfigPortObjectSpec configPortObjectSpec;
    			
    	// With zero input ports a built-in default configuration is used; otherwise the first
    	// input's spec supplies the URL and interceptors.
    	if (getNrInPorts() == 0) 
    		configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    	else
    		configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
    	
    	String serverUrl = configPortObjectSpec.getUrl();
    	String path = "/users/{user_id}";
    			
    	// The user id is path-encoded before substitution, so characters such as "/" or spaces
    	// cannot change the path structure.
    	path = path.replace("{user_id}", Utils.encodeUrlPathComponent(String.valueOf(this.nodeSettings.userId())));

        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        
        HttpUrl url = urlBuilder.build();
        RequestBody requestBody = null;
        
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors from the configuration spec are added as application interceptors, before
        // the logging one, so they can modify the request it logs.
        configPortObjectSpec.addInterceptors(clientBuilder);
        
        // Logs full request and response bodies at debug level through the node logger; the
        // Authorization header value is redacted so credentials do not reach the log.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        
        OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        requestBuilder.header("accept", getResponseType());

        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        Response response = call.execute();
        
        // On failure the body is read and appended to the message, e.g. status 404 with body "x"
        // gives "Encountered HTTP status 404: x"; an empty body leaves just the status.
        if (!response.isSuccessful()) {
        	String message = "Encountered HTTP status " + response.code();

        	String bodyString = response.body().string();
        	if (bodyString != null && !bodyString.isEmpty())
        		message += ": " + bodyString;
        	
        	throw new IOException(message);
        }
        // The mapper receives the same media type that was sent in the accept header, so its
        // parsing matches the requested format.
        BufferedDataTable responseTable = this.nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        
        // The output count here must match the ports the factory declared: table first, then the
        // unchanged configuration object.
        if (getNrInPorts() == 0) 
        	return new PortObject[]{responseTable};
        else 
        	return new PortObject[]{responseTable, inObjects[0]};        
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs)
            throws InvalidSettingsException {
    	// Any validation failure is replaced by one generic message prompting the user to
    	// configure the node, so the specific field is not reported here.
    	try {
        	this.nodeSettings.validateSettings();
        } catch(InvalidSettingsException ise){
        	throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
	        
        // The spec comes from the same mapper and response type that execute uses, so the
        // predicted columns match the table it produces.
        DataTableSpec responseSpec = this.nodeSettings.getResponseMapper().getSpec(getResponseType());
            
        if (getNrInPorts() == 0) 
        	return new PortObjectSpec[]{responseSpec};
        else 
        	return new PortObjectSpec[]{responseSpec, inSpecs[0]};    
    }

    @Override
    protected void loadInternals(final File nodeInternDir,
            final ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {
        //no internals
    }

    @Override
    protected void saveInternals(final File nodeInternDir,
            final ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {
        //no internals
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        this.nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(final NodeSettingsRO settings)
            throws InvalidSettingsException {
        //nothing to check
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
            throws InvalidSettingsException {
        this.nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
        //no internals
    }
    
    /**
     * Single source of the media type, shared by the request header, configure and table mapping.
     */
    private String getResponseType() {
        return "application/json";
    }
	
}
