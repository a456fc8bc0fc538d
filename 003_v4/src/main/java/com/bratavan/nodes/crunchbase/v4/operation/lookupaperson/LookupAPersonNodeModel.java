/*
 * Sends one GET request for a person entity and turns the reply into a table. configure validates
 * the settings and predicts the output spec without any network access. execute takes the server
 * URL and client interceptors from the incoming config spec, builds the path and optional query
 * parameters from the settings, and sends the request with a debug logger attached. A non-2xx
 * reply raises an IOException; otherwise the selected mapper builds the table. The settings holder
 * is filled by loadValidatedSettingsFrom and written out by saveSettingsTo.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupaperson;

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

/**
 * This is the model implementation of LookupAPerson.
 * Lookup a person page
 *
 */
class LookupAPersonNodeModel extends NodeModel {

	/** Internal logger. **/
	private static final NodeLogger LOGGER = NodeLogger.getLogger(LookupAPersonNodeModel.class);

	/**
	 * Read by configure and execute; only loadValidatedSettingsFrom changes it.
	 */
	private final LookupAPersonNodeSettings nodeSettings;

	/**
	 * Constructor for the node model.
	 */
	protected LookupAPersonNodeModel(final PortType[] inPorts, final PortType[] outPorts) {

		super(inPorts, outPorts);
		this.nodeSettings = new LookupAPersonNodeSettings();
	}

	@SuppressWarnings("resource")
	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

		// ---
		// Get specified configuration from in-port or depending on node
		// settings if there is no in-port.
		final ConfigPortObjectSpec configPortObjectSpec;
		// The default spec is used only when the model has no input ports; the factory in this
		// package always creates one.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}

		// ---
		// Set request parameters

		// path
		final String serverUrl = configPortObjectSpec.getUrl();
		String path = "/entities/people/{entity_id}";
		// The encoded id fills the single {entity_id} slot; String.valueOf turns a null id into
		// the text "null" rather than failing.
		path = path.replace("{entity_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.entityId())));

		// query parameters
		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		// A disabled option leaves its parameter out of the URL entirely, even if its text field
		// holds a value.
		if (nodeSettings.fieldIdsEnabled()) {
			urlBuilder.addQueryParameter("field_ids", String.valueOf(nodeSettings.fieldIds()));
		}
		if (nodeSettings.cardIdsEnabled()) {
			urlBuilder.addQueryParameter("card_ids", String.valueOf(nodeSettings.cardIds()));
		}
		final HttpUrl url = urlBuilder.build();

		// request body
		final RequestBody requestBody = null;

		// ---
		// Create client and enable authentication
		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);

		// logging interceptor
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> {
			LOGGER.debug(logMessage);
		});
		// BODY level logs the full request and reply, headers and bodies, to the debug log.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// Only the value of this header is masked in the logged output; the header itself is still
		// sent.
		loggingInterceptor.redactHeader("X-cb-user-key");
		// A network interceptor sees the request after all application interceptors have run, so
		// headers they add also appear in the log.
		clientBuilder.addNetworkInterceptor(loggingInterceptor);

		final OkHttpClient client = clientBuilder.build();

		// ---
		// Assemble request
		final Request.Builder requestBuilder = new Request.Builder();

		// URL
		requestBuilder.url(url);

		// request method and request body
		exec.setProgress("Sending request");
		requestBuilder.method("GET", requestBody);

		// header parameters
		requestBuilder.header("accept", getResponseType());

		// built request
		final Request request = requestBuilder.build();

		// ---
		// Send and receive request
		final Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		// Blocks until the reply arrives or the call fails with an IOException.
		final Response response = call.execute();

		// ---
		// Handle response
		if (!response.isSuccessful()) {
			// For example, a 404 with a JSON error body gives "Encountered HTTP status 404:
			// {...}"; an empty body leaves just the status part.
			String message = "Encountered HTTP status " + response.code();
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}
		// The mapper receives the same accept type that was sent, so it parses the reply in that
		// format.
		final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response,
				getResponseType());
		// Output order matches the factory's ports: the table first, then the incoming config
		// object unchanged.
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		try {
			nodeSettings.validateSettings();
		} catch (final InvalidSettingsException e) {
			// The detailed validation message is replaced by one generic prompt to configure the
			// node.
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
		// The spec comes from the mapper and response type alone, so it can be known before any
		// request is sent.
		final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
	}

	/**
	 * There is no internal state to restore; the output is rebuilt by running execute again.
	 */
	@Override
	protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
	}

	/**
	 * Nothing is written, since execute keeps no state beyond its returned ports.
	 */
	@Override
	protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		this.nodeSettings.saveSettingsTo(settings);
	}

	/**
	 * Accepts any settings; the real checks happen in configure and in the dialog's
	 * saveSettingsTo.
	 */
	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
	}

	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		this.nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {
	}

	/**
	 * The same value is sent as the accept header and passed to the mapper in both configure and
	 * execute, which keeps the predicted spec and the real table consistent.
	 */
	private String getResponseType() {
		return "application/json";
	}

}
