/*
 * Sends a single HTTP PUT to the "/me/tracks" path of the server URL taken from the incoming
 * config port. The request carries the ids as a query parameter and the body as JSON. The HTTP
 * client gets interceptors from the config spec plus a debug logging interceptor. A non-success
 * status becomes an IOException that includes the response text. A success is turned into a table
 * by the selected response mapper, and the input config object is passed on as the second output.
 * configure checks the same settings and derives the output spec from the same mapper, so the spec
 * matches what execute produces.
 */
package com.bratavan.nodes.spotify.v1.operation.savetracksuser;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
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
 * This is the model implementation of SaveTracksUser.
 * <p>Save tracks for current user.</p>
 */
class SaveTracksUserNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(SaveTracksUserNodeModel.class);

    /**
     * Filled only through loadValidatedSettingsFrom. validateSettings below does nothing, so the
     * settings checks run in configure instead.
     */
    private final SaveTracksUserNodeSettings nodeSettings = new SaveTracksUserNodeSettings();

    /**
     * Constructor for the node model.
     */
    protected SaveTracksUserNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

        //
        // Get the configuration from config port
        //
        final ConfigPortObjectSpec configPortObjectSpec;

        // With no input ports, DEFAULT supplies the server URL and interceptors. Otherwise the
        // spec of the first port object is cast, which assumes it is a ConfigPortObjectSpec.
        if (this.getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        //
        // Construct URL for the request
        //
        final String serverUrl = configPortObjectSpec.getUrl();
        final String path = "/me/tracks";
        // The server URL must be a full http or https URL. okhttp's HttpUrl.parse returns null for
        // anything else, and newBuilder would then throw NullPointerException. The path is
        // appended as plain text, so a server URL ending in a slash yields a double slash.
        final okhttp3.HttpUrl.Builder urlBuilder = okhttp3.HttpUrl.parse(serverUrl + path).newBuilder();

        //
        // Construct query parameters
        //
        urlBuilder.addQueryParameter("ids", String.valueOf(nodeSettings.ids()));

        final HttpUrl url = urlBuilder.build();

        //
        // Construct body for the request
        //
        RequestBody requestBody = RequestBody.create(new byte[0], null);
        // The body text is sent exactly as the user entered it, with the content type
        // application/json.
        requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));

        //
        // Build the HTTP client
        //
        final okhttp3.OkHttpClient.Builder clientBuilder = new okhttp3.OkHttpClient().newBuilder();

        //
        // Add interceptors and network interceptors
        //
        configPortObjectSpec.addInterceptors(clientBuilder);
        // log complete requests and responses at debug level, without the credentials
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(m -> LOGGER.debug(m));
        // BODY level logs headers and full request and response bodies, though only at debug
        // level.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        //
        final okhttp3.OkHttpClient client = clientBuilder.build();

        //
        // Build the request
        //
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        //
        // Configure request method
        //
        exec.setProgress("Sending request");
        // okhttp requires a body for PUT, which is why requestBody is always non-null here.
        requestBuilder.method("PUT", requestBody);

        //
        // Send the request
        //
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);

        //
        // Receive the response
        //
        exec.setProgress("Receiving response");
        // This blocks until the response headers arrive; network failures surface as an
        // IOException from execute.
        final Response response = call.execute();

        if (!response.isSuccessful()) {
            // on failure throw IOException with more information
            String message = "Encountered HTTP status " + response.code();
            // string() reads the remaining response body fully and closes it.
            String responseBodyString = response.body().string();
            if (null != responseBodyString && !responseBodyString.isEmpty()) {
                message += ": " + responseBodyString;
            }
            throw new IOException(message);
        }

        // The mapper is looked up again from resultFormat at execution time, so it follows the
        // settings most recently loaded.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        //
        // Return the result
        //
        if (this.getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            // The same input object is returned unchanged, so downstream nodes can reuse the
            // connection config.
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {

        try {
            // Any failed check collapses into the generic message below, including a fresh node
            // whose ids default is still null.
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }

        // getSpec uses the same mapper and response type as getTable in execute, which keeps the
        // announced spec and the produced table in step.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (this.getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            // The config spec passes through unchanged to the second output, mirroring execute.
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {

        // Save user set settings in the NodeModel, e.g. via the "setting" parameter in the dialog
        this.nodeSettings.saveSettingsTo(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        // Validation happens in the settings class
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {

        //
        // Load the values of a new instance of the node settings
        //
        this.nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
    }

    
    private String getResponseType() {
        // Passed to both getSpec and getTable, so any change here affects configure and execute
        // alike.
        return "";
    }
}
