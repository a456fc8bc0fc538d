/*
 * Performs the vector store modify call. configure checks the settings and reports the response
 * table spec. execute builds a POST to /vector_stores/{id} on the server URL, sends it with OkHttp
 * and turns the response into a table through the selected response mapper.
 * loadValidatedSettingsFrom fills one settings object, which configure and execute then read. With
 * an input port, its config object supplies the server URL and interceptors and is passed through
 * as a second output; with none, a default config is used and only the table is returned.
 */
package com.bratavan.nodes.openai.v1.operation.modifyvectorstore;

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

class ModifyVectorStoreNodeModel extends NodeModel {
	private static final NodeLogger LOGGER = NodeLogger.getLogger(ModifyVectorStoreNodeModel.class);

	/**
	 * Filled by loadValidatedSettingsFrom and read by configure and execute; it is the node's only
	 * state.
	 */
	private final ModifyVectorStoreNodeSettings nodeSettings = new ModifyVectorStoreNodeSettings();

	// <init:call-super>
	protected ModifyVectorStoreNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts);
	}
	// </init:call-super>

	// <generated:execute>
	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
		// The port count picks the config source: with zero ports the default config is used,
		// otherwise the spec of the first input object.
		ConfigPortObjectSpec configPortObjectSpec = (this.getNrInPorts() == 0) ? ConfigPortObjectSpec.DEFAULT
				: (ConfigPortObjectSpec) inObjects[0].getSpec();
		// <domain:response-creation>
		String serverUrl = configPortObjectSpec.getUrl();
		// <domain:before-operation>
		String path = "/vector_stores/{vector_store_id}";
		// <domain:before-operation>
		path = path.replace("{vector_store_id}",
				Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.vectorStoreId())));
		// Server URL and path are joined as plain text, so a server URL ending in a slash yields a
		// double slash. For text that is not a valid http or https URL, HttpUrl.parse returns null
		// and newBuilder throws.
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		// <domain:before-operation>

		// <domain:after-operation>
		HttpUrl url = urlBuilder.build();

		// Body
		RequestBody requestBody = RequestBody.create(new byte[0], null);
		// <domain:body-mediatype>
		requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));

		// A new client is built on every execution, so the interceptors added below apply only to
		// this call.
		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// <domain:before-sending-request>
		configPortObjectSpec.addInterceptors(clientBuilder);
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
				message -> LOGGER.debug(message));
		// BODY level logs headers and both bodies at debug level, which is why the authorization
		// header is redacted next.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// keep credentials out of the debug log
		loggingInterceptor.redactHeader("Authorization");
		// As a network interceptor the logger sees the request as sent, after any application
		// interceptors have run, so headers they add show up in the log.
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		// <domain:before-sending-request>
		OkHttpClient client = clientBuilder.build();
		// <domain:after-client-creation>

		Request.Builder requestBuilder = new Request.Builder();

		requestBuilder.url(url);
		// <domain:before-sending-request>
		exec.setProgress("Sending request");
		// <domain:before-sending-request>
		requestBuilder.method("POST", requestBody);
		// <domain:before-sending-request>
		requestBuilder.header("accept", getResponseType());
		// <domain:after-response-type>
		requestBuilder.header("OpenAI-Beta", String.valueOf(nodeSettings.openAIBeta()));
		// The accept header is the fixed JSON type, and the OpenAI-Beta header comes from the
		// settings.
		Request request = requestBuilder.build();

		Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		// This call blocks until the response arrives, and network failures surface here as
		// IOException.
		final Response response = call.execute();
		// <domain:after-sending-request>

		if (!response.isSuccessful()) {
			// A non-2xx status fails the node with the status and any body text, e.g. "Encountered
			// HTTP status 404: " followed by the server's JSON.
			String message = "Encountered HTTP status " + response.code();
			String bodyString = response.body()
					.string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		// The mapper chosen by the stored result format identifier turns the successful response
		// into the output table.
		BufferedDataTable responseTable = nodeSettings.getResponseMapper()
				.getTable(exec, response, getResponseType());

		// </generated:execute>
		if (this.getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		}
		// The input config object is passed through unchanged as the second output.
		return new PortObject[] { responseTable, inObjects[0] };
	}
	// </generated:execute>

	// <generated:configure>
	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		try {
			// Any validation failure is replaced by one generic message, so the specific reason
			// from the settings class is not shown.
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
		// The spec comes from the same mapper and response type that execute uses.
		DataTableSpec responseSpec = nodeSettings.getResponseMapper()
				.getSpec(getResponseType());
		// </generated:configure>
		// <generated:configure-table>
		if (this.getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		}
		// The output specs follow execute's order: the table spec first, then the unchanged input
		// spec when an input port exists.
		return new PortObjectSpec[] { responseSpec, inSpecs[0] };
	}
	// </generated:configure-table>

	// <generated:load-internals>
	@Override
	protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {

	}
	// </generated:load-internals>

	// <generated:save-internals>
	@Override
	protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {

	}
	// </generated:save-internals>

	// <generated:save-settings>
	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {

		// validateSettings below performs no checks, so saved settings are only checked when
		// configure runs.
		nodeSettings.saveSettingsTo(settings);
	}
	// </generated:save-settings>

	// <generated:validate-settings>
	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {

	}
	// </generated:validate-settings>

	// <generated:load-settings-from>
	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		// Settings load without checks, so a missing value first surfaces when configure
		// validates.
		nodeSettings.loadSettingsFrom(settings);
	}
	// </generated:load-settings-from>

	// <generated:reset>
	@Override
	protected void reset() {

	}
	// </generated:reset>

	// <domain:mediatype-util>
	private String getResponseType() {
		// This fixed JSON type serves both as the accept header and as the response type handed to
		// the mapper.
		return "application/json";
	}

	// </domain:mediatype-util>
}
