/*
 * Sends a POST to the analyzeInstructions path. The base URL and client interceptors come from the
 * configuration object on the input port, and the JSON response is turned into a data table by the
 * chosen response mapper. configure validates the settings and derives the output specs from that
 * same mapper. execute builds the client and request, throws on a non-successful status, and
 * forwards the input configuration as the second output. The framework fills the settings through
 * loadValidatedSettingsFrom and writes them out through saveSettingsTo.
 */
package com.bratavan.nodes.spoonacular.operation.analyzerecipeinstructions;

import com.bratavan.nodes.spoonacular.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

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
 * This is the model implementation of AnalyzeRecipeInstructions.
 */
class AnalyzeRecipeInstructionsNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(AnalyzeRecipeInstructionsNodeModel.class);

	/**
	 * One settings instance is shared by configure, execute and the save and load callbacks.
	 */
	private final AnalyzeRecipeInstructionsNodeSettings nodeSettings = new AnalyzeRecipeInstructionsNodeSettings();

	/**
	 * Constructor for the node model.
	 */
	protected AnalyzeRecipeInstructionsNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * This method executes the operation and returns the retrieved data.
	 */
	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

		// With no input port the default spec supplies the server URL. Otherwise the URL comes
		// from the connected configuration object.
		final ConfigPortObjectSpec configPortObjectSpec;
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}

		final String serverUrl = configPortObjectSpec.getUrl();

		final String path = "/recipes/analyzeInstructions";

		// The path is appended to the base URL by plain string concatenation.
		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

		final HttpUrl url = urlBuilder.build();

		// OkHttp requires a body for POST, so an empty byte array with no media type is sent.
		final RequestBody requestBody = RequestBody.create(new byte[0], null);

		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

		// Interceptors from the configuration are added as application interceptors. The logger is
		// added as a network interceptor, so it sees the request as actually sent, including
		// headers those interceptors add.
		configPortObjectSpec.addInterceptors(clientBuilder);

		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// The value of the API key header is masked in the debug log.
		loggingInterceptor.redactHeader("x-api-key");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);

		final OkHttpClient client = clientBuilder.build();

		final Request.Builder requestBuilder = new Request.Builder();

		requestBuilder.url(url);

		exec.setProgress("Sending request");

		requestBuilder.method("POST", requestBody);

		requestBuilder.header("accept", getResponseType());

		// The Content-Type header is sent only when the checkbox setting is on, using the stored
		// string as it is.
		if (this.nodeSettings.contentTypeEnabled()) {
			requestBuilder.header("Content-Type", String.valueOf(this.nodeSettings.contentType()));
		}

		final Request request = requestBuilder.build();

		final Call call = client.newCall(request);

		exec.setProgress("Receiving response");

		// This call blocks until the response arrives; network failures surface as an IOException.
		final Response response = call.execute();

		// For a non-2xx status, the message holds the code and, if the body is non-empty, the body
		// text, for example "Encountered HTTP status 401: " followed by the body.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		// The mapper reads the response body and builds the output table, using the same response
		// type as the Accept header.
		final BufferedDataTable responseTable = this.nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

		// The output order matches the factory's output ports.
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		try {
			this.nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			// The specific validation message is replaced by a general prompt to configure the
			// node.
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}

		// The spec comes from the same mapper and response type that execute uses for the table.
		final var responseSpec = this.nodeSettings.getResponseMapper().getSpec(getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
		// No internals
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
		// No internals
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		this.nodeSettings.saveSettingsTo(settings);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		this.nodeSettings.loadSettingsFrom(settings);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void reset() {}

	/**
	 * A single fixed type is used for both the Accept header and the response mapping.
	 */
	private String getResponseType() {
		return "application/json";
	}
}
