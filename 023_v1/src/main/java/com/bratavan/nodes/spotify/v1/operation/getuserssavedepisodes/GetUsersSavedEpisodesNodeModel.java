/*
 * Runs a single GET request for the user's saved episodes and turns the response into a table. At
 * execution the incoming configuration spec supplies the server URL and any HTTP interceptors. The
 * enabled query parameters from nodeSettings are then appended, the call is made with a body-level
 * debug log, and the chosen response mapper converts the reply. configure validates the same
 * settings and asks that mapper for the output spec, so both methods must pass the same response
 * type. The configuration input is passed through as the second output.
 */
package com.bratavan.nodes.spotify.v1.operation.getuserssavedepisodes;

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

class GetUsersSavedEpisodesNodeModel extends NodeModel {

    //--------------------------------------------------------------------------
    // Object Variables

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetUsersSavedEpisodesNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom and read by execute and configure. validateSettings
     * accepts anything, so the only check happens in configure.
     */
    @SuppressWarnings("null")
    private final GetUsersSavedEpisodesNodeSettings nodeSettings = new GetUsersSavedEpisodesNodeSettings();

    //--------------------------------------------------------------------------
    // Built-in Methods

    /**
     * Constructor for the node model.
     */
    protected GetUsersSavedEpisodesNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

    //--------------------------------------------------------------------------
    // Custom Methods

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port, a default configuration is used and only the table is returned. With
        // one input port, its spec provides the URL and the interceptors.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }
        final var serverUrl = configPortObjectSpec.getUrl();
        final var path = "/me/episodes";
        HttpUrl url;
        {
            // The joined text must parse as an HTTP or HTTPS URL, as parse returns null otherwise.
            // Only enabled parameters are added: with limit 20 and offset 40 enabled and market
            // disabled, the path becomes /me/episodes?limit=20&offset=40.
            final var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
            if (nodeSettings.marketEnabled()) {
                urlBuilder.addQueryParameter("market", String.valueOf(nodeSettings.market()));
            }
            if (nodeSettings.limitEnabled()) {
                urlBuilder.addQueryParameter("limit", String.valueOf(nodeSettings.limit()));
            }
            if (nodeSettings.offsetEnabled()) {
                urlBuilder.addQueryParameter("offset", String.valueOf(nodeSettings.offset()));
            }
            url = urlBuilder.build();
        }
        RequestBody body = null;
        OkHttpClient client;
        {
            final var builder = new OkHttpClient().newBuilder();
            configPortObjectSpec.addInterceptors(builder);
            // Added as a network interceptor, so it logs each request and response as they cross
            // the wire, bodies included, at debug level.
            final HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            // keep credentials out of the log
            interceptor.redactHeader("Authorization");
            builder.addNetworkInterceptor(interceptor);
            client = builder.build();
        }
        Request request;
        {
            final Request.Builder builder = new Request.Builder();
            builder.url(url);
            exec.setProgress("Sending request");
            // OkHttp rejects a GET that has a body, so body stays null.
            builder.method("GET", body);
            // The same media type is passed to the mapper below, so the type asked for matches the
            // type that gets parsed.
            builder.header("accept", getResponseType());
            request = builder.build();
        }
        Call call = client.newCall(request);

        //--------------------------------------------------------------------------
        // Receive Response

        exec.setProgress("Receiving response");
        Response response = call.execute();
        // A status outside 2xx becomes an IOException that carries the code and, if present, the
        // body text, for example "Encountered HTTP status 401: ...". The node then fails instead
        // of mapping an error reply.
        if (!response.isSuccessful()) {
            var msg = "Encountered HTTP status " + response.code();
            final String responseBodyString = response.body().string();
            if (responseBodyString != null && !responseBodyString.isEmpty()) {
                msg = msg + ": " + responseBodyString;
            }
            throw new IOException(msg);
        }
        // The mapper reads the response body and builds the output table from it.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        //--------------------------------------------------------------------------

        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation message is replaced by one generic prompt, so an unconfigured node shows
        // that it needs configuring rather than which field is empty.
        try {
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException ex) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        // This spec must match the table that getTable later builds for the same mapper and
        // response type, so both calls go through getResponseType.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

    private String getResponseType() {
        return "application/json";
    }

}
