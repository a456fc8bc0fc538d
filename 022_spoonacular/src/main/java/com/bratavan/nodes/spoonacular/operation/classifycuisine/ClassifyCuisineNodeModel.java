/*
 * Sends a POST to the /recipes/cuisine path on the server named by the incoming configuration and
 * turns the JSON response into a data table. The table is built by the response mapper chosen in
 * the settings. configure validates the settings and takes the output spec from that same mapper,
 * so the spec and the executed table come from one source. With an input port present, the
 * configuration port object is forwarded unchanged as the second output. No state is kept beyond
 * the settings object.
 */
package com.bratavan.nodes.spoonacular.operation.classifycuisine;

import com.bratavan.nodes.spoonacular.port.ConfigPortObjectSpec;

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

class ClassifyCuisineNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(ClassifyCuisineNodeModel.class);

	private final ClassifyCuisineNodeSettings nodeSettings;

	protected ClassifyCuisineNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts);
		this.nodeSettings = new ClassifyCuisineNodeSettings();
	}

	@Override
	protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
    ConfigPortObjectSpec configPortObjectSpec;
    // With no input port, the default configuration spec supplies the URL and interceptors.
    // Otherwise the spec of the port at index 0 is used.
    if (this.getNrInPorts() == 0) {
      configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    } else {
      configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
    }
    String serverUrl = configPortObjectSpec.getUrl();
		String path = "/recipes/cuisine";
		// HttpUrl.parse returns null when serverUrl plus path is not a valid http or https URL,
		// and newBuilder then fails with a NullPointerException.
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

		// build the request URL
		HttpUrl url = urlBuilder.build();

		// build the body
		RequestBody requestBody = RequestBody.create(new byte[0], null);

		// build the client
		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
    // The configuration spec adds its own interceptors to the builder before the logging
    // interceptor is attached.
    configPortObjectSpec.addInterceptors(clientBuilder);

    // This logs full request and response bodies at debug level, with the x-api-key header value
    // masked in those lines.
    HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("x-api-key");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);

		OkHttpClient client = clientBuilder.build();

		// build the request
		Request.Builder requestBuilder = new Request.Builder();

		requestBuilder.url(url);
		exec.setProgress("Sending request");


		requestBuilder.method("POST", requestBody);
		// The accept value comes from getResponseType, the same value later passed to the mapper,
		// so the parsing matches what was requested.
		requestBuilder.header("accept", getResponseType());

		
		if(nodeSettings.contentTypeEnabled()) {
			// String.valueOf turns a null content type into the literal text null instead of
			// throwing.
			requestBuilder.header("Content-Type", String.valueOf(nodeSettings.contentType()));
		}

		Request request = requestBuilder.build();
		Call call = client.newCall(request);

		exec.setProgress("Receiving response");
		// This blocks until the response arrives and throws IOException on a network failure.
		Response response = call.execute();

		// For a non-2xx status the body text is appended to the message. A 404 with an empty body
		// gives just "Encountered HTTP status 404".
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

		// The output array has one entry when there are no input ports and two otherwise, matching
		// what configure returns.
		if (getNrInPorts() == 0) {
        	return new PortObject[]{responseTable};
		} else {
			return new PortObject[]{responseTable, inObjects[0]};
		}
	}

	@Override
	protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {

		try {
			// Any validation failure is replaced with one generic message asking the user to
			// configure the node.
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}

		DataTableSpec responseSpec =  nodeSettings.getResponseMapper().getSpec(getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObjectSpec[]{responseSpec};
		} else {
			return new PortObjectSpec[]{responseSpec, inSpecs[0]};
		}
	}

	/**
	 * No internals are kept, so these hooks do nothing.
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
	 * Incoming settings are accepted without checks here; validation happens in configure.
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
     * The value is fixed to JSON and used both for the accept header and for both mapper calls.
     */
    private String getResponseType() {
            return "application/json";
    }

}
