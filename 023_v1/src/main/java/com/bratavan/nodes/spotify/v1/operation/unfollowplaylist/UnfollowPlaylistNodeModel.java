/*
 * Sends a DELETE request to /playlists/{id}/followers on the server URL from the input
 * configuration spec and turns the response into a table through the selected response mapper.
 * configure validates the settings and returns the mapper's table spec followed by the input spec.
 * execute builds an OkHttp client with the configuration's interceptors plus a debug logger, runs
 * the call synchronously, fails on a non-success status, and forwards the input configuration
 * object unchanged as the second output. One settings object, filled by loadValidatedSettingsFrom,
 * is read by both configure and execute.
 */
package com.bratavan.nodes.spotify.v1.operation.unfollowplaylist;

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
 * Node model of the "Unfollow Playlist" node.
 * 
 * Makes the current user unfollow a playlist.
 *
 */
class UnfollowPlaylistNodeModel extends NodeModel {
	
	/** A logger for the node. */
	private static final NodeLogger LOGGER = NodeLogger.getLogger(UnfollowPlaylistNodeModel.class);

	/**
	 * Shared by configure, execute and the save/load methods; loadValidatedSettingsFrom overwrites
	 * its values.
	 */
	private final UnfollowPlaylistNodeSettings nodeSettings;

    /**
     * Constructor for the node model.
     */
    protected UnfollowPlaylistNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
        this.nodeSettings = new UnfollowPlaylistNodeSettings();
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects,
            final ExecutionContext exec) throws Exception {
    	
		ConfigPortObjectSpec configPortObjectSpec;
		// With no input port, the default spec supplies the server URL.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
		}
		
		String serverUrl = configPortObjectSpec.getUrl();
		
		// Build the URL
		String path = "/playlists/{playlist_id}/followers";
		// String.valueOf turns a null id into the text "null"; configure's validation rejects a
		// null id before execution.
		path = path.replace("{playlist_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.playlistId())));
		// HttpUrl.parse returns null for a malformed URL, so newBuilder would then throw a
		// NullPointerException.
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		
        HttpUrl url = urlBuilder.build();
		
		// DELETE request without body
		RequestBody requestBody = null;
		
		// Create the HTTP client
		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// The configuration spec adds its own interceptors to the builder before the logger is
		// attached.
		configPortObjectSpec.addInterceptors(clientBuilder);
		// At BODY level, full request and response bodies are written to the debug log.
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// The Authorization header value is hidden in those log lines.
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		OkHttpClient client = clientBuilder.build();
		
		// Build the request.
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		
		exec.setProgress("Sending request");
		
		
		// OkHttp accepts a null body for DELETE.
		requestBuilder.method("DELETE", requestBody);
		
		Request request = requestBuilder.build();
		
		// Execute the HTTP request
		Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		// Blocks until the response arrives; network failures surface as an IOException.
		Response response = call.execute();
		
		// isSuccessful covers status codes 200 to 299.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			// For example, status 404 with body "Not found" gives the message "Encountered HTTP
			// status 404: Not found".
			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}
		
		// The mapper is looked up by the stored identifier, and the same empty response type is
		// passed as in configure.
		BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, this.getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			// Passing the input object through lets downstream nodes reuse the same configuration.
			return new PortObject[] { responseTable, inObjects[0] };
		}
    }

    @Override
    protected PortObjectSpec[] configure(
            final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
    	try {
    		nodeSettings.validateSettings();
    	} catch (InvalidSettingsException e) {
    		// The specific validation message is replaced by a general prompt to configure the
    		// node.
    		throw new InvalidSettingsException("Missing configuration – please configure the node.");
    	}
    	
    	// The output spec is known from the settings alone, without sending a request.
    	DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
    	
    }
    
    @Override
    protected void loadInternals(final File nodeInternDir,
            final ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {
    }
    
    @Override
    protected void saveInternals(final File nodeInternDir,
            final ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(final NodeSettingsRO settings)
            throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
            throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }
	
	/** Returns the response type passed to the response mapper (empty for this node). */
	private String getResponseType() {
		// Using the same value in getSpec and getTable keeps the configured spec and the executed
		// table in agreement.
		return "";
	}
    
}
