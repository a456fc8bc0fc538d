/*
 * Sends one PUT request to the player seek path of the server named by the incoming config, with
 * the position and optional device id from the stored settings as query parameters. The response
 * is turned into a table by the mapper chosen in the settings. configure checks the settings and
 * derives the output spec from the same mapper, and execute repeats that choice so the table
 * matches the spec. The incoming config object is passed to the second output unchanged.
 */
package com.bratavan.nodes.spotify.v1.operation.seektopositionincurrentlyplayingtrack;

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

/** Node Model for seek to position in currently playing track. */
class SeekToPositionInCurrentlyPlayingTrackNodeModel extends NodeModel {

    private static final NodeLogger LOGGER =
            NodeLogger.getLogger(SeekToPositionInCurrentlyPlayingTrackNodeModel.class);

    private final SeekToPositionInCurrentlyPlayingTrackNodeSettings nodeSettings =
            new SeekToPositionInCurrentlyPlayingTrackNodeSettings();

    protected SeekToPositionInCurrentlyPlayingTrackNodeModel(final PortType[] inPortTypes,
            final PortType[] outPortTypes) {
        super(inPortTypes, outPortTypes);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec)
            throws Exception {
        // 0. configure
        ConfigPortObjectSpec configPortObjectSpec;
        // The default config applies only with no in-port; the factory in this package always
        // creates one in-port, so there the spec comes from the connected config object.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        // 1. build URL
        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/me/player/seek";
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // position_ms is always sent and device_id only when its flag is set; for example, a
        // position of 25000 with the flag set gives the query position_ms=25000&device_id=
        // followed by the stored id.
        urlBuilder.addQueryParameter("position_ms", String.valueOf(nodeSettings.positionMs()));
        if (nodeSettings.deviceIdEnabled() ) {
            urlBuilder.addQueryParameter("device_id", String.valueOf(nodeSettings.deviceId()));
        }
        HttpUrl url = urlBuilder.build();

        // 2. build request body
        RequestBody requestBody = RequestBody.create(new byte[]{}, null);

        // 3. build HTTP request
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config's interceptors are added first. The logging interceptor is registered as a
        // network interceptor, so it sees the request as sent, including headers those
        // interceptors add.
        configPortObjectSpec.addInterceptors(clientBuilder);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        // BODY level writes headers and full bodies to the debug log.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep access tokens out of the log
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        // OkHttp rejects a PUT without a body, hence the empty byte array built in step 2.
        requestBuilder.method("PUT", requestBody);

        // 4. send HTTP request
        Request request = requestBuilder.build();
        Call call = client.newCall(request);

        // 5. receive HTTP response
        exec.setProgress("Receiving response");
        // Blocks until the response arrives; network failures surface as IOException and fail the
        // node.
        Response response = call.execute();

        // 6. build output table
        if (!response.isSuccessful()) {
            // A non-2xx status fails the node with the code and, when present, the response body
            // text appended after a colon, e.g. "Encountered HTTP status 404: " followed by the
            // body.
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // Only successful responses reach the mapper selected by resultFormat.
        BufferedDataTable responseTable =
                nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // 7. return object
        if (getNrInPorts() == 0) {
            // Output order matches configure: the table first, then the unchanged input config
            // object.
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
            throws InvalidSettingsException {
        try {
            // Any validation failure is replaced by one generic message, so the node reports that
            // it needs configuring rather than which field is missing.
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // Uses the same mapper and response type as execute, so the spec announced here matches
        // the table produced there.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        //  intentionally empty
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        //  intentionally empty
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Settings are loaded without checks; they are checked in configure and, when edited in the
     * dialog, before saving.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings)
            throws InvalidSettingsException {
        //  intentionally empty
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
            throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
        //  intentionally empty
    }

    /**
     * configure and execute both pass this value to the mapper, so spec and table are built the
     * same way.
     */
    private String getResponseType() {
        return "";
    }

}
