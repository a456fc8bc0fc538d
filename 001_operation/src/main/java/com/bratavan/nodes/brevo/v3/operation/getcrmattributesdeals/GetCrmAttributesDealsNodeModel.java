/*
 * Sends one GET request for deal attributes to the server named in the incoming configuration and
 * turns the JSON response into a table. execute reads the URL and request interceptors from the
 * input spec and builds an OkHttp client with debug logging. It sends the request, fails on any
 * non-success status, and hands the response to the mapper chosen by the settings. configure
 * derives the table spec from the same mapper, so both methods depend on resultFormat naming an
 * existing mapper. The input configuration is passed through unchanged as the second output.
 */
package com.bratavan.nodes.brevo.v3.operation.getcrmattributesdeals;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObjectSpec;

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

class GetCrmAttributesDealsNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetCrmAttributesDealsNodeModel.class);
    
    /**
     * Holds only the result format; it is filled by loadValidatedSettingsFrom and read by
     * configure and execute.
     */
    private final GetCrmAttributesDealsNodeSettings nodeSettings;

    protected GetCrmAttributesDealsNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
        nodeSettings = new GetCrmAttributesDealsNodeSettings();
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {

        ConfigPortObjectSpec configPortObjectSpec;
        // A node built without input ports falls back to the default configuration; this factory
        // always creates one input port, so the else branch is the one used.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

		final String path = "/crm/attributes/deals";
		String serverUrl = configPortObjectSpec.getUrl();
		// HttpUrl.parse returns null for a string it cannot parse, so a malformed base URL makes
		// this line throw before any request is sent.
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		HttpUrl url = urlBuilder.build();
		
		// OkHttp requires a null body for GET, so this stays null.
		RequestBody requestBody = null;

	    OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
	    // Interceptors from the configuration are added as application interceptors, for example
	    // to attach credentials.
	    configPortObjectSpec.addInterceptors(clientBuilder);
	    
	    // Registered as a network interceptor, so it logs the request as actually sent, including
	    // headers added by the configuration's interceptors.
	    HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
	    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
	    // The api-key header value is masked in the log, while all other headers and bodies are
	    // logged at BODY level.
	    loggingInterceptor.redactHeader("api-key");
	    clientBuilder.addNetworkInterceptor(loggingInterceptor);
	    
	    OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
	    requestBuilder.url(url);
		
		exec.setProgress("Sending request");
	    requestBuilder.method("GET", requestBody);
	    
	    // The same media type is passed to the mapper below, so the format asked for matches the
	    // format parsed.
	    requestBuilder.header("accept", getResponseType());
	    
	    Request request = requestBuilder.build();
	    Call call = client.newCall(request);
	    
	    exec.setProgress("Receiving response");
	    // Blocks until the server answers; an I/O failure here propagates as an exception and
	    // fails the node.
	    Response response = call.execute();

	    // Any status outside 200 to 299 fails the node; for example a 401 with body "unauthorized"
	    // gives "Encountered HTTP status 401: unauthorized".
	    if (!response.isSuccessful()) {
	    	String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
            	message += ": " + bodyString;
            }
	    	throw new IOException(message);
	    }
	    
	    // The mapper reads the response body; it is chosen from the stored result format each time
	    // execute runs.
	    BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

	    if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

	@Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {

		// Any validation failure is replaced by one generic message that asks the user to
		// configure the node.
		try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
		
        // The spec comes from the same mapper that execute uses, so the declared columns match the
        // produced table.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

    /**
     * The node keeps no state between runs, so there is nothing to load or save here.
     */
    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {}

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {}

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Loaded settings are accepted as they are; they are checked only when configure calls
     * validateSettings.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {}

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {}
    
    /**
     * Used for the accept header and for both mapper calls, so the node always requests and parses
     * JSON.
     */
    private String getResponseType() {
    	return "application/json";
    }
}
