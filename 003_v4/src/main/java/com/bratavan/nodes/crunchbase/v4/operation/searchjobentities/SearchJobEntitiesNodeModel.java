/*
 * Runs the search. On execute it takes the server URL and the client interceptors from the input
 * configuration, POSTs the stored JSON body to the jobs search path, and turns a successful
 * response into a table with the mapper chosen in the settings. configure checks the settings and
 * predicts the output spec with the same mapper, so both methods rely on the one media type from
 * getResponseType. The settings object is filled only through loadValidatedSettingsFrom and
 * written back by saveSettingsTo.
 */
package com.bratavan.nodes.crunchbase.v4.operation.searchjobentities;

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

class SearchJobEntitiesNodeModel extends NodeModel {
	private static final NodeLogger LOGGER = NodeLogger.getLogger(SearchJobEntitiesNodeModel.class);
    private final SearchJobEntitiesNodeSettings nodeSettings = new SearchJobEntitiesNodeSettings();

	protected SearchJobEntitiesNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
		ConfigPortObjectSpec configPortObjectSpec;
		// With no input port, the built-in default configuration supplies the URL and
		// interceptors; otherwise the spec of the first input is used.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}

		String serverUrl = configPortObjectSpec.getUrl();
		String path = "/searches/jobs";

		// The path is appended by plain string concatenation, so a server URL ending in /api
		// yields /api/searches/jobs. HttpUrl.parse returns null for a malformed URL, which makes
		// newBuilder throw.
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		HttpUrl url = urlBuilder.build();

		RequestBody requestBody = RequestBody.create(new byte[0], null);

		requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));

		OkHttpClient.Builder clientBuilder =
            new OkHttpClient().newBuilder();
		// Interceptors from the configuration are added first. The logging interceptor is
		// registered as a network interceptor, so it sees the request as actually sent, including
		// headers that the earlier interceptors add.
		configPortObjectSpec.addInterceptors(clientBuilder);
        var loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // The value of this header is masked in the debug log, while the rest of the request and
        // response, bodies included, is logged.
        loggingInterceptor.redactHeader("X-cb-user-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();

		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);

		exec.setProgress("Sending request");
		requestBuilder.method("POST", requestBody);

		// Asks for the same media type that the mapper is later given for building the table.
		requestBuilder.header("accept", getResponseType());

		Request request = requestBuilder.build();
		Call call = client.newCall(request);

		exec.setProgress("Receiving response");
		Response response = call.execute();

		// Any status outside 200–299 fails the node with the code and, if present, the response
		// text, for example "Encountered HTTP status 401: …".
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
            throw new IOException(message);
		}

		// The stored result-format identifier chooses which mapper runs, and that mapper reads the
		// response and builds the output table.
		BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			// The input configuration object is passed through unchanged as the second output, so
			// later nodes can reuse it.
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

	@Override
	protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		// Any validation failure is replaced by one generic message asking the user to configure
		// the node.
		try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}

		DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			// The second output spec mirrors the first input spec, matching the object passed
			// through in execute.
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };

		}
	}

	private String getResponseType() {
			return "application/json";
	}

	@Override
	protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
		// no internals
	}

	@Override
	protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
		// no internals
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) {
		this.nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {

	}

	@Override
	protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        this.nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {
	}
}
