/*
 * Fetches one email campaign by id with a GET request and returns the reply as a table. The path
 * template is filled with the URL-encoded campaign id, and a statistics query parameter is added
 * only when enabled. The client is built with the configuration port's interceptors plus debug
 * logging at body level. A successful response goes through the response mapper selected in the
 * settings. Any other status becomes an IOException that carries the status and body. configure
 * derives the output spec from the same mapper, and the input configuration is passed through as
 * the second output.
 */
package com.bratavan.nodes.brevo.v3.operation.getemailcampaign;

import com.bratavan.nodes.brevo.v3.Utils;
import com.bratavan.nodes.brevo.v3.port.ConfigPortObjectSpec;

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

class GetEmailCampaignNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetEmailCampaignNodeModel.class);

	/**
	 * Filled by loadValidatedSettingsFrom from what the dialog saved; execute and configure read
	 * from it.
	 */
	private final GetEmailCampaignNodeSettings nodeSettings = new GetEmailCampaignNodeSettings();

	/**
	 * Constructor for the node model.
	 */
	protected GetEmailCampaignNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

		final ConfigPortObjectSpec configPortObjectSpec;
		// Keeps the output count matching the ports: the table alone with no input, otherwise the
		// table plus the configuration.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}

		final String serverUrl = configPortObjectSpec.getUrl();
		String path = "/emailCampaigns/{campaignId}";
		// Example: campaign id 42 turns the template into "/emailCampaigns/42". Encoding keeps the
		// id inside a single path segment.
		path = path.replace("{campaignId}",
				Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.campaignId())));

		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		// When the checkbox is off, the parameter is left out entirely even though a statistics
		// value is still stored. For a selected value v, the URL ends in
		// "/emailCampaigns/42?statistics=v".
		if (nodeSettings.statisticsEnabled()) {
			urlBuilder.addQueryParameter("statistics", String.valueOf(nodeSettings.statistics()));
		}

		HttpUrl url = urlBuilder.build();
		RequestBody requestBody = null;

		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// Interceptors from the configuration are registered before the logging interceptor is
		// added as a network interceptor.
		configPortObjectSpec.addInterceptors(clientBuilder);
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
				message -> LOGGER.debug(message));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// Only the api-key header is masked in the debug log; request and response bodies are
		// still logged in full.
		loggingInterceptor.redactHeader("api-key");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		OkHttpClient client = clientBuilder.build();

		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);

		exec.setProgress("Sending request");
		requestBuilder.method("GET", requestBody);

		requestBuilder.header("accept", getResponseType());
		Request request = requestBuilder.build();

		Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		// Blocks until the reply arrives. Connection failures throw IOException from this call.
		Response response = call.execute();

		if (response.isSuccessful()) {
			final BufferedDataTable responseTable = nodeSettings.getResponseMapper()//
					.getTable(exec, response, getResponseType());
			if (getNrInPorts() == 0) {
				return new PortObject[] { responseTable };
			} else {
				return new PortObject[] { responseTable, inObjects[0] };
			}
		} else {
			String message = "Encountered HTTP status " + response.code();
			// The body text is appended when it is non-empty, e.g. "Encountered HTTP status 404:
			// <body>".
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		try {
			// Any detail from validation is replaced by one generic message telling the user to
			// configure the node.
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}

		final DataTableSpec responseSpec = nodeSettings.getResponseMapper()//
				.getSpec(getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
	}

	@Override
	protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
		// no internals needed

	}

	@Override
	protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
		// no internals needed
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
		// no validation needed
	}

	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {
		// no operation, no state
	}

	/**
	 * Used as the accept header and as the format passed to the mapper in both execute and
	 * configure.
	 */
	private String getResponseType() {
		return "application/json";
	}

}
