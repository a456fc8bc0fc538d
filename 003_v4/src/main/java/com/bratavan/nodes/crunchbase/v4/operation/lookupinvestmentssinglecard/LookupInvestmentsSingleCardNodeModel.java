/*
 * Sends one HTTP GET to a card endpoint for a single investment entity and turns the JSON reply
 * into a KNIME table. A settings object supplies the two path ids, the optional query parameters
 * and the result format. configure validates those settings and publishes the output spec without
 * contacting the server. execute builds the URL, the OkHttp client and the request, sends it, and
 * hands the response to the mapper chosen by the result format. An optional first input port
 * supplies the server URL and client interceptors and is passed through unchanged as a second
 * output; with no input port the default configuration is used and only the table is output.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupinvestmentssinglecard;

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

class LookupInvestmentsSingleCardNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(LookupInvestmentsSingleCardNodeModel.class);

	/**
	 * One settings instance shared by configure and execute; its values change only in
	 * loadValidatedSettingsFrom, so both methods see the last loaded settings.
	 */
	private final LookupInvestmentsSingleCardNodeSettings nodeSettings = new LookupInvestmentsSingleCardNodeSettings();

	protected LookupInvestmentsSingleCardNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
		final ConfigPortObjectSpec configPortObjectSpec;
		// The port count is fixed when the node is built, so this branch picks the same arity here
		// and when choosing outputs below; with a port, its spec is cast and must be a
		// ConfigPortObjectSpec.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}

		final String serverUrl = configPortObjectSpec.getUrl();
		// path
		String path = "/entities/investments/{entity_id}/cards/{card_id}";
		// Each id is encoded before substitution so it stays one path segment; String.valueOf
		// would turn a null id into "null", but configure rejects null or empty ids.
		path = path.replace("{entity_id}",
				Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.entityId())));
		path = path.replace("{card_id}",
				Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.cardId())));
		// query parameters
		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		// Each optional parameter is added only when its flag is on, and the value is not checked;
		// for example limit enabled with 10 appends limit=10, while a disabled limit is never
		// sent.
		if (nodeSettings.cardFieldIdsEnabled()) {
			urlBuilder.addQueryParameter("card_field_ids", String.valueOf(nodeSettings.cardFieldIds()));
		}
		if (nodeSettings.afterIdEnabled()) {
			urlBuilder.addQueryParameter("after_id", String.valueOf(nodeSettings.afterId()));
		}
		if (nodeSettings.beforeIdEnabled()) {
			urlBuilder.addQueryParameter("before_id", String.valueOf(nodeSettings.beforeId()));
		}
		if (nodeSettings.orderEnabled()) {
			urlBuilder.addQueryParameter("order", String.valueOf(nodeSettings.order()));
		}
		if (nodeSettings.limitEnabled()) {
			urlBuilder.addQueryParameter("limit", String.valueOf(nodeSettings.limit()));
		}
		final HttpUrl url = urlBuilder.build();

		// body
		final RequestBody requestBody = null;
		// client with configured interceptors and request logging
		final okhttp3.OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);
		// Logs whole requests and responses at debug level with the X-cb-user-key header value
		// masked; as a network interceptor it sees the request as it goes on the wire.
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("X-cb-user-key");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		final OkHttpClient client = clientBuilder.build();

		// create request
		final okhttp3.Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		// GET takes no body, so the request body stays null.
		requestBuilder.method("GET", requestBody);
		// The same type string is passed to the mapper below, so the request and the parsing agree
		// on JSON.
		requestBuilder.header("accept", getResponseType());
		final Request request = requestBuilder.build();

		// execute request and retrieve response
		final Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		// Blocks the executing thread; network failures surface as IOException and fail the node.
		final Response response = call.execute();
		// Non-2xx replies fail the node; for example a 404 with body "{}" yields "Encountered HTTP
		// status 404: {}", and an empty body adds no suffix.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message = message + ": " + bodyString;
			}
			throw new IOException(message);
		}

		// The selected mapper builds the table, whose columns match the spec it gave in configure.
		final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response,
				getResponseType());
		// The output arity mirrors the input so downstream nodes can reuse the configuration.
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

	@Override
	protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
	}

	@Override
	protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		try {
			// Any specific message, such as which id is missing, is replaced by one generic
			// message.
			nodeSettings.validateSettings();
		} catch (final InvalidSettingsException ex) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}

		// The spec comes from the mapper alone, so no request is made while configuring.
		final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
	}

	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		// validateSettings accepts everything, so loading does no checks; missing keys fall back
		// to the defaults in loadSettingsFrom.
		nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {
	}

	/**
	 * A single content type, used for the accept header and for every mapper call.
	 */
	private String getResponseType() {
		return "application/json";
	}
}
