/*
 * Sends a POST request to the projects/{org}/{project}/hooks/ endpoint, using the server URL from
 * the incoming configuration spec and the JSON body from the settings. The response is turned into
 * a table by the mapper chosen in the settings. configure validates the settings and predicts the
 * output spec with the same mapper and response type that execute later uses. Settings are checked
 * only in configure, because validateSettings accepts anything and loadValidatedSettingsFrom loads
 * without checking. The input configuration object is passed through unchanged as the second
 * output.
 */
package com.bratavan.nodes.sentry.v0.operation.registeranewservicehook;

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
 * This is the model implementation of RegisterANewServiceHook.
 * Register a new Service Hook for a project.
 *
 */
class RegisterANewServiceHookNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(RegisterANewServiceHookNodeModel.class);
    
	private final RegisterANewServiceHookNodeSettings nodeSettings;

    /**
     * Constructor for the node model.
     */
    protected RegisterANewServiceHookNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
		nodeSettings = new RegisterANewServiceHookNodeSettings();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
    	
    	// With no input port, the spec falls back to ConfigPortObjectSpec.DEFAULT. Otherwise it
    	// comes from the connected configuration object.
    	final ConfigPortObjectSpec configPortObjectSpec;
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		
		final String serverUrl = configPortObjectSpec.getUrl();
		
		// Each placeholder is replaced by its URL-encoded setting. For example, organization
		// "my-org" and project "my-project" give /api/0/projects/my-org/my-project/hooks/.
		// String.valueOf turns a null setting into the text "null".
		String path = "/api/0/projects/{organization_id_or_slug}/{project_id_or_slug}/hooks/";
		path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
		path = path.replace("{project_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.projectIdOrSlug())));
		
        // HttpUrl.parse returns null when serverUrl plus path is not a valid http or https URL, so
        // newBuilder then throws NullPointerException.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        
		final HttpUrl url = urlBuilder.build();
		
		RequestBody requestBody = RequestBody.create(new byte[0], null);
	
		// Replaces the empty placeholder body. The settings' body text is sent as-is with the
		// application/json media type.
		requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));
		
		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		
		// The configuration spec registers its own interceptors on the builder before the logging
		// interceptor is added.
		configPortObjectSpec.addInterceptors(clientBuilder);
		
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
				message -> LOGGER.debug(message));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// keep credentials out of the debug log
		loggingInterceptor.redactHeader("Authorization");
		// Registered as a network interceptor, it logs the request as actually sent, after
		// application-level interceptors have changed it. Logging happens at debug level and
		// includes bodies.
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		
		final OkHttpClient client = clientBuilder.build();
		
		final Request.Builder requestBuilder = new Request.Builder();
		
		requestBuilder.url(url);
		
		exec.setProgress("Sending request");
		
		
    	requestBuilder.method("POST", requestBody);
    	

		// Uses the same media type that is later passed to the mapper, so the server's response
		// matches what the mapper expects to parse.
		requestBuilder.header("accept", getResponseType());
		
		final Request request = requestBuilder.build();
		
		final Call call = client.newCall(request);
		
		exec.setProgress("Receiving response");
		
		// Blocks until the response arrives. Network failures surface as IOException and fail the
		// node.
		final Response response = call.execute();
		
		// For a non-2xx status, the error text includes the code and any response body, e.g.
		// "Encountered HTTP status 400: {...}". The IOException then fails execution.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			
			throw new IOException(message);
		}
		
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        
        // The output array length must match the declared output ports. With an input, the
        // original configuration object is forwarded unchanged.
        if (getNrInPorts() == 0) {
        	return new PortObject[] { responseTable };
        } else {
        	return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
    	
    	try {
    		// Any validation failure is replaced by one generic message, so the node stays
    		// unconfigured until the dialog saves valid settings.
    		nodeSettings.validateSettings();
    	} catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
    	}
    	
		// Uses the same mapper and response type as execute, so the spec predicted here matches
		// the table execute returns.
		final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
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
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
    	// Loads without checking, because validateSettings accepts everything. The required-value
    	// checks happen in configure.
    	nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {}

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File internDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File internDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    /**
     * A single media type serves both as the accept header and as the format the mapper uses to
     * read the response.
     */
    private String getResponseType() {
		return "application/json";
    }

}
