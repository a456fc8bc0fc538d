/*
 * Sends one GET request to the configured server for a random food joke and turns the JSON reply
 * into a table. configure validates the settings and announces the table spec from the selected
 * response mapper. execute builds an OkHttp client from the incoming config spec, sends the
 * request, fails on a non-success status, and maps the body with the same mapper. The settings
 * object is the only state; loadValidatedSettingsFrom writes it, and configure and execute read
 * it.
 */
package com.bratavan.nodes.spoonacular.operation.getarandomfoodjoke;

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
 * Node model of the "GetARandomFoodJoke" node.
 * 
 * <p>Sends a GET request for a random food joke and maps the response
 * into a table.
 */ 
@SuppressWarnings("restriction")
class GetARandomFoodJokeNodeModel extends NodeModel {
    // the logger instance
    private static final NodeLogger LOGGER = NodeLogger
            .getLogger(GetARandomFoodJokeNodeModel.class);

    /** The node settings. */
    private final GetARandomFoodJokeNodeSettings nodeSettings;

    /**
     * Constructor for the node model.
     * @param inPorts
     * @param outPorts
     */
    protected GetARandomFoodJokeNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
        this.nodeSettings = new GetARandomFoodJokeNodeSettings();
    }

    /**
     * {@inheritDoc}
     */
    
    @Override
    protected PortObject[] execute(final PortObject[] inObjects,
            final ExecutionContext exec) throws Exception {
    	// With no input port the built-in default config is used. Otherwise the connected config
    	// object's spec supplies the server URL and interceptors.
    	ConfigPortObjectSpec configPortObjectSpec;
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
    	
    	
    	final String serverUrl = configPortObjectSpec.getUrl();
    	final String path = "/food/jokes/random";
        
        // HttpUrl.parse returns null for a string it cannot parse, so an invalid server URL makes
        // newBuilder throw a NullPointerException.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
            
        final HttpUrl url = urlBuilder.build();
   
        // OkHttp requires a null body for GET; Request.Builder.method throws if GET is given a
        // body.
        RequestBody requestBody = null;
            
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

    	// The config spec registers its own interceptors on the builder before the logger is
    	// added.
    	configPortObjectSpec.addInterceptors(clientBuilder);

        // As a network interceptor, the logger sees the request as sent, after the config's
        // interceptors have run. It logs bodies at debug level and replaces the x-api-key header
        // value in the logged headers.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
    	loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    	loggingInterceptor.redactHeader("x-api-key");
    	clientBuilder.addNetworkInterceptor(loggingInterceptor);
        
    	final OkHttpClient client = clientBuilder.build();
        
    	final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
            exec.setProgress("Sending request");
            requestBuilder.method("GET", requestBody);
            // The accept header, getTable and getSpec all use getResponseType, so the requested
            // format and the parsed format stay the same.
            requestBuilder.header("accept", getResponseType());
            final Request request = requestBuilder.build();
            final Call call = client.newCall(request);
            
            exec.setProgress("Receiving response");
            // This is a blocking call; an I/O failure throws and fails the node.
            final Response response = call.execute();
            
            if (!response.isSuccessful()) {
				String message = "Encountered HTTP status " + response.code();
				 
				// The body text is appended when it is non-empty, for example status 404 with body
				// "x" gives "Encountered HTTP status 404: x".
				String bodyString = response.body().string();
				if (bodyString != null && !bodyString.isEmpty()) {
					message += ": " + bodyString;
				}
				 
				throw new IOException(message);
			}
            
            // The mapper chosen by the resultFormat setting reads the response and builds the
            // table through exec.
            final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
            
            // The outputs mirror configure: the input config object is forwarded untouched as the
            // second port.
            if (getNrInPorts() == 0) {
				return new PortObject[] {responseTable};
			} else {
				return new PortObject[] {responseTable, inObjects[0]};
			}
    }
    
    

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(
            final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        
        try {
			nodeSettings.validateSettings();
		} catch (final InvalidSettingsException e) {
			// The specific validation message is replaced by a generic prompt to configure the
			// node.
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
        
        // The spec comes from the same mapper and response type that execute uses.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        
        if (getNrInPorts() == 0) {
			return new PortObjectSpec[] {responseSpec};
		} else {
	        return new PortObjectSpec[]{responseSpec, inSpecs[0]};
		}
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File internDir,
            final ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {
        // no internals to load
    }
    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File internDir,
            final ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {
        // no internals to save
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        this.nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
        // settings are validated in configure
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        // Loading does not validate; validation runs later in configure.
        this.nodeSettings.loadSettingsFrom(settings);
    }
    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
        // this is a quite simple node without any internals; here we do NOT have
        // to implement anything
    }
    
    private String getResponseType() {
    	return "application/json";
    }
}
