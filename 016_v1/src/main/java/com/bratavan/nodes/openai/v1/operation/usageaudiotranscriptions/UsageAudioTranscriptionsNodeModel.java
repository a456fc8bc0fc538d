/*
 * Sends a GET request to the organization audio transcription usage endpoint and turns the reply
 * into a data table. execute takes the server address and request interceptors from the config
 * spec on the optional input port, or uses a default one when there is no input. It adds the start
 * time and each enabled filter as query parameters and sends the call. A failing status raises an
 * IOException that carries the reply body, and a successful reply goes to the chosen response
 * mapper. configure and execute produce the same port layout: the table first, then the input
 * config passed through when there is an input.
 */
package com.bratavan.nodes.openai.v1.operation.usageaudiotranscriptions;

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

class UsageAudioTranscriptionsNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(UsageAudioTranscriptionsNodeModel.class);

	/**
	 * The model's only state; the framework fills it through loadValidatedSettingsFrom, and
	 * configure and execute read it.
	 */
	private final UsageAudioTranscriptionsNodeSettings nodeSettings = new UsageAudioTranscriptionsNodeSettings();

	protected UsageAudioTranscriptionsNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
		ConfigPortObjectSpec configPortObjectSpec;
		// The first input's spec must be a ConfigPortObjectSpec, or the cast throws
		// ClassCastException.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		final String serverUrl = configPortObjectSpec.getUrl();
		final String path = "/organization/usage/audio_transcriptions";

		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		// start_time is always sent; every other parameter is added only when its enabled flag is
		// set.
		urlBuilder.addQueryParameter("start_time", String.valueOf(nodeSettings.startTime()));
		if ((nodeSettings.endTimeEnabled())) {
			urlBuilder.addQueryParameter("end_time", String.valueOf(nodeSettings.endTime()));
		}
		if ((nodeSettings.bucketWidthEnabled())) {
			urlBuilder.addQueryParameter("bucket_width", String.valueOf(nodeSettings.bucketWidth()));
		}
		if (nodeSettings.projectIdsEnabled()) {
			// List filters repeat the key once per element, so project_ids ["a","b"] gives
			// project_ids=a&project_ids=b. An empty array adds nothing.
			Arrays.stream(nodeSettings.projectIds()).forEach(value -> urlBuilder.addQueryParameter("project_ids", value));
		}
		if (nodeSettings.userIdsEnabled()) {
			Arrays.stream(nodeSettings.userIds()).forEach(value -> urlBuilder.addQueryParameter("user_ids", value));
		}
		if (nodeSettings.apiKeyIdsEnabled()) {
			Arrays.stream(nodeSettings.apiKeyIds()).forEach(value -> urlBuilder.addQueryParameter("api_key_ids", value));
		}
		if (nodeSettings.modelsEnabled()) {
			Arrays.stream(nodeSettings.models()).forEach(value -> urlBuilder.addQueryParameter("models", value));
		}
		if (nodeSettings.groupByEnabled()) {
			Arrays.stream(nodeSettings.groupBy()).forEach(value -> urlBuilder.addQueryParameter("group_by", value));
		}
		if ((nodeSettings.limitEnabled())) {
			urlBuilder.addQueryParameter("limit", String.valueOf(nodeSettings.limit()));
		}
		if ((nodeSettings.pageEnabled())) {
			urlBuilder.addQueryParameter("page", String.valueOf(nodeSettings.page()));
		}

		final HttpUrl url = urlBuilder.build();
		// OkHttp rejects a body on a GET request, so the body passed to method below stays null.
		final RequestBody requestBody = null;

		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);
		// Logs full request and response bodies at debug level with the Authorization value
		// redacted. As a network interceptor it runs after the application interceptors, so it
		// also sees the headers they add.
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(log -> {LOGGER.debug(log);});
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		final OkHttpClient client = clientBuilder.build();

		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		requestBuilder.method("GET", requestBody);
		// getResponseType also drives the mapper in configure and after the call, so the accept
		// header and the table layout always use the same media type.
		requestBuilder.header("accept", getResponseType());

		final Request request = requestBuilder.build();

		final Call call = client.newCall(request);

		exec.setProgress("Receiving response");
		// Blocks until the reply arrives; network failures surface here as IOException.
		final Response response = call.execute();
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			// Reading the body consumes it; the message includes the body only when it is
			// non-empty.
			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		// The mapper is chosen from the stored identifier and turns the successful reply into the
		// output table.
		BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response,getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			// The incoming config object is forwarded unchanged, so downstream nodes can reuse the
			// same connection settings.
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

	@Override
	protected void reset() {}

	@Override
	protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		try {
			// Any validation detail is replaced by a generic prompt to configure the node.
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
		}

		// The output spec comes from the mapper and the response type alone, so no request is made
		// during configure.
		DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
	}

	@Override
	protected void loadInternals(File nodeInternDir, ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {}

	@Override
	protected void saveInternals(File nodeInternDir, ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) {
		this.nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {}

	@Override
	protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
		this.nodeSettings.loadSettingsFrom(settings);
	}

	private String getResponseType() {
		return "application/json";
	}
}
