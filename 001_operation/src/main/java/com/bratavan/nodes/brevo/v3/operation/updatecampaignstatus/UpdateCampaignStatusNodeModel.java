/*
 * Sends one HTTP PUT to a campaign's status endpoint and turns the reply into a table. configure
 * checks the settings and predicts the output specs. execute takes the server URL and interceptors
 * from the input config port, fills the campaign id into the path, sends the stored JSON body, and
 * passes a successful response to the selected mapper. Settings reach the model through
 * loadValidatedSettingsFrom and go back out through saveSettingsTo; nothing is kept between runs.
 */
package com.bratavan.nodes.brevo.v3.operation.updatecampaignstatus;

import com.bratavan.nodes.brevo.v3.Utils;
import com.bratavan.nodes.brevo.v3.port.ConfigPortObjectSpec;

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
 * This is the model implementation of UpdateCampaignStatus.
 */
class UpdateCampaignStatusNodeModel extends NodeModel {
	private static final NodeLogger LOGGER = NodeLogger.getLogger(UpdateCampaignStatusNodeModel.class);
	private final UpdateCampaignStatusNodeSettings nodeSettings = new UpdateCampaignStatusNodeSettings();

	protected UpdateCampaignStatusNodeModel(final PortType[] inPorts,
			final PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects,
			final ExecutionContext exec) throws Exception {
		// The connection config comes from the upstream port's spec; with no input port, the
		// default spec is used.
		final ConfigPortObjectSpec configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT
				: (ConfigPortObjectSpec) inObjects[0].getSpec();
		final var serverUrl = configPortObjectSpec.getUrl();
		var path = "/emailCampaigns/{campaignId}/status";
		// The id is encoded as a path component before substitution; for example, id 42 gives
		// "/emailCampaigns/42/status", which is appended to the server URL. The result must be a
		// URL that HttpUrl.parse accepts.
		path = path.replace("{campaignId}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.campaignId())));
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

		HttpUrl url = urlBuilder.build();
		RequestBody requestBody = RequestBody.create(new byte[0], null);

		// The stored body is sent as is, labelled application/json, and its content is not checked
		// here.
		requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));
		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// Interceptors supplied by the config port are added before the logging interceptor.
		configPortObjectSpec.addInterceptors(clientBuilder);

		// Logs the full request and response, bodies included, at debug level, with the value of
		// the api-key header redacted.
		final var loggingInterceptor = new HttpLoggingInterceptor(line -> LOGGER.debug(line));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("api-key");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		final OkHttpClient client = clientBuilder.build();

		final var requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");

		requestBuilder.method("PUT", requestBody);
		Request request = requestBuilder.build();
		final Call call = client.newCall(request);

		exec.setProgress("Receiving response");

		// This is a blocking call on the executing thread.
		final Response response = call.execute();
		// For any non-2xx status, the response body text, if there is any, is added to the
		// message, and the node fails with an IOException.
		if (!response.isSuccessful()) {
			var message = "Encountered HTTP status " + response.code();
			final var bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}
		// The mapper is looked up from the stored result-format identifier.
		final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObject[] {responseTable};
		} else {
			// The input config object is passed through unchanged as the second output.
			return new PortObject[] {responseTable, inObjects[0]};
		}
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
			throws InvalidSettingsException {
		try {
			// Any validation error is replaced with a general prompt to configure the node.
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
		}

		// The spec comes from the same mapper and response type that execute uses, so the
		// predicted spec matches the table produced.
		final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] {responseSpec};
		} else {
			return new PortObjectSpec[] {responseSpec, inSpecs[0]};
		}
	}

	@Override
	protected void loadInternals(final File nodeInternDir,
			final ExecutionMonitor exec) throws IOException,
			CanceledExecutionException {

	}

	@Override
	protected void saveInternals(final File nodeInternDir,
			final ExecutionMonitor exec) throws IOException,
			CanceledExecutionException {

	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	/**
	 * All checking happens in configure, so any settings are accepted here.
	 */
	@Override
	protected void validateSettings(final NodeSettingsRO settings)
			throws InvalidSettingsException {
	}

	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
			throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {

	}

	/**
	 * Returns an empty response type, which both configure and execute pass to the mapper.
	 */
	private String getResponseType() {
		return "";
	}
}
