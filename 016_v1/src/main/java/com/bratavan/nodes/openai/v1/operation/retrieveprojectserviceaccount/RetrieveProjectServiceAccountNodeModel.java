/*
 * Sends one GET request for a service account within a project and turns the response into the
 * node's output table. configure checks the stored settings and declares an output spec from the
 * chosen response mapper. execute builds the URL from the connection's base URL and the two ids,
 * sends the request through the connection's interceptors plus a debug logger, and hands a
 * successful response to the same mapper. When the node has an input port, its connection object
 * is passed through unchanged as a second output, and both methods keep that port layout in step.
 */
package com.bratavan.nodes.openai.v1.operation.retrieveprojectserviceaccount;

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

class RetrieveProjectServiceAccountNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(RetrieveProjectServiceAccountNodeModel.class);
	
	private final RetrieveProjectServiceAccountNodeSettings nodeSettings = new RetrieveProjectServiceAccountNodeSettings();

	protected RetrieveProjectServiceAccountNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
		final ConfigPortObjectSpec configPortObjectSpec;
		// With no input port the built-in default connection is used; otherwise the spec of the
		// first input object supplies the base URL and the interceptors.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}

		final String serverUrl = configPortObjectSpec.getUrl();
		String path = "/organization/projects/{project_id}/service_accounts/{service_account_id}";
		
				// Each placeholder in the template is replaced by the matching id after it passes
				// through Utils.encodeUrlPathComponent; with ids p1 and sa1, which that call
				// leaves as they are, the path becomes
				// /organization/projects/p1/service_accounts/sa1.
				path = path.replace("{project_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.projectId())));
				
				path = path.replace("{service_account_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.serviceAccountId())));
				
		
		// The path is appended to the base URL by plain string concatenation, so a base URL ending
		// in a slash would produce a double slash.
		final HttpUrl parsedUrl = HttpUrl.parse(serverUrl+path);
		
		final HttpUrl.Builder urlBuilder = parsedUrl.newBuilder();
		

		
		final HttpUrl url = urlBuilder.build();
		
		// A GET carries no body, and OkHttp's Request.Builder.method accepts only a null body for
		// GET.
		final RequestBody requestBody = null;


				
		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);
		// Network-level logger that writes request and response bodies to the node's debug log.
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
				logMessage -> LOGGER.debug(logMessage));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// keep credentials out of the debug log
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		final OkHttpClient client = clientBuilder.build();
		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);

		exec.setProgress("Sending request");
		requestBuilder.method("GET", requestBody);
		
		final String responseType = getResponseType();

		// The Accept header uses the same media type that is later handed to the mapper, so the
		// requested format and the parser agree.
		requestBuilder.header("accept", responseType);
		
		
		final Request request = requestBuilder.build();
		final Call call = client.newCall(request);

		exec.setProgress("Receiving response");
		
		final Response response = call.execute();
		// isSuccessful is true only for status codes 200 to 299; any other status becomes an
		// IOException whose message holds the code and, when the body is non-empty, a colon and
		// the body text, as in Encountered HTTP status 404 followed by the server's reply.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status "+response.code();
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": "+bodyString;
			}
			throw new IOException(message);
		}
		final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, responseType);
		// Outputs follow the order declared in configure: the table first, then the unchanged
		// input connection when there is an input port.
		if(getNrInPorts() == 0) { 
			return new PortObject[] {responseTable};
		} 
		return new PortObject[] {responseTable,inObjects[0]};	
	}

	@Override
	protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
		// nothing to do
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		try {
			// Any validation error is replaced by one general message, so the user is asked to
			// configure the node rather than told which field is missing.
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
		}
		// The spec comes from the same mapper and media type that execute later uses, so the
		// declared table and the produced table line up.
		final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
	}

	@Override
	protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
		// nothing to do
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
		// nothing to validate; model settings will be used and overwritten when a new
		// node instance is loaded
	}

	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		// No checks happen here; the required values are enforced later in configure.
		nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {
		// nothing to do
	}

	/**
	 * Always the JSON media type; both configure and execute read it from this method.
	 */
	private String getResponseType() {
				return "application/json";
	}
	
	
}
