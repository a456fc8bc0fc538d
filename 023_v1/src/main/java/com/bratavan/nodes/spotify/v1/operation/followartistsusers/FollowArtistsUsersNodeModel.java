/*
 * Sends a PUT request to the "/me/following" endpoint and turns the response into a table. execute
 * reads the connection spec from the input port and puts the type and ids settings into the query
 * string. It then sends the JSON body through an OkHttp client built with the spec's interceptors
 * plus a debug logger, and fails on any unsuccessful status. Otherwise it passes the response to
 * the selected ResponseMapper and returns the table together with the input configuration.
 * configure validates the settings and derives the output spec from the same mapper, so the two
 * methods agree on the table layout.
 */
package com.bratavan.nodes.spotify.v1.operation.followartistsusers;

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

/**
 * This is the node model of the
 * "Spotify Follow Artists/Users" Node.
 * 
 *
 */
class FollowArtistsUsersNodeModel extends NodeModel {
    
    /**
     * the logger instance.
     */
    private static final NodeLogger LOGGER =
            NodeLogger.getLogger(FollowArtistsUsersNodeModel.class);
    
    /**
     * Filled by loadValidatedSettingsFrom and read by configure and execute.
     */
    private final FollowArtistsUsersNodeSettings nodeSettings = new FollowArtistsUsersNodeSettings();

    /**
     * Constructor for the node model.
     */
    protected FollowArtistsUsersNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects,
            final ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the default spec is used; otherwise the spec of port 0 supplies the
        // URL and interceptors.
        if (getNrInPorts() == 0) {
        	configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
        	configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        

        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/me/following";
        // The path is appended to the server URL as plain text, so a base ending in "/v1" gives
        // ".../v1/me/following". HttpUrl.parse returns null for an unparseable URL, which makes
        // newBuilder throw a NullPointerException.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        // The builder encodes the query values. validateSettings has already rejected a null or
        // empty type or ids.
        urlBuilder.addQueryParameter("type", String.valueOf(nodeSettings.type()));
        urlBuilder.addQueryParameter("ids", String.valueOf(nodeSettings.ids()));
        HttpUrl url = urlBuilder.build();
        RequestBody requestBody = RequestBody.create(new byte[0], null);
        // The settings text is sent unchanged as the request body, with the application/json media
        // type.
        requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));
        
        
        
        
        
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The spec adds its own interceptors first. The logger is added afterwards, as a network
        // interceptor.
        configPortObjectSpec.addInterceptors(clientBuilder);

        // At BODY level the full request and response, headers and bodies, go to the debug log.
        // Because it is a network interceptor, it also sees headers added by earlier interceptors,
        // which is why Authorization must be redacted.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Keep credentials out of the debug log.
        loggingInterceptor.redactHeader("Authorization");

        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("PUT", requestBody);
        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");

        // This is a blocking call that returns only after the whole response has arrived or an I/O
        // error has been thrown.
        Response response = call.execute();
        // Any non-2xx status fails the node with the status code and any body text, e.g.
        // "Encountered HTTP status 401: " followed by the server's message.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message +=  ": " + bodyString;
            }
            throw new IOException(message);
        }
        // The mapper chosen by the result format identifier builds the output table from the
        // response.
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // The output order matches the factory's ports: the table first, then the unchanged
        // configuration.
        if (getNrInPorts() == 0) {
        	return new PortObject[] { responseTable };
        } else {
        	return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation failure is replaced by one generic message, so a new node with no ids and
        // a malformed body both show the same prompt.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }
    	// The spec comes from the same mapper and response type that execute uses, so the declared
    	// columns match the table it produces.
    	DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File internDir,
            final ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {
       
    }
    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File internDir,
            final ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {
       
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
    protected void validateSettings(final NodeSettingsRO settings)
            throws InvalidSettingsException {
    	// do nothing
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
            throws InvalidSettingsException {
        // The settings are loaded without checks; validation happens later, in configure.
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
       
    }

	/**
	 * The empty string is passed to the mapper as the response type in both configure and execute.
	 */
	private String getResponseType() {
		return "";
	}
}
