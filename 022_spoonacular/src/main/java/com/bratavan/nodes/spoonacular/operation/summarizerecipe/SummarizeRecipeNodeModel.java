/*
 * Executes the node: it reads the service base URL and interceptors from the incoming
 * configuration spec, sends a GET request for one recipe's summary, and turns the JSON response
 * into a data table with the mapper chosen in the settings. configure runs first and derives the
 * output table spec from that same mapper and media type, so both agree on the columns. The
 * configuration input is passed through unchanged as the second output, so later nodes can reuse
 * it.
 */
package com.bratavan.nodes.spoonacular.operation.summarizerecipe;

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

/**
 * This is the model implementation of Recipe.
 * 
 * 
 */
class SummarizeRecipeNodeModel extends NodeModel {
	
	private static final NodeLogger LOGGER = NodeLogger.getLogger(SummarizeRecipeNodeModel.class);
	
	/**
	 * Filled by loadValidatedSettingsFrom, read by configure and execute, and written back by
	 * saveSettingsTo.
	 */
	private final SummarizeRecipeNodeSettings nodeSettings;
	
	protected SummarizeRecipeNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts);
		nodeSettings = new SummarizeRecipeNodeSettings();
	}
	
	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
		ConfigPortObjectSpec configPortObjectSpec;
		// Without an input port, the default configuration spec supplies the server URL and
		// interceptors.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		
		
		String serverUrl = configPortObjectSpec.getUrl();
		String path = "/recipes/{id}/summary";
		// The settings id is turned into decimal text, path-encoded, and put in place of {id`}`;
		// the resulting path is then appended directly to the base URL string.
		path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(this.nodeSettings.id())));
		HttpUrl parsedUrl = HttpUrl.parse(serverUrl + path);
        HttpUrl.Builder urlBuilder = parsedUrl.newBuilder();
		HttpUrl url = urlBuilder.build();
		
		RequestBody requestBody = null;
		
		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);
		
		// Request and response bodies go to the debug log with the x-api-key header value
		// redacted; as a network interceptor it sees the request as it is actually sent.
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("x-api-key");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		OkHttpClient client = clientBuilder.build();
		
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		// A GET request is built with a null body, as OkHttp requires for this method.
		requestBuilder.method("GET", requestBody);
		
		// Asks for the same media type that configure and the mapper use.
		requestBuilder.header("accept", this.getResponseType());
		
		Request request = requestBuilder.build();
		Call call = client.newCall(request);
		
		exec.setProgress("Receiving response");
		
		Response response = call.execute();
		
		// Any unsuccessful status fails the node with an IOException that carries the status code
		// and, when non-empty, the response body text, e.g. "Encountered HTTP status 404: ...".
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}
		
        // The mapper reads the response into the first output table, using the execution context
        // to create it.
        BufferedDataTable responseTable = this.nodeSettings.getResponseMapper().getTable(exec, response, this.getResponseType());
		
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			return new PortObject[] {
					responseTable,
					inObjects[0]
			};
		}
		
	}
	
	@Override
	protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
	}
	
	@Override
	protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
	}
	
	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		this.nodeSettings.saveSettingsTo(settings);
	}
	
	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
	}
	
	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}
	
	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		try {
			this.nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			// The specific validation message is replaced by a generic prompt to configure the
			// node.
			throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
		}
		
		DataTableSpec responseSpec = this.nodeSettings.getResponseMapper().getSpec(this.getResponseType());
		
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] {
					responseSpec,
					inSpecs[0]
			};
		}
	}
	
	@Override
	protected void reset() {
	}
	
	private String getResponseType() {
		return "application/json";
	}
	
}
