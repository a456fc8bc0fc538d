/*
 * Sends one GET request to the taste widget endpoint for the configured recipe id and turns the
 * JSON response into a data table. The server URL and client interceptors come from the
 * configuration port's spec, and the query options come from the settings. configure checks those
 * settings and predicts the output spec with the same response mapper that execute later uses, so
 * the two must agree on format and accept type. The incoming configuration object is forwarded
 * unchanged as the second output.
 */
package com.bratavan.nodes.spoonacular.operation.getrecipetastebyid;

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
 * <code>NodeModel</code> for the "Get Recipe Taste by ID" node.
 * Returns a breakdown of the taste per serving.
 *
 */
class GetRecipeTasteByIDNodeModel extends NodeModel  {
    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetRecipeTasteByIDNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom; execute and configure read the options only from here.
     */
    private final GetRecipeTasteByIDNodeSettings nodeSettings;
    
	/**
	 * Constructor for the node model.
	 */
	protected GetRecipeTasteByIDNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts);
		nodeSettings = new GetRecipeTasteByIDNodeSettings();
	}

	@Override
	protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
		final ConfigPortObjectSpec configPortObjectSpec;
		// With no input port, the default configuration is used and only the table is returned.
		// The factory creates one input port, so the spec normally comes from port 0.
		if(getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();	
		}
		String serverUrl = configPortObjectSpec.getUrl();
		String path = "/recipes/{id}/tasteWidget.json";
		// The id is path-encoded before substitution. For id 42 the path becomes
		// /recipes/42/tasteWidget.json, which is appended directly to the server URL.
		path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.id())));
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		
		// The parameter is added only when enabled, giving for example ?normalize=false; otherwise
		// the URL has no query string.
		if(nodeSettings.normalizeEnabled())
			urlBuilder.addQueryParameter("normalize", String.valueOf(nodeSettings.normalize()));
				
		
		HttpUrl url = urlBuilder.build();
		
		// A GET carries no body, so null is passed to method below.
		RequestBody requestBody = null;
		
		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// The configuration's interceptors are added first. Logging is added as a network
		// interceptor, so it logs requests as sent, with bodies at debug level and the x-api-key
		// header value redacted.
		configPortObjectSpec.addInterceptors(clientBuilder);
		
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("x-api-key");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		OkHttpClient client = clientBuilder.build();
		
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
				
		exec.setProgress("Sending request");
		requestBuilder.method("GET", requestBody);
		// The same accept type is passed to the mapper below, which keeps the request and the
		// parsing in step.
		requestBuilder.header("accept", getResponseType());
		
		Request request = requestBuilder.build();
		
		Call call = client.newCall(request);
		
		exec.setProgress("Receiving response");
		Response response = call.execute();
		
		
		// Any non-2xx status fails the node with an IOException that carries the status code and,
		// if present, the response body text.
		if(!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			String bodyString = response.body().string();
			if(bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			
			throw new IOException(message);
		}
		
		BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
		
		if(getNrInPorts() == 0){
			return new PortObject[] {responseTable};
		} else {
			return new PortObject[] {responseTable, inObjects[0]};
		}
	}

	/**
	 * A failed validation is reported as a generic request to configure the node, so the specific
	 * message is not shown.
	 */
	@Override
	protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		try {
			nodeSettings.validateSettings();
		} catch(InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
		
		DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		if(getNrInPorts() == 0){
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
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
	}

	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {
	}
	
	/**
	 * This single accept type is used for the request header, the mapper's table and the mapper's
	 * spec.
	 */
	private String getResponseType() {
		return "application/json";
	}
}
