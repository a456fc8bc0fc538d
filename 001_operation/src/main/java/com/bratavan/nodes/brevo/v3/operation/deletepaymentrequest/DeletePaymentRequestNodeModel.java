/*
 * Sends an HTTP DELETE for one payment request and turns the response into a data table. configure
 * checks the settings and returns the table spec from the selected response mapper. execute takes
 * the server URL and interceptors from the incoming config spec, fills the id into the path, logs
 * traffic at debug level, and fails on any unsuccessful status. On success, the config object is
 * passed on unchanged after the table so that later nodes can reuse it. Settings reach the model
 * through loadValidatedSettingsFrom and are the only state it keeps.
 */
package com.bratavan.nodes.brevo.v3.operation.deletepaymentrequest;

import com.bratavan.nodes.brevo.v3.Utils;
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
 * Delete a payment request
 *
 * <p>Deletes a payment request</p>
 */
class DeletePaymentRequestNodeModel extends NodeModel {

	/**
	 * Receives the HTTP request and response log lines from the logging interceptor built in
	 * execute.
	 */
	private static final NodeLogger LOGGER = NodeLogger.getLogger(DeletePaymentRequestNodeModel.class);

	/**
	 * Filled by loadValidatedSettingsFrom. validateSettings does no checks itself; configure
	 * validates this object instead.
	 */
	private final DeletePaymentRequestNodeSettings nodeSettings = new DeletePaymentRequestNodeSettings();

	protected DeletePaymentRequestNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
		final ConfigPortObjectSpec configPortObjectSpec;
		// With no input port, the default spec is used. With one, the config port's spec supplies
		// the URL and interceptors.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}

		final String serverUrl = configPortObjectSpec.getUrl();
		String path = "/payments/requests/{id}";
		// The id is encoded as a single path component before it replaces {id}. For example, id
		// "42" gives "/payments/requests/42" appended to the server URL.
		path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.id())));
		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

		final HttpUrl url = urlBuilder.build();

		// DELETE is sent with no body.
		final RequestBody requestBody = null;

		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// Interceptors from the config spec are added first, as application interceptors. The
		// logging interceptor is added as a network interceptor, so it sees the request as it goes
		// out on the wire.
		configPortObjectSpec.addInterceptors(clientBuilder);
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
		// BODY level logs headers and full bodies, which is why the api-key header value is
		// redacted from the log.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("api-key");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		final OkHttpClient client = clientBuilder.build();
		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);

		exec.setProgress("Sending request");

		requestBuilder.method("DELETE", requestBody);

		final Request request = requestBuilder.build();
		final Call call = client.newCall(request);

		exec.setProgress("Receiving response");

		// Blocking call; the node waits here until the server answers or the call fails with an
		// IOException.
		final Response response = call.execute();

		// Any status outside 200–299 stops execution. For example, a 404 with body "not found"
		// fails with "Encountered HTTP status 404: not found". An empty body leaves just the
		// status.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		// The selected mapper builds the output table from the raw response.
		final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

		// The output array must match the port count: one table alone, or the table followed by
		// the unchanged config input.
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

	@Override
	protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		// Validation errors are replaced by one generic message telling the user to configure the
		// node.
		try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
		}
		// The same mapper and response type are used here and in execute, so the configured spec
		// matches the table that execute produces.
		final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
	}

	@Override
	protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
	}

	@Override
	protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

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

	/**
	 * Response type handed to the mapper for both spec and table; this operation uses an empty
	 * one.
	 */
	private String getResponseType() {
		return "";
	}
}
