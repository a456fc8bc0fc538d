/*
 * Fetches one organization project by its id with a single GET request and converts the JSON reply
 * into a KNIME table. configure validates the settings and declares the output spec, and execute
 * assembles the URL, sends the request via an OkHttp client and maps the response. When the node
 * has an input port, its connection spec is used and forwarded as a second output; otherwise a
 * default spec applies. Settings arrive through loadValidatedSettingsFrom and are written by
 * saveSettingsTo, both through one shared settings object.
 */
package com.bratavan.nodes.openai.v1.operation.retrieveproject;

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

// This is the model implementation of RetrieveProject.
class RetrieveProjectNodeModel extends NodeModel {

        private static final NodeLogger LOGGER = NodeLogger.getLogger(RetrieveProjectNodeModel.class);

    
	/**
	 * Constructor for the node model.
	 */
	protected RetrieveProjectNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts);
	}
	
	private final RetrieveProjectNodeSettings nodeSettings = new RetrieveProjectNodeSettings();
	

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("resource")
	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
		
		ConfigPortObjectSpec configPortObjectSpec;

		// No input port means the default connection spec provides URL and interceptors; otherwise
		// the first input's spec is cast, throwing ClassCastException if it is another type.
		if (getNrInPorts() == 0) {
	        configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
	        configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
	    }
		
		String serverUrl = configPortObjectSpec.getUrl();
		String path = "/organization/projects/{project_id}";
		// The project id is encoded as a single path segment before replacing the placeholder;
		// String.valueOf renders a null as "null".
		path = path.replace("{project_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.projectId())));
		// Joined by plain concatenation: a base ending in "/v1" and project id "p1" give a URL
		// ending in "/v1/organization/projects/p1".
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		
		HttpUrl url = urlBuilder.build();
		// A GET request may not carry a body in OkHttp, hence null.
		RequestBody requestBody = null;
		
		// create a HTTP client
		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// add possible interceptors
		configPortObjectSpec.addInterceptors(clientBuilder);
		// BODY level sends headers and bodies of every exchange to the node logger at debug level;
		// as a network interceptor it sees the request as sent, which is why the Authorization
		// header is redacted.
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
                logMessage -> LOGGER.debug(logMessage));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// keep credentials out of the log
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		
		OkHttpClient client = clientBuilder.build();
		
		// create the request to the server
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		requestBuilder.method("GET", requestBody);
		// The media type requested here is the one handed to the mapper below and to getSpec in
		// configure, keeping the produced and declared specs aligned.
		requestBuilder.header("accept", getResponseType());
		// build the request
		Request request = requestBuilder.build();
		Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		
		// retrieve the result from the server
		Response response = call.execute();
		// Codes outside 200 to 299 fail execution; a 403 with a body, for example, yields
		// "Encountered HTTP status 403: " plus that body, or only the status when the body is
		// empty.
		if(!response.isSuccessful()){
			String message = "Encountered HTTP status " + response.code();
			String bodyString =  response.body().string();
			if(bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}
		
		// convert the response into a table
		BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
				
		// return the response table
		if(getNrInPorts() == 0) {
			// Output order matches configure: the table first, then, when an input exists, the
			// unchanged connection object.
			return new PortObject[] {responseTable};
		} else {
			return new PortObject[] {responseTable, inObjects[0]};
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		try {
			nodeSettings.validateSettings();
		} catch(InvalidSettingsException e) {
			// Every validation failure maps to this one generic message.
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
				
		// the response is a table
		DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		
		
		if(getNrInPorts() == 0) {
			return new PortObjectSpec[] {responseSpec};
		} else {
			return new PortObjectSpec[] {responseSpec, inSpecs[0]};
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
	protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {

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

		nodeSettings.loadSettingsFrom(settings);
		
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void reset() {
		
	}

	/**
	 * The single media type used for the Accept header, the output spec and the table conversion.
	 */
	private String getResponseType() {
		return "application/json";
	}

}
