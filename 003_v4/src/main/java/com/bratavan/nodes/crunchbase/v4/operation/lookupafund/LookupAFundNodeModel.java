/*
 * Runs one HTTP GET for a single fund. The server URL comes from the config port spec, the entity
 * id fills the path, and enabled field ids and card ids become query parameters. The client gets
 * the config's interceptors plus a body-level logging interceptor. A status outside 2xx becomes an
 * IOException carrying the response body; otherwise the chosen ResponseMapper turns the response
 * into the output table. configure derives the table spec from the same mapper, and the input
 * config is passed through as the second output.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupafund;

import com.bratavan.nodes.crunchbase.v4.Utils;
import com.bratavan.nodes.crunchbase.v4.port.ConfigPortObjectSpec;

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

class LookupAFundNodeModel extends NodeModel {

	private final static NodeLogger LOGGER = NodeLogger.getLogger(LookupAFundNodeModel.class);

	private final LookupAFundNodeSettings nodeSettings = new LookupAFundNodeSettings();

	protected LookupAFundNodeModel(final PortType[] inPortTypes, final PortType[] outPortTypes) {
		super(inPortTypes, outPortTypes);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

		// get configuration
		ConfigPortObjectSpec configPortObjectSpec;
		// Without an input port the default config is used, and only the table is returned further
		// down.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}

		// build URL
		String serverUrl = configPortObjectSpec.getUrl();
		// build parameterized path
		String path = "/entities/funds/{entity_id}";
		// Example: entity id abc gives /entities/funds/abc. String.valueOf turns a null id into
		// the text null.
		path = path.replace("{entity_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.entityId())));
		// attach to server URL and build
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		// add optional query parameters
		if (nodeSettings.fieldIdsEnabled()) {
			// Only enabled options are sent; a null string would be sent as the text null.
			urlBuilder.addQueryParameter("field_ids", String.valueOf(nodeSettings.fieldIds()));
		}
		if (nodeSettings.cardIdsEnabled()) {
			urlBuilder.addQueryParameter("card_ids", String.valueOf(nodeSettings.cardIds()));
		}
		HttpUrl url = urlBuilder.build();

		// build body
		RequestBody requestBody = null;

		// configure client & logging
		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		// Logs full request and response bodies at debug level with the X-cb-user-key header value
		// hidden. As a network interceptor it sees the request as it is finally sent.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("X-cb-user-key");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		OkHttpClient client = clientBuilder.build();

		// build request
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		// define HTTP method and set request body
		exec.setProgress("Sending request");
		// OkHttp rejects a non-null body on GET, so requestBody must stay null here.
		requestBuilder.method("GET", requestBody);
		// add request headers
		requestBuilder.header("accept", getResponseType());
		Request request = requestBuilder.build();

		// send request and wait for response
		Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		// Blocks until the server responds.
		Response response = call.execute();

		// throw exception if not successful
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			// The error body is read in full into the message. For example, status 404 with body
			// {"error":"x"} becomes: Encountered HTTP status 404: {"error":"x"}.
			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message = message + ": " + bodyString;
			}
			throw new IOException(message);
		}

		// The accept type sent in the request header is also passed to the mapper.
		BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			// Any validation failure is reported with one generic message asking the user to
			// configure the node.
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
		// The output spec is available before execution because it depends only on the chosen
		// mapper and the response type.
		DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
	}

	@Override
	protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {}

	@Override
	protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {}

	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {}

	/**
	 * A single response type serves both the accept header and the mapper's spec and table.
	 */
	private String getResponseType() {
		return "application/json";
	}
}
