/*
 * Makes the node's single HTTP GET call. It reads the server URL and interceptors from the
 * incoming configuration spec, puts the encoded child identifier into the request path, and turns
 * a successful response into a table through the mapper chosen in settings. configure validates
 * settings and predicts the table spec from the same mapper, so both depend on nodeSettings being
 * loaded first by loadValidatedSettingsFrom. The incoming configuration object is passed through
 * unchanged as the second output.
 */
package com.bratavan.nodes.brevo.v3.operation.getchildinfo;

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

class GetChildInfoNodeModel extends NodeModel {
	
	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetChildInfoNodeModel.class);
	
	private final GetChildInfoNodeSettings nodeSettings = new GetChildInfoNodeSettings();

	protected GetChildInfoNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
		
		ConfigPortObjectSpec configPortObjectSpec;
		// With no input ports the built-in default configuration is used, and the output array
		// then holds only the table.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		}
		else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		String serverUrl = configPortObjectSpec.getUrl();
		
		String path = "/reseller/children/{childIdentifier}";
		
		// String.valueOf turns a null identifier into the text null before it is encoded and put
		// in place of the placeholder.
		path = path.replace("{childIdentifier}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.childIdentifier())));
		// HttpUrl.parse returns null for a malformed serverUrl plus path, and newBuilder then
		// throws NullPointerException.
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		HttpUrl url = urlBuilder.build();
		
		// OkHttp requires a null body for GET, so none is built.
		RequestBody requestBody = null;
		
		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);
		// The logger writes full request and response bodies at debug level, and redactHeader
		// hides the api-key header value in that output.
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("api-key");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		OkHttpClient client = clientBuilder.build();
		
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		
		exec.setProgress("Sending request");
		requestBuilder.method("GET", requestBody);
		// The accept header and the mapper below use the same media type from getResponseType, so
		// the body is read in the format requested.
		requestBuilder.header("accept", getResponseType());
		Request request = requestBuilder.build();
		Call call = client.newCall(request);

		exec.setProgress("Receiving response");
		Response response = call.execute();
		
		// Any non-2xx status fails execution with an IOException carrying the status code.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			// Reading the error body consumes it; its text is added to the message only when
			// non-empty.
			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		}
		
		return new PortObject[] { responseTable, inObjects[0] };
		
	}

	@Override
	protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			// Any validation message is replaced by one generic prompt asking the user to
			// configure the node.
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
		
		// Uses the same mapper and media type as execute, so the predicted spec comes from the
		// same source as the table.
		DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		}
		return new PortObjectSpec[] { responseSpec, inSpecs[0] };
	}

	@Override
	protected void loadInternals(File nodeInternDir, ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
	}

	@Override
	protected void saveInternals(File nodeInternDir, ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	/**
	 * Performs no checks, so stored settings are accepted as they are and only checked in
	 * configure.
	 */
	@Override
	protected void validateSettings(NodeSettingsRO settings)
			throws InvalidSettingsException {
	}

	@Override
	protected void loadValidatedSettingsFrom(NodeSettingsRO settings)
			throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {
	}
	
	/**
	 * Fixed media type shared by the accept header, getTable and getSpec.
	 */
	private String getResponseType() {
		return "application/json";
	}

}
