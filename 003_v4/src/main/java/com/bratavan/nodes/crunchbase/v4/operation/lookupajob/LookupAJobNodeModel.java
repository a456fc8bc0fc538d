/*
 * Runs one HTTP GET against the jobs entity endpoint and turns the JSON response into a table.
 * configure checks the settings and asks the selected response mapper for the output spec without
 * any network call. execute builds the URL from the configuration port's server address and the
 * node settings, then sends the request through an OkHttp client extended with that
 * configuration's interceptors. It hands the response to the same mapper. The configuration input
 * is forwarded unchanged to the second output.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupajob;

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

class LookupAJobNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(LookupAJobNodeModel.class);

	private final LookupAJobNodeSettings nodeSettings = new LookupAJobNodeSettings();

	protected LookupAJobNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

		// With no input port the default configuration is used; otherwise the spec of the object
		// on port 0 supplies the server URL and interceptors.
		final ConfigPortObjectSpec configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT
				: (ConfigPortObjectSpec) inObjects[0].getSpec();

		final String serverUrl = configPortObjectSpec.getUrl();
		String path = "/entities/jobs/{entity_id}";
		// The entity id is path-encoded before substitution: server URL S and id abc give
		// S/entities/jobs/abc, before any query parameters are added.
		path = path.replace("{entity_id}",
				Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.entityId())));
		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		// Query parameters are added only when their flag is set; a set flag with a null string
		// sends the text null, because String.valueOf turns null into that word.
		if (nodeSettings.fieldIdsEnabled()) {
			urlBuilder.addQueryParameter("field_ids", String.valueOf(nodeSettings.fieldIds()));
		}
		if (nodeSettings.cardIdsEnabled()) {
			urlBuilder.addQueryParameter("card_ids", String.valueOf(nodeSettings.cardIds()));
		}
		final HttpUrl url = urlBuilder.build();

		// The GET request carries no body, so the request body stays null.
		final RequestBody requestBody = null;

		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);
		// Logs full request and response bodies at debug level while redacting the X-cb-user-key
		// header value, so the key is not written to the log.
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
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
		// On a non-2xx status the body text, if any, is appended to the message and the node fails
		// with IOException, e.g. Encountered HTTP status 404: followed by the body.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}
		// The accept type sent in the request is also passed to the mapper, so it reads the body
		// in the format that was asked for.
		final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response,
				getResponseType());

		return getNrInPorts() == 0 ? new PortObject[] { responseTable }
				: new PortObject[] { responseTable, inObjects[0] };

	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		// Any validation failure is replaced by a generic message telling the user to configure
		// the node, and the original text is dropped.
		try {
			nodeSettings.validateSettings();
		} catch (final InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
		// The output spec comes from the mapper alone, so it is known before execution.
		final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		return getNrInPorts() == 0 ? new PortObjectSpec[] { responseSpec }
				: new PortObjectSpec[] { responseSpec, inSpecs[0] };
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
	 * Incoming settings are not checked here; loadValidatedSettingsFrom loads them as they are,
	 * and configure performs the checks.
	 */
	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
		// nothing to do
	}

	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {
		// nothing to do
	}

	/**
	 * Used both as the accept header and as the type passed to the mapper in execute and
	 * configure, so the request and the mapping agree.
	 */
	private String getResponseType() {
		return "application/json";
	}

}
