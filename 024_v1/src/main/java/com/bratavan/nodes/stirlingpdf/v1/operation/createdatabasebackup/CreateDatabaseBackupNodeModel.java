/*
 * Runs the database-backup request. execute reads the server URL from the incoming config spec,
 * sends a GET to the backup endpoint with an OkHttp client, and turns a successful response into a
 * table through the mapper chosen by the settings. configure performs the same mapper lookup
 * without sending a request, so the output spec matches what execute produces. When an in port
 * exists, both methods return the input config object or spec unchanged after the table. Settings
 * are the only persisted state; the internals methods and reset do nothing.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.createdatabasebackup;

import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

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

class CreateDatabaseBackupNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(CreateDatabaseBackupNodeModel.class);

    private final CreateDatabaseBackupNodeSettings nodeSettings = new CreateDatabaseBackupNodeSettings();

    protected CreateDatabaseBackupNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

        // With no in port, the default spec supplies the URL and interceptors; otherwise the first
        // input must be a config port object.
        final var portObjectSpec = getNrInPorts() == 0 //
                ? ConfigPortObjectSpec.DEFAULT //
                : (ConfigPortObjectSpec) inObjects[0].getSpec();

        // Base
        final var serverUrl = portObjectSpec.getUrl();

        // Path
        final var path = "/api/v1/database/createDatabaseBackup";

        // URL
        final var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

         // The path is appended by plain string concatenation, so the server URL must be an
         // absolute http or https URL for HttpUrl.parse to succeed.
         var url = urlBuilder.build();

        // Request: Headers and Body

        RequestBody requestBody = null;


        // Do request
        final var clientBuilder = new OkHttpClient().newBuilder();
        // The spec's interceptors are added before the logging interceptor. The logging
        // interceptor is registered as a network interceptor, so it logs the request as actually
        // sent, with headers and body, at debug level, and hides the X-API-KEY header value.
        portObjectSpec.addInterceptors(clientBuilder);
        final var loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("X-API-KEY");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final var client = clientBuilder.build();

        final var requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");

        // A GET carries no body, so requestBody stays null.
        final String method = "GET";
        requestBuilder.method(method, requestBody);

        // Uses the same accept value that configure and the mapper receive, which keeps the output
        // spec and the produced table consistent.
        requestBuilder.header("accept", getResponseType());

        final Request request = requestBuilder.build();


        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        final var response = call.execute();


        // Any non-2xx status fails the node with an IOException that carries the status code and,
        // when present, the body text.
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            var bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }

            throw new IOException(message);
        }

        final BufferedDataTable responseTable = nodeSettings.getResponseMapper() //
            .getTable(exec, response, getResponseType());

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
            // Replaces the specific validation message with a generic prompt, and the original
            // exception is dropped.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        final var responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        } else {
            return new PortObjectSpec[] {responseSpec, inSpecs[0]};
        }
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException
    {
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException
    {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Accepts any settings; missing keys are filled with defaults when the settings are loaded.
     */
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


    private String getResponseType() {
        return "*/*";
    }

}
