/*
 * Sends one HTTP DELETE for a message in a thread and turns the response into a table. The base
 * URL and client interceptors come from the config spec on the optional input port, or from
 * ConfigPortObjectSpec.DEFAULT when the node has no input port. The thread and message ids are
 * substituted into a path template, the request carries accept and OpenAI-Beta headers, and any
 * non-2xx status becomes an IOException. The selected response mapper builds both the table in
 * execute and its spec in configure. With an input port, the config object is also passed through
 * as a second output.
 */
package com.bratavan.nodes.openai.v1.operation.deletemessage;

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

class DeleteMessageNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(DeleteMessageNodeModel.class);

    private final DeleteMessageNodeSettings nodeSettings;

    /**
     * The port counts chosen here steer execute and configure: each of them checks getNrInPorts to
     * pick the config source and to decide whether the input is passed through.
     */
    protected DeleteMessageNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
        nodeSettings = new DeleteMessageNodeSettings();
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

        final String serverUrl;
        final String restPath;
        {
            final ConfigPortObjectSpec configPortObjectSpec;
            if (getNrInPorts() == 0) {
                configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
            } else {
                configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
            }
            serverUrl = configPortObjectSpec.getUrl();
            // The two placeholders are replaced with the encoded ids below.
            restPath = "/threads/{thread_id}/messages/{message_id}";
        }

        final String url;
        {
            String path = restPath;
            // After both replaces, the path is "/threads/" + encoded thread id + "/messages/" +
            // encoded message id; String.valueOf turns a null id into the text "null".
            path = path.replace("{thread_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.threadId())));
            path = path.replace("{message_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.messageId())));
            // serverUrl is joined as it is, so a base ending in "/" gives "//threads/..." in the
            // URL.
            url = serverUrl + path;
        }

        final HttpUrl.Builder urlBuilder =
                HttpUrl.parse(url)
                        .newBuilder();

        final HttpUrl httpUrl = urlBuilder.build();

        RequestBody body = null;

        final OkHttpClient client;
        {
            final OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
            if (getNrInPorts() == 0) {
                ConfigPortObjectSpec.DEFAULT.addInterceptors(builder);
            } else {
                final ConfigPortObjectSpec configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
                configPortObjectSpec.addInterceptors(builder);
            }
            // Registered as a network interceptor after the config's interceptors, so it logs the
            // request as it goes to the network; at BODY level, headers and full bodies go to the
            // debug log.
            final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            // keep credentials out of the debug log
            loggingInterceptor.redactHeader("Authorization");
            builder.addNetworkInterceptor(loggingInterceptor);
            client = builder.build();
        }

        final Request request;
        {
            final Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(httpUrl);
            {
                exec.setProgress("Sending request");
                // OkHttp accepts a null body for DELETE, so the request is sent without one.
                requestBuilder.method("DELETE", body);


                // The same media type is handed to the mapper below, so the accept header and the
                // table parsing agree.
                requestBuilder.header("accept", getResponseType());
                requestBuilder.header("OpenAI-Beta", String.valueOf(nodeSettings.openAIBeta()));
            }
            request = requestBuilder.build();
        }

        final Call call = client.newCall(request);
        Response response = null;
        {
            exec.setProgress("Receiving response");
            // A blocking call on the node's thread; it does not check for cancellation while
            // waiting.
            response = call.execute();

            if (response.isSuccessful()) {
                // okay => response body will be processed below
            } else {
                String message = "Encountered HTTP status " + response.code();
                // Reading the error body consumes it; for example, a 404 with a JSON body gives
                // "Encountered HTTP status 404: {...}".
                String msgFromServer = response.body().string();
                if (msgFromServer != null && !msgFromServer.isEmpty()) {
                    message = message + ": " + msgFromServer;
                }
                throw new IOException(message);
            }
        }

        // The mapper receives the open response and reads its body to build the output table.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(
                exec,
                response,
                getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            // Any message from validateSettings naming the missing field is replaced here by a
            // general one.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The spec comes from the same mapper and media type that execute uses, so the promised
        // spec matches the produced table.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // Nothing to load here.
    }

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // Nothing to save here.
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        // Nothing to validate here.
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        // Loads without checks; missing keys fall back to the defaults in the settings class.
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
        // Nothing to do here.
    }

    private String getResponseType() {
        return "application/json";
    }
}
