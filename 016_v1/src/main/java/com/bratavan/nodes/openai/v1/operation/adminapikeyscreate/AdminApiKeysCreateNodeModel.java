/*
 * Sends the request that creates an admin API key and returns the response as a table. execute
 * takes the server URL and client interceptors from a ConfigPortObjectSpec: the first input's
 * spec, or ConfigPortObjectSpec.DEFAULT when the node has no input ports. It POSTs the JSON body
 * from the settings to /organization/admin_api_keys, then converts a successful response with the
 * ResponseMapper chosen in the settings. configure validates the settings and asks the same mapper
 * for the output spec, so the declared and produced tables match. When an input port exists, its
 * object is passed through unchanged as the second output.
 */
package com.bratavan.nodes.openai.v1.operation.adminapikeyscreate;

import com.bratavan.nodes.openai.v1.port.ConfigPortObjectSpec;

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
 * This is the model implementation of AdminApiKeysCreate.
 */
class AdminApiKeysCreateNodeModel extends NodeModel {

	/**
	 * Receives the HTTP log lines produced during execute, at debug level.
	 */
	private static final NodeLogger LOGGER = NodeLogger.getLogger(AdminApiKeysCreateNodeModel.class);

	/**
	 * Filled by loadValidatedSettingsFrom and read by configure and execute.
	 */
	private final AdminApiKeysCreateNodeSettings nodeSettings = new AdminApiKeysCreateNodeSettings();

	protected AdminApiKeysCreateNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
		final ConfigPortObjectSpec configPortObjectSpec;
		// The port count decides where the config comes from. With an input, its spec is cast to
		// ConfigPortObjectSpec, which requires the first port to carry that spec type.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		final String serverUrl = configPortObjectSpec.getUrl();
		final String uri = "/organization/admin_api_keys";
		// The path is appended by plain string concatenation, so serverUrl is expected without a
		// trailing slash. HttpUrl.parse returns null for text that is not an http or https URL,
		// which makes newBuilder() fail.
		final HttpUrl.Builder urlBuilder = HttpUrl
				.parse(serverUrl + uri)
				.newBuilder();

		final HttpUrl url = urlBuilder.build();

		// no form parameters
		RequestBody body = RequestBody.create(new byte[0], null);

		// The body text from the settings is sent as typed, labelled application/json; it is not
		// parsed or checked here.
		body = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));

		// A new client is built on each execution. The config's interceptors are added before the
		// logger, so they apply to every request this client sends.
		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);
		// The logger is added as a network interceptor after the config's interceptors, so it sees
		// the request as sent. At HEADERS level, headers go to the debug log, but not the response
		// body, which carries the new key.
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		final OkHttpClient client = clientBuilder.build();

		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);

		exec.setProgress("Sending request");
		requestBuilder.method("POST", body);

		// The accept header and the mapper's response type come from the same getResponseType(),
		// so both use the same media type.
		requestBuilder.header("accept", getResponseType());

		final Request request = requestBuilder.build();
		final Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		// execute() blocks the node thread until the response arrives or the call fails with an
		// IOException.
		final Response response = call.execute();
		// Any non-2xx status fails the node. The message carries the code and, if present, the
		// body text; for example, a 401 with body "{...}" gives "Encountered HTTP status 401:
		// {...}".
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			String responseBody = response.body().string();
			if (responseBody != null && !responseBody.isEmpty()) {
				message += ": " + responseBody;
			}
			throw new IOException(message);
		}

		final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

		// The length of the output array follows the port count: one table alone, or the table
		// plus the passed-through config input.
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		try {
			// Any validation error is replaced by one generic message, so an unconfigured node
			// reports "please configure" instead of naming the missing field.
			nodeSettings.validateSettings();
		} catch (final InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}

		// Built from the same mapper and response type as execute, so the table produced there has
		// this spec.
		final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
	}

	/**
	 * No state is written to or read from the node's internal directory; only the settings
	 * persist.
	 */
	@Override
	protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
	}

	@Override
	protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	/**
	 * Accepts all incoming settings without checks; missing values are caught later by configure.
	 */
	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
	}

	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}

	/**
	 * Nothing from execute is cached on the model, so there is nothing to clear.
	 */
	@Override
	protected void reset() {
	}

	/**
	 * One media type, used both for the accept header and by the response mapper.
	 */
	private String getResponseType() {
		return "application/json";
	}

}
