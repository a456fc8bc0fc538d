/*
 * Performs the node's HTTP call. execute builds a GET request for the user's playlists from the
 * stored settings and the input config, sends it through OkHttp and turns the response into a
 * table with the selected ResponseMapper. configure checks the settings and derives the output
 * table spec from the same mapper, so both methods depend on nodeSettings having been filled by
 * loadValidatedSettingsFrom. When an input port exists, the input config object is forwarded
 * unchanged as the second output.
 */
package com.bratavan.nodes.spotify.v1.operation.getlistusersplaylists;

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
 * <code>NodeModel</code> for the "GetListUsersPlaylists" Node.
 * Get a list of the playlists owned or followed by a Spotify user.
 *
 */
class GetListUsersPlaylistsNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetListUsersPlaylistsNodeModel.class);

    private final GetListUsersPlaylistsNodeSettings nodeSettings = new GetListUsersPlaylistsNodeSettings();

    /**
     * Constructor for the node model.
     */
    protected GetListUsersPlaylistsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port, the default config spec supplies the server URL and interceptors;
        // the factory always creates one input, so there the else branch is taken.
        if (this.getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else   {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        final String serverUrl = configPortObjectSpec.getUrl();
        
                
                        // path segments
                        String path = "/users/{user_id}/playlists";
                // The user id is encoded as a path component in place of the placeholder, e.g.
                // user id "abc" gives "/users/abc/playlists".
                path = path.replace("{user_id}", Utils.encodeUrlPathComponent(String.valueOf(this.nodeSettings.userId())));
                
        // serverUrl followed by the path must parse as an http or https URL, since HttpUrl.parse
        // returns null for anything else.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

                        // query / header / cookie parameters
                if (this.nodeSettings.limitEnabled()) {
                
                // Each query parameter is appended only when its checkbox was enabled, e.g. limit
                // 10 and offset 40 both enabled yield "?limit=10&offset=40", and neither enabled
                // yields no query string.
                urlBuilder.addQueryParameter("limit", String.valueOf(this.nodeSettings.limit()));
                }
                    
                        // query / header / cookie parameters
                if (this.nodeSettings.offsetEnabled()) {
                
                urlBuilder.addQueryParameter("offset", String.valueOf(this.nodeSettings.offset()));
                }
                    
        
        final HttpUrl url = urlBuilder.build();

        // A GET carries no body, and OkHttp rejects a non-null body for GET, so this stays null.
        RequestBody requestBody = null;

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config spec adds its own interceptors to the builder before the client is built.
        configPortObjectSpec.addInterceptors(clientBuilder);

        // Logs full request and response bodies at debug level with the Authorization header value
        // redacted; as a network interceptor it sees the request as actually sent, after
        // application interceptors have run.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");

        requestBuilder.method("GET", requestBody);
        // The same content type from getResponseType is passed to the mapper below, so the request
        // and the parsing agree.
        requestBuilder.header("accept", this.getResponseType());

        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the response arrives; network failures surface here as IOException.
        final Response response = call.execute();

        // A non-2xx status fails the node with the code and, if present, the body, e.g.
        // "Encountered HTTP status 404: " followed by the server's text.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The table is built by the mapper chosen by resultFormat, matching the spec that
        // configure returned for the same setting.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, this.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch(InvalidSettingsException e) {
            // Whichever check failed, the user sees one generic message asking to configure the
            // node.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // getResponseMapper throws if the stored identifier matches no entry of MAPPERS, which
        // also stops configure.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // nothing to do
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // nothing to do
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Incoming settings are not checked here; configure checks them instead.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        // nothing to do
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
        // nothing to do
    }

    /**
     * The text block strips its incidental indentation, so the value is just "application/json".
     */
    private String getResponseType() {
                                        return """
                        application/json""";
                    }
    
}
