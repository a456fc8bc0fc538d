/*
 * Sends one HTTP GET per execution and turns the JSON reply into a table. The URL is the base
 * address from the incoming configuration spec plus /shows/<id>, with an optional market query
 * parameter. configure validates the settings and predicts the output spec from the selected
 * mapper without touching the network. execute then runs the request through OkHttp and hands the
 * response to the same mapper. One GetAShowNodeSettings instance is shared by both phases, and the
 * configuration input is forwarded unchanged as the second output so further nodes can reuse it.
 */
package com.bratavan.nodes.spotify.v1.operation.getashow;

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
 * This is the model implementation of GetAShow.
 * Gets a show from Spotify's catalog.
 *
 */
class GetAShowNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetAShowNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom and read by configure and execute; it holds the only
     * state this model keeps between calls.
     */
    private final GetAShowNodeSettings nodeSettings;

    /**
     * Constructor for a node model.
     */
    protected GetAShowNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
        this.nodeSettings = new GetAShowNodeSettings();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

        ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the default configuration is used; otherwise the spec of the first
        // input supplies the base URL and the interceptors.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        String serverUrl = configPortObjectSpec.getUrl();

        String path = "/shows/{id}";

        // String.valueOf would turn a null id into the text "null", but configure rejects an empty
        // or null id before KNIME lets execute run.
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.id())));

        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        // The market value is sent only when the check box is set, so text left in a disabled
        // field has no effect. For example, market "US" gives ?market=US; addQueryParameter
        // encodes the value.
        if (nodeSettings.marketEnabled()) {
            urlBuilder.addQueryParameter("market", String.valueOf(nodeSettings.market()));
        }

        HttpUrl url = urlBuilder.build();
        // OkHttp rejects a GET that carries a body, so the body must stay null for the method call
        // below.
        RequestBody requestBody = null;

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        // Logging is added as a network interceptor after the spec's interceptors, so it records
        // requests as sent. Full bodies go to the debug log, with the Authorization header value
        // redacted.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
                (String logMessage) -> LOGGER.debug(logMessage));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // The same media type is sent as the accept header and passed to the mapper, so the reply
        // is parsed in the format that was requested.
        requestBuilder.header("accept", getResponseType());
        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        Response response = call.execute();
        // Any non-2xx status aborts the node. For example, a 404 with a JSON error body yields
        // "Encountered HTTP status 404: {...}", while an empty body leaves just the status.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        BufferedDataTable responseTable = nodeSettings.getResponseMapper()
                .getTable(exec, response, getResponseType());

        // The port count must agree with the factory's output ports; with an input, the incoming
        // object is returned unchanged as the second output.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation failure is replaced by one generic message, so the specific reason
        // (missing id or missing format) does not reach the user here.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        // The output table spec comes from the mapper alone, so downstream nodes can be configured
        // before any request is made.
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
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {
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
        // No separate check runs first, because validateSettings does nothing; keys missing from
        // the settings fall back to the defaults in GetAShowNodeSettings.
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * Fixed media type shared by configure and execute, so the predicted spec and the real table
     * are built for the same format.
     */
    private String getResponseType() {
        return "application/json";
    }
}
