/*
 * Runs the upload request: it posts the JSON body from the node settings to the server's /uploads
 * path and turns the HTTP response into a data table through the selected response mapper.
 * Connection details come from an optional config input port, or from ConfigPortObjectSpec.DEFAULT
 * when the node has no input port. When an input port exists, its object or spec is passed through
 * as a second output, so configure and execute return arrays of the same shape. Settings are
 * loaded without extra validation and are checked in configure.
 */
package com.bratavan.nodes.openai.v1.operation.createupload;

import com.bratavan.nodes.openai.v1.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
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

class CreateUploadNodeModel extends NodeModel {
    private static final NodeLogger LOGGER =
            NodeLogger.getLogger(CreateUploadNodeModel.class);

    private final CreateUploadNodeSettings nodeSettings =
            new CreateUploadNodeSettings();

    protected CreateUploadNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects,
                                   ExecutionContext exec) throws Exception {
        // Zero input ports selects the default config; otherwise port 0 must hold an object whose
        // spec is a ConfigPortObjectSpec, or the cast fails.
        final ConfigPortObjectSpec configPortObjectSpec = getNrInPorts() == 0 ?
                ConfigPortObjectSpec.DEFAULT :
                ((ConfigPortObjectSpec) inObjects[0].getSpec());
        final String serverUrl = configPortObjectSpec.getUrl();
        final String path = "/uploads";
        // The fixed path is appended to the server URL as plain text, so a server URL ending in
        // "/v1" becomes one ending in "/v1/uploads".
        final HttpUrl.Builder urlBuilder =
                HttpUrl.parse(serverUrl + path).newBuilder();
        final HttpUrl url = urlBuilder.build();
        RequestBody requestBody =
                RequestBody.create(new byte[0], null);
        requestBody = RequestBody.create(nodeSettings.body(),
                MediaType.parse("application/json"));
        final OkHttpClient.Builder clientBuilder =
                new OkHttpClient().newBuilder();
        // Interceptors from the config spec are added to the builder before the logging
        // interceptor is attached.
        configPortObjectSpec.addInterceptors(clientBuilder);
        // Logs full request and response bodies at debug level through the node logger, with the
        // Authorization header value redacted.
        final HttpLoggingInterceptor loggingInterceptor =
                new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("POST", requestBody);
        // The accept header and the mapper below both use getResponseType, so the table is built
        // for the content type that was requested.
        requestBuilder.header("accept", getResponseType());
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        final Response response = call.execute();
        // For a failed status the response body text is appended to the error, e.g. status 400
        // with body "bad" gives "Encountered HTTP status 400: bad"; an empty body leaves only the
        // status part.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        final BufferedDataTable responseTable =
                nodeSettings.getResponseMapper().getTable(exec, response,
                        getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObject[]{
                    responseTable,
            };
        }
        return new PortObject[]{
                responseTable,
                inObjects[0],
        };
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs)
            throws InvalidSettingsException {
        // Any validation error is replaced by one generic message, so the node shows as
        // unconfigured rather than naming the missing field.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException(
                    "Missing configuration – please configure the node.");
        }
        // The output spec comes from the same mapper and response type that execute uses, which
        // keeps configure and execute in step.
        final DataTableSpec responseSpec =
                nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{
                    responseSpec,
            };
        }
        return new PortObjectSpec[]{
                responseSpec,
                inSpecs[0],
        };
    }

    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // nothing to input
    }

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // nothing to output
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Performs no checks, so any stored settings are accepted and problems surface only in
     * configure or execute.
     */
    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
        // nothing here -> just take the settings
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
        // nothing to reset
    }

    private String getResponseType() {
        return "application/json";
    }
}
