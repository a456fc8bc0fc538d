/*
 * Sends an HTTP DELETE for one meal-plan template and turns the reply into a table. execute takes
 * the server URL and interceptors from the incoming config spec, or a default spec when there is
 * no input port. It then fills the username and id into the path, adds the hash as a query
 * parameter and makes the call with OkHttp. configure validates the settings and derives the
 * output spec from the same response mapper and response type that execute uses, so spec and table
 * agree. The incoming config object is passed through unchanged as the second output.
 */
package com.bratavan.nodes.spoonacular.operation.deletemealplantemplate;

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
 * This is the model implementation of DeleteMealPlanTemplate.
 * 
 *
 */
class DeleteMealPlanTemplateNodeModel extends NodeModel {
	
	/**
	 * Receives the logging interceptor's HTTP trace at debug level.
	 */
	private static final NodeLogger LOGGER = NodeLogger.getLogger(DeleteMealPlanTemplateNodeModel.class);
    
    // the settings which are used to retrieve and 
    // store the settings (from the dialog or from a settings file)    
	private final DeleteMealPlanTemplateNodeSettings nodeSettings = new DeleteMealPlanTemplateNodeSettings();

    /**
     * Constructor for the node model.
     */
    protected DeleteMealPlanTemplateNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects,
            final ExecutionContext exec) throws Exception {
        
    	ConfigPortObjectSpec configPortObjectSpec;
    	// With no input port the default connection spec is used; otherwise the first input's spec
    	// supplies the URL and interceptors.
    	if (getNrInPorts() == 0) 
    		configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    	else
    		configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
    	
		final String serverUrl = configPortObjectSpec.getUrl();
		// Placeholders are replaced literally, and each value is path-encoded first so it stays
		// within one segment; for example, id 42 and username cook give
		// /mealplanner/cook/templates/42.
		String path = "/mealplanner/{username}/templates/{id}";
		path = path.replace("{username}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.username())));
		path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.id())));
		
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
    	// String.valueOf renders a null hash as the text null; addQueryParameter encodes the
    	// value.
    	urlBuilder.addQueryParameter("hash", String.valueOf(nodeSettings.hash()));
        final HttpUrl url = urlBuilder.build();

        // A DELETE is sent without a body; OkHttp accepts a null body for this method.
        RequestBody requestBody = null;
        
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
            	
		// Whatever the config spec adds, such as authentication, goes on the builder before the
		// network-level logging interceptor.
		configPortObjectSpec.addInterceptors(clientBuilder);
		
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
		// BODY level logs headers and bodies, so the API key header and the hash query value are
		// redacted from the log.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("x-api-key");
		loggingInterceptor.redactQueryParams("hash");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		
		final OkHttpClient client = clientBuilder.build();
		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
        requestBuilder.method("DELETE", requestBody);
		// The accept header and the mapper both use getResponseType, so the requested format
		// matches what the mapper parses.
		requestBuilder.header("accept", this.getResponseType());
		
		final Request request = requestBuilder.build();
		final Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		// A blocking call; network failures surface as IOException and fail the node.
		final Response response = call.execute();

		// For a non-2xx status the status code, plus the body when it is non-empty, becomes the
		// message; for example, "Encountered HTTP status 404: ..." is thrown as IOException.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty())
				message += ": " + bodyString;

			throw new IOException(message);
		}
		
		// The mapper is chosen by the stored result format, the same lookup configure uses for the
		// spec.
		final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
		// The length of the returned array follows the port count: one table alone, or the table
		// followed by the untouched input object.
		if (getNrInPorts() == 0)
			return new PortObject[] { responseTable };
		else
			return new PortObject[] { responseTable, inObjects[0] };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
            throws InvalidSettingsException {
        // Any validation failure is replaced by one generic message asking the user to configure
        // the node.
        try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e1) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}

		// The output spec is known before execution because it depends only on the mapper and the
		// fixed response type.
		final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(this.getResponseType());
		if (getNrInPorts() == 0)
			return new PortObjectSpec[] { responseSpec };
		else
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File nodeInternDir,
            final ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File nodeInternDir,
            final ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
		// Persists the holder's current values under the keys defined in the settings class.
		nodeSettings.saveSettingsTo(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings)
            throws InvalidSettingsException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
            throws InvalidSettingsException {
	    // validateSettings is empty, so any stored values load here; the checks run later in
	    // configure.
	    nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
    }

    /**
     * The single response type used for the accept header, the output spec and the table
     * conversion.
     */
    private String getResponseType() {
    	return "application/json";
    }
    
}
