/*
 * Sends one DELETE request and turns the reply into a table. execute reads the server URL and HTTP
 * interceptors from the incoming config spec, adds the ids as a query parameter and the JSON body,
 * and sends the request to the "/me/tracks" path. A non-2xx reply throws IOException; otherwise
 * the configured response mapper builds the output table. configure validates the same settings
 * object and asks the same mapper for the table spec, so the spec and the executed table come from
 * one mapper. Both methods pass the input config through unchanged as the second output.
 */
package com.bratavan.nodes.spotify.v1.operation.removetracksuser;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObjectSpec;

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

// This is the model implementation of RemoveTracksUser.
// Remove one or more tracks from the current user's 'Your Music' library.
class RemoveTracksUserNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(RemoveTracksUserNodeModel.class);

    /**
     * Filled only through loadValidatedSettingsFrom and read by configure and execute.
     */
    private final RemoveTracksUserNodeSettings nodeSettings = new RemoveTracksUserNodeSettings();

    /**
     * Constructor for the node model.
     *  @param inPorts
     * @param outPorts 
     */
    protected RemoveTracksUserNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     * @throws Exception 
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
    	//  Request parameters: ids, body
    	final ConfigPortObjectSpec configPortObjectSpec = getNrInPorts() == 0
    			? ConfigPortObjectSpec.DEFAULT
    			: (ConfigPortObjectSpec) inObjects[0].getSpec();

    	// Precondition: this URL followed by the path must parse, because HttpUrl.parse returns
    	// null for an invalid URL and newBuilder is called on the result.
    	final String serverUrl = configPortObjectSpec.getUrl();

        final String path = "/me/tracks";
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // addQueryParameter percent-encodes the value, so the raw text from the dialog can be
        // passed here.
        urlBuilder.addQueryParameter("ids", String.valueOf(nodeSettings.ids()));
    	final HttpUrl url = urlBuilder.build();
        RequestBody requestBody = null;
    	// The body is always sent as JSON; validateSettings has already checked it against the
    	// bundled schema.
    	requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));

    	final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
    	// Interceptors supplied by the config spec are added before logging, so a network
    	// interceptor sees the headers they set.
    	configPortObjectSpec.addInterceptors(clientBuilder);

        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
        // BODY level logs headers and full bodies of both request and response at debug level.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Keep credentials out of the debug log
        loggingInterceptor.redactHeader("Authorization");
        // As a network interceptor it logs the request actually sent on the wire, after the
        // application interceptors have run.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("DELETE", requestBody);
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
    	
        exec.setProgress("Receiving response");
        // Blocks until the reply arrives; network failures surface here as IOException.
        final Response response = call.execute();
        // isSuccessful covers codes 200 to 299. For example, a 404 with body "not found" gives the
        // message "Encountered HTTP status 404: not found".
        if (!response.isSuccessful()) {
        	String message = "Encountered HTTP status " + response.code();
        	String bodyString = response.body().string();
        	if (bodyString != null && !bodyString.isEmpty()) {
        		message += ": " + bodyString;
        	}
        	throw new IOException(message);
        }

        // The mapper reads the response into a table; the empty response type is passed to both
        // getTable here and getSpec in configure.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        // With no input port only the table is returned; otherwise the input config object is
        // passed on unchanged.
        if (getNrInPorts() == 0) {
        	return new PortObject[] {responseTable}; 
        }
        return new PortObject[] {responseTable, inObjects[0]}; 
    }

    private String getResponseType() {
    	return "";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
        // Nothing to reset.
    }

    /**
     * {@inheritDoc}
     * @throws InvalidSettingsException 
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
    	// Any validation failure is replaced by one generic message, which the framework shows
    	// while the node is not yet configured.
    	try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}

        // The spec comes from the same mapper that execute uses, so the declared columns match the
        // executed table.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
        	return new PortObjectSpec[] { responseSpec }; 
        }
        return new PortObjectSpec[] { responseSpec, inSpecs[0] }; 
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        // Delegates to the settings object so the model and dialog use the same keys.
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        // No settings to validate at this point.
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        // The framework calls this after validateSettings, which accepts everything, so errors in
        // values only show up in configure.
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File internDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    	// No internals to save at the moment.
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File internDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    	// No internals to load at the moment.
    }

}
