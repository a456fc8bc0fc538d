/*
 * Sends one HTTP GET for a single track by id and turns the JSON response into a KNIME table. The
 * base URL and extra interceptors come from the spec of the incoming config port, or from
 * ConfigPortObjectSpec.DEFAULT when there is no input port. configure checks the settings and
 * predicts the output table spec from the selected response mapper. execute builds the URL and an
 * OkHttp client, sends the request, fails on a non-success status, and hands the response to the
 * same mapper. The input config port object is returned unchanged as the second output.
 */
package com.bratavan.nodes.spotify.v1.operation.gettrack;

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

class GetTrackNodeModel extends NodeModel  {

    /**
     * LOGGER shared by every instance of this node model
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetTrackNodeModel.class);

    /**
     * This node's settings
     */
    private final GetTrackNodeSettings nodeSettings;

    /**
     * See parent
     * @param inPorts parent
     * @param outPorts parent
     */
    protected GetTrackNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
        nodeSettings = new GetTrackNodeSettings();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        // Get connection information
        final ConfigPortObjectSpec configPortObjectSpec;
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            // The cast relies on the input port being declared as ConfigPortObject.TYPE, as the
            // factory does.
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/tracks/{id}";
        // The id passes through Utils.encodeUrlPathComponent before replacing the placeholder.
        // String.valueOf turns a null id into "null", although configure rejects a null id first.
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.id())));
        // HttpUrl.parse returns null when serverUrl + path is not a valid http or https URL, and
        // newBuilder() then throws a NullPointerException.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // The market is sent only when its checkbox is on. For example, market "US" with the box
        // ticked gives "?market=US". Otherwise any stored market is ignored.
        if(nodeSettings.marketEnabled()) urlBuilder.addQueryParameter("market", String.valueOf(nodeSettings.market()));
        HttpUrl url = urlBuilder.build();
        // OkHttp's method("GET", body) rejects a non-null body, so this must stay null.
        RequestBody requestBody = null;

        // Log HTTP request/response
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors supplied by the connection spec are added before the logging interceptor is
        // registered.
        configPortObjectSpec.addInterceptors(clientBuilder);
        // Logs full request and response bodies at debug level. The Authorization header value is
        // redacted from that log.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(m -> LOGGER.debug(m));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        // Create request
        OkHttpClient client = clientBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // The accept header and the mapper both use getResponseType, so they always agree.
        requestBuilder.header("accept", getResponseType());
        Request request = requestBuilder.build();

        // Perform request
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Synchronous call that blocks the node's execution thread until a response arrives or
        // OkHttp throws an IOException.
        Response response = call.execute();
        // For non-2xx statuses the error body is appended when present. For example, a 404 with a
        // JSON body gives "Encountered HTTP status 404: {...}".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        BufferedDataTable responseTable =
            nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        // The returned array must match the declared output ports: one table when there is no
        // input, otherwise the table plus the passed-through config object.
        if (getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        } else {
            return new PortObject[] {responseTable, inObjects[0]};
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            // Any validation message is replaced by a generic prompt, so an unconfigured node
            // shows a single hint instead of the first missing field.
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The spec comes from the same mapper and response type that execute uses, so downstream
        // nodes see the final columns before execution.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        } else {
            return new PortObjectSpec[] {responseSpec, inSpecs[0]};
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
    protected void saveSettingsTo(NodeSettingsWO settings) {
        // Writes the same keys the dialog writes, through the shared GetTrackNodeSettings format.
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
        // The validateSettings method above accepts every input, so values load unchecked here.
        // Missing keys fall back to the defaults in loadSettingsFrom, and the required-field
        // checks run later in configure.
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
    }

    private String getResponseType() {
        // This single value is both the accept header and the type passed to the mapper for spec
        // and table creation.
        return "application/json";
    }
}
