/*
 * Runs a single HTTP GET for deleted entities of one collection and turns the reply into a table.
 * execute takes the server URL and interceptors from the config port's spec. It puts the encoded
 * collection id into the path and adds each optional query parameter only when its enabled flag is
 * set. It then sends the request through OkHttp with body-level debug logging. A non-success
 * status fails with an IOException. Otherwise the chosen ResponseMapper builds the table, and the
 * input config object is passed on unchanged. configure validates the same nodeSettings and
 * derives the output spec from that mapper.
 */
package com.bratavan.nodes.crunchbase.v4.operation.retrievedeletedentitiesforacollectionid;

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

class RetrieveDeletedEntitiesForACollectionIdNodeModel
		extends NodeModel {

	private final static NodeLogger LOGGER = NodeLogger.getLogger(RetrieveDeletedEntitiesForACollectionIdNodeModel.class);

	private final RetrieveDeletedEntitiesForACollectionIdNodeSettings nodeSettings = new RetrieveDeletedEntitiesForACollectionIdNodeSettings();

	protected RetrieveDeletedEntitiesForACollectionIdNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
		final ConfigPortObjectSpec configPortObjectSpec;
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		final String serverUrl = configPortObjectSpec.getUrl();
		String path = "/deleted_entities/{collection_id}";
		// Example: with collection id "people", path becomes "/deleted_entities/people";
		// String.valueOf turns a null id into the text "null".
		path = path.replace("{collection_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.collectionId())));
		// HttpUrl.parse returns null when the joined string is not an http or https URL, so
		// newBuilder would then throw.
		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		// Each optional parameter is added only when its flag is set; for example, with only limit
		// enabled at 50 the query is just "?limit=50".
		if (nodeSettings.beforeIdEnabled()) {
			urlBuilder.addQueryParameter("before_id", String.valueOf(nodeSettings.beforeId()));
		}
		if (nodeSettings.afterIdEnabled()) {
			urlBuilder.addQueryParameter("after_id", String.valueOf(nodeSettings.afterId()));
		}
		if (nodeSettings.limitEnabled()) {
			urlBuilder.addQueryParameter("limit", String.valueOf(nodeSettings.limit()));
		}
		if (nodeSettings.deletedAtOrderEnabled()) {
			urlBuilder.addQueryParameter("deleted_at_order", String.valueOf(nodeSettings.deletedAtOrder()));
		}
		final HttpUrl url = urlBuilder.build();
		// GET carries no body, and OkHttp requires a null body for that method.
		final RequestBody requestBody = null;
		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);
		// Logged lines go to the debug level. With the BODY level set below, full headers and
		// payloads are logged, except X-cb-user-key, whose value is redacted.
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("X-cb-user-key");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		final OkHttpClient client = clientBuilder.build();
		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		requestBuilder.method("GET", requestBody);
		// The same media type is passed to the mapper when building the table and the spec, so the
		// request and the parsing agree.
		requestBuilder.header("accept", getResponseType());
		final Request request = requestBuilder.build();
		final Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		// This is a blocking call; network failures surface as IOException from execute.
		final Response response = call.execute();
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			// Reading the body consumes it, which is acceptable here because the method throws
			// right after.
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}
		final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
		// The number of outputs follows the number of input ports, and the config object is
		// forwarded so later nodes can reuse the same connection.
		if (getNrInPorts() == 0) {
			return new PortObject[] {responseTable};
		} else {
			return new PortObject[] {responseTable, inObjects[0]};
		}
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			// The original validation message is replaced by a generic prompt to configure the
			// node.
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
		// The spec depends only on the selected mapper and the fixed media type, so it can be
		// computed before any request is sent.
		final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] {responseSpec};
		} else {
			return new PortObjectSpec[] {responseSpec, inSpecs[0]};
		}
	}

	/**
	 * No internal state is kept beyond the settings, so there is nothing to load or save here.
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
	 * Nothing is checked here; any settings that loadSettingsFrom accepts are taken as they are.
	 */
	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
	}

	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}

	/**
	 * The model keeps nothing between executions other than its settings, so there is nothing to
	 * reset.
	 */
	@Override
	protected void reset() {
	}

	/**
	 * Sent as the accept header and given to the mapper, so both always use JSON.
	 */
	private String getResponseType() {
		return "application/json";
	}
}
