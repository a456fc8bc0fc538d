/*
 * Sends the list-messages request for one thread and turns the reply into a table. The server
 * address and extra interceptors come from an incoming config port, or from
 * ConfigPortObjectSpec.DEFAULT when the node has no input port, and optional query parameters are
 * added only for settings whose enabled flag is on. The ResponseMapper chosen in the settings
 * converts the response in execute and supplies the matching table spec in configure. When there
 * is an input port, its object or spec is passed through as a second output.
 */
package com.bratavan.nodes.openai.v1.operation.listmessages;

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

/**
 * <code>NodeModel</code> for the "ListMessages" Node.
 *
 */
class ListMessagesNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger
        .getLogger(ListMessagesNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom and read by configure and execute; it is the only state
     * this model keeps.
     */
    private final ListMessagesNodeSettings nodeSettings = new ListMessagesNodeSettings();

    /**
     * Constructor for the node model.
     */
    protected ListMessagesNodeModel(final PortType[] inPorts,
            final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects,
            final ExecutionContext exec) throws Exception {

        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the node falls back to the default config; otherwise port 0 must
        // carry a ConfigPortObjectSpec, and the cast fails for any other spec.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        final String serverUrl = configPortObjectSpec.getUrl();

        String path = "/threads/{thread_id}/messages";

        // For thread id T, the request path becomes the config URL followed by
        // /threads/T/messages, with T passed through Utils.encodeUrlPathComponent first.
        path = path.replace("{thread_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.threadId())));

        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        // Each optional parameter is sent only when its flag is set. For example, limit 20 and
        // order desc enabled, with the rest off, gives ?limit=20&order=desc. HttpUrl.Builder
        // encodes the query values.
        if (nodeSettings.limitEnabled()) {
            urlBuilder.addQueryParameter("limit", String.valueOf(nodeSettings.limit()));
        }

        if (nodeSettings.orderEnabled()) {
            urlBuilder.addQueryParameter("order", String.valueOf(nodeSettings.order()));
        }

        if (nodeSettings.afterEnabled()) {
            urlBuilder.addQueryParameter("after", String.valueOf(nodeSettings.after()));
        }

        if (nodeSettings.beforeEnabled()) {
            urlBuilder.addQueryParameter("before", String.valueOf(nodeSettings.before()));
        }

        if (nodeSettings.runIdEnabled()) {
            urlBuilder.addQueryParameter("run_id", String.valueOf(nodeSettings.runId()));
        }

        final HttpUrl url = urlBuilder.build();
        // OkHttp rejects a GET that has a body, so the body passed to method below stays null.
        final RequestBody requestBody = null;

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

        // The logging interceptor is added as a network interceptor, so it records the request as
        // it goes over the wire, after application-level interceptors have run.
        configPortObjectSpec.addInterceptors(clientBuilder);

        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
            (msg) -> LOGGER.debug(msg)
        );
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep the API key out of the debug log
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder.build();
        final Request.Builder requestBuilder = new Request.Builder();

        requestBuilder.url(url);

        exec.setProgress("Sending request");

        requestBuilder.method("GET", requestBody);
        // header() replaces any earlier value of the same name on this builder. The accept type is
        // the same JSON type later handed to the mapper.
        requestBuilder.header("accept", getResponseType());
        requestBuilder.header("OpenAI-Beta", String.valueOf(nodeSettings.openAIBeta()));

        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");

        final Response response = call.execute();
        // A non-2xx status becomes an IOException with the code and, when present, the body text,
        // for example "Encountered HTTP status 404: " followed by the body. This fails the node
        // instead of mapping an error body into the table.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        BufferedDataTable responseTable = nodeSettings
            .getResponseMapper()
            .getTable(
                exec,
                response,
                getResponseType()
        );

        // The number of outputs follows the number of inputs, as in configure: either the table
        // alone, or the table plus the unchanged input config object.
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        }
        return new PortObject[] { responseTable, inObjects[0] };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
            throws InvalidSettingsException {
        // Any validation failure is replaced by one generic message, so the specific reason, such
        // as a missing thread id, is not shown here.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException(
                "Missing configuration – please configure the node."
            );
        }

        // The spec comes from the same mapper and content type that execute uses, so the declared
        // table shape matches what execute produces.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(
            getResponseType()
        );
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        }
        return new PortObjectSpec[] { responseSpec, inSpecs[0] };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File nodeInternDir,
            final ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File nodeInternDir,
            final ExecutionMonitor exec) throws IOException,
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
    protected void validateSettings(NodeSettingsRO settings)
            throws InvalidSettingsException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
            throws InvalidSettingsException {
        // No check runs first, since validateSettings accepts everything; missing keys fall back
        // to defaults inside loadSettingsFrom.
        this.nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
    }

    /**
     * Fixed content type, used for the accept header and for the mapper in both configure and
     * execute.
     */
    private String getResponseType() {
        return "application/json";
    }
}
