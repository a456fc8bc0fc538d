/*
 * Sends one GET request to the inbound events path of the server URL taken from the incoming
 * config port. A query parameter is added only for each setting whose enable flag is set, and the
 * JSON response is turned into a table by the selected ResponseMapper. configure validates the
 * settings and asks the same mapper for the output spec, so configure and execute agree on the
 * table layout. Settings live in one settings object, filled by loadValidatedSettingsFrom and
 * written by saveSettingsTo; no internals are stored. When an input port exists, its config object
 * is passed through unchanged as the second output.
 */
package com.bratavan.nodes.brevo.v3.operation.getinboundemailevents;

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

/**
 * This is the model implementation of GetInboundEmailEvents.
 * Retrieves inbound email events.
 *
 */
class GetInboundEmailEventsNodeModel extends NodeModel {

	static private final NodeLogger LOGGER = NodeLogger.getLogger(GetInboundEmailEventsNodeModel.class);
    
    private final GetInboundEmailEventsNodeSettings nodeSettings = new GetInboundEmailEventsNodeSettings();

    /**
     * Constructor for the node model.
     */
    protected GetInboundEmailEventsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
		final ConfigPortObjectSpec configPortObjectSpec;
		// With the factory's fixed layout of one input port, the else branch is taken; DEFAULT
		// covers a model built without inputs.
		if(getNrInPorts() == 0 ) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		final String serverUrl = configPortObjectSpec.getUrl();
		final var path = "/inbound/events";
		// Path and server URL are joined as plain strings, so a server URL ending in a slash gives
		// a double slash. HttpUrl.parse returns null for a string it cannot parse, which makes
		// newBuilder throw a NullPointerException.
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		// addQueryParameter percent-encodes each value. String.valueOf turns a null setting into
		// the text "null", and an enabled empty field sends an empty value. For example, limit
		// enabled at 50 with sort disabled adds limit=50 and no sort parameter.
		if (nodeSettings.senderEnabled()) {
			urlBuilder.addQueryParameter("sender", String.valueOf(nodeSettings.sender()));
		}
		if (nodeSettings.startDateEnabled()) {
			urlBuilder.addQueryParameter("startDate", String.valueOf(nodeSettings.startDate()));
		}
		if (nodeSettings.endDateEnabled()) {
			urlBuilder.addQueryParameter("endDate", String.valueOf(nodeSettings.endDate()));
		}
		if (nodeSettings.limitEnabled()) {
			urlBuilder.addQueryParameter("limit", String.valueOf(nodeSettings.limit()));
		}
		if (nodeSettings.offsetEnabled()) {
			urlBuilder.addQueryParameter("offset", String.valueOf(nodeSettings.offset()));
		}
		if (nodeSettings.sortEnabled()) {
			urlBuilder.addQueryParameter("sort", String.valueOf(nodeSettings.sort()));
		}
		final HttpUrl url = urlBuilder.build();
		// GET must have a null body; OkHttp's Request.Builder.method throws
		// IllegalArgumentException if a body is given for GET.
		final RequestBody requestBody = null;
		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logLine -> LOGGER.debug(logLine));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("api-key");
		// As a network interceptor, the logger sees the request as it goes over the connection.
		// Level BODY logs headers and bodies at debug level, with the api-key header's value
		// redacted.
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		OkHttpClient client = clientBuilder.build();
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		requestBuilder.method("GET", requestBody);
		// The accept header and the mapper below use the same media type from getResponseType.
		requestBuilder.header("accept", getResponseType());
		Request request = requestBuilder.build();
		Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		// Synchronous call; it blocks the execution thread until the response arrives or an
		// IOException is raised.
		Response response = call.execute();
		// Any non-2xx status fails the node. The message has the code and, if the body is
		// non-empty, the body text, for example "Encountered HTTP status 400: " followed by the
		// server's body.
		if (!response.isSuccessful()) {
			var message = "Encountered HTTP status " + response.code();
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}
		BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
		if(getNrInPorts() == 0) {
			return new PortObject[] {responseTable};
		} else {
			return new PortObject[] {responseTable, inObjects[0]};
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		// Any validation failure is replaced by a generic message, so the original detail is not
		// shown.
		try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
		DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		if(getNrInPorts() == 0) {
			return new PortObjectSpec[] {responseSpec};
		} else {
			return new PortObjectSpec[] {responseSpec, inSpecs[0]};
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void reset() {
	}

	/**
	 * Fixed JSON media type, used both as the accept header and as the mapper's format argument in
	 * configure and execute.
	 */
	private String getResponseType() {
		return "application/json";
	}
}
