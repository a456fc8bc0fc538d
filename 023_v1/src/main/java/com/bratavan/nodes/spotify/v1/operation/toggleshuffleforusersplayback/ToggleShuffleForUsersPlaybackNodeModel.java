/*
 * On execute, builds a PUT request to the config's server URL plus /me/player/shuffle, with a
 * state query parameter and an optional device_id. The request goes out with an empty body through
 * an OkHttp client whose interceptors come from the incoming config spec. A successful response is
 * turned into a table by the selected mapper. Configure validates the settings and returns the
 * mapper's table spec plus the input spec, so downstream nodes know the layout before execution.
 * Settings pass through a single settings object during save and load, and no internals are
 * written to disk.
 */
package com.bratavan.nodes.spotify.v1.operation.toggleshuffleforusersplayback;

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
     * The node model of the Toggle Shuffle For User's Playback node.
     *
     */
class ToggleShuffleForUsersPlaybackNodeModel extends NodeModel {
    // Members

    private static final NodeLogger LOGGER = NodeLogger.getLogger(ToggleShuffleForUsersPlaybackNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom and read by configure and execute.
     */
    private final ToggleShuffleForUsersPlaybackNodeSettings nodeSettings = new ToggleShuffleForUsersPlaybackNodeSettings();
    /**
     * Creates an instance of this class.
     *
     * @param inPorts
     *            An array with the input port types.
     * @param outPorts
     *            An array with the output port types.
     */
    protected ToggleShuffleForUsersPlaybackNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // With no input port a default config is used; otherwise the spec of the first input
        // object supplies the URL and interceptors.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        // Create request URL
        String serverUrl = configPortObjectSpec.getUrl();

        String path = "/me/player/shuffle";
        // HttpUrl.parse returns null when the joined string is not a well-formed http or https
        // URL, and newBuilder would then throw NullPointerException.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // For example, state false on server URL X gives X/me/player/shuffle?state=false.
        urlBuilder.addQueryParameter("state", String.valueOf(nodeSettings.state()));

        if (nodeSettings.deviceIdEnabled()) {
            // Added only when the checkbox was enabled, and the builder query-encodes the value.
            urlBuilder.addQueryParameter("device_id", String.valueOf(nodeSettings.deviceId()));
        }

        HttpUrl url = urlBuilder.build();

        // Create request body
        RequestBody requestBody = RequestBody.create(new byte[0], null);

        // Create client
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors from the config spec are added as application interceptors. The logger
        // below is a network interceptor, so it sees the request as actually sent, including
        // headers those interceptors added.
        configPortObjectSpec.addInterceptors(clientBuilder);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        // BODY level writes request and response headers and bodies to the debug log.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Keep access tokens out of the log
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();

        // Create request
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        // PUT Request
        exec.setProgress("Sending request");
        // OkHttp requires a body for PUT, which is why the empty byte array above is used instead
        // of null.
        requestBuilder.method("PUT", requestBody);

        // Execute request
        Request request = requestBuilder.build();

        Call call = client.newCall(request);

        // Receiving response
        exec.setProgress("Receiving response");
        // This is a blocking call that throws IOException on connection failure, which fails the
        // node.
        Response response = call.execute();

        // Any status from 200 to 299 counts as success.
        if (response.isSuccessful()) {
            // The response type passed to the mapper is the same constant used in configure, so
            // the table matches the announced spec.
            BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

            if (getNrInPorts() == 0) {
                return new PortObject[] {responseTable};
            } else {
                // The incoming config object is passed through unchanged so later nodes can reuse
                // it.
                return new PortObject[] {responseTable, inObjects[0]};
            }
        } else {
            String message = "Encountered HTTP status " + response.code();
            // Reading the error body consumes it; its text is added to the message only when it is
            // non-empty.
            String bodyString = response.body().string();
            if(bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            // The IOException fails execution with the status code, for example "Encountered HTTP
            // status 404: ...".
            throw new IOException(message);
        }
    }



    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch(InvalidSettingsException e) {
            // The original validation message is replaced by a generic prompt to configure the
            // node.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // getResponseMapper throws if the stored identifier matches no mapper, which also fails
        // configure.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        } else {
            // The input spec is forwarded as the second output spec, mirroring the pass-through in
            // execute.
            return new PortObjectSpec[] {responseSpec, inSpecs[0]};
        }
    }

        /**
         * Nothing is kept between sessions, so there is nothing to load here.
         */
        @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    /**
     * Nothing is written to the internals directory.
     */
    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
         // Writes all four values under their keys.
         nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Accepts any settings object; problems surface later in configure or through
     * getResponseMapper.
     */
    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
        // Not implemented, settings are validated when saved
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
         // Missing keys fall back to the defaults used in the settings class.
         nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * There is no state beyond the settings, so there is nothing to clear.
     */
    @Override
    protected void reset() {
        // Not implemented
    }

    /**
     * An empty string is passed to the mapper both in configure and in execute.
     */
    private String getResponseType() {
        return "";
    }
}
