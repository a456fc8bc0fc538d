/*
 * Sends a POST to the queue path of the API whose base URL and request interceptors come from the
 * configuration spec on the first input port. The URI and, when enabled, the device ID go along as
 * query parameters. A non-successful response aborts with an IOException carrying the status code
 * and body; a successful one is turned into a table by the response mapper chosen in the settings.
 * configure validates the settings and asks the same mapper for the output spec. Both methods pass
 * the input configuration on as the second output when an input port exists.
 */
package com.bratavan.nodes.spotify.v1.operation.addtoqueue;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObjectSpec;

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
 * <code>NodeModel</code> for the add-to-queue node.
 * Adds an item to the playback queue via the Spotify Web API.
 */
class AddToQueueNodeModel extends NodeModel {

	/**
	 * Debug sink for the HTTP logging interceptor.
	 */
	private static final NodeLogger LOGGER = NodeLogger.getLogger(AddToQueueNodeModel.class);

	private final AddToQueueNodeSettings nodeSettings = new AddToQueueNodeSettings();

	/**
	 * Constructor for the node model.
	 * @param inPorts input ports
	 * @param outPorts output ports
	 */
	protected AddToQueueNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected PortObject[] execute(final PortObject[] inObjects,
			final ExecutionContext exec) throws Exception {
		final ConfigPortObjectSpec configPortObjectSpec;
		// With no input ports the default spec supplies URL and interceptors; the factory always
		// creates one input, so normally the spec comes from the input.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			// The input port type is ConfigPortObject, so its spec is cast to
			// ConfigPortObjectSpec.
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		final String serverUrl = configPortObjectSpec.getUrl();
		final HttpUrl url;
		final String path = "/me/player/queue";
		// HttpUrl.parse returns null for text that is not a valid HTTP URL, and newBuilder then
		// throws a NullPointerException.
		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        // addQueryParameter percent-encodes reserved characters in the value.
        urlBuilder.addQueryParameter("uri", String.valueOf(nodeSettings.uri()));
        // device_id is sent only when the checkbox was ticked; its text is sent as stored, without
        // an emptiness check.
        if (nodeSettings.deviceIdEnabled()) {
            urlBuilder.addQueryParameter("device_id", String.valueOf(nodeSettings.deviceId()));
        }
        url = urlBuilder.build();

		final RequestBody requestBody;
		// OkHttp requires a non-null body for POST, so an empty body with no media type is used.
		requestBody = RequestBody.create(new byte[0], null);

		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);
		// As a network interceptor it runs after the application interceptors added above, so at
		// debug level it logs headers and bodies as they are actually sent.
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// keep credentials out of the debug log
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		final OkHttpClient client = clientBuilder.build();
        final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		requestBuilder.method("POST", requestBody);
		final Request request = requestBuilder.build();
		final Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		// Blocks until the response arrives; network failures throw IOException from here.
		final Response response = call.execute();
		// isSuccessful covers codes 200 to 299, and anything else fails the node; a 404 with body
		// X gives "Encountered HTTP status 404: X", and without a body the message stops after the
		// code.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}
		// getTable receives the same response type as getSpec in configure, so the executed table
		// matches the configured spec.
		final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
		// The output count follows the input count, matching what configure returns.
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
			throws InvalidSettingsException {
		// Any specific validation message is replaced by one generic prompt, so the user is not
		// told which field is missing.
		try {
			nodeSettings.validateSettings();
		} catch (final InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
		}
		final DataTableSpec responseSpec;
		responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			// Forwarding the input spec lets downstream nodes configure before this node executes.
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void loadInternals(final File internDir,
			final ExecutionMonitor exec) throws IOException,
	CanceledExecutionException {

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void saveInternals(final File internDir,
			final ExecutionMonitor exec) throws IOException,
	CanceledExecutionException {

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
	protected void validateSettings(final NodeSettingsRO settings)
			throws InvalidSettingsException {

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
			throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void reset() {

	}

	/**
	 * Constant value given to both getSpec and getTable, which keeps configure and execute
	 * consistent.
	 */
	private String getResponseType() {
		return "";
	}
}
