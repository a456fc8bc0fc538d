/*
 * Sends one POST to the server's /threads/runs endpoint, using the JSON body and OpenAI-Beta
 * header from the node settings, and turns the JSON response into an output table. The server URL
 * and extra client interceptors come from a config spec read from input port 0, or from
 * ConfigPortObjectSpec.DEFAULT when the node has no input port. configure asks the selected
 * ResponseMapper for the output spec and execute asks it for the table, both with the same
 * response type. When an input port exists, its object or spec is passed through as a second
 * output.
 */
package com.bratavan.nodes.openai.v1.operation.createthreadandrun;

import com.bratavan.nodes.openai.v1.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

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
 * This is the model implementation of CreateThreadAndRun.
 */
class CreateThreadAndRunNodeModel extends NodeModel {
	
	private static final NodeLogger LOGGER = NodeLogger.getLogger(CreateThreadAndRunNodeModel.class);
	
	private final CreateThreadAndRunNodeSettings nodeSettings = new CreateThreadAndRunNodeSettings();

	/**
	 * Constructor for the node model.
	 */
	protected CreateThreadAndRunNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
		ConfigPortObjectSpec configPortObjectSpec;
		if(getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			// Only the spec of the incoming port object is used; it supplies the base URL and the
			// interceptors.
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		var serverUrl = configPortObjectSpec.getUrl();
		var path = "/threads/runs";
		// The path is joined by plain string concatenation, so a base URL ending in /v1 yields
		// .../v1/threads/runs.
		var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		
		var url = urlBuilder.build();

		RequestBody requestBody = RequestBody.create(new byte[0], null);

    	// The body text is sent exactly as entered in the dialog, with content type
    	// application/json.
    	requestBody = RequestBody.create(
    		nodeSettings.body(),
    		MediaType.parse("application/json")
    	);
		

		var clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);
		// BODY level logs the headers and bodies of each request and response at debug level
		// through the node logger. Because it is registered as a network interceptor, it logs the
		// request as it goes to the wire.
		var loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// keep credentials out of the debug log
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		var client = clientBuilder.build();
		
		// Build request
		var requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		requestBuilder.method("POST", requestBody);
		// The Accept header and the mapper further down both use getResponseType, so the requested
		// and the parsed formats agree.
		requestBuilder.header("accept", getResponseType());

		// Add Header Parameters
		requestBuilder.header("OpenAI-Beta", String.valueOf(nodeSettings.openAIBeta()));
		
		var request = requestBuilder.build();

		// Call API
		var call = client.newCall(request);
		exec.setProgress("Receiving response");
		// This is a synchronous call, so the executing thread blocks until the response arrives.
		var response = call.execute();

		// Validate response
    	if (!response.isSuccessful()) {
	        // Any non-2xx status becomes an IOException that carries the status and, if present,
	        // the response body, for example "Encountered HTTP status 400: {...}".
	        var message = "Encountered HTTP status " + response.code();
	        var bodyString = response.body().string();
	        if(bodyString != null && !bodyString.isEmpty()) {
	        	message += ": " + bodyString;
	        }
	        throw new IOException(message);
    	}

	    // The mapper chosen by the Result Format setting reads the response and builds the output
	    // table.
	    var responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
	    // The output order matches configure: the response table comes first, then the unchanged
	    // config input when there is one.
	    return getNrInPorts() == 0 ? new PortObject[] { responseTable} : new PortObject[] { responseTable, inObjects[0]};
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {

		try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
	        // Any specific validation message is replaced by one generic prompt telling the user
	        // to configure the node.
	        throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
		// The spec is computed before execution so downstream nodes can see it, using the same
		// response type as execute.
		var responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
	    return getNrInPorts() == 0 ? new PortObjectSpec[] {responseSpec} : new PortObjectSpec[] {responseSpec, inSpecs[0]};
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
		// Persistence is delegated to the shared settings object, and loadValidatedSettingsFrom
		// mirrors it.
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {

	}

	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {

	}

	/**
	 * Single source for the media type used in the Accept header and passed to the mapper in both
	 * configure and execute.
	 */
	private String getResponseType() {
		return "application/json";
	}
}
