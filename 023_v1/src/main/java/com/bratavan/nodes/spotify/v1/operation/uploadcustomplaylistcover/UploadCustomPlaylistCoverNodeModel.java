/*
 * Sends an HTTP PUT to the server URL plus /playlists/{id}/images through OkHttp and turns the
 * response into a table with the chosen ResponseMapper. The server URL and interceptors come from
 * the incoming config spec. configure validates the settings and returns the mapper's table spec
 * alongside the passed-through input spec. execute builds the URL, client and request, turns a
 * non-2xx status into an IOException, and forwards the input config object unchanged as the second
 * output. Both methods read one settings instance that loadValidatedSettingsFrom fills.
 */
package com.bratavan.nodes.spotify.v1.operation.uploadcustomplaylistcover;

import com.bratavan.nodes.spotify.v1.Utils;
import com.bratavan.nodes.spotify.v1.port.ConfigPortObjectSpec;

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
 * This is the model implementation of UploadCustomPlaylistCover.
 */
class UploadCustomPlaylistCoverNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(UploadCustomPlaylistCoverNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom and read by configure and execute.
     */
    private final UploadCustomPlaylistCoverNodeSettings nodeSettings = new UploadCustomPlaylistCoverNodeSettings();

    protected UploadCustomPlaylistCoverNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

    	ConfigPortObjectSpec configPortObjectSpec = (getNrInPorts() == 0 
			? ConfigPortObjectSpec.DEFAULT
			: (ConfigPortObjectSpec)inObjects[0].getSpec());
    	
    	String serverUrl = configPortObjectSpec.getUrl();
    
    	String path = "/playlists/{playlist_id}/images";
		// The id is path-encoded before it replaces the placeholder; String.valueOf turns a null
		// id into "null".
		path = path.replace("{playlist_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.playlistId())));
		
		// The base URL and path are joined as plain strings, so a base ending in /v1 with id abc
		// gives .../v1/playlists/abc/images.
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		
		HttpUrl url = urlBuilder.build();
		
		// OkHttp rejects a PUT without a body, so an empty byte array with no media type is sent.
		RequestBody requestBody  = RequestBody.create(new byte[0], null);
		
		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// The config spec's interceptors are added as application interceptors. The logger is
		// added as a network interceptor, so it logs the request as actually sent, including
		// headers those interceptors add.
		configPortObjectSpec.addInterceptors(clientBuilder);
 		// add logging interceptor
		HttpLoggingInterceptor logging = new HttpLoggingInterceptor((logMessage) -> LOGGER.debug(logMessage));
		// BODY level logs headers and full bodies at debug level, so the Authorization header is
		// redacted.
		logging.setLevel(HttpLoggingInterceptor.Level.BODY);
		logging.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(logging);
		
		OkHttpClient client = clientBuilder.build();
		
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		requestBuilder.method("PUT", requestBody);

		Request request = requestBuilder.build();
		Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		// Blocks until the response arrives.
		Response response = call.execute();
		// isSuccessful covers codes 200 to 299; any other code fails the node with the status and,
		// if present, the error body text.
		if (!response.isSuccessful()) {
			// error handling
			String message = "Encountered HTTP status " + response.code();
			// append error body
			String bodyString = response.body().string();
			if ((bodyString != null) && !bodyString.isEmpty()) {
				message += (": " + bodyString);
			}
			throw new IOException(message);
		}	
		// The same response type string is passed here and to getSpec in configure, so the table
		// matches the spec announced earlier.
		BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
		return getNrInPorts() == 0 ? new PortObject[] {responseTable} : new PortObject[] {responseTable, inObjects[0]};
	}

    private String getResponseType() {
		return "";
	}

	/**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        }
        catch (final InvalidSettingsException e) {
            // The specific message from validateSettings is replaced by one generic prompt.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        // Spec order matches the output order execute returns.
        return getNrInPorts() == 0 ? new PortObjectSpec[] {responseSpec} : new PortObjectSpec[] {responseSpec, inSpecs[0]};
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // no internals
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File nodeInternDir,
            final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // no internals
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        // check in configure
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        // Loads without validation; missing keys fall back to defaults, and configure performs the
        // checks later.
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
        // no internals
    }
}
