/*
 * Reads the server URL and client interceptors from the incoming configuration spec, sends one
 * request through OkHttp, and maps the reply with the mapper chosen in the settings. Settings
 * arrive through loadValidatedSettingsFrom, and configure and execute read them afterwards.
 * configure only validates and asks the mapper for the output spec, without contacting the server.
 * A status outside 2xx becomes an IOException carrying the status code and any response text. The
 * configuration input is passed on as the second output.
 */
package com.bratavan.nodes.brevo.v3.operation.createdomain;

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

/**
 * POSTs the JSON body from the settings, when enabled, to /senders/domains and turns the response into a table.
 */
class CreateDomainNodeModel extends NodeModel {


	private static final NodeLogger LOGGER = NodeLogger.getLogger(CreateDomainNodeModel.class);

	private final CreateDomainNodeSettings nodeSettings;

	protected CreateDomainNodeModel(final PortType[] inPortTypes, final PortType[] outPortTypes) {
		super(inPortTypes, outPortTypes);

		nodeSettings = new CreateDomainNodeSettings();
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

		final ConfigPortObjectSpec configPortObjectSpec;
		// With no input port, DEFAULT supplies the URL and interceptors, and the output array
		// below holds only the table.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		}
		else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}

		final String serverUrl = configPortObjectSpec.getUrl();
		final String path = "/senders/domains";
		// The path is joined to the configured URL as plain text; for example, a URL ending in /v3
		// becomes one ending in /v3/senders/domains.
		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();


		final HttpUrl url = urlBuilder.build();
		RequestBody requestBody;
		byte[] emptyRequestBodyBytes = new byte[0];
		// OkHttp rejects a POST without a body, so an empty body with no media type is used when
		// the body setting is off.
		requestBody = RequestBody.create(emptyRequestBodyBytes, null);


		if (nodeSettings.bodyEnabled()) {
			// The body text is sent as it is; it is not parsed or checked as JSON here.
			requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));
		}

		final OkHttpClient.Builder clientBuilder =  new OkHttpClient().newBuilder();
		// The configuration spec adds its own interceptors to the builder before the logging
		// interceptor is attached.
		configPortObjectSpec.addInterceptors(clientBuilder);

		// Logs the full request and response, bodies included, at debug level, with the api-key
		// header value redacted.
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("api-key");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);

		final OkHttpClient client = clientBuilder.build();
		final Request.Builder requestBuilder = new Request.Builder();

		// add url and method
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		requestBuilder.method("POST", requestBody);

		// add headers
		requestBuilder.header("accept", getResponseType());

		final Request request = requestBuilder.build();
		final Call call = client.newCall(request);

		exec.setProgress("Receiving response");
		final Response response = call.execute();

		if (!response.isSuccessful()) {
			var message = "Encountered HTTP status " + response.code();
			// The error body is read in full and appended; for example, status 400 with a body of
			// {"code":"x"} gives "Encountered HTTP status 400: {"code":"x"}".
			var bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}
		
		// The mapper consumes the response and builds the table; the accept header and the mapper
		// use the same media type.
		final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
		
		if (getNrInPorts() == 0) {
			return new PortObject[]{responseTable};
		}
		else {
			return new PortObject[]{responseTable, inObjects[0]};
		}
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		try {
			nodeSettings.validateSettings();
		}
		catch (InvalidSettingsException e) {
			// The original validation message is replaced by a general prompt to configure the
			// node.
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}

		// The output spec comes from the mapper alone, so downstream nodes see the columns before
		// the node is executed.
		final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] {responseSpec};
		}
		else {
			return new PortObjectSpec[] {responseSpec, inSpecs[0]};
		}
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
	 * Single media type, used for the accept header and for both mapper calls.
	 */
	private String getResponseType() {
		return "application/json";
	}
}
