/*
 * Calls a REST endpoint to fetch a single replay and turns the response into a KNIME table.
 * execute reads the server URL from the incoming config spec and fills the organization and replay
 * id into the URL path. It appends only the query parameters whose enabled flag is set, then sends
 * a GET with an OkHttp client that carries the config's interceptors and a debug logger. A
 * successful response goes to the selected ResponseMapper to build the table, and the input config
 * object is passed on unchanged. configure checks the settings, which arrive through
 * loadValidatedSettingsFrom, and derives the output specs the same way.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveareplayinstance;

import com.bratavan.nodes.sentry.v0.Utils;
import com.bratavan.nodes.sentry.v0.port.ConfigPortObjectSpec;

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

class RetrieveAReplayInstanceNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(RetrieveAReplayInstanceNodeModel.class);
	/**
	 * Model-side settings, filled from the framework by loadValidatedSettingsFrom. They are
	 * separate from the dialog's instance.
	 */
	private final RetrieveAReplayInstanceNodeSettings nodeSettings;

	protected RetrieveAReplayInstanceNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts);
		this.nodeSettings = new RetrieveAReplayInstanceNodeSettings();
	}

	@Override
	protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
		// Uses the DEFAULT spec only when there is no input port. With the factory's single config
		// input, the spec of inObjects[0] is used.
		ConfigPortObjectSpec configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec) inObjects[0].getSpec();
		String serverUrl = configPortObjectSpec.getUrl();

		String path = "/api/0/organizations/{organization_id_or_slug}/replays/{replay_id}/";

		// Both placeholders are replaced with percent-encoded values. String.valueOf turns a null
		// setting into the text "null".
		path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
		path = path.replace("{replay_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.replayId())));

		// serverUrl plus path must form a valid http or https URL. HttpUrl.parse returns null
		// otherwise, and newBuilder then throws NullPointerException.
		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		if (nodeSettings.statsPeriodEnabled()) {
			urlBuilder.addQueryParameter("statsPeriod", String.valueOf(nodeSettings.statsPeriod()));
		}
		if (nodeSettings.startEnabled()) {
			urlBuilder.addQueryParameter("start", String.valueOf(nodeSettings.start()));
		}
		if (nodeSettings.endEnabled()) {
			urlBuilder.addQueryParameter("end", String.valueOf(nodeSettings.end()));
		}
		if (nodeSettings.fieldEnabled()) {
			// Array settings become repeated parameters. For example, field values {"a","b"} give
			// "field=a&field=b", and an empty array adds nothing even when enabled.
			Arrays.stream(nodeSettings.field()).forEach(value -> urlBuilder.addQueryParameter("field", value));
		}
		if (nodeSettings.projectEnabled()) {
			Arrays.stream(nodeSettings.project()).forEach(value -> urlBuilder.addQueryParameter("project", value));
		}
		if (nodeSettings.environmentEnabled()) {
			urlBuilder.addQueryParameter("environment", String.valueOf(nodeSettings.environment()));
		}
		if (nodeSettings.sortEnabled()) {
			urlBuilder.addQueryParameter("sort", String.valueOf(nodeSettings.sort()));
		}
		if (nodeSettings.queryEnabled()) {
			urlBuilder.addQueryParameter("query", String.valueOf(nodeSettings.query()));
		}
		if (nodeSettings.perPageEnabled()) {
			// The setting perPage is sent under the key "per_page" as a decimal string.
			urlBuilder.addQueryParameter("per_page", String.valueOf(nodeSettings.perPage()));
		}
		if (nodeSettings.cursorEnabled()) {
			urlBuilder.addQueryParameter("cursor", String.valueOf(nodeSettings.cursor()));
		}
		HttpUrl url = urlBuilder.build();

		// GET requests must not carry a body in OkHttp, so null is passed to method below.
		RequestBody requestBody = null;

		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

		// The config's interceptors are added before the logging interceptor.
		configPortObjectSpec.addInterceptors(clientBuilder);

		// Level.BODY writes full request and response bodies to the debug log.
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// keep credentials out of the debug log
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);

		OkHttpClient client = clientBuilder.build();

		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		requestBuilder.method("GET", requestBody);
		// The same response type is passed to the mapper later, so the Accept header and the
		// parsing agree.
		requestBuilder.header("accept", getResponseType());

		Request request = requestBuilder.build();
		Call call = client.newCall(request);

		exec.setProgress("Receiving response");
		Response response = call.execute();
		// A non-2xx status fails the node with the response text attached. For example, a 404 with
		// body "x" gives "Encountered HTTP status 404: x", and an empty body gives just
		// "Encountered HTTP status 404".
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObject[]{responseTable};
		} else {
			// Passing on inObjects[0] unchanged lets later nodes reuse the same connection config.
			return new PortObject[]{responseTable, inObjects[0]};
		}
	}

	@Override
	protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		// Any validation failure is replaced by one generic message, which drops the original
		// detail.
		try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}

		// Uses the same mapper and response type as execute, so the spec matches the table it will
		// produce. The second spec mirrors the input spec.
		final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[]{responseSpec};
		} else {
			return new PortObjectSpec[]{responseSpec, inSpecs[0]};
		}
	}

	@Override
	protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
		// do nothing
	}

	@Override
	protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
		// do nothing
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	/**
	 * Nothing is checked here. Incomplete settings are still loaded and only rejected in
	 * configure.
	 */
	@Override
	protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
		// do nothing
	}

	@Override
	protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {
		// do nothing
	}

	/**
	 * Fixed media type used both for the Accept header and for choosing how the mapper reads the
	 * response.
	 */
	private String getResponseType() {
		return "application/json";
	}
}
