/*
 * Performs one HTTP GET against the "/episodes" endpoint and turns the response into a table.
 * configure checks the settings and predicts the output spec from the selected response mapper
 * without any network call. execute reads the base URL and interceptors from the incoming
 * configuration spec, adds the ids and optional market query parameters, sends the request and
 * hands a successful response to the same mapper. The configuration object is passed through
 * unchanged on the second output. All settings live in one GetMultipleEpisodesNodeSettings
 * instance, which loadValidatedSettingsFrom fills and saveSettingsTo writes out.
 */
package com.bratavan.nodes.spotify.v1.operation.getmultipleepisodes;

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
 * This is the model implementation of GetMultipleEpisodes.
 * Get Spotify catalog information for several episodes based on their Spotify IDs
 *
 */
class GetMultipleEpisodesNodeModel extends NodeModel {

    /** The logger instance. */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetMultipleEpisodesNodeModel.class);

    /** The node settings of this node. */
    private final GetMultipleEpisodesNodeSettings nodeSettings = new GetMultipleEpisodesNodeSettings();

    /**
     * Constructor for the node model.
     * @param inPorts The descriptions of the input ports of this node
     * @param outPorts The descriptions of the output ports of this node
     */
    protected GetMultipleEpisodesNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // The zero-port branch falls back to ConfigPortObjectSpec.DEFAULT; the factory always
        // creates this node with one input.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        // Build API url
        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/episodes";
        // The path is appended as plain text, so a base URL ending in /v1 yields .../v1/episodes.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // The whole Ids text goes into a single "ids" parameter, which addQueryParameter
        // percent-encodes.
        urlBuilder.addQueryParameter("ids", String.valueOf(nodeSettings.ids()));
        // Market is sent only when its toggle is on; otherwise a stored market value is ignored.
        if (nodeSettings.marketEnabled()) {
            urlBuilder.addQueryParameter("market", String.valueOf(nodeSettings.market()));
        }
        HttpUrl url = urlBuilder.build();
        // Build API request
        RequestBody requestBody = null;
        // Build client
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The spec's interceptors are registered on the builder before the logging interceptor is
        // added.
        configPortObjectSpec.addInterceptors(clientBuilder);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
                LOGGER::debug);
        // BODY level writes full request and response bodies to the debug log, and redactHeader
        // masks the Authorization header value there.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();
        // Build request
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        // The body must stay null, since OkHttp rejects a GET request that carries a body.
        requestBuilder.method("GET", requestBody);
        // Uses the same media type as the mapper call below, so the requested format matches what
        // the mapper parses.
        requestBuilder.header("accept", getResponseType());
        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the server answers; connection failures surface as IOException.
        Response response = call.execute();
        // Any non-2xx status fails the node. For example, a 404 gives "Encountered HTTP status
        // 404", followed by ": " and the body text when the body is not empty.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        // The mapper is picked by the stored resultFormat identifier and gets the same response
        // type as in configure, so the table matches the spec announced there.
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec,
                response,
                getResponseType()
        );
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            // The input configuration object is returned as-is on the second port.
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any specific validation message, such as a missing Ids value, is replaced by this one
        // generic prompt.
        try {
            nodeSettings.validateSettings();
        }  catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        // The output spec comes from the mapper alone, so configure never contacts the server.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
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
        // Persists the shared settings instance that configure and execute read.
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
        // Replaces the shared settings in place; keys absent from the stored settings take their
        // defaults.
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
    }

    /**
     * The single fixed media type used for the accept header, getTable and getSpec alike.
     */
    private String getResponseType() {
        return "application/json";
    }
}
