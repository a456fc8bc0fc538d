/*
 * Sends a pause-playback request. configure checks the settings and derives the output specs.
 * execute builds a PUT to the pause path on the server URL taken from the incoming configuration,
 * optionally adds a device_id query parameter, and sends the request through an OkHttp client. A
 * failed status becomes an IOException, and a successful response is turned into a table by the
 * mapper chosen in the settings. loadValidatedSettingsFrom fills the shared settings object, which
 * configure and execute then read, and the configuration input is passed on unchanged as the
 * second output.
 */
package com.bratavan.nodes.spotify.v1.operation.pauseausersplayback;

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

class PauseAUsersPlaybackNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(PauseAUsersPlaybackNodeModel.class);

	private final PauseAUsersPlaybackNodeSettings nodeSettings = new PauseAUsersPlaybackNodeSettings();

	protected PauseAUsersPlaybackNodeModel(final PortType[] inPorts,
										   final PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects,
								   final ExecutionContext exec) throws Exception {
		final ConfigPortObjectSpec configPortObjectSpec;
		// With no input port the built-in default configuration is used; otherwise the spec of the
		// incoming configuration object supplies the URL and interceptors.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}

		final String serverUrl = configPortObjectSpec.getUrl();
		final String path = "/me/player/pause";
		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		if(nodeSettings.deviceIdEnabled()) {
			// Added only when the option is enabled: for example, base URL B with id abc gives
			// B/me/player/pause?device_id=abc.
			urlBuilder.addQueryParameter("device_id", String.valueOf(nodeSettings.deviceId()));
		}
		final HttpUrl url = urlBuilder.build();

		// OkHttp rejects a PUT without a body, so an empty zero-byte body with no media type is
		// supplied.
		final RequestBody requestBody = RequestBody.create(new byte[0], null);
		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// Lets the incoming configuration attach its own interceptors to the client before the
		// logger is added.
		configPortObjectSpec.addInterceptors(clientBuilder);

		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
				message -> LOGGER.debug(message));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// keep credentials out of the debug log
		loggingInterceptor.redactHeader("Authorization");
		// As a network interceptor, the logger sees the request as actually sent on the wire and
		// logs headers and bodies at debug level.
		clientBuilder.addNetworkInterceptor(loggingInterceptor);

		final OkHttpClient client = clientBuilder.build();

		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);

		exec.setProgress("Sending request");
		requestBuilder.method("PUT", requestBody);
		final Request request = requestBuilder.build();

		final Call call = client.newCall(request);

		exec.setProgress("Receiving response");

		final Response response = call.execute();

		// Any non-2xx status stops execution: for example, status 404 with body X gives the
		// message "Encountered HTTP status 404: X", and an empty body leaves just the status.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec,
				response, getResponseType());

		// The output order matches the factory's ports: the response table comes first, then the
		// configuration object as received.
		if (getNrInPorts() == 0) {
			return new PortObject[]{responseTable};
		} else {
			return new PortObject[]{responseTable, inObjects[0]};
		}
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
			throws InvalidSettingsException {

		try {
			nodeSettings.validateSettings();
		} catch (final InvalidSettingsException e) {
			// Replaces the specific validation message with a general prompt, so the node stays
			// unconfigured until valid settings are saved.
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}

		// The spec comes from the same mapper that execute later uses, so the declared table
		// layout matches the produced one.
		final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObjectSpec[]{responseSpec};
		} else {
			return new PortObjectSpec[]{responseSpec, inSpecs[0]};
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
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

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

	private String getResponseType()
	{
		// An empty response type is passed to the mapper for both spec and table creation.
		return "";
	}
}
