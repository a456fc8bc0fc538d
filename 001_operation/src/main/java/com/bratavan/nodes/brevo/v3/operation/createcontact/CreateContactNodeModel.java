/*
 * Sends one POST of the configured JSON body to the contacts endpoint of the server named by the
 * incoming configuration, then turns the response into a table using the selected response mapper.
 * configure validates the settings and asks the same mapper for the output spec, so the spec and
 * the executed table come from one mapper and one accept type. When an input port exists, its
 * object or spec is forwarded unchanged as the second output. Settings live in one settings object
 * that loadValidatedSettingsFrom fills and saveSettingsTo writes.
 */
package com.bratavan.nodes.brevo.v3.operation.createcontact;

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

class CreateContactNodeModel extends NodeModel {
	private static final NodeLogger LOGGER = NodeLogger.getLogger(CreateContactNodeModel.class);
	private final CreateContactNodeSettings nodeSettings = new CreateContactNodeSettings();

	protected CreateContactNodeModel(PortType[] inPortTypes, PortType[] outPortTypes) {
		super(inPortTypes, outPortTypes);
	}

	@Override
	protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
		// With no input port, the default configuration spec supplies the server URL and
		// interceptors; otherwise the connected configuration object's spec is used.
		ConfigPortObjectSpec configPortObjectSpec = (getNrInPorts() == 0) ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec) inObjects[0].getSpec();
		String serverUrl = configPortObjectSpec.getUrl();
		String path = "/contacts";
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		HttpUrl url = urlBuilder.build();
		RequestBody requestBody = RequestBody.create(new byte[0], /* mediaType */ null);
		// The body text from the settings is sent as-is, with an application/json content type.
		requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));
		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// The configuration adds its own interceptors to the builder before the logging
		// interceptor is attached.
		configPortObjectSpec.addInterceptors(clientBuilder);
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(line -> LOGGER.debug(line));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Body-level logging writes full headers and bodies to the debug log, so the api-key
        // header is redacted from those lines.
        loggingInterceptor.redactHeader("api-key");
        // As a network interceptor, it sees the request as sent on the wire, after any application
        // interceptors have run.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
		OkHttpClient client = clientBuilder.build();
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		requestBuilder.method("POST", requestBody);
		requestBuilder.header("accept", getResponseType());
		Request request = requestBuilder.build();
		Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		Response response = call.execute();
		// Any non-2xx status becomes an IOException carrying the code and, when non-empty, the
		// response body, e.g. "Encountered HTTP status 400: {...}".
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}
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
			// The original message is replaced by a generic prompt to configure the node.
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
		DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {	
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
	}

	/**
	 * Nothing is kept between runs, so there are no internals to load or save.
	 */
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

	/**
	 * No checks are made before loading; missing keys fall back to the defaults in the settings
	 * class.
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

	/**
	 * One media type serves both the accept header and the mapper calls in execute and configure.
	 */
	private String getResponseType() {
		return "application/json";
	}
}
