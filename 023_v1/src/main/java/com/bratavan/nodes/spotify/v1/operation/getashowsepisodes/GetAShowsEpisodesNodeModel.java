/*
 * Sends one GET request for a show's episodes and turns the response into a KNIME table. execute
 * takes the server URL and client interceptors from the incoming config spec, fills the path and
 * optional query parameters from the settings object, sends the request through OkHttp and hands a
 * successful response to the selected ResponseMapper. configure validates the same settings and
 * asks that mapper for the table spec, so both depend on settings having been loaded first. The
 * config input is passed through to the second output.
 */
package com.bratavan.nodes.spotify.v1.operation.getashowsepisodes;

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
 * This is an example implementation of the node model of the "GetAShowsEpisodes" node.
 *
 */
class GetAShowsEpisodesNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetAShowsEpisodesNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom and read by configure and execute; it starts with
     * defaults, so an unconfigured node fails validation on the empty Id.
     */
    private final GetAShowsEpisodesNodeSettings nodeSettings = new GetAShowsEpisodesNodeSettings();

    protected GetAShowsEpisodesNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec)
            throws Exception {

        ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the default config spec is used; otherwise the incoming config
        // object's spec supplies the server URL and interceptors.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        String serverUrl = configPortObjectSpec.getUrl();

        /* Process path parameters */
        String path = "/shows/{id}/episodes";
        // The id passes through Utils.encodeUrlPathComponent before substitution; for example, id
        // "abc" gives "/shows/abc/episodes".
        path = path.replace("{id}",
            Utils.encodeUrlPathComponent(String.valueOf((nodeSettings.id()))));

        /* Construct request URL */
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // Each optional parameter is added only when its toggle is on, so with only limit enabled
        // at 20 the URL ends in "/episodes?limit=20"; stored values of disabled parameters are
        // ignored.
        if (nodeSettings.marketEnabled()) {
            urlBuilder.addQueryParameter("market", String.valueOf((nodeSettings.market())));
        }
        if (nodeSettings.limitEnabled()) {
            urlBuilder.addQueryParameter("limit", String.valueOf((nodeSettings.limit())));
        }
        if (nodeSettings.offsetEnabled()) {
            urlBuilder.addQueryParameter("offset", String.valueOf((nodeSettings.offset())));
        }
        HttpUrl url = urlBuilder.build();

        /* Process request body */
        RequestBody requestBody = null; // body not required

        /* Construct HTTP client */
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors from the config spec are added before logging; the logger is a network
        // interceptor, so it sees the request as it is actually sent.
        configPortObjectSpec.addInterceptors(clientBuilder);
        HttpLoggingInterceptor loggingInterceptor =
            new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        // BODY level logs full request and response bodies at debug level, with the Authorization
        // header value hidden.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();

        /* Construct HTTP request */
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");

        // GET is sent with a null body, since OkHttp rejects a body for GET.
        requestBuilder.method("GET", requestBody);
        // Uses the same media type that is later passed to the mapper.
        requestBuilder.header("accept", getResponseType());
        Request request = requestBuilder.build();

        /* Set up scheduled request and get response body */
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the response arrives; network failures surface here as IOException.
        Response response = call.execute();

        // Any non-2xx status fails the node with the code and, when present, the body text, such
        // as "Encountered HTTP status 404: ...".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper reads the response body and builds the output table in the chosen format.
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        } else {
            return new PortObject[] {responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs)
            throws InvalidSettingsException {

        // Any validation error is replaced by one generic message, so the specific field is not
        // named.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // Built from the same mapper and media type that execute uses, so the configured columns
        // match the table that execute produces.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        // Layout mirrors execute: the table spec first, then the incoming config spec passed
        // through.
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        } else {
            return new PortObjectSpec[] {responseSpec, inSpecs[0]};
        }
    }

    /**
     * No state is kept between runs, so there is nothing to load or save here.
     */
    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Accepts any settings; absent keys are later replaced by defaults in loadSettingsFrom.
     */
    @Override
    protected void validateSettings(NodeSettingsRO settings)
            throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings)
            throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

    /**
     * The single media type used for the accept header, the mapper's table and its spec.
     */
    private String getResponseType() {
        return "application/json";
    }

}
