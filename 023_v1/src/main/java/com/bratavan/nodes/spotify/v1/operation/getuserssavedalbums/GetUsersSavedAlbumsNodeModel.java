/*
 * Sends a GET request to /me/albums with the optional limit, offset and market query parameters,
 * then turns the response into a table through the mapper chosen in the settings. The base URL and
 * client setup come from the config spec on the input port. configure builds the same output
 * layout from the mapper's spec without sending a request, so the two methods must keep the same
 * port order. Settings reach the model through loadValidatedSettingsFrom.
 */
package com.bratavan.nodes.spotify.v1.operation.getuserssavedalbums;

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
 * This is the model implementation of GetUsersSavedAlbums.
 *
 */
class GetUsersSavedAlbumsNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetUsersSavedAlbumsNodeModel.class);

    // The node settings.
    private final GetUsersSavedAlbumsNodeSettings nodeSettings = new GetUsersSavedAlbumsNodeSettings();

    /**
     * Constructor for the node model.
     */
    protected GetUsersSavedAlbumsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

        final String serverUrl;
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the default config spec supplies the URL; otherwise the spec of the
        // incoming port object does.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        serverUrl = configPortObjectSpec.getUrl();

        var path = "/me/albums";

        // A parameter is added only when its enable flag is set; for example, limit 20 and offset
        // 40 enabled with market off gives <base>/me/albums?limit=20&offset=40.
        final var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        if (nodeSettings.limitEnabled()) {
            urlBuilder.addQueryParameter("limit", String.valueOf(nodeSettings.limit()));
        }
        if (nodeSettings.offsetEnabled()) {
            urlBuilder.addQueryParameter("offset", String.valueOf(nodeSettings.offset()));
        }
        if (nodeSettings.marketEnabled()) {
            urlBuilder.addQueryParameter("market", String.valueOf(nodeSettings.market()));
        }
        final var url = urlBuilder.build();

        RequestBody requestBody = null;

        final var clientBuilder = new OkHttpClient().newBuilder();
        // The config spec applies its own interceptors to the builder before logging is added and
        // the client is built.
        configPortObjectSpec.addInterceptors(clientBuilder);
        // Full request and response bodies go to the debug log with the Authorization header
        // redacted; as a network interceptor it sees the request as actually sent.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final var client = clientBuilder.build();

        final var requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        // The body stays null because OkHttp rejects a request body on GET.
        requestBuilder.method("GET", requestBody);
        requestBuilder.header("accept", getResponseType());
        final var request = requestBuilder.build();

        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocking call; a network failure throws IOException and fails the node.
        final Response response = call.execute();

        // Any status outside 200–299 fails the node, with the error body appended when present,
        // e.g. "Encountered HTTP status 401: {...}".
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            final String responseBodyString = response.body().string();
            if (responseBodyString != null && !responseBodyString.isEmpty()) {
                message += ": " + responseBodyString;
            }
            throw new IOException(message);
        }

        final String responseType = getResponseType();
        // The mapper reads the response body itself; which mapper runs depends on the saved
        // result-format identifier.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, responseType);

        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            // The incoming config object is passed through unchanged as the second output.
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            // Any validation failure is replaced by one generic message that asks the user to
            // configure the node.
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        final String responseType = getResponseType();
        // The output table spec comes from the mapper and the response type alone, so it is known
        // before any request.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(responseType);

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
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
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
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
    }

    /**
     * Shared by the accept header, getTable and getSpec, so the request and the parsing both use
     * JSON.
     */
    private String getResponseType() {
        return "application/json";
    }
}
