/*
 * Sends a GET request for one playlist and turns the JSON response into a KNIME table. execute
 * reads the server URL and HTTP interceptors from the incoming config spec, puts the playlist id
 * into the path, and adds each query parameter whose toggle is on. It sends the request with debug
 * logging and hands the response to the mapper chosen in the settings. configure checks the
 * settings and asks the same mapper for the output spec, so both steps report the same columns.
 * Settings arrive through loadValidatedSettingsFrom into nodeSettings, which both steps read.
 */
package com.bratavan.nodes.spotify.v1.operation.getplaylist;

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

class GetPlaylistNodeModel extends NodeModel {

    @SuppressWarnings("hiding")
    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetPlaylistNodeModel.class);

    private final GetPlaylistNodeSettings nodeSettings = new GetPlaylistNodeSettings();

    protected GetPlaylistNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // The factory always creates one input port; with none, the default config spec is used
        // and only the table is returned.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        String serverUrl = configPortObjectSpec.getUrl();

        String path = "/playlists/{playlist_id}";

        // The id goes through Utils.encodeUrlPathComponent before it replaces the placeholder; for
        // id abc the path becomes /playlists/abc.
        path = path.replace("{playlist_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.playlistId())));

        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // A parameter is added only when its toggle is set; addQueryParameter encodes the value,
        // so market DE and fields name give ?market=DE&fields=name.
        if (nodeSettings.marketEnabled()) {
            urlBuilder.addQueryParameter("market", String.valueOf(nodeSettings.market()));
        }
        if (nodeSettings.fieldsEnabled()) {
            urlBuilder.addQueryParameter("fields", String.valueOf(nodeSettings.fields()));
        }
        if (nodeSettings.additionalTypesEnabled()) {
            urlBuilder.addQueryParameter("additional_types", String.valueOf(nodeSettings.additionalTypes()));
        }
        HttpUrl url = urlBuilder.build();

        // A GET must carry no body; OkHttp rejects a non-null body for GET.
        RequestBody requestBody = null;

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config spec adds its interceptors first; the logger is a network interceptor, so it
        // logs the request as sent over the wire, headers included.
        configPortObjectSpec.addInterceptors(clientBuilder);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep credentials out of the debug log
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // The same media type is later passed to the mapper, so the requested format and the
        // parsed format agree.
        requestBuilder.header("accept", getResponseType());
        Request request = requestBuilder.build();
        Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        Response response = call.execute();
        // Any non-2xx status fails the node; status 404 with body X becomes the message
        // "Encountered HTTP status 404: X".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        }
        // Output 1 is the input config object passed through unchanged.
        return new PortObject[] {responseTable, inObjects[0]};
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation message is replaced by a generic prompt, so the user is sent to the
        // dialog rather than told which field is missing.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }
        // The column layout comes from the mapper alone, before any request is made.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        }
        return new PortObjectSpec[] {responseSpec, inSpecs[0]};
    }

    /**
     * No state outlives execute, so there is nothing to persist.
     */
    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // nothing to do
    }

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // nothing to do
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Accepts any settings; missing keys fall back to defaults in loadSettingsFrom, and required
     * values are checked in configure.
     */
    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
        // nothing to do
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
        // nothing to do
    }

    /**
     * A single fixed media type, used for the accept header, the output spec and the mapping.
     */
    private String getResponseType() {
        return "application/json";
    }

}
