/*
 * Runs one HTTP GET against the shows endpoint and turns the reply into a table. configure
 * validates the settings and predicts the output spec from the chosen response mapper. execute
 * reads the server URL and interceptors from the incoming config spec, adds market (only when
 * enabled) and ids as query parameters, and sends the request with debug-level logging. A
 * successful response goes to the same mapper, and the input config object is passed through
 * unchanged as the second output. The node keeps no state besides its settings, so reset and the
 * internals methods do nothing.
 */
package com.bratavan.nodes.spotify.v1.operation.getmultipleshows;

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
 * This is the model implementation of GetMultipleShows.
 * Get Spotify catalog information for several shows based on their Spotify IDs.
 *
 */
class GetMultipleShowsNodeModel extends NodeModel {
    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetMultipleShowsNodeModel.class);

    private final GetMultipleShowsNodeSettings nodeSettings = new GetMultipleShowsNodeSettings();

    protected GetMultipleShowsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

        final String serverUrl;
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the default config spec supplies the URL. Otherwise the spec of the
        // connected config object is used.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }
        serverUrl = configPortObjectSpec.getUrl();

        final String path = "/shows";

        // The path is appended to the configured base URL, so a base ending in /v1 yields a URL
        // ending in /v1/shows. Query values added through the builder are URL-encoded by it.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        if (nodeSettings.marketEnabled()) {
            // Market is sent only when its flag is set. Otherwise the stored text is ignored.
            urlBuilder.addQueryParameter("market", String.valueOf(nodeSettings.market()));
        }
        // Ids are always sent. configure rejects an empty value before execution can reach this
        // point.
        urlBuilder.addQueryParameter("ids", String.valueOf(nodeSettings.ids()));
        final HttpUrl url = urlBuilder.build();

        // A GET must carry no body: OkHttp's method() rejects a non-null body for GET.
        final RequestBody requestBody = null;

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Lets the config spec attach its own interceptors to the client builder before the client
        // is built.
        configPortObjectSpec.addInterceptors(clientBuilder);
        // At BODY level, full request and response bodies go to the debug log, with the
        // Authorization header value redacted. As a network interceptor, it logs the request as
        // sent over the connection.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");

        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");

        requestBuilder.method("GET", requestBody);
        // The accept header and the mapper both use getResponseType, so the mapper parses the same
        // media type that was requested.
        requestBuilder.header("accept", getResponseType());
        final Request request = requestBuilder.build();

        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");

        Response response = call.execute();
        // A non-2xx status fails the node with the code and, when present, the body text. For
        // example, a 404 with an empty body gives "Encountered HTTP status 404".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message = message + ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper is resolved from the stored identifier. It is the same one that built the
        // spec in configure, so the table columns match the promised spec.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        } else {
            return new PortObject[] {responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            // Any validation failure is reported with one generic message instead of naming the
            // missing field.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The spec depends only on the mapper and the media type, so it is known before any
        // request is sent.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        } else {
            return new PortObjectSpec[] {responseSpec, inSpecs[0]};
        }
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // there are no internals
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // there are no internals
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(NodeSettingsRO settings)
            throws InvalidSettingsException {
        // NB: Do not call validateSettings() of nodeSettings here.
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
        // no state
    }

    /**
     * Fixed media type shared by the accept header, the output spec and the table mapping.
     */
    private String getResponseType() {
        return "application/json";
    }
}
