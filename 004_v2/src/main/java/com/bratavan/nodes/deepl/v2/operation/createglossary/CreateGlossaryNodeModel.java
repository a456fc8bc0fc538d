/*
 * Runs the glossary-creation node. It POSTs the form fields from the settings to the server URL
 * plus "/v2/glossaries" through an OkHttp client built from the config spec's interceptors and a
 * debug logger. A successful response is turned into a table by the chosen ResponseMapper.
 * configure validates the settings and asks the same mapper for the output spec, so configure and
 * execute report matching tables. With no input port, execute uses the default config. With one
 * input port, it passes the config port object through as a second output.
 */
package com.bratavan.nodes.deepl.v2.operation.createglossary;

import com.bratavan.nodes.deepl.v2.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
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

class CreateGlossaryNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(CreateGlossaryNodeModel.class);

	private final CreateGlossaryNodeSettings nodeSettings = new CreateGlossaryNodeSettings();

	protected CreateGlossaryNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {

		// create the OkHttp client
		ConfigPortObjectSpec configPortObjectSpec;
		// The port count is fixed when the model is constructed. With no config input, a shared
		// default spec supplies the URL and interceptors.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			// Only the spec of the first input is read. It must be a ConfigPortObjectSpec, or the
			// cast throws.
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}

		String serverUrl = configPortObjectSpec.getUrl();
		String path = "/v2/glossaries";

		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		HttpUrl url = urlBuilder.build();

		// add the form parameters
		RequestBody requestBody = RequestBody.create(new byte[0], null);
			FormBody.Builder bodyBuilder = new FormBody.Builder();
			// String.valueOf turns a null setting into the four-character text "null" instead of
			// omitting the field.
			bodyBuilder.add("name", String.valueOf(nodeSettings.name()));
			bodyBuilder.add("source_lang", String.valueOf(nodeSettings.sourceLang()));
			bodyBuilder.add("target_lang", String.valueOf(nodeSettings.targetLang()));
			bodyBuilder.add("entries", String.valueOf(nodeSettings.entries()));
			bodyBuilder.add("entries_format", String.valueOf(nodeSettings.entriesFormat()));
			requestBody = bodyBuilder.build();

		OkHttpClient.Builder clientBuilder = new okhttp3.OkHttpClient().newBuilder();
		// The config spec adds its own interceptors before the logger. The request itself carries
		// only the URL, the method and the accept header.
		configPortObjectSpec.addInterceptors(clientBuilder);

		// log HTTP messages to debug
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// BODY level logs full headers and bodies, and the Authorization header value is masked in
		// that output.
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);

		OkHttpClient client = clientBuilder.build();
		
		// build the request
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);

		exec.setProgress("Sending request");
		requestBuilder.method("POST", requestBody);

		// The accept header and the mapper receive the same type string, so the table is built for
		// the format that was requested.
		requestBuilder.header("accept", getResponseType());

		Request request = requestBuilder.build();
		Call call = client.newCall(request);

		// fire the request
		exec.setProgress("Receiving response");
		// This blocks until the response headers arrive or the call fails with an IOException.
		Response response = call.execute();

		// check that the response code indicates success
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
		
		// Outputs are ordered response table first, then the unchanged config object when an input
		// exists. The order matches the specs from configure.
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
			// The validation message is replaced by a generic prompt to configure the node.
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
		// nothing to do
	}

	@Override
	protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
		// nothing to do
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
		// nothing to do
	}

	private String getResponseType() {
		return "application/json";
	}
}
