/*
 * Sends a GET request to the configured base URL plus /vector_stores and turns the reply into a
 * table. configure validates the settings and asks the chosen ResponseMapper for the output spec.
 * execute builds the query string from the enabled parameters and sends the request through an
 * OkHttp client that carries the connection's interceptors. It then hands a successful response to
 * the same mapper. With an input port, the incoming connection object is also returned as a second
 * output.
 */
package com.bratavan.nodes.openai.v1.operation.listvectorstores;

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

class ListVectorStoresNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(ListVectorStoresNodeModel.class);
    /**
     * The node's only state; loadValidatedSettingsFrom fills it, and configure and execute read
     * it.
     */
    private final ListVectorStoresNodeSettings nodeSettings = new ListVectorStoresNodeSettings();

    protected ListVectorStoresNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {

        // Without an input port the default connection spec is used; otherwise the first input's
        // spec supplies the base URL and the interceptors.
        final ConfigPortObjectSpec configPortObjectSpec = getNrInPorts() == 0
                ? ConfigPortObjectSpec.DEFAULT
                : (ConfigPortObjectSpec) inObjects[0].getSpec();

        // URL --------
        final String url = configPortObjectSpec.getUrl() + "/vector_stores";
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
        // Each optional parameter becomes a query parameter only when its flag is set. With limit
        // 20 and order desc enabled, the URL ends in /vector_stores?limit=20&order=desc; with no
        // flags it has no query string.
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
        final HttpUrl httpUrl = urlBuilder.build();

        // CLIENT --------
        final RequestBody requestBody = null;
        final OkHttpClient.Builder httpClientBuilder = new OkHttpClient().newBuilder();
        // The connection's interceptors are added before the logging interceptor. As a network
        // interceptor, the logger sees each request as it goes on the wire, after any application
        // interceptors have run.
        configPortObjectSpec.addInterceptors(httpClientBuilder);
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        // Headers and full bodies are logged at debug level, with the Authorization header value
        // masked.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        httpClientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = httpClientBuilder.build();

        // REQUEST --------
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(httpUrl);
        exec.setProgress("Sending request");
        // GET carries no body; requestBody must stay null because OkHttp rejects a request body on
        // GET.
        requestBuilder.method("GET", requestBody);
        requestBuilder.header("accept", getResponseType());
        // OpenAI-Beta is sent on every request because it has no enable flag.
        requestBuilder.header("OpenAI-Beta", String.valueOf(nodeSettings.openAIBeta()));
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);

        // RESPONSE --------
        exec.setProgress("Receiving response");
        // The call blocks the executing thread; connection failures surface here as IOException.
        final Response response = call.execute();
        // A non-2xx status fails the node with an IOException whose message holds the code and,
        // when present, the body text, such as "Encountered HTTP status 404: " followed by the
        // body.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String errorBody = response.body().string();
            if (errorBody != null && !errorBody.isEmpty()) {
                message += ": " + errorBody;
            }
            throw new IOException(message);
        }
        // The mapper is resolved from the stored identifier, the same lookup configure uses to
        // build the spec.
        final BufferedDataTable tableData = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        if (this.getNrInPorts() == 0) {
            return new PortObject[] { tableData };
        } else {
            return new PortObject[] { tableData, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {

        try {
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            // Any validation failure is replaced by one generic message asking the user to
            // configure the node, and the specific reason is dropped.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        final DataTableSpec tableSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        // The output ports mirror execute: the table spec alone, or followed by the input spec
        // passed through.
        if (this.getNrInPorts() == 0) {
            return new PortObjectSpec[] { tableSpec };
        } else {
            return new PortObjectSpec[] { tableSpec, inSpecs[0] };
        }
    }

    /**
     * No internals are stored; all state lives in the settings.
     */
    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // Nothing to do.
    }

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // Nothing to do.
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Nothing is checked here, so loadValidatedSettingsFrom accepts any stored settings and uses
     * defaults for missing keys.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        // Nothing to do.
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
        // Nothing to do.
    }

    /**
     * Fixed to JSON; the value is sent as the accept header and passed to the mapper for both the
     * spec and the table.
     */
    private String getResponseType() {
        return "application/json";
    }

}
