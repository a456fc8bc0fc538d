/*
 * Calls the remote recipe-analysis endpoint and turns its reply into a table. execute reads the
 * server URL and any client interceptors from the incoming configuration port spec. It builds a
 * POST to "/recipes/analyze", adds query parameters only for the options that are enabled, sends
 * the stored JSON body, and maps the response through the selected ResponseMapper. configure
 * validates the settings and derives the output table spec from the same mapper and response type,
 * so the spec and the produced table agree. The configuration port object is passed through
 * unchanged as the second output.
 */
package com.bratavan.nodes.spoonacular.operation.analyzerecipe;

import com.bratavan.nodes.spoonacular.port.ConfigPortObjectSpec;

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

class AnalyzeRecipeNodeModel extends NodeModel {
	
	/**
	 * HTTP traffic is written to this logger at debug level by the logging interceptor in execute.
	 */
	private static final NodeLogger LOGGER = NodeLogger.getLogger(AnalyzeRecipeNodeModel.class);
	
	/**
	 * Filled by loadValidatedSettingsFrom and written out by saveSettingsTo; the model never edits
	 * it itself.
	 */
	private final AnalyzeRecipeNodeSettings nodeSettings = new AnalyzeRecipeNodeSettings();

	protected AnalyzeRecipeNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
		// Request URL
		final ConfigPortObjectSpec configPortObjectSpec;
		// With no input port the built-in default configuration is used; otherwise the spec of the
		// first port object supplies the server URL and the interceptors.
		if (this.getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		final String serverUrl = configPortObjectSpec.getUrl();
		final String path = "/recipes/analyze";
		// The path is appended straight to the server URL, so any base path in the server URL is
		// kept in front of "/recipes/analyze".
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		// Each parameter is added only when its Enabled flag is set. For example, with language
		// "en" and only includeTaste enabled and true, the query is
		// "?language=en&includeTaste=true".
		if (nodeSettings.languageEnabled()) {
			urlBuilder.addQueryParameter("language", String.valueOf(nodeSettings.language()));
		}
		if (nodeSettings.includeNutritionEnabled()) {
			urlBuilder.addQueryParameter("includeNutrition", String.valueOf(nodeSettings.includeNutrition()));
		}
		if (nodeSettings.includeTasteEnabled()) {
			urlBuilder.addQueryParameter("includeTaste", String.valueOf(nodeSettings.includeTaste()));
		}
		
		final HttpUrl url = urlBuilder.build();
		
		// Request Body
		RequestBody requestBody = RequestBody.create(new byte[] {}, null);
		// The body text from the settings is sent exactly as stored, with the media type
		// application/json.
		requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));
		
		
		// HTTP client
		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// The configuration adds its own interceptors to the builder before the logging one is
		// added.
		configPortObjectSpec.addInterceptors(clientBuilder);
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// Keeps the value of the x-api-key header out of the body-level debug log.
		loggingInterceptor.redactHeader("x-api-key");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		final OkHttpClient client = clientBuilder.build();

		// HTTP request
		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);

		exec.setProgress("Sending request");
		
		final String httpMethod = "POST";
        
		requestBuilder.method(httpMethod, requestBody);
		// The accept header uses the same value that is later passed to the mapper, so the
		// requested format matches what the mapper expects to parse.
		requestBuilder.header("accept", this.getResponseType());
		final Request request = requestBuilder.build();
		
		// HTTP response
		final Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		// This is a blocking call that runs on the node's execution thread.
		final Response response = call.execute();
		// Any status outside 2xx fails the node with an IOException. The response body is included
		// in the message when it is not empty, for example "Encountered HTTP status 401: ...".
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}
		
		// Data table
		final BufferedDataTable responseTable = 
				nodeSettings.getResponseMapper().getTable(exec, response, this.getResponseType());
		
		// The order of outputs matches the factory's port layout: the table first, then the input
		// configuration object passed on unchanged for downstream nodes.
		if (this.getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

	@Override
	protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {

		try {
			// Any validation failure is replaced with one generic message asking the user to
			// configure the node.
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
		}
		
		// The output spec comes from the same mapper and response type that execute uses, so the
		// table it produces matches what was announced at configure time.
		DataTableSpec responseSpec =
				nodeSettings.getResponseMapper().getSpec(this.getResponseType());
				
		if (this.getNrInPorts() == 0) {
			return new PortObjectSpec[] {responseSpec};
		} else {
			return new PortObjectSpec[] {responseSpec, inSpecs[0]};
		}
	}
	
	@Override
	protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
		// The internals do not need to be loaded.
	}

	@Override
	protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
		// The internals do not need to be saved.
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	/**
	 * Incoming settings are accepted here without checks; configure is where they are checked.
	 */
	@Override
	protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
		// The settings are validated in configure.
	}

	@Override
	protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {
    	// Nothing to do.
	}
	
	/**
	 * Always returns JSON. It is used for the accept header, for getTable and for getSpec.
	 */
	private String getResponseType() {
		return "application/json";
	}
	
}
