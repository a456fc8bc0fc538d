/*
 * Sends one PUT request and turns the response into a table. execute takes the server URL from the
 * incoming config spec, appends a fixed path, adds a device_id query parameter when enabled, and
 * sends the stored body as JSON. The OkHttp client gets its interceptors from the config spec,
 * plus a debug logger. A non-2xx status raises an IOException carrying the status and the response
 * body. Otherwise the selected response mapper builds the output table. configure validates the
 * settings and returns the mapper's table spec, followed by the passed-through input spec; execute
 * returns outputs in the same order.
 */
package com.bratavan.nodes.spotify.v1.operation.startausersplayback;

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
 * Node model of the "StartAUsersPlayback" node.
 *
 * This node sends the configured JSON body as PUT request to the "/me/player/play" endpoint.
 */
class StartAUsersPlaybackNodeModel extends NodeModel {

    /**
     * Receives the HTTP traffic logged at debug level.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(StartAUsersPlaybackNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom and read by configure and execute.
     */
    private final StartAUsersPlaybackNodeSettings nodeSettings;

    protected StartAUsersPlaybackNodeModel(PortType[] inports, PortType[] outports) {
        super(inports, outports);
        nodeSettings = new StartAUsersPlaybackNodeSettings();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the default spec supplies the URL and interceptors; otherwise it
        // comes from the first input object.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }

        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/me/player/play";

        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl+path).newBuilder();

        // addQueryParameter percent-encodes the id; the parameter is left out entirely while the
        // checkbox is off.
        if(nodeSettings.deviceIdEnabled()) {
            urlBuilder.addQueryParameter("device_id", String.valueOf(nodeSettings.deviceId()));
        }
        HttpUrl url = urlBuilder.build();
        RequestBody requestBody = null;

        requestBody = RequestBody.create(new byte[0], null);
        // OkHttp encodes the string as UTF-8 and sends it with the application/json content type.
        requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors from the config spec are added first; the logging interceptor is a network
        // interceptor, so it logs the request as it goes out.
        configPortObjectSpec.addInterceptors(clientBuilder);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
        // BODY logs headers and both bodies; redactHeader hides the Authorization value in those
        // logs.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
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
        // Blocks until the response headers arrive; the progress texts above are only status
        // messages.
        Response response = call.execute();
        // isSuccessful covers codes 200 to 299. Example: a 404 with body "x" produces "Encountered
        // HTTP status 404: x".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        // The same empty response type is passed here and in configure, so the table matches the
        // spec promised earlier.
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        // The returned array must have one entry per output port; with an input present, the
        // config object is passed through unchanged as the second output.
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };

        }
        return new PortObject[] { responseTable, inObjects[0] };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            // Any validation failure is replaced by a generic message asking the user to configure
            // the node.
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        // The spec comes from the mapper alone, so configure makes no HTTP call.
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
    protected void loadInternals(final File internDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File internDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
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
        // Missing keys fall back to the settings class defaults.
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
    }

    /**
     * Shared by configure and execute so the spec and the table use the same type argument.
     */
    private String getResponseType() {
        return "";
    }
}
