/*
 * Sends one HTTP GET for a single organization user and turns the JSON reply into a KNIME table.
 * configure checks the settings and reports the output spec. execute builds the URL from the
 * connection config and the user id, then sends the request through an OkHttp client that carries
 * the config's interceptors plus a debug logger. It then hands the response to the selected
 * mapper. With an input port, the incoming config object is passed through as a second output, so
 * configure and execute must return ports in the same count and order.
 */
package com.bratavan.nodes.openai.v1.operation.retrieveuser;

import com.bratavan.nodes.openai.v1.Utils;
import com.bratavan.nodes.openai.v1.port.ConfigPortObjectSpec;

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

class RetrieveUserNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(RetrieveUserNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom, read by configure and execute, and written back by
     * saveSettingsTo.
     */
    private final RetrieveUserNodeSettings nodeSettings = new RetrieveUserNodeSettings();

    protected RetrieveUserNodeModel(final PortType[] inPorts,
            final PortType[] outPorts) {

        super(inPorts, outPorts);

    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

        // Without an input port, the built-in DEFAULT config supplies the server URL and
        // interceptors; otherwise the spec of the first input object is cast to
        // ConfigPortObjectSpec.
        final ConfigPortObjectSpec configPortObjectSpec = this.getNrInPorts() == 0
                ? ConfigPortObjectSpec.DEFAULT
                : (ConfigPortObjectSpec) inObjects[0].getSpec();

        final String serverUrl = configPortObjectSpec.getUrl();

        String path = "/organization/users/{user_id}";
        
        // The user id goes through Utils.encodeUrlPathComponent before it replaces the
        // placeholder. This gives /organization/users/ followed by the encoded id, and serverUrl
        // is put in front of that next.
        path = path.replace(
            "{user_id}",
            Utils.encodeUrlPathComponent(String.valueOf(this.nodeSettings.userId())));

        // A malformed combined URL makes HttpUrl.parse return null, and this line then fails with
        // a NullPointerException.
        HttpUrl.Builder urlBuilder =  HttpUrl.parse(serverUrl + path).newBuilder();

        final HttpUrl url = urlBuilder.build();
        // A GET must not carry a body in OkHttp, so the body stays null for the method call below.
        RequestBody requestBody = null;

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

        configPortObjectSpec.addInterceptors(clientBuilder);

        // Enable HTTP level logging if necessary (i.e. the node logger is set to `DEBUG` level).
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        // BODY level logs request and response lines, headers and bodies; the Authorization header
        // value is replaced in those log lines.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder.build();
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");

        requestBuilder.method("GET", requestBody);
        // getResponseType gives the same media type here and in the mapper calls, so the Accept
        // header matches the format the table is built from.
        requestBuilder.header("accept", this.getResponseType());


        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");

        // Blocks until the reply arrives; network failures surface here as an IOException.
        final Response response = call.execute();

        // Throw an exception if the response is not successful.
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            // Reads the whole error body into the message, so a 404 with a JSON payload yields
            // "Encountered HTTP status 404: {...}".
            var bodyString = response.body().string();

            // If the response contains an HTTP body, append this to the error message.
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // Convert response to the desired output port object type and attach it to the first output port.
        final BufferedDataTable responseTable = this.nodeSettings
                .getResponseMapper()
                .getTable(exec, response, this.getResponseType());

        // In case of no input ports, only deliver fetched response table, don't attach connection config.
        if (this.getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        }

        // Forward configuration object to second output port.
        return new PortObject[] {responseTable, inObjects[0]};

    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {

        try {
            // Any specific validation message is replaced by the generic one below, so the user is
            // told only that configuration is missing.
            this.nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The spec comes from the same mapper and media type that execute uses later, which keeps
        // the announced columns and the produced table in line.
        final DataTableSpec responseSpec = this.nodeSettings
                .getResponseMapper()
                .getSpec(this.getResponseType());

        // In case of no input ports, only deliver spec of fetched response, don't attach connection config.
        if (this.getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        }

        // Forward configuration object to second output port.
        return new PortObjectSpec[] {responseSpec, inSpecs[0]};

    }

    @Override
    protected void loadInternals(final File nodeInternDir,
            final ExecutionMonitor exec)
                    throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveInternals(final File nodeInternDir,
            final ExecutionMonitor exec)
                    throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {

        this.nodeSettings.saveSettingsTo(settings);

    }

    @Override
    protected void validateSettings(final NodeSettingsRO settings)
            throws InvalidSettingsException {

    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
            throws InvalidSettingsException {

        this.nodeSettings.loadSettingsFrom(settings);

    }

    @Override
    protected void reset() {

    }

            /**
             * One constant media type, used for the Accept header and for both mapper calls.
             */
            private String getResponseType() {
                return "application/json";
            }
}
