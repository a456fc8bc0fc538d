/*
 * Sends the request that deletes one admin API key and returns the response as a table. execute
 * takes the server URL and client interceptors from the first input's ConfigPortObjectSpec, or
 * from ConfigPortObjectSpec.DEFAULT when there are no input ports. It inserts the configured key
 * id into /organization/admin_api_keys/{key_id}, sends a DELETE without a body, and maps a
 * successful response with the ResponseMapper chosen in the settings. configure validates the
 * settings, including the key id, and takes the output spec from the same mapper. When an input
 * port exists, its object is passed through as the second output.
 */
package com.bratavan.nodes.openai.v1.operation.adminapikeysdelete;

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

/**
 * This is the model implementation of AdminApiKeysDelete.
 */
class AdminApiKeysDeleteNodeModel extends NodeModel {

	/**
	 * Receives the HTTP log lines produced during execute, at debug level.
	 */
	private static final NodeLogger LOGGER = NodeLogger.getLogger(AdminApiKeysDeleteNodeModel.class);

	private final AdminApiKeysDeleteNodeSettings nodeSettings = new AdminApiKeysDeleteNodeSettings();

	protected AdminApiKeysDeleteNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
		final ConfigPortObjectSpec configPortObjectSpec;
		// With an input port, its spec is cast to ConfigPortObjectSpec; without one, the default
		// config is used.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		final String serverUrl = configPortObjectSpec.getUrl();
		String path = "/organization/admin_api_keys/{key_id}";
		// The {key_id} placeholder is replaced by the key id after passing it through
		// Utils.encodeUrlPathComponent. This relies on configure having rejected an empty or
		// missing key id.
		path = path.replace("{key_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.keyId())));
		// Plain concatenation, so serverUrl is expected without a trailing slash. HttpUrl.parse
		// returns null for text that is not an http or https URL.
		final HttpUrl.Builder urlBuilder = HttpUrl
				.parse(serverUrl + path)
				.newBuilder();

		final HttpUrl url = urlBuilder.build();

		// no form parameters
		RequestBody body = null;

		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		// At BODY level, request and response headers and bodies go to the debug log, with the
		// Authorization value redacted. The network interceptor runs after the config's
		// interceptors have added their changes.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		final OkHttpClient client = clientBuilder.build();

		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);

		exec.setProgress("Sending request");
		requestBuilder.method("DELETE", body);

		// The same media type is used for the accept header and for the mapper below.
		requestBuilder.header("accept", getResponseType());

		final Request request = requestBuilder.build();
		final Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		// execute() blocks until the server answers or the call fails with an IOException.
		final Response response = call.execute();
		// A non-2xx status fails the node with the code and any body text, for example
		// "Encountered HTTP status 404: {...}".
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			String responseBody = response.body().string();
			if (responseBody != null && !responseBody.isEmpty()) {
				message += ": " + responseBody;
			}
			throw new IOException(message);
		}

		final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

		// The output array holds the table alone, or the table plus the passed-through config
		// input when the node has an input port.
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		try {
			// Because a key id is required, an unconfigured node stops here with the generic
			// message rather than at execute.
			nodeSettings.validateSettings();
		} catch (final InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}

		final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
	}

	/**
	 * Nothing is kept in the internal directory; only the settings persist.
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
	 * Accepts all incoming settings; checks run in configure.
	 */
	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
	}

	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}

	/**
	 * No results from execute are cached, so there is nothing to clear.
	 */
	@Override
	protected void reset() {
	}

	private String getResponseType() {
		return "application/json";
	}

}
