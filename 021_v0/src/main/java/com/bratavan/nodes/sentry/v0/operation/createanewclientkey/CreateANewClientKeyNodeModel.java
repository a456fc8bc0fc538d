/*
 * Sends one POST request that creates a client key under an organization and project, and turns
 * the JSON response into a table. Configure validates the settings and asks the chosen response
 * mapper for the output table spec. Execute takes the server URL and interceptors from the
 * incoming configuration spec, builds the path and the client, runs the call synchronously and
 * hands the response to the same mapper. The settings are filled through loadValidatedSettingsFrom
 * and read in both phases, and the configuration input is forwarded unchanged as the second
 * output.
 */
package com.bratavan.nodes.sentry.v0.operation.createanewclientkey;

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
 * The node model of the
 * "CreateANewClientKey" node.
 *
 */
class CreateANewClientKeyNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(CreateANewClientKeyNodeModel.class);

    private final CreateANewClientKeyNodeSettings nodeSettings = new CreateANewClientKeyNodeSettings();

    /**
     * Constructor for the node model.
     */
    protected CreateANewClientKeyNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /** {@inheritDoc} */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects,
            final ExecutionContext exec) throws Exception {
    	ConfigPortObjectSpec configPortObjectSpec;
    	// With no input port, a default configuration spec supplies the server URL and
    	// interceptors. Otherwise the spec of the first input is used.
    	if (getNrInPorts() == 0) {
    		configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    	} else {
    		configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
    	}

    	String serverUrl = configPortObjectSpec.getUrl();

    	// build url
		String path = "/api/0/projects/{organization_id_or_slug}/{project_id_or_slug}/keys/";
		// Each placeholder is replaced by a path-encoded value. String.valueOf turns a null
		// setting into the text "null" instead of failing here.
		path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
		path = path.replace("{project_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.projectIdOrSlug())));
		// HttpUrl.parse returns null for a malformed URL, and newBuilder would then throw. The
		// server URL must therefore include a scheme and a host.
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		HttpUrl url = urlBuilder.build();
		
		// build body
		RequestBody requestBody = RequestBody.create(new byte[0], null);
		// The body text is sent as it stands with the JSON media type. Its schema was already
		// checked through validateSettings in configure.
		requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));
		
		// build call
		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// Interceptors from the configuration are added as application interceptors, before the
		// logging network interceptor below.
		configPortObjectSpec.addInterceptors(clientBuilder);

		// As a network interceptor at Level.BASIC, it logs the request as actually sent, after
		// application interceptors, with request and response lines only at debug level.
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> {
			LOGGER.debug(logMessage);
		});
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
		loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        
		OkHttpClient client = clientBuilder.build();
		
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);

		// set body
		exec.setProgress("Sending request");
		requestBuilder.method("POST", requestBody);

		// set response type
		requestBuilder.header("accept", getResponseType());
    	
		// execute request
		Request request = requestBuilder.build();
		Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		// A blocking call on the execution thread. Network failures surface as IOException and
		// fail the node.
		Response response = call.execute();

		// check for http errors
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			// The error body is read in full and appended to the message. For example, status 400
			// with body {"detail":"x"} gives "Encountered HTTP status 400: {"detail":"x"}". An
			// empty body leaves just the status.
			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message = message + ": " + bodyString;
			}
			throw new IOException(message);
		}

		// mapping
		BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        if (getNrInPorts() == 0) {
        	return new PortObject[] {responseTable};
        }
        
        // The input object is returned unchanged as the second output.
        return new PortObject[] {responseTable, inObjects[0]};
    }

    /** {@inheritDoc} */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
            throws InvalidSettingsException {

        try {
            // Any specific message is replaced by a generic one, so an unconfigured node reports
            // the same text whichever field is missing.
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        
        // The spec comes from the mapper alone, without a request, so downstream nodes see the
        // columns before execution.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
        	return new PortObjectSpec[] {responseSpec};
        }
        
        return new PortObjectSpec[] {responseSpec, inSpecs[0]};
    }

    /** {@inheritDoc} */
    @Override
    protected void loadInternals(final File nodeInternDir,
            final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    	
    }

    /** {@inheritDoc} */
    @Override
    protected void saveInternals(final File nodeInternDir,
            final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    	
    }

    /** {@inheritDoc} */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        // Writes the settings last loaded through loadValidatedSettingsFrom, or the defaults if
        // none were loaded.
        nodeSettings.saveSettingsTo(settings);
    }

    /** {@inheritDoc} */
    @Override
    protected void validateSettings(final NodeSettingsRO settings)
            throws InvalidSettingsException {
    	
    }

    /** {@inheritDoc} */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
            throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    /** {@inheritDoc} */
    @Override
    protected void reset() {
    	
    }

	/**
	 * One fixed media type, used both for the accept header and for the mapper's table and spec.
	 */
	private String getResponseType() {
		return "application/json";
	}

}
