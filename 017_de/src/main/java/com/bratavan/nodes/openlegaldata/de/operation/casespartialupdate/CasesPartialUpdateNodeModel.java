/*
 * Runs the partial update. execute sends an HTTP PATCH with the configured JSON body to the cases
 * endpoint for the configured id, then turns the response into a table with the chosen
 * ResponseMapper. The server URL and client interceptors come from the config input port, or from
 * ConfigPortObjectSpec.DEFAULT when the node has no input ports. configure checks the settings and
 * returns the same output specs that execute produces; when an input port exists, the config
 * passes through as a second output. All settings live in one CasesPartialUpdateNodeSettings
 * object that the framework loads and saves.
 */
package com.bratavan.nodes.openlegaldata.de.operation.casespartialupdate;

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

/**
 * Node model of the "CasesPartialUpdate" node. Update a case
 */
class CasesPartialUpdateNodeModel extends NodeModel {
    private static final NodeLogger LOGGER = NodeLogger.getLogger(CasesPartialUpdateNodeModel.class);

	/**
	 * The single settings holder read by configure and execute; loadValidatedSettingsFrom replaces
	 * its values.
	 */
	private final CasesPartialUpdateNodeSettings nodeSettings;

	/**
	 * Constructor for the node model.
	 */
	protected CasesPartialUpdateNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts);
		nodeSettings = new CasesPartialUpdateNodeSettings();
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
		// The port count decides the source: with no input ports the default config is used;
		// otherwise the spec of port 0 is cast to ConfigPortObjectSpec.
		ConfigPortObjectSpec configPortObjectSpec = getNrInPorts()==0 ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec)inObjects[0].getSpec();
	    String serverUrl = configPortObjectSpec.getUrl();
	    
	    String path = "/cases/{id}/";
	
		// The id is encoded as a path segment before substitution; for id 42 the path becomes
		// /cases/42/, which is appended directly to the server URL.
		path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.id())));
	
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
	
		HttpUrl url = urlBuilder.build();
	
		RequestBody requestBody = RequestBody.create(new byte[0], null);

		// The body text is sent as it is with an application/json media type; its JSON is not
		// checked here or in validateSettings.
		requestBody = RequestBody.create(nodeSettings.body(),
		        MediaType.parse("application/json"));

	    OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// Interceptors from the config spec are added as application interceptors. The logging
		// interceptor below is a network interceptor, so it runs after them and sees any headers
		// they add.
		configPortObjectSpec.addInterceptors(clientBuilder);
	    HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
	    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
	    // Logging at BODY level writes headers and bodies to the debug log, with the Authorization
	    // header value masked.
	    loggingInterceptor.redactHeader("Authorization");
	    clientBuilder.addNetworkInterceptor(loggingInterceptor);
	    
	    
		OkHttpClient client = clientBuilder.build();
	
		Request.Builder requestBuilder = new Request.Builder();
	
		requestBuilder.url(url);
	
		exec.setProgress("Sending request");
	
		requestBuilder.method("PATCH", requestBody);
	
		// The accept header asks the server for the selected response type, which is the same type
		// later passed to the mapper.
		requestBuilder.header("accept", getResponseType());
	
		Request request = requestBuilder.build();
	
		Call call = client.newCall(request);
	
		exec.setProgress("Receiving response");
		Response response = call.execute();
		// A non-2xx status becomes an IOException carrying the code and, when non-empty, the
		// response body text, e.g. "Encountered HTTP status 404" followed by the body.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": "+bodyString;
			}
			throw new IOException(message);
		}
		
	
		// The output order must match configure: the response table first, then the unchanged
		// config port object when an input port exists.
		BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
		if (getNrInPorts()==0) {
			return new PortObject[] {responseTable};
		} else {
			return new PortObject[] {responseTable, inObjects[0]};
		}
	}

	@Override
	protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		try {
			// Any validation failure is replaced by a generic message asking the user to configure
			// the node.
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}

		// The mapper is chosen from the stored resultFormat; if no mapper has that identifier,
		// getResponseMapper throws.
		DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

		if (getNrInPorts()==0) {
			return new PortObjectSpec[] {responseSpec};
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
	}

	@Override
	protected void loadInternals(final File internDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {}

	@Override
	protected void saveInternals(final File internDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	/**
	 * No checks happen here; configure checks the settings through validateSettings.
	 */
	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {}

	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {}

	private String getResponseType() {
		return nodeSettings.responseType();
	}
}
