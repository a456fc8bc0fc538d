/*
 * Sends one HTTP PUT to the contacts endpoint and turns the response into a KNIME table. The
 * server URL and extra interceptors come from the config port spec. The identifier is encoded into
 * the path, and the body is sent as JSON text taken straight from the settings. configure
 * validates the settings and derives the output spec from the selected response mapper; execute
 * makes the call. Both pass the incoming config through as the second output.
 */
package com.bratavan.nodes.brevo.v3.operation.updatecontact;

import com.bratavan.nodes.brevo.v3.Utils;
import com.bratavan.nodes.brevo.v3.port.ConfigPortObjectSpec;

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

class UpdateContactNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(UpdateContactNodeModel.class);

	private final UpdateContactNodeSettings nodeSettings = new UpdateContactNodeSettings();

	protected UpdateContactNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
		// With no input port the default spec is used; otherwise the spec comes from the incoming
		// object.
		ConfigPortObjectSpec configPortObjectSpec = (getNrInPorts() == 0)
				? ConfigPortObjectSpec.DEFAULT
				: (ConfigPortObjectSpec) inObjects[0].getSpec();
		String serverUrl = configPortObjectSpec.getUrl();
		String path = "/contacts/{identifier}";
		path = path.replace("{identifier}",
				Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.identifier())));
		// The server URL is joined by plain concatenation, so a trailing slash on it yields a
		// double slash before "contacts". If the result is not a valid HTTP or HTTPS URL, parse
		// returns null and this line fails with a NullPointerException.
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		HttpUrl url = urlBuilder.build();
		RequestBody requestBody = RequestBody.create(new byte[0], null);
		requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));
		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// Interceptors from the config spec go on the builder before the logging interceptor is
		// added.
		configPortObjectSpec.addInterceptors(clientBuilder);
		// Logs full request and response bodies at debug level, with the api-key header value
		// masked in the log output.
		var loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("api-key");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		OkHttpClient client = clientBuilder.build();
		var requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		requestBuilder.method("PUT", requestBody);
		Request request = requestBuilder.build();
		Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		// Blocks until the server answers or the call fails with an IOException.
		Response response = call.execute();
		// A non-2xx status becomes an IOException with the code and any body text. For example, a
		// 404 with body {"message":"x"} gives "Encountered HTTP status 404: {"message":"x"}".
		if (!response.isSuccessful()) {
			var message = "Encountered HTTP status " + response.code();
			var bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}
		// Uses the same mapper and response type as configure, so the table matches the spec
		// announced before execution.
		BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

	@Override
	protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			// Any validation failure is replaced by one generic message, so the specific reason
			// from validateSettings is not shown.
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
		DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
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

	private String getResponseType() {
		return "";
	}
}
