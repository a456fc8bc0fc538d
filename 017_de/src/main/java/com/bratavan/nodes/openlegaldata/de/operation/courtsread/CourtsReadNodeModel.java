/*
 * Runs a GET request for one court, found by its id, and turns the response into the node's
 * output. The server URL and any extra interceptors come from a config port spec on the first
 * input port, or from ConfigPortObjectSpec.DEFAULT when the node has no input ports. The response
 * type chosen in the settings sets the accept header, and the selected mapper builds both the
 * output spec in configure and the table in execute. When an input port exists, its object is
 * passed through as a second output.
 */
package com.bratavan.nodes.openlegaldata.de.operation.courtsread;

import com.bratavan.nodes.openlegaldata.de.Utils;
import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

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

class CourtsReadNodeModel extends NodeModel {

	private final static NodeLogger LOGGER = NodeLogger.getLogger(CourtsReadNodeModel.class);

	private final CourtsReadNodeSettings nodeSettings = new CourtsReadNodeSettings();

	protected CourtsReadNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
		var configPortObjectSpec = getNrInPorts() == 0
			? ConfigPortObjectSpec.DEFAULT
			: (ConfigPortObjectSpec) inObjects[0].getSpec();

		// send the request & output result

		var serverUrl = configPortObjectSpec.getUrl();
		var path = "/courts/{id}/";
		// The id is encoded before it is substituted into the path; for example, id 42 gives
		// "/courts/42/".
		path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.id())));

		var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

		var url = urlBuilder.build();
		RequestBody requestBody = null;
		var clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);
		// Logs whole request and response bodies at debug level. It is added as a network
		// interceptor after the config interceptors, and the Authorization header value is left
		// out of the log.
		var loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		var client = clientBuilder.build();
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder = requestBuilder.url(url);

		exec.setProgress("Sending request");

		// The body stays null because a GET request carries none.
		requestBuilder = requestBuilder.method("GET", requestBody);
		requestBuilder = requestBuilder.header("accept", getResponseType());
		var request = requestBuilder.build();
		var call = client.newCall(request);

		exec.setProgress("Receiving response");

		var response = call.execute();
		// Any status outside 200 to 299 becomes an IOException. The message holds the code and,
		// when the body is non-empty, the body text; for example, "Encountered HTTP status 404:
		// ..." with the text the server sent.
		if (!response.isSuccessful()) {
			var message = "Encountered HTTP status " + response.code();
			var errorDetails = response.body().string();
			if (errorDetails != null && !errorDetails.isEmpty()) {
				message += ": " + errorDetails;
			}
			throw new IOException(message);
		}

		// The same response type is passed on here, so the mapper parses the format that was asked
		// for in the accept header.
		var responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

	@Override
	protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		// Any validation failure is replaced by one general message asking the user to configure
		// the node.
		try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
		// The output spec comes from the same mapper and response type that execute uses, and the
		// port layout here matches execute's.
		var responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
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
		return nodeSettings.responseType();
	}
}
