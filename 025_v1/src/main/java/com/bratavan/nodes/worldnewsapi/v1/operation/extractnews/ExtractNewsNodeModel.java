/*
 * Sends one GET request to the extract-news endpoint and turns the JSON response into a table. The
 * server URL and the interceptors, such as the one adding the API key, come from the incoming
 * configuration spec. The page URL and the analyze flag come from ExtractNewsNodeSettings and go
 * into the query string. configure checks the settings and asks the selected ResponseMapper for
 * the table spec; execute builds the client, sends the request and hands the response to that
 * mapper. Both pass the incoming configuration through on the second output.
 */
package com.bratavan.nodes.worldnewsapi.v1.operation.extractnews;

import com.bratavan.nodes.worldnewsapi.v1.port.ConfigPortObjectSpec;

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

class ExtractNewsNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(ExtractNewsNodeModel.class);

	private final ExtractNewsNodeSettings nodeSettings;

	protected ExtractNewsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts);
		nodeSettings = new ExtractNewsNodeSettings();
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

		var configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		// With no input port the default configuration spec supplies the server URL; otherwise the
		// first input's spec is used.
		if (getNrInPorts() != 0) {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}

		final var serverUrl = configPortObjectSpec.getUrl();

        final var path = "/extract-news";

		final var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		// OkHttp percent-encodes each query value, so the page URL can be passed as is;
		// String.valueOf turns the flag into "true" or "false".
		urlBuilder.addQueryParameter("url", String.valueOf(nodeSettings.url()));
		urlBuilder.addQueryParameter("analyze", String.valueOf(nodeSettings.analyze()));
		final var url = urlBuilder.build();

		// A GET request carries no body, and OkHttp rejects a non-null body for GET, so null is
		// passed to method() below.
		RequestBody requestBody = null;

		final var clientBuilder = new OkHttpClient().newBuilder();
		// Interceptors from the configuration are added first. Logging is added as a network
		// interceptor, so it sees the request as sent, including the "api-key" query parameter.
		configPortObjectSpec.addInterceptors(clientBuilder);

		final var loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// The "api-key" value is masked in the debug log, while headers and bodies are logged in
		// full at level BODY.
		loggingInterceptor.redactQueryParams("api-key");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);

		final var client = clientBuilder.build();
		final var requestBuilder = new Request.Builder();
		requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // The accept header asks for the same type that the mapper is given.
        requestBuilder.header("accept", getResponseType());

		final var request = requestBuilder.build();

		final var call = client.newCall(request);

        exec.setProgress("Receiving response");
        // This call blocks until the response arrives.
        final var response = call.execute();
        
        // A non-success status throws an IOException carrying the code and any response body; with
        // an empty body the message is just "Encountered HTTP status 401" for a 401.
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            final var bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        
        // The mapper chosen in the settings reads the response into a table using the execution
        // context.
        final var responseTable = nodeSettings.getResponseMapper()
        		.getTable(exec, response, getResponseType());
        
        if (getNrInPorts() == 0) {
			return new PortObject[] { //
					responseTable //
			};
        }

		// The incoming configuration object is returned unchanged, so further request nodes can
		// reuse it.
		return new PortObject[] { //
				responseTable, //
				inObjects[0] //
		};
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		// Any validation failure is replaced with a generic message asking the user to configure
		// the node; the original message is dropped.
		try {
			nodeSettings.validateSettings();
		} catch (final InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}

		final var responseSpec = nodeSettings.getResponseMapper()
				.getSpec(getResponseType());

        if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { //
					responseSpec //
			};
        }

        // The incoming spec passes through, so downstream nodes see the same configuration before
        // execution.
        return new PortObjectSpec[] { //
				responseSpec, //
				inSpecs[0] //
		};
	}

	@Override
	protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
	}

	@Override
	protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	/**
	 * Any settings are accepted here; checks happen in configure and in the dialog.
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
		// nothing to reset
	}

	/**
	 * This one type is used for the accept header and for both the table spec in configure and the
	 * table in execute.
	 */
	private String getResponseType() {
        return "application/json";
	}
	
}
