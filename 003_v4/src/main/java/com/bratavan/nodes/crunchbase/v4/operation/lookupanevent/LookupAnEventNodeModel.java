/*
 * Performs the event lookup as a single HTTP GET. execute takes the server URL and client
 * interceptors from the incoming config spec and builds /entities/events/{entity_id} with optional
 * field_ids and card_ids parameters. It sends the request with a JSON accept header and fails on
 * any non-success status. A successful response becomes a table through the mapper chosen in the
 * settings, and the input config is forwarded unchanged. configure uses the same mapper to
 * announce the table spec before execution.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupanevent;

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

class LookupAnEventNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(LookupAnEventNodeModel.class);

	private final LookupAnEventNodeSettings nodeSettings = new LookupAnEventNodeSettings();

	protected LookupAnEventNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

		final ConfigPortObjectSpec configPortObjectSpec;
		// With the factory's single config input, the else branch runs; DEFAULT applies only to a
		// model built without input ports.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}

		final String serverUrl = configPortObjectSpec.getUrl();
		String path = "/entities/events/{entity_id}";

		// The id is encoded as a path component before substitution. String.valueOf would turn a
		// null id into the text "null", but configure rejects a null or empty id first.
		path = path.replace("{entity_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.entityId())));
		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		// Each query parameter is added only while its flag is on, and HttpUrl percent-encodes its
		// text. With the flag on and fieldIds null, the value sent is "null".
		if (nodeSettings.fieldIdsEnabled()) {
			urlBuilder.addQueryParameter("field_ids", String.valueOf(nodeSettings.fieldIds()));
		}

		if (nodeSettings.cardIdsEnabled()) {
			urlBuilder.addQueryParameter("card_ids", String.valueOf(nodeSettings.cardIds()));
		}

		final HttpUrl url = urlBuilder.build();
		// OkHttp's Request.Builder.method rejects a non-null body for GET, so this must stay null.
		final RequestBody requestBody = null;

		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// The config spec's interceptors are added first. The logging interceptor then logs full
		// request and response bodies at debug level, with the X-cb-user-key header value
		// redacted.
		configPortObjectSpec.addInterceptors(clientBuilder);
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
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
		// Any status outside 200–299 becomes an IOException whose message carries the body when it
		// is non-empty, e.g. "Encountered HTTP status 404: " followed by the body.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		// The same response type goes to getTable here and to getSpec in configure, so the
		// produced table matches the spec announced earlier.
		final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObject[]{responseTable};
		} else {
			return new PortObject[]{responseTable, inObjects[0]};
		}

	}

	/**
	 * Any validation failure is replaced by a generic prompt to configure the node. The specs
	 * returned mirror execute's outputs: the mapper's table spec first, then the input spec
	 * forwarded.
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
			return new PortObjectSpec[]{responseSpec};
		} else {
			return new PortObjectSpec[]{responseSpec, inSpecs[0]};
		}

	}

	/**
	 * Beyond its settings the node keeps no state, so loadInternals, saveInternals and reset have
	 * nothing to do.
	 */
	@Override
	protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
	}

	@Override
	protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	/**
	 * Accepts any settings without checking them; the required-value checks run in configure and
	 * in the dialog's save.
	 */
	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {

	}

	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {
	}

	/**
	 * The single source for both the accept header and the mapper's response type, used in execute
	 * and in configure.
	 */
	private String getResponseType() {
		return "application/json";
	}
}
