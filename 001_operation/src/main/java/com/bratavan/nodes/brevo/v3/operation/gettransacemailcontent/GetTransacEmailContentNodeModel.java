/*
 * Node model that sends one GET request for a single email identified by the uuid setting and
 * turns the reply into a table. execute reads the server URL and interceptors from the input
 * configuration spec, builds the path, and sends the request with a logging OkHttp client. It
 * fails on non-success status, otherwise passing the response to the chosen ResponseMapper.
 * configure validates the settings and derives the output spec from the same mapper and response
 * type, so the configured and executed outputs agree. Settings are persisted only through the
 * shared settings object.
 */
package com.bratavan.nodes.brevo.v3.operation.gettransacemailcontent;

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

class GetTransacEmailContentNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger
			.getLogger(GetTransacEmailContentNodeModel.class);

	private final GetTransacEmailContentNodeSettings nodeSettings = new
			GetTransacEmailContentNodeSettings();

	protected GetTransacEmailContentNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec)
			throws Exception {

		// Without input ports, the built-in default configuration is used. With the factory's
		// single input port, the spec comes from the input object.
		final ConfigPortObjectSpec configPortObjectSpec;
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		}
		else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		final String serverUrl = configPortObjectSpec.getUrl();
		String path = "/smtp/emails/{uuid}";
		// The {uuid} placeholder is replaced by the encoded uuid. String.valueOf turns a null uuid
		// into the text "null".
		path = path.replace("{uuid}",
				Utils.encodeUrlPathComponent(String.valueOf(this.nodeSettings.uuid())));

		// HttpUrl.parse returns null when the server URL plus path is not a valid http or https
		// URL, and newBuilder then throws NullPointerException.
		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		final HttpUrl url = urlBuilder.build();
		// A GET request carries no body, so null is passed to method().
		RequestBody requestBody = null;

		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// Interceptors from the configuration, such as authentication, are added before the
		// logging interceptor is registered.
		configPortObjectSpec.addInterceptors(clientBuilder);

		// Full headers and bodies are logged at debug level. The value of the api-key header is
		// redacted from those logs.
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
				logMessage -> LOGGER.debug(logMessage));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("api-key");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		final OkHttpClient client = clientBuilder.build();

		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");

		requestBuilder.method("GET", requestBody);

		requestBuilder.header("accept", getResponseType());
		final Request request = requestBuilder.build();
		final Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		// This is a blocking call. It throws IOException on network failure before any status
		// check.
		final Response response = call.execute();
		// Any status outside 200 to 299 becomes an IOException. For example, a 404 with a JSON
		// body gives "Encountered HTTP status 404: " followed by that body.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		final BufferedDataTable responseTable = this.nodeSettings.getResponseMapper()
				.getTable(exec, response, this.getResponseType());

		// Output ports mirror configure: the table, followed by the unchanged input object when
		// there is one.
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		}
		else {
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

	/**
	 * Any validation failure is replaced by one generic message, so the specific reason, such as a
	 * missing uuid, is not shown here.
	 */
	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
			throws InvalidSettingsException {
		try {
			this.nodeSettings.validateSettings();
		}
		catch (final InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}

		final DataTableSpec responseSpec = this.nodeSettings.getResponseMapper()
				.getSpec(this.getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		}
		else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
	}

	/**
	 * The node keeps no internal state between runs, so there is nothing to load or save.
	 */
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
		this.nodeSettings.saveSettingsTo(settings);
	}

	/**
	 * Left empty, so incoming settings are not checked here. Checks happen in configure and in the
	 * dialog instead.
	 */
	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
	}

	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
			throws InvalidSettingsException {
		this.nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {
	}

	/**
	 * The same value is used for the accept header and for both the mapper's getSpec and getTable
	 * calls.
	 */
	private String getResponseType() {
		return "application/json";
	}
}
