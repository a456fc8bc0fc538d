/*
 * Sends one HTTP GET to the configured server URL plus "/me/tracks/contains", with the "ids"
 * setting as a query parameter, and turns the JSON response into a table. The base URL and any
 * client interceptors come from the configuration port's spec. A non-success status fails the node
 * with the status and body text. The result-format setting selects the mapper that builds the
 * table in execute, and the same mapper supplies the table spec in configure. The configuration
 * object is passed through unchanged as the second output.
 */
package com.bratavan.nodes.spotify.v1.operation.checkuserssavedtracks;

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

class CheckUsersSavedTracksNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(CheckUsersSavedTracksNodeModel.class);

    private final CheckUsersSavedTracksNodeSettings nodeSettings = new CheckUsersSavedTracksNodeSettings();

    protected CheckUsersSavedTracksNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

        final ConfigPortObjectSpec configPortObjectSpec;

        // The factory shown declares one input port, so the spec is taken from the incoming port
        // object rather than the DEFAULT fallback.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        String serverUrl = configPortObjectSpec.getUrl();

        String path = "/me/tracks/contains";
        // The path is appended as a plain string. HttpUrl.parse returns null when the result is
        // not a valid http or https URL, and newBuilder() then throws a NullPointerException.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        // The whole ids string is sent as a single encoded parameter value, so it is not split
        // into separate parameters.
        urlBuilder.addQueryParameter("ids", String.valueOf(nodeSettings.ids()));
        final HttpUrl url = urlBuilder.build();

        // OkHttp rejects a non-null body for the GET method, so null is required here.
        final RequestBody requestBody = null;

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config spec contributes its interceptors first. Logging is added as a network
        // interceptor, so it logs the request as sent, after any application interceptors have
        // changed it.
        configPortObjectSpec.addInterceptors(clientBuilder);

        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep access tokens out of the debug log
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");

        requestBuilder.method("GET", requestBody);
        // The same media type is given to the mapper in execute and in configure, so the produced
        // table matches the spec announced earlier.
        requestBuilder.header("accept", getResponseType());
        Request request = requestBuilder.build();

        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        // Runs synchronously on the node's execution thread; network errors surface as IOException
        // and fail the node.
        final Response response = call.execute();

        // Any status outside 200 to 299 fails the node, for example "Encountered HTTP status 401:
        // <body>", where the body part is appended only when it is non-empty.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // Looks up the mapper by the stored identifier; an identifier matching no mapper throws
        // NoSuchElementException before any table is built.
        final BufferedDataTable responseTable
            = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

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
        } catch (final InvalidSettingsException e) {
            // The original validation message is replaced, so the user sees one generic prompt
            // regardless of which field is missing.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The output spec comes only from the mapper and media type, without contacting the
        // server, so downstream nodes can be configured before execution.
        final DataTableSpec responseSpec
            = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{ responseSpec };
        } else {
            return new PortObjectSpec[]{ responseSpec, inSpecs[0] };
        }
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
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
        // Fills the same settings instance that configure and execute read from.
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

    /**
     * Fixed to JSON; the accept header and the mapper calls all share this value.
     */
    private String getResponseType() {
        return "application/json";
    }
}
