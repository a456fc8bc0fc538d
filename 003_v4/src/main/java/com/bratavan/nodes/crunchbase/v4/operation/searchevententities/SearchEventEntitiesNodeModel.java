/*
 * Runs one search call per execution. execute takes the server URL and client interceptors from
 * the incoming configuration, POSTs the stored JSON body to the server's /searches/events path,
 * and turns the JSON response into a table with the mapper named in the settings. configure checks
 * the settings and derives the output table spec from the same mapper without any network call.
 * Settings reach the shared nodeSettings object through loadValidatedSettingsFrom and leave it
 * through saveSettingsTo. No other state is kept between runs.
 */
package com.bratavan.nodes.crunchbase.v4.operation.searchevententities;

import com.bratavan.nodes.crunchbase.v4.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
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

class SearchEventEntitiesNodeModel extends NodeModel {

	private final static NodeLogger LOGGER = NodeLogger.getLogger(SearchEventEntitiesNodeModel.class);

	private final SearchEventEntitiesNodeSettings nodeSettings = new SearchEventEntitiesNodeSettings();

	protected SearchEventEntitiesNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
		ConfigPortObjectSpec config;
		// Without an input port the default configuration is used; otherwise the connection
		// details come from the spec of the first input object.
		if (getNrInPorts() == 0) {
			config = ConfigPortObjectSpec.DEFAULT;
		} else {
			config = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}

		final String serverUrl = config.getUrl();
		String path = "/searches/events";

		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		final HttpUrl url = urlBuilder.build();

		RequestBody requestBody = RequestBody.create(new byte[0], null);
		// The body is sent exactly as typed in the dialog and labelled as JSON; nothing here
		// parses it or checks it against a schema.
		requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));

		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// Connection-specific interceptors from the configuration must go on the builder before
		// build(), because the built client cannot be changed.
		config.addInterceptors(clientBuilder);

		// Full request and response bodies go to the debug log, with the value of the
		// X-cb-user-key header masked.
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("X-cb-user-key");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);

		final OkHttpClient client = clientBuilder.build();

		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);

		exec.setProgress("Sending request");
		requestBuilder.method("POST", requestBody);
		// Asks the server for JSON, the same response type that is passed to the mapper below.
		requestBuilder.header("accept", getResponseType());
		final Request request = requestBuilder.build();
		final Call call = client.newCall(request);

		exec.setProgress("Receiving response");
		final Response response = call.execute();
		// Any status outside 200–299 fails the node with an IOException. The message carries the
		// code and, when present, the response body text, for example "Encountered HTTP status
		// 401: ...".
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			// The incoming configuration is passed on unchanged so later nodes can reuse the same
			// connection details.
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {

		try {
			// Any validation failure is replaced by one generic message that tells the user to
			// open the dialog.
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
		}
		// The spec comes from the same mapper and response type that execute uses, so the declared
		// columns match the table execute produces.
		final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
	}

	protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {

	}

	protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {

	}

	protected void saveSettingsTo(final NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);

	}

	/**
	 * Accepts any settings here; the result-format check runs in configure through
	 * nodeSettings.validateSettings.
	 */
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {

	}

	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}

	protected void reset() {

	}

	private String getResponseType() {
		return "application/json";
	}
}
