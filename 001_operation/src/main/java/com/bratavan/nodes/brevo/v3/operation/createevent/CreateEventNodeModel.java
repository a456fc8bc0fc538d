/*
 * Sends the configured JSON body as an HTTP POST to the "/events" path of the server URL given by
 * the incoming config port, and turns the response into a table. execute builds the URL, request
 * body and OkHttp client in that order. The config spec contributes its own interceptors, and a
 * logging interceptor writes traffic to the node's debug log. A non-successful status becomes an
 * IOException. configure validates the settings and predicts the table spec from the same mapper
 * that execute uses, forwarding the input spec as the second output. Settings live in one
 * CreateEventNodeSettings instance, which loadValidatedSettingsFrom replaces.
 */
package com.bratavan.nodes.brevo.v3.operation.createevent;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObjectSpec;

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

class CreateEventNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(CreateEventNodeModel.class);

	private final CreateEventNodeSettings nodeSettings = new CreateEventNodeSettings();

	protected CreateEventNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
		final ConfigPortObjectSpec configPortObjectSpec;
		// With no input port the default config is used; otherwise the spec of port 0 supplies the
		// URL and interceptors.
		if (this.getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			// The cast relies on port 0 being the config port type declared by the factory.
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		// prepare URL
		final String serverUrl = configPortObjectSpec.getUrl();
		final String path = "/events"; 
		// The path is appended by plain string concatenation, so any path already in the server
		// URL stays in front of /events.
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		HttpUrl url = urlBuilder.build();
		// prepare request
		RequestBody requestBody = RequestBody.create(new byte[0], null);
		// The body is sent exactly as typed, labelled application/json; it is not parsed or
		// checked here.
		requestBody = RequestBody.create(this.nodeSettings.body(), MediaType.parse("application/json"));
		// prepare client
		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// Interceptors from the config spec are added before the logging interceptor.
		configPortObjectSpec.addInterceptors(clientBuilder);
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
			(logMessage) -> {
				LOGGER.debug(logMessage);
			});
		// BODY level logs headers and full bodies of both the request and the response; the
		// api-key header value is masked in those log lines.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("api-key");
		// As a network interceptor, it logs the request as actually sent, including headers added
		// by earlier interceptors.
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		final OkHttpClient client = clientBuilder.build();
		final Response response;
		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		requestBuilder.method("POST", requestBody);
		final Request request = requestBuilder.build();
		final Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		// Blocking call; a connection failure throws and fails the node.
		response = call.execute();
		// check response
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status "+response.code(); 
			// The whole error body is read into the message, so a 400 with body {"code":"x"}
			// yields "Encountered HTTP status 400: {"code":"x"}".
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": "+bodyString;
			}	
			throw new IOException(message);
		}
		// prepare output table
		final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(
			exec,
			response,
			this.getResponseType());
		// return
		if (this.getNrInPorts() == 0) {
			return new PortObject[]{responseTable};
		}
		// Output order matches configure: the table first, then the untouched config port object.
		return new PortObject[]{responseTable, inObjects[0]};
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		try {
			// Any validation failure is replaced with a generic prompt to configure the node, and
			// the original message is dropped.
			this.nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
		// The spec comes from the same mapper that execute uses, so the predicted spec and the
		// produced table agree.
		final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(this.getResponseType());
		if (this.getNrInPorts() == 0) {
			return new PortObjectSpec[]{responseSpec};
		}
		return new PortObjectSpec[]{responseSpec, inSpecs[0]};
	}

	/**
	 * Nothing beyond the settings is persisted; the output is rebuilt on each execute.
	 */
	@Override
	protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
		throws IOException, CanceledExecutionException {}

	@Override
	protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
		throws IOException, CanceledExecutionException {}


	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		this.nodeSettings.saveSettingsTo(settings);
	}

	/**
	 * Accepts any settings; the checks happen later in configure.
	 */
	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {}

	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		// Overwrites the current values; keys that are missing fall back to the defaults in
		// loadSettingsFrom.
		this.nodeSettings.loadSettingsFrom(settings);
	}


	@Override
	protected void reset() {}
	
	/**
	 * This value is passed to both getSpec and getTable of the mapper.
	 */
	private String getResponseType() {
		return "";
	}

}
