/*
 * Sends one GET request to a recipe's analyzed-instructions endpoint and turns the response into a
 * table. configure validates the settings and takes the output spec from the selected response
 * mapper. execute takes the server URL and interceptors from the incoming config spec, builds the
 * URL from the id and the optional stepBreakdown flag, sends the request with a JSON accept
 * header, and maps the response. The input config object is forwarded unchanged as the second
 * output. Settings live in one object, filled by loadValidatedSettingsFrom and written by
 * saveSettingsTo; no internals are persisted.
 */
package com.bratavan.nodes.spoonacular.operation.getanalyzedrecipeinstructions;

import com.bratavan.nodes.spoonacular.Utils;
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

class GetAnalyzedRecipeInstructionsNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetAnalyzedRecipeInstructionsNodeModel.class);

	private final GetAnalyzedRecipeInstructionsNodeSettings nodeSettings = new GetAnalyzedRecipeInstructionsNodeSettings();

	protected GetAnalyzedRecipeInstructionsNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(PortObject[] inObjects, final ExecutionContext exec) throws Exception {
		ConfigPortObjectSpec configPortObjectSpec;
		// The factory shown always creates one input port, so the DEFAULT branch only applies when
		// the model is built with no inputs.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
		}
		String serverUrl = configPortObjectSpec.getUrl();

		String path = "/recipes/{id}/analyzedInstructions";
		// The id is encoded as a single path segment; for example id 123 gives
		// /recipes/123/analyzedInstructions.
		path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.id())));


		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		// The parameter is added only when enabled, and its value is then the text "true" or
		// "false".
		if (nodeSettings.stepBreakdownEnabled()) {
			urlBuilder.addQueryParameter("stepBreakdown", String.valueOf(nodeSettings.stepBreakdown()));
		}

		HttpUrl url = urlBuilder.build();
		// GET carries no body; OkHttp rejects a non-null body for GET.
		RequestBody requestBody = null;


		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// Interceptors from the config spec, such as authentication, are added before logging is
		// attached.
		configPortObjectSpec.addInterceptors(clientBuilder);

		// As a network interceptor, it logs each request and response with bodies at debug level,
		// with the x-api-key header value redacted.
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("x-api-key");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);

		OkHttpClient client = clientBuilder.build();

		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		requestBuilder.method("GET", requestBody);
		requestBuilder.header("accept", getResponseType());
		Request request = requestBuilder.build();

		Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		Response response = call.execute();

		// isSuccessful covers 200 to 299; otherwise the status and any body text go into the
		// exception, e.g. "Encountered HTTP status 404: {...}".
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();

			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}

			throw new IOException(message);
		}

		// The mapper reads the response and builds the output table, using the same response type
		// sent in the accept header.
		BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

		// The output arity mirrors configure, so specs and objects always line up.
		if (getNrInPorts() == 0) {
			return new PortObject[] {responseTable};
		} else {
			return new PortObject[] {responseTable, inObjects[0]};
		}
	}

	@Override
	protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		// Any validation failure is replaced by a generic prompt to configure the node.
		try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}

		// Taking the spec from the mapper lets downstream nodes see the columns before execution.
		DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] {responseSpec};
		} else {
			return new PortObjectSpec[] {responseSpec, inSpecs[0]};
		}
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
	protected void saveSettingsTo(NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	/**
	 * Nothing is checked here; loading falls back to defaults for missing keys.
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
		return "application/json";
	}
}
