/*
 * Sends one GET request to the address endpoint of the server named by the incoming config port
 * and turns the JSON reply into a table. configure validates the settings and asks the selected
 * response mapper for the output spec. execute builds the URL from the entity id and the optional
 * query parameters, then sends it through an OkHttp client that carries the config port's
 * interceptors. A successful response goes to the same mapper, and the config port object is
 * passed on as the second output. Settings reach nodeSettings only through
 * loadValidatedSettingsFrom.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupanaddress;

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

class LookupAnAddressNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(LookupAnAddressNodeModel.class);

	private final LookupAnAddressNodeSettings nodeSettings = new LookupAnAddressNodeSettings();

	protected LookupAnAddressNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
		final ConfigPortObjectSpec configPortObjectSpec;
		// With no input port, the default config spec supplies the server URL and interceptors.
		// Otherwise the spec of the incoming config object supplies them.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		final String serverUrl = configPortObjectSpec.getUrl();
		String path = "/entities/addresses/{entity_id}";
		// The id is path-encoded before it is substituted. String.valueOf turns a null id into the
		// text "null".
		path = path.replace("{entity_id}",
				Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.entityId())));
		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		// Each query parameter is added only while its flag is set, and the text is sent as
		// stored, with OkHttp encoding it.
		if (nodeSettings.fieldIdsEnabled()) {
			urlBuilder.addQueryParameter("field_ids", String.valueOf(nodeSettings.fieldIds()));
		}
		if (nodeSettings.cardIdsEnabled()) {
			urlBuilder.addQueryParameter("card_ids", String.valueOf(nodeSettings.cardIds()));
		}
		final HttpUrl url = urlBuilder.build();
		// OkHttp rejects a request body for GET, so null is what gets passed to method below.
		final RequestBody requestBody = null;
		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
				(message) -> LOGGER.debug(message));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// Logging at BODY level goes to the debug log, and the value of the user key header is
		// masked in the logged headers.
		loggingInterceptor.redactHeader("X-cb-user-key");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		final OkHttpClient client = clientBuilder.build();
		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		requestBuilder.method("GET", requestBody);
		requestBuilder.header("accept", getResponseType());
		final Request request = requestBuilder.build();
		final Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		final Response response = call.execute();
		// A failed status becomes an IOException carrying the code and, when the body is
		// non-empty, its text, as in "Encountered HTTP status 404: " followed by the body.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}
		// getResponseType feeds both the accept header and the mapper, so both change together.
		final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObject[] {responseTable};
		} else {
			// pass the config port through unchanged
			return new PortObject[] {responseTable, inObjects[0]};
		}
	}

	@Override
	protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
		// The output spec comes from the mapper without any request being made.
		final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] {responseSpec};
		} else {
			return new PortObjectSpec[] {responseSpec, inSpecs[0]};
		}
	}

	/**
	 * Nothing beyond the settings is kept, so there are no internals to load or save.
	 */
	@Override
	protected void loadInternals(File nodeInternDir, ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
	}

	@Override
	protected void saveInternals(File nodeInternDir, ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	/**
	 * Incoming settings are not checked here; the required options are only checked later, in
	 * configure and in the dialog's save.
	 */
	@Override
	protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
	}

	@Override
	protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {
	}

	private String getResponseType() {
		return "application/json";
	}
}
