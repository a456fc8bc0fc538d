/*
 * Runs the node by sending one POST request that creates a deploy for a release version of an
 * organization, then turning the JSON response into a table. execute reads the server URL and HTTP
 * interceptors from the incoming configuration spec, fills the path template from the settings,
 * sends the stored body and hands a successful response to the chosen ResponseMapper; a failed
 * status becomes an IOException. configure validates the same settings and derives the output spec
 * from the same mapper, so both methods must agree on ports and response type. Settings enter the
 * model through loadValidatedSettingsFrom and leave through saveSettingsTo.
 */
package com.bratavan.nodes.sentry.v0.operation.createanewdeployforanorganization;

import com.bratavan.nodes.sentry.v0.Utils;
import com.bratavan.nodes.sentry.v0.port.ConfigPortObjectSpec;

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

/**
 * This is the model implementation of CreateANewDeployForAnOrganization. This node creates a new deployment for the given version.
 *
 */
class CreateANewDeployForAnOrganizationNodeModel extends NodeModel {
	
	private static final NodeLogger LOGGER = NodeLogger.getLogger(CreateANewDeployForAnOrganizationNodeModel.class);

    private final CreateANewDeployForAnOrganizationNodeSettings nodeSettings = new CreateANewDeployForAnOrganizationNodeSettings();

    /**
     * Constructor for the node model.
     */
    protected CreateANewDeployForAnOrganizationNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
    	
    	ConfigPortObjectSpec configPortObjectSpec;
    	// Without an input port, the default configuration spec supplies the URL and interceptors;
    	// otherwise the spec of the connected configuration object is used.
    	if (getNrInPorts() == 0) {
    		configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    	} else {
    		configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
    	}
    	String serverUrl = configPortObjectSpec.getUrl();
    	
    	String path = "/api/0/organizations/{organization_id_or_slug}/releases/{version}/deploys/"; 
    	
    	// Each placeholder is replaced by the path-encoded setting; for slug acme and version 2
    	// the path becomes /api/0/organizations/acme/releases/2/deploys/. String.valueOf would
    	// turn a null into the text null, but configure rejects null or empty values first.
    	path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
    	path = path.replace("{version}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.version())));
    	
        // The server URL is joined to the path by plain concatenation, so it must be absolute, and
        // a trailing slash would double the separator; HttpUrl.parse returns null for text it
        // cannot parse.
        HttpUrl.Builder urlBuilder = HttpUrl
        		.parse(serverUrl + path)
        		.newBuilder();

        HttpUrl url = urlBuilder.build();

        RequestBody requestBody = RequestBody.create(new byte[] {}, null);
		requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The configuration's interceptors are added before the logging interceptor, so whatever
        // they contribute to the request is part of what gets logged.
        configPortObjectSpec.addInterceptors(clientBuilder);
        
        HttpLoggingInterceptor loggingInterceptor =
        	    new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        // BODY level logs the headers and the full request and response bodies at debug level
        // through the node logger.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep credentials out of the debug log
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();
        
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        
     	exec.setProgress("Sending request");
     	
 			requestBuilder.method("POST", requestBody);
 			// The accept header and the mapper below both use getResponseType, so the requested
 			// format matches what the mapper parses.
 			requestBuilder.header("accept", getResponseType());

        Request request = requestBuilder.build();

        Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        Response response = call.execute();

        if (!response.isSuccessful()) {
	        String message = "Encountered HTTP status " + response.code();
	        // The error body is read in full and appended to the message, so the node's failure
	        // shows the server's explanation along with the status code.
	        String bodyString = response.body().string();
	        if (bodyString != null && !bodyString.isEmpty()) {
	        	message += ": " + bodyString;
	        }
	        throw new IOException(message);
        }
        
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        
        if (getNrInPorts() == 0) {
        	
        	return new PortObject[] {responseTable};
        }

        // The incoming configuration object is forwarded unchanged on the second port so that
        // later request nodes can reuse it.
        return new PortObject[] {responseTable, inObjects[0]};
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
    	
    	try {			
			nodeSettings.validateSettings();			
		} catch (InvalidSettingsException e) {			
			// The specific validation message is replaced by a generic prompt to configure the
			// node.
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}

    	// The spec comes from the same mapper and response type that execute uses, so the
    	// advertised columns match the produced table.
    	DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

    	if (getNrInPorts() == 0) {
    		
        	return new PortObjectSpec[] {responseSpec};
    	}
    	
        return new PortObjectSpec[] {responseSpec, inSpecs[0]};
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File internDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // left empty
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File internDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    	// left empty
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
    	nodeSettings.saveSettingsTo(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings)
            throws InvalidSettingsException {
    	// left empty
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
            throws InvalidSettingsException {
    	nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
        // left empty
    }
    
	private String getResponseType() {
		return "application/json";
	}

}
