/*
 * Sends one HTTP DELETE that removes items from a playlist and turns the reply into a table.
 * configure validates the settings and asks the chosen response mapper for the output table spec.
 * execute reads the server URL and client interceptors from the incoming configuration spec, puts
 * the playlist Id into the path and sends the stored JSON body. It then hands a successful
 * response to the same mapper and passes the incoming configuration object on as the second
 * output.
 */
package com.bratavan.nodes.spotify.v1.operation.removetracksplaylist;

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
 * This is the model implementation of RemoveTracksPlaylist.
 * Remove one or more items from a user's playlist.
 *
 */
class RemoveTracksPlaylistNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger
            .getLogger(RemoveTracksPlaylistNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom and read by configure and execute; it is the only state
     * the model keeps.
     */
    private final RemoveTracksPlaylistNodeSettings nodeSettings;

    protected RemoveTracksPlaylistNodeModel(final PortType[] inPorts,
            final PortType[] outPorts) {
        super(inPorts, outPorts);
        nodeSettings = new RemoveTracksPlaylistNodeSettings();
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects,
            final ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the default configuration spec is used and, further down, only the
        // table is returned.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }

        final String serverUrl = configPortObjectSpec.getUrl();
        String path = "/playlists/{playlist_id}/tracks";
        // The Id is passed through Utils.encodeUrlPathComponent before substitution. If abc comes
        // back unchanged, the path becomes /playlists/abc/tracks, appended directly to the server
        // URL.
        path = path.replace("{playlist_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.playlistId())));
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        final HttpUrl url = urlBuilder.build();

        RequestBody requestBody = null;
        // The stored body is sent as application/json; configure, which runs before execute, has
        // already rejected an empty or schema-violating body.
        requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
                logMessage -> LOGGER.debug(logMessage));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Request and response bodies go to the debug log, with the Authorization header value
        // hidden.
        loggingInterceptor.redactHeader("Authorization");
        // As a network interceptor it sees each request as it is sent over the connection.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("DELETE", requestBody);
        requestBuilder.header("accept", getResponseType());

        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        final Response response = call.execute();
        // Any status outside 200–299 becomes an IOException that fails the node. A non-empty
        // response body is appended, so status 404 with body X gives "Encountered HTTP status 404:
        // X".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String body = response.body().string();
            if (body != null && !body.isEmpty()) {
                message += ": " + body;
            }
            throw new IOException(message);
        }
        // The same mapper and content type as in configure are used, so the table is built the way
        // its spec was announced.
        final BufferedDataTable responseTable = nodeSettings
                .getResponseMapper().getTable(exec, response, getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
            throws InvalidSettingsException {
        // Any validation failure is replaced by one generic message, so an unconfigured node shows
        // a prompt rather than the specific error.
        try {
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

    /**
     * Nothing is kept beyond the settings, so there are no internals to load or save.
     */
    @Override
    protected void loadInternals(final File nodeInternDir,
            final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveInternals(final File nodeInternDir,
            final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Left empty, so incoming settings are accepted as they are; they are checked in configure and
     * when the dialog saves.
     */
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

    /**
     * One content type serves as both the accept header and the mapper's input, keeping request
     * and mapping in step.
     */
    private String getResponseType() {
        return "application/json";
    }

}
