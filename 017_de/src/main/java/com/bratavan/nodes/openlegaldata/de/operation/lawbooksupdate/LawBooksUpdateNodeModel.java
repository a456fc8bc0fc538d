/*
 * Sends a PUT request with the configured JSON body to "/law_books/{id}/" on the server URL from
 * the optional config input port, and turns the reply into a table with the selected response
 * mapper. configure and execute read the same settings object, which loadValidatedSettingsFrom
 * fills. The output spec and the produced table both come from the same mapper and response type.
 * When an input port exists, its object is passed through unchanged as a second output.
 */
package com.bratavan.nodes.openlegaldata.de.operation.lawbooksupdate;

import com.bratavan.nodes.openlegaldata.de.Utils;
import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObjectSpec;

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

class LawBooksUpdateNodeModel extends NodeModel {
	
    private static final NodeLogger LOGGER = NodeLogger.getLogger(LawBooksUpdateNodeModel.class);

	/**
	 * Shared by configure, execute and saveSettingsTo; it is replaced only through
	 * loadValidatedSettingsFrom.
	 */
	private final LawBooksUpdateNodeSettings nodeSettings = new LawBooksUpdateNodeSettings();
	
	protected LawBooksUpdateNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts);
	}
	
	@Override
	protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
		ConfigPortObjectSpec configPortObjectSpec;
		// A node built without an input port falls back to the DEFAULT config. Otherwise the spec
		// of port 0 supplies the server URL and the interceptors.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		
		String serverUrl = configPortObjectSpec.getUrl();
		String path = "/law_books/{id}/";
		path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.id())));
		
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl+path).newBuilder();
		
		HttpUrl url = urlBuilder.build();
		RequestBody requestBody = RequestBody.create(new byte[0], null);
		requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));
		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// Interceptors from the config spec are added to the client first. The logging interceptor
		// is then added as a network interceptor, so it sees the request as it goes onto the wire.
		configPortObjectSpec.addInterceptors(clientBuilder);
		// At BODY level the full request and response, including bodies, go to the debug log, with
		// the Authorization header value hidden.
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
		OkHttpClient client = clientBuilder.build();
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		requestBuilder.method("PUT", requestBody);
		// The Accept header carries the selected response type, and the same value later tells the
		// mapper how to read the body.
		requestBuilder.header("accept", getResponseType());
		Request request = requestBuilder.build();
		Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		Response response = call.execute();
		// Any status outside 2xx stops the node with an IOException that carries the status and
		// any non-empty body, e.g. "Encountered HTTP status 404: {...}".
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			String body = response.body().string();
			if (body != null && !body.isEmpty()) {
				message += ": " + body;
			}
			throw new IOException(message);
		}
		BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
		// The output count must match configure: one table, plus the pass-through config object
		// when there is an input port.
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

	@Override
	protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		// Any validation error is replaced by a generic prompt to configure the node.
		try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
		// The spec comes from the same mapper and response type that execute uses, so the two stay
		// consistent.
		DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
	}

	/**
	 * No internal state is kept beyond the settings, so there is nothing to load or save here.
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
	 * No checks run before loading; the settings are checked later in configure.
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
		return nodeSettings.responseType();
	}

}
