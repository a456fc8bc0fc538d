/*
 * Sends a PUT request with an empty body to the domain's authenticate path on the server URL from
 * the incoming config spec, then turns the response into a table. configure validates the settings
 * and reports the output specs before execution. execute builds the URL, an OkHttpClient with the
 * config's interceptors plus a debug logger, and the request, and throws an IOException on a
 * non-success status. The config port object is forwarded unchanged beside the result table.
 */
package com.bratavan.nodes.brevo.v3.operation.authenticatedomain;

import com.bratavan.nodes.brevo.v3.Utils;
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
 * This is the model implementation of AuthenticateDomain.
 * 
 */
class AuthenticateDomainNodeModel extends NodeModel {
	
	private final static NodeLogger LOGGER = NodeLogger.getLogger(AuthenticateDomainNodeModel.class);
	
	private final AuthenticateDomainNodeSettings nodeSettings = new AuthenticateDomainNodeSettings();


	/**
	 * Constructor for the node model.
	 */
	protected AuthenticateDomainNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
		// With no input port, the default config spec supplies the server URL; otherwise the spec
		// of the first input object does.
		ConfigPortObjectSpec configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec) inObjects[0].getSpec();
		String serverUrl = configPortObjectSpec.getUrl();
		
		String path = "/senders/domains/{domainName}/authenticate";
        // Encoding runs before substitution, so only the user's value is transformed and the
        // literal path stays as written.
        path = path.replace("{domainName}", Utils.encodeUrlPathComponent(String.valueOf(this.nodeSettings.domainName())));
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        // create HttpUrl
        HttpUrl url = urlBuilder.build();
        
        // OkHttp rejects a PUT without a request body, so an empty byte array with no media type
        // is sent.
        RequestBody requestBody = RequestBody.create(new byte[0], null);

        // create OkHttpClient
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// BODY level logs every header, so the api-key header value is masked in the debug log.
		loggingInterceptor.redactHeader("api-key");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
	    OkHttpClient client = clientBuilder.build();

	    // create Request
	    Request.Builder requestBuilder = new Request.Builder();
	    requestBuilder.url(url);
	    String operationMethod = "PUT";
		exec.setProgress("Sending request");
	    requestBuilder.method(operationMethod, requestBody);
	    // The accept header and the mapper both use getResponseType, so the requested format and
	    // the parsed format stay the same.
	    requestBuilder.header("accept", getResponseType());
	    Request request = requestBuilder.build();

	    Call call = client.newCall(request);
		exec.setProgress("Receiving response");
	    Response response = call.execute();

	    if (!response.isSuccessful()) {
	    	String message = "Encountered HTTP status " + response.code();
	    	// Example: a 404 with a JSON error body yields "Encountered HTTP status 404: "
	    	// followed by that body; an empty body leaves only the status.
	    	String bodyString = response.body().string();
	    	if (bodyString != null && !bodyString.isEmpty()) {
	    		message = message + ": " + bodyString;
	    	}
	        throw new IOException(message);
	    }
	    
	    // The mapper chosen by the result format setting reads the response and creates the table
	    // through exec.
	    BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			// Forwarding the input config object lets later nodes reuse the same connection
			// configuration.
			return new PortObject[] { responseTable, inObjects[0] };
		}
	    
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		try {
			nodeSettings.validateSettings();
		} catch(InvalidSettingsException e) {
			// Any validation message is replaced by one generic prompt, so an unconfigured node
			// shows a single hint.
			throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
		}
		
		DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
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
	protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException,
			CanceledExecutionException {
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
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		// validateSettings performs no checks, so stored values load as they are and are checked
		// again only in configure.
		nodeSettings.loadSettingsFrom(settings);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void reset() {
	}
	
	private String getResponseType() {
		return "application/json";
	}
	
}
