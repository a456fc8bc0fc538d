/*
 * Sends a PUT request that replaces the details of a playlist and turns the HTTP response into a
 * table. execute reads the server URL and client interceptors from the incoming configuration
 * spec, inserts the URL-encoded playlist id into the path, sends the JSON body, and fails on any
 * status outside the success range. configure checks the settings and declares the output specs
 * ahead of execution, passing the incoming configuration spec through. Settings are held in one
 * settings object, filled by loadValidatedSettingsFrom and read by both configure and execute.
 */
package com.bratavan.nodes.spotify.v1.operation.changeplaylistdetails;

import com.bratavan.nodes.spotify.v1.Utils;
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
 * Node model of the "Spotify" node.
 */
class ChangePlaylistDetailsNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(ChangePlaylistDetailsNodeModel.class);

    private final ChangePlaylistDetailsNodeSettings nodeSettings = new ChangePlaylistDetailsNodeSettings();

    /**
     * Constructor for the node model.
     *
     * @param inPorts
     * @param outPorts
     */
    protected ChangePlaylistDetailsNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        // If there is no input port, the spec falls back to ConfigPortObjectSpec.DEFAULT;
        // otherwise the spec of the first input object supplies the URL and interceptors.
        final ConfigPortObjectSpec configPortObjectSpec;
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        final String serverUrl = configPortObjectSpec.getUrl();
        String path = "/playlists/{playlist_id}";
        // The id is URL-encoded before it replaces the placeholder, so characters that have
        // meaning in a path cannot split it. For example, a server URL S and playlist id X give S
        // + "/playlists/" + encoded X. String.valueOf turns a null id into the text "null", but
        // configure rejects a null id first.
        path = path.replace("{playlist_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.playlistId())));
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        final HttpUrl url = urlBuilder.build();
        RequestBody requestBody = RequestBody.create(new byte[] {}, null);

        // The body text is sent exactly as stored, with the application/json media type. It was
        // checked against the JSON schema in configure.
        requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));

        // build the request
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The configuration spec adds its own interceptors to the builder first. The logging
        // interceptor is then added as a network interceptor.
        configPortObjectSpec.addInterceptors(clientBuilder);
        // Full request and response bodies go to the debug log, with the Authorization header
        // value redacted.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");

        requestBuilder.method("PUT", requestBody);
        final Request request = requestBuilder.build();

        // do the request
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // This call blocks until the response arrives.
        final Response response = call.execute();
        // isSuccessful covers codes 200 to 299. For any other code, the message includes the
        // response text when there is any; for example, a 404 with body B becomes "Encountered
        // HTTP status 404: B".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        // The response mapper chosen by the result-format setting builds the output table from the
        // response.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper()
                .getTable(exec, response, getResponseType());
        // The returned array must match the number of output ports: the table alone when there are
        // no inputs, otherwise the table plus the unchanged configuration object.
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable,
                    inObjects[0] };
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs)
            throws InvalidSettingsException {
        // Any specific validation message is replaced by one generic request to configure the
        // node.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        // The spec comes from the same mapper and response type that execute uses, so the declared
        // table spec and the real table agree.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper()
                .getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec,
                    inSpecs[0] };
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File nodeInternDir,
            final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File nodeInternDir,
            final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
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
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
            throws InvalidSettingsException {
        // This loads without any checks, because validateSettings has an empty body; checking
        // happens only in configure and in the dialog.
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
    }

    /**
     * Response type handed to the mapper for both getSpec and getTable; it is always the empty
     * string.
     */
    private String getResponseType() {
        return "";
    }
}
