/*
 * Sends one PUT to the player volume path of the configured server, with the volume percentage
 * and, when enabled, the device id as query parameters, then turns the response into a table. The
 * base URL and the client interceptors come from the configuration spec on the input port, or from
 * ConfigPortObjectSpec.DEFAULT when there is no input port. When there is an input, it is passed
 * through as the second output. configure validates the settings and derives the output spec
 * through the same response mapper that execute later uses. Settings are loaded and saved through
 * the shared settings class, and no internals are kept.
 */
package com.bratavan.nodes.spotify.v1.operation.setvolumeforusersplayback;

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

class SetVolumeForUsersPlaybackNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(SetVolumeForUsersPlaybackNodeModel.class);

    private final SetVolumeForUsersPlaybackNodeSettings nodeSettings;

    protected SetVolumeForUsersPlaybackNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
        this.nodeSettings = new SetVolumeForUsersPlaybackNodeSettings();
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        final String serverUrl = configPortObjectSpec.getUrl();
        final String path = "/me/player/volume";
        // Query parameters go through the builder, so their values are percent-encoded. For
        // example, volume 50 with device id abc gives ...?volume_percent=50&device_id=abc.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        urlBuilder.addQueryParameter("volume_percent", String.valueOf(nodeSettings.volumePercent()));
        if (nodeSettings.deviceIdEnabled()) {
            urlBuilder.addQueryParameter("device_id", String.valueOf(nodeSettings.deviceId()));
        }
        final HttpUrl url = urlBuilder.build();

        // OkHttp rejects a PUT without a body, so an empty body with no media type is sent.
        final RequestBody requestBody = RequestBody.create(new byte[0], null);

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        // The spec's interceptors are added first. The logger is a network interceptor, so it sees
        // the request as actually sent, including headers those interceptors add. At BODY level it
        // logs headers and bodies at debug, with the Authorization header masked.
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

        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");

        final Response response = call.execute();

        // Any status outside 200–299 fails the node. The message carries the code and, if present,
        // the body, e.g. "Encountered HTTP status 404: <body>".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();

            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }

            throw new IOException(message);
        }

        // Mapping happens only after the success check, so the mapper only ever receives
        // successful responses.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response,
                getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation failure is replaced with a generic prompt to configure the node, so the
        // specific reason is not shown.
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
     * No state beyond the settings survives execution, so there is nothing to load or save here.
     */
    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {
    }

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

    private String getResponseType() {
        return "";
    }
}
