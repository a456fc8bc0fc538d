/*
 * Sends the configured JSON body as a POST to the orders status batch endpoint of the server named
 * in the incoming configuration. The response is turned into a table by the selected
 * ResponseMapper. configure validates the settings and returns the output specs; execute then
 * builds an OkHttp client from the configuration's interceptors plus a logging interceptor, sends
 * the request, and fails on any non-success status. Settings live in one
 * CreateBatchOrderNodeSettings instance, filled through loadValidatedSettingsFrom.
 */
package com.bratavan.nodes.brevo.v3.operation.createbatchorder;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObjectSpec;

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

class CreateBatchOrderNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(CreateBatchOrderNodeModel.class);

    /**
     * The only state the model holds. Nothing from execution is kept, which is why the internals
     * and reset methods are empty.
     */
    private final CreateBatchOrderNodeSettings nodeSettings = new CreateBatchOrderNodeSettings();

    protected CreateBatchOrderNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the default configuration is used; otherwise the spec of the incoming
        // config object supplies the URL and interceptors.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        final String path = "/orders/status/batch";
        final String serverUrl = configPortObjectSpec.getUrl();
        // The path is added by plain string concatenation, so a server URL ending in "/" yields a
        // double slash before "orders".
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        final HttpUrl url = urlBuilder.build();

        RequestBody requestBody = RequestBody.create(new byte[0], null);

        // The body text is sent exactly as stored, with no check that it is valid JSON.
        requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The configuration's interceptors are added first; the logging interceptor comes after
        // them.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
        // At BODY level every request and response header and body goes to the debug log.
        // Redacting "api-key" keeps that header's value out of it.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("POST", requestBody);

        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocking call; an I/O failure here propagates out of execute and fails the node.
        final Response response = call.execute();
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            // The whole error body is read into the message. For example, status 400 with body
            // "bad" gives "Encountered HTTP status 400: bad".
            final String msg = response.body().string();
            if (msg != null && !msg.isEmpty()) {
                message += ": " + msg;
            }
            throw new IOException(message);
        }

        // Uses the same mapper and response type as configure, so the table matches the spec
        // announced there.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        } else {
            // The input config object is forwarded unchanged so later nodes can reuse the same
            // connection settings.
            return new PortObject[] {responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation failure is replaced by one generic message that asks the user to
        // configure the node.
        try {
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }
        // The output spec comes from the mapper alone, before any request is sent.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        } else {
            return new PortObjectSpec[] {responseSpec, inSpecs[0]};
        }
    }

    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }


    /**
     * Passed to the mapper for both the spec and the table, which keeps the two consistent.
     */
    private String getResponseType() {
        return "";
    }
}
