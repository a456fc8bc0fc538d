/*
 * Sends a GET request to the configured server's /me/top/tracks path and turns the response into a
 * KNIME table. configure validates the settings and announces the output spec from the chosen
 * mapper. execute reads the base URL and client interceptors from the incoming config spec and
 * adds only the enabled query parameters. It fails on a non-success status, otherwise it maps the
 * response. A single settings instance holds the node's state; loadValidatedSettingsFrom fills it
 * and saveSettingsTo writes it, and both configure and execute read it.
 */
package com.bratavan.nodes.spotify.v1.operation.getuserstoptracks;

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
 * Implementation of the node model for the "Get User's Top Tracks" node.
 */
class GetUsersTopTracksNodeModel extends NodeModel {

    private final static NodeLogger LOGGER =
        NodeLogger.getLogger(GetUsersTopTracksNodeModel.class);

    private final GetUsersTopTracksNodeSettings nodeSettings;

    protected GetUsersTopTracksNodeModel(PortType[] inPorts,
        PortType[] outPorts) {

        super(inPorts, outPorts);

        nodeSettings = new GetUsersTopTracksNodeSettings();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec)
            throws Exception {

        ConfigPortObjectSpec configPortObjectSpec;

        // With no input port the DEFAULT spec is used. Otherwise the upstream config object
        // supplies the server URL and the interceptors for the client.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec =
                (ConfigPortObjectSpec)inObjects[0].getSpec();
        }

        String serverUrl = configPortObjectSpec.getUrl();

        String path = "/me/top/tracks";

        // The path is appended to the server URL string as it stands; for example, a server URL
        // ending in /v1 yields .../v1/me/top/tracks.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        // Each parameter is added only when its flag is set. For example, with limit 10 and offset
        // 5 enabled and time range disabled, the query becomes ?limit=10&offset=5.
        if (nodeSettings.timeRangeEnabled()) {
            urlBuilder.addQueryParameter("time_range",
                String.valueOf(nodeSettings.timeRange()));
        }

        if (nodeSettings.limitEnabled()) {
            urlBuilder.addQueryParameter("limit",
                String.valueOf(nodeSettings.limit()));
        }

        if (nodeSettings.offsetEnabled()) {
            urlBuilder.addQueryParameter("offset",
                String.valueOf(nodeSettings.offset()));
        }

        HttpUrl url = urlBuilder.build();

        // OkHttp requires GET requests to carry no body, so null is passed to method below.
        RequestBody requestBody = null;

        OkHttpClient.Builder clientBuilder =
                new OkHttpClient().newBuilder();

        // The interceptors from the config spec are registered on the builder before the logging
        // interceptor is added.
        configPortObjectSpec.addInterceptors(clientBuilder);

        // Logs the full request and response, including bodies, at debug level through the node
        // logger. The Authorization header value is redacted. As a network interceptor it sees the
        // headers as actually sent.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
            message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");

        requestBuilder.method("GET", requestBody);

        // The same media type is passed to the mapper below, so the accept header and the parsing
        // agree.
        requestBuilder.header("accept", getResponseType());

        Request request = requestBuilder.build();

        Call call = client.newCall(request);

        exec.setProgress("Receiving response");

        Response response = call.execute();

        // For a non-2xx status the body is read as text and appended to the message, giving for
        // example "Encountered HTTP status 401: ..." before execution fails.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();

            String bodyString = response.body().string();

            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }

            throw new IOException(message);
        }

        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // The output order matches the factory's ports, and the input config object is passed
        // through unchanged.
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
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs)
            throws InvalidSettingsException {

        // Any validation failure is replaced by a generic prompt, so the specific reason is not
        // shown.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration \u2013 " +
                "please configure the node.");
        }

        // The table spec comes from the mapper before execution, so downstream nodes can configure
        // against it.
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
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec)
            throws IOException, CanceledExecutionException { }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec)
            throws IOException, CanceledExecutionException { }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {

        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateSettings(NodeSettingsRO settings)
            throws InvalidSettingsException { }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings)
            throws InvalidSettingsException {

        // validateSettings accepts anything, so any key missing from the settings falls back to
        // its default inside loadSettingsFrom.
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() { }

    /**
     * The response type is fixed to JSON; it serves both as the accept header and as the mapper's
     * input type.
     */
    private String getResponseType() { return "application/json"; }
}
