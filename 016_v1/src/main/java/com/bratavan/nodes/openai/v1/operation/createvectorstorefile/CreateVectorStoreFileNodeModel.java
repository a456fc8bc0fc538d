package com.bratavan.nodes.openai.v1.operation.createvectorstorefile;

import com.bratavan.nodes.openai.v1.Utils;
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
 * This is the model implementation of the "CreateVectorStoreFile" node.
 */
class CreateVectorStoreFileNodeModel extends NodeModel {

	// the logger instance
	private static final NodeLogger LOGGER = NodeLogger.getLogger(CreateVectorStoreFileNodeModel.class);

	/**
	 * Configuration node settings for this node
	 */
	private final CreateVectorStoreFileNodeSettings nodeSettings = new CreateVectorStoreFileNodeSettings();

	/**
	 * Constructor for a node with the specified input and output configuration
	 */
	protected CreateVectorStoreFileNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts);
	}

   // NodeModel method overrides

	/**
	 * Sends the POST request to the vector store files endpoint and returns the
	 * response table, followed by the config input port object if one is present.
	 */
	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

		// With no input port, the default config is used. Otherwise port 0 must carry a
		// ConfigPortObjectSpec.
		ConfigPortObjectSpec configPortObjectSpec;
		if (this.getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		String serverUrl = configPortObjectSpec.getUrl();

		// create path and map variables
      String path = "/vector_stores/{vector_store_id}/files"
			.replace("{vector_store_id}", Utils.encodeUrlPathComponent(String.valueOf(this.nodeSettings.vectorStoreId())));

		// serverUrl plus path must form an absolute http or https URL; HttpUrl.parse returns null
		// for anything else.
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

		// Build HTTP request URL
		HttpUrl url = urlBuilder.build();

		// Default empty body
		RequestBody requestBody = RequestBody.create(new byte[] {}, null);

		// HTTP request body parameter
		requestBody = RequestBody.create(this.nodeSettings.body(), MediaType.parse("application/json"));

		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

		// handle config input port
      configPortObjectSpec.addInterceptors(clientBuilder);

		// dump the log down to DEBUG level
		HttpLoggingInterceptor logging = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		// BODY level logs full request and response bodies, but only at DEBUG level.
		logging.setLevel(HttpLoggingInterceptor.Level.BODY);
		// keep credentials out of the log
		logging.redactHeader("Authorization");
		// As a network interceptor it logs the request as sent on the wire, after the application
		// interceptors have run.
		clientBuilder.addNetworkInterceptor(logging);

		OkHttpClient client = clientBuilder.build();
		
		// Setup HTTP request
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		// Progress is reported before the request is built and sent, so the message shows while
		// the call blocks.
		exec.setProgress("Sending request");
		// The JSON body from the settings replaces the empty default body, so POST always sends
		// the configured text.
		requestBuilder.method("POST", requestBody);
		// header parameters
		requestBuilder.header("accept", this.getResponseType());
		// String.valueOf turns a null setting into the literal header value "null".
		requestBuilder.header("OpenAI-Beta", String.valueOf(this.nodeSettings.openAIBeta()));


		Request request = requestBuilder.build();

		// Invoke HTTP call in OkHttp
		Call call = client.newCall(request);
		exec.setProgress("Receiving response");

		// Execute HTTP call
      Response response = call.execute();

		// Error handling
		if (!response.isSuccessful()) {
			// For example, "Encountered HTTP status 404: {...}". The body is added only when it is
			// non-empty.
			String message = "Encountered HTTP status " + response.code();
			// string() reads the whole response body, so it cannot be read again after this.
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		// Uses the same response type that was sent as the accept header, so the mapper parses
		// what was requested.
		BufferedDataTable responseTable = this.nodeSettings.getResponseMapper().getTable(exec, response, this.getResponseType());

      // output the tables
		if (this.getNrInPorts() == 0) {
			// The output order must match configure: the response table first, then the config
			// port passed through unchanged.
			return new PortObject[] {responseTable};
		} else {
			return new PortObject[] {responseTable, inObjects[0]};
		}
	}

	/**
	 * Validates the settings and returns the output specs: the response table spec,
	 * followed by the config input spec if one is present.
	 */
	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		// validate the settings supplied by the user
		try {
			// This checks the settings held in the model, which the framework loads before
			// configure is called.
			this.nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			// Any validation failure is reported with this single generic message, and the
			// specific reason is discarded.
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}

		// The output spec depends only on the mapper and the response type, so it is known before
		// execution.
		DataTableSpec responseSpec = this.nodeSettings.getResponseMapper().getSpec(this.getResponseType());
		if (this.getNrInPorts() == 0) {
			return new PortObjectSpec[] {responseSpec};
		} else {
			return new PortObjectSpec[] {responseSpec, inSpecs[0]};
		}
	}

	/**
	 * This node has no internal state to load.
	 */
	@Override
	protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {

	}

	/**
	 * This node has no internal state to save.
	 */
	@Override
	protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
		// Nothing to do here
	}

	/**
	 * This method is called when the node settings should be saved.
	 */
	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		// persist the settings into the node's settings object
		this.nodeSettings.saveSettingsTo(settings);
	}

	/**
	 * Accepts any settings; validation happens in {@link #configure(PortObjectSpec[])}.
	 */
	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {

	}

	/**
	 * Loads the node settings into the settings object of this node.
	 */
	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		// No checks happen here, because validateSettings accepts everything; invalid values
		// surface in configure.
		this.nodeSettings.loadSettingsFrom(settings);
	}

	/**
	 * Code executed on reset.
	 */
	@Override
	protected void reset() {

	}

   // Node model helper method definitions

	private String getResponseType() {
		// Used both for the accept header and for the mapper, so the two always agree.
		return "application/json";
	}
}
