/*
 * Executes the set-repeat-mode operation as an HTTP PUT to the configured server's
 * /me/player/repeat path. The request carries state and an optional device_id as query parameters.
 * The server URL and client interceptors come from the config spec on the input port. Request and
 * response traffic is logged at debug level with Authorization redacted. A non-successful status
 * becomes an IOException; otherwise the selected response mapper turns the response into a table.
 * configure and execute both put the table first and, when an input port exists, pass the input
 * config through second.
 */
package com.bratavan.nodes.spotify.v1.operation.setrepeatmodeonusersplayback;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObjectSpec;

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

class SetRepeatModeOnUsersPlaybackNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(SetRepeatModeOnUsersPlaybackNodeModel.class);
	
	private final SetRepeatModeOnUsersPlaybackNodeSettings nodeSettings = new SetRepeatModeOnUsersPlaybackNodeSettings();
	
	protected SetRepeatModeOnUsersPlaybackNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
		
		ConfigPortObjectSpec configPortObjectSpec;
		
		// no input port => fall back to default configuration
		if (getNrInPorts() == 0) {
		
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		
		} else {
		
			// The config object's spec carries the server URL and the interceptors added below.
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		
		String serverUrl = configPortObjectSpec.getUrl();
		String path = "/me/player/repeat";
		
		// HttpUrl.parse returns null when the joined text is not a valid HTTP URL, and then
		// newBuilder throws NullPointerException.
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		
		// String.valueOf turns a null state into the text "null"; configure rejects a null or
		// empty state beforehand.
		urlBuilder.addQueryParameter("state", String.valueOf(nodeSettings.state()));
		// device_id is sent only when the checkbox was ticked. If it is ticked with an empty
		// field, an empty parameter is sent.
		if (nodeSettings.deviceIdEnabled()) {
			urlBuilder.addQueryParameter("device_id", String.valueOf(nodeSettings.deviceId()));
		}
		HttpUrl url = urlBuilder.build();
		
		// OkHttp rejects PUT with a null body, so an empty byte body is supplied.
		RequestBody requestBody = RequestBody.create(new byte[0], null);
		
		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		
		configPortObjectSpec.addInterceptors(clientBuilder);
		
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
				(String message) -> {
					LOGGER.debug(message);
				});
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("Authorization");
		// As a network interceptor, it logs each request as actually sent, after earlier
		// interceptors have changed it. BODY level includes full bodies.
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		
		OkHttpClient client = clientBuilder.build();
		
		Request.Builder requestBuilder = new Request.Builder();
		
		requestBuilder.url(url);
		
		exec.setProgress("Sending request");
		requestBuilder.method("PUT", requestBody);
		
		Request request = requestBuilder.build();
		Call call = client.newCall(request);
		
		exec.setProgress("Receiving response");
		// Blocks this thread until the server answers or the call fails with an IOException.
		Response response = call.execute();
		
		if (!response.isSuccessful()) {
			
			String message = "Encountered HTTP status " + response.code();
			
			// The error body is read once and appended to the message. For example, status 403
			// with body "x" gives "Encountered HTTP status 403: x".
			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}
		
		// An empty response type is passed, the same value configure uses, so the table matches
		// the spec from configure.
		BufferedDataTable responseTable = nodeSettings.getResponseMapper()
				.getTable(exec, response, getResponseType());
		
		if (getNrInPorts() == 0) {
			
			return new PortObject[] { responseTable };
		
		} else {
			
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

	@Override
	protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		
		try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			// Any validation message is replaced with one generic prompt, so the node shows it as
			// not configured.
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
		
		DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		
		if (getNrInPorts() == 0) {
			
			return new PortObjectSpec[] { responseSpec };
		
		} else {
		
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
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
	 * Nothing is checked at load time; an incomplete configuration is caught in configure instead.
	 */
	@Override
	protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
	}

	@Override
	protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {
	}
	
	private String getResponseType() {
		return "";
	}

}
