/*
 * Runs one GET against the embeddings usage path of a configurable server and turns the response
 * into a KNIME table. The base URL and extra interceptors come from the configuration port spec
 * when an input port exists, otherwise from ConfigPortObjectSpec.DEFAULT. Each optional query
 * parameter is added only when its enabled flag is set, and list parameters are repeated once per
 * element. configure and execute read the same nodeSettings instance, mapper and response type, so
 * the announced spec and the produced table come from one mapper, and with an input port its
 * object passes through as the second output.
 */
package com.bratavan.nodes.openai.v1.operation.usageembeddings;

import com.bratavan.nodes.openai.v1.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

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

class UsageEmbeddingsNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(UsageEmbeddingsNodeModel.class);

	/**
	 * Filled by loadValidatedSettingsFrom and read by configure, execute and saveSettingsTo.
	 */
	private final UsageEmbeddingsNodeSettings nodeSettings = new UsageEmbeddingsNodeSettings();

	protected UsageEmbeddingsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

		final ConfigPortObjectSpec configPortObjectSpec;
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		}
		else {
			// With an input port, its spec must be a ConfigPortObjectSpec, or this cast throws
			// ClassCastException.
			configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
		}

		final String serverUrl = configPortObjectSpec.getUrl();
		final String path = "/organization/usage/embeddings";

		// The path is appended by plain concatenation, so a base ending in /v1 gives
		// .../v1/organization/usage/embeddings. HttpUrl.parse returns null unless the combined
		// string is an absolute http or https URL, so the spec's URL must be one.
		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		// start_time is sent on every request, while each other parameter depends on its enabled
		// flag.
		urlBuilder.addQueryParameter("start_time", String.valueOf(nodeSettings.startTime()));
		if (nodeSettings.endTimeEnabled()) {
			urlBuilder.addQueryParameter("end_time", String.valueOf(nodeSettings.endTime()));
		}
		if (nodeSettings.bucketWidthEnabled()) {
			urlBuilder.addQueryParameter("bucket_width", String.valueOf(nodeSettings.bucketWidth()));
		}
		if (nodeSettings.projectIdsEnabled()) {
			// Each element becomes its own parameter, so {"a","b"} gives
			// project_ids=a&project_ids=b, and an enabled but empty array adds nothing.
			// addQueryParameter percent-encodes each value.
			Arrays.stream(nodeSettings.projectIds()).forEach(v -> urlBuilder.addQueryParameter("project_ids", v));
		}
		if (nodeSettings.userIdsEnabled()) {
			Arrays.stream(nodeSettings.userIds()).forEach(v -> urlBuilder.addQueryParameter("user_ids", v));
		}
		if (nodeSettings.apiKeyIdsEnabled()) {
			Arrays.stream(nodeSettings.apiKeyIds()).forEach(v -> urlBuilder.addQueryParameter("api_key_ids", v));
		}
		if (nodeSettings.modelsEnabled()) {
			Arrays.stream(nodeSettings.models()).forEach(v -> urlBuilder.addQueryParameter("models", v));
		}
		if (nodeSettings.groupByEnabled()) {
			Arrays.stream(nodeSettings.groupBy()).forEach(v -> urlBuilder.addQueryParameter("group_by", v));
		}
		if (nodeSettings.limitEnabled()) {
			urlBuilder.addQueryParameter("limit", String.valueOf(nodeSettings.limit()));
		}
		if (nodeSettings.pageEnabled()) {
			urlBuilder.addQueryParameter("page", String.valueOf(nodeSettings.page()));
		}



		final HttpUrl url = urlBuilder.build();
		final RequestBody requestBody = null;

		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// The spec's interceptors are registered before the logging interceptor, so the logged
		// request already carries whatever they add.
		configPortObjectSpec.addInterceptors(clientBuilder);
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// keep the API key out of the debug log
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		final OkHttpClient client = clientBuilder.build();
		final Request.Builder requestBuilder = new Request.Builder();

		requestBuilder.url(url);
		exec.setProgress("Sending request");
		// A GET must carry a null body, because OkHttp rejects a non-null body for that method.
		requestBuilder.method("GET", requestBody);

		requestBuilder.header("accept", getResponseType());

		final Request request = requestBuilder.build();
		final Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		// Blocking call on the executing thread.
		final Response response = call.execute();

		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			// The error body is read fully into the message, so status 401 with body {"e":1} gives
			// "Encountered HTTP status 401: {"e":1}". An empty body leaves just the status.
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) { message += ": " + bodyString;}
			throw new IOException(message);
		}

		// Reached only on success: the mapper receives the open response and the same response
		// type that was sent as accept.
		final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		}
		else {
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {

		// Any validation failure is replaced by one generic message, and the original detail is
		// dropped.
		try {nodeSettings.validateSettings();} catch (final InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}

		final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec};
		}
		else {
			return new PortObjectSpec[] { responseSpec , inSpecs[0]};
		}
	}

	@Override
	protected void loadInternals(File nodeInternDir, ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
		// nothing to do
	}

	@Override
	protected void saveInternals(File nodeInternDir, ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
		// nothing to do
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
		// nothing to do
	}

	/**
	 * Loads without a separate check, since validateSettings accepts everything. The values are
	 * next checked when configure validates them.
	 */
	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {
		// nothing to do
	}

	/**
	 * Single source for both the accept header and the content type the mapper is told to expect.
	 */
	private String getResponseType() {return "application/json";}
}
