/*
 * Retrieves one assistant with a GET to /assistants/{id} on the server URL of the connected
 * configuration port, or of ConfigPortObjectSpec.DEFAULT when the node has no input port. The
 * OpenAI-Beta header carries the configured beta value. configure validates the settings and
 * derives the output spec from the chosen response mapper. execute builds an OkHttp client from
 * the config's interceptors plus a debug logger, turns a non-2xx reply into an IOException and
 * otherwise lets the mapper build the table. An input port object, if present, is passed through
 * as the second output.
 */
package com.bratavan.nodes.openai.v1.operation.getassistant;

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
 * Node model of the "Get assistant" node.
 * 
 */
class GetAssistantNodeModel extends NodeModel {

	private final static NodeLogger LOGGER = NodeLogger.getLogger(GetAssistantNodeModel.class);

	/**
	 * Filled by loadValidatedSettingsFrom and read by configure and execute; it is the model's
	 * only state.
	 */
	private final GetAssistantNodeSettings nodeSettings = new GetAssistantNodeSettings();

	/**
	 * Constructor for the node model.
	 * 
	 * @param inPorts
	 * @param outPorts
	 */
	protected GetAssistantNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
		ConfigPortObjectSpec configPortObjectSpec;
		// Without input ports the default connection is used; otherwise port 0 must hold a
		// ConfigPortObjectSpec or the cast fails.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		String serverUrl = configPortObjectSpec.getUrl();

		String path = "/assistants/{assistant_id}";
		// The id is encoded as one path segment before replacing the placeholder; a null id would
		// become the text null through String.valueOf, but configure rejects a null id.
		path = path.replace("{assistant_id}",
				Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.assistantId())));

		// HttpUrl.parse returns null for an unparsable string, so a malformed server URL fails
		// here with a NullPointerException.
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

		HttpUrl url = urlBuilder.build();

		RequestBody requestBody = null;
		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);
		// As a network interceptor added after the config's interceptors, the logger sees their
		// changes; BODY level logs headers and bodies at debug with the Authorization value
		// redacted.
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> {
			LOGGER.debug(logMessage);
		});
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		OkHttpClient client = clientBuilder.build();
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		requestBuilder.method("GET", requestBody);
		requestBuilder.header("accept", getResponseType());
		// String.valueOf would send the text null for a missing value, but configure rejects a
		// null or empty beta setting.
		requestBuilder.header("OpenAI-Beta", String.valueOf(nodeSettings.openAIBeta()));
		Request request = requestBuilder.build();
		Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		Response response = call.execute();
		if (!response.isSuccessful()) {
			// For example, status 404 with a non-empty body gives "Encountered HTTP status 404: "
			// plus that body; an empty body leaves only the status part.
			String message = "Encountered HTTP status " + response.code();
			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}
		// The mapper receives the same content type as in configure, so the table agrees with the
		// announced spec.
		BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		}
		return new PortObject[] { responseTable, inObjects[0] };
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			// The specific message from the settings is dropped in favour of this generic one.
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
		DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		}
		// Mirrors execute: the response spec first, then the unchanged input spec when a port
		// exists.
		return new PortObjectSpec[] { responseSpec, inSpecs[0] };
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void loadInternals(final File internDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void saveInternals(final File internDir, final ExecutionMonitor exec)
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
	 * Content type requested from the server.
	 */
	private String getResponseType() {
		// Serves as the accept header and as the type handed to the mapper in both configure and
		// execute.
		return "application/json";
	}
}
