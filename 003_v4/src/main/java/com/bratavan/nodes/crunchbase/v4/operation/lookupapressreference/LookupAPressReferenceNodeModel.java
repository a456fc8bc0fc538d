/*
 * Runs the press reference lookup as a single HTTP GET. execute takes the server URL and client
 * interceptors from the configuration spec of the first input. It fills the entity id into the
 * path, adds field_ids and card_ids only when enabled, and asks for JSON. A failed status becomes
 * an IOException carrying the status and the body. A successful response is turned into a table by
 * the mapper the settings name. configure uses the same mapper to announce the table spec
 * beforehand, and both methods pass the input on as a second output.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupapressreference;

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
 * Node of the "Lookup a Press Reference" operation.
 */
class LookupAPressReferenceNodeModel extends NodeModel {

	private final static NodeLogger LOGGER = NodeLogger
			.getLogger(LookupAPressReferenceNodeModel.class);

	// Node settings
	private final LookupAPressReferenceNodeSettings nodeSettings = new LookupAPressReferenceNodeSettings();

	protected LookupAPressReferenceNodeModel(PortType[] inPorts,
			PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec)
			throws Exception {

		// Retrieve Crunchbase configuration from the first input if any
		ConfigPortObjectSpec configPortObjectSpec = null;
		// With no input port, the default configuration is used and only the table is returned, as
		// in the matching branches further down.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0]
					.getSpec();
		}

		// Assemble URL
		String serverUrl = configPortObjectSpec.getUrl();
		String path = "/entities/press_references/{entity_id}";
		// The entity id is encoded as a path segment before substitution; for an id "abc" the URL
		// ends in /entities/press_references/abc.
		path = path.replace("{entity_id}", Utils.encodeUrlPathComponent(String
				.valueOf(nodeSettings.entityId())));
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path)
				.newBuilder();
		// A disabled parameter is left out entirely. An enabled one whose text is null is sent as
		// the word null, because String.valueOf turns null into that string.
		if (nodeSettings.fieldIdsEnabled()) {
			urlBuilder.addQueryParameter("field_ids",
					String.valueOf(nodeSettings.fieldIds()));
		}
		if (nodeSettings.cardIdsEnabled()) {
			urlBuilder.addQueryParameter("card_ids",
					String.valueOf(nodeSettings.cardIds()));
		}
		HttpUrl url = urlBuilder.build();

		// Define request body data
		RequestBody requestBody = null;

		// Create client
		OkHttpClient client = null;
		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// Interceptors from the configuration are added as application interceptors. The logging
		// interceptor below is added as a network interceptor instead.
		configPortObjectSpec.addInterceptors(clientBuilder);
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
				message -> LOGGER.debug(message));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// At BODY level the logger prints headers and full bodies at debug level, so this header's
		// value is replaced in the log output.
		loggingInterceptor.redactHeader("X-cb-user-key");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		client = clientBuilder.build();

		// Create request
		Request request = null;
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);

		exec.setProgress("Sending request");
		// The body stays null because a GET request carries none.
		requestBuilder.method("GET", requestBody);

		// Add header parameters
		requestBuilder.header("accept", getResponseType());

		request = requestBuilder.build();
		Call call = client.newCall(request);

		exec.setProgress("Receiving response");
		Response response = call.execute();
		// An unsuccessful status ends execution. For status 404 with body text "x" the message
		// reads "Encountered HTTP status 404: x"; with an empty body it stops after the code.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				// Append content if any
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		BufferedDataTable responseTable = nodeSettings.getResponseMapper()
				.getTable(exec, response, getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		}
		// The input configuration object is handed on unchanged so later nodes can reuse it.
		return new PortObject[] { responseTable, inObjects[0] };
	}

	@Override
	protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs)
			throws InvalidSettingsException {
		try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			// Any validation failure, whatever its own message, is reported with this single
			// generic message.
			throw new InvalidSettingsException(
					"Missing configuration – please configure the node.");
		}

		// The spec comes from the same mapper and response type that execute uses, so the
		// announced columns match the produced table.
		DataTableSpec responseSpec = nodeSettings.getResponseMapper()
				.getSpec(getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		}
		// Pass input spec
		return new PortObjectSpec[] { responseSpec, inSpecs[0] };
	}

	@Override
	protected void loadInternals(File nodeInternDir, ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
		// NOOP
	}

	@Override
	protected void saveInternals(File nodeInternDir, ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
		// NOOP
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void validateSettings(NodeSettingsRO settings)
			throws InvalidSettingsException {
		// NOOP
	}

	@Override
	protected void loadValidatedSettingsFrom(NodeSettingsRO settings)
			throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {
		// NOOP
	}

	/**
	 * Used both for the accept header and by the mapper, so the request and the parsing agree on
	 * JSON.
	 */
	private String getResponseType() {
		return "application/json";
	}
}
