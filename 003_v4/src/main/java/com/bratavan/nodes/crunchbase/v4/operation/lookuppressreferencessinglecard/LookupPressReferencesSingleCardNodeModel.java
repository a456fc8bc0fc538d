/*
 * Executes the node by sending one GET request for a press reference card to the server URL from
 * the incoming configuration, then turning the JSON response into a table. execute builds the path
 * and query from nodeSettings and creates an HTTP client with the configuration's interceptors
 * plus a debug logger. It hands a successful response to the selected response mapper. configure
 * only checks the settings and asks the same mapper for the table spec. Settings arrive through
 * loadValidatedSettingsFrom and are written out by saveSettingsTo.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookuppressreferencessinglecard;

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

class LookupPressReferencesSingleCardNodeModel extends NodeModel {
	
	private final static NodeLogger LOGGER = NodeLogger.getLogger(LookupPressReferencesSingleCardNodeModel.class);
	private final LookupPressReferencesSingleCardNodeSettings nodeSettings = new LookupPressReferencesSingleCardNodeSettings();
	

	protected LookupPressReferencesSingleCardNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
		// With no input port the default spec supplies the server URL; the factory creates one
		// input port, so the spec normally comes from inObjects[0].
		final ConfigPortObjectSpec configPortObjectSpec = getNrInPorts() == 0
				? ConfigPortObjectSpec.DEFAULT
				: (ConfigPortObjectSpec) inObjects[0].getSpec();
		final String serverUrl = configPortObjectSpec.getUrl();

		// Each placeholder is replaced with its id after Utils.encodeUrlPathComponent. For
		// example, entity id abc and card id fields give
		// /entities/press_references/abc/cards/fields, which is appended to the server URL.
		String path = "/entities/press_references/{entity_id}/cards/{card_id}";
		path = path.replace("{entity_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.entityId())));
		path = path.replace("{card_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.cardId())));
		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		// Each optional parameter is added only when its flag is set, in this fixed order; with
		// only limit enabled at 50 the query is ?limit=50.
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
		
		final RequestBody requestBody = null;
		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// The configuration's interceptors go on first. The logger is a network interceptor, so it
		// writes requests and responses as sent, bodies included, to the debug log. The
		// X-cb-user-key header value is redacted there.
		configPortObjectSpec.addInterceptors(clientBuilder);
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
				logMessage -> LOGGER.debug(logMessage));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("X-cb-user-key");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		final OkHttpClient client = clientBuilder.build();
		
		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);

		exec.setProgress("Sending request");

		// A GET carries no body, hence the null request body.
		requestBuilder.method("GET", requestBody);
		// The same JSON media type is sent as accept and later given to the mapper, so the request
		// and the parsing agree.
		requestBuilder.header("accept", getResponseType());
		final Request request = requestBuilder.build();

		final Call call = client.newCall(request);

		exec.setProgress("Receiving response");

		final Response response = call.execute();

		// Any non-2xx status fails the node with an IOException naming the status code, with the
		// response body appended when it is non-empty.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		// Output order matches the factory's ports: the table first, then the unchanged input
		// configuration.
		final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

	
	/**
	 * Any validation failure is replaced by one generic message, dropping its detail. The output
	 * spec comes from the mapper without contacting the server.
	 */
	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		try {
			nodeSettings.validateSettings();
		} catch (final InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
		final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
	}
	
	
	@Override
	protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
		// nothing to do
	}

	
	@Override
	protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
		// nothing to do
	}

	
	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	
	/**
	 * No checks happen here, so loadValidatedSettingsFrom accepts any stored settings; incomplete
	 * ones are caught later in configure.
	 */
	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
		// nothing to validate
	}

	
	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}

	
	@Override
	protected void reset() {
		// nothing to do
	}

	
	private String getResponseType() {
		return "application/json";
	}
}
