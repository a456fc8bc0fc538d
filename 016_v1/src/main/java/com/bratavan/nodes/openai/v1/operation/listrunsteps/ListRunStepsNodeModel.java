/*
 * Sends a single HTTP GET that lists a run's steps and turns the JSON response into a table using
 * the configured response mapper. The framework loads settings into nodeSettings. configure
 * validates them and predicts the output spec. execute builds the URL from the config port's base
 * URL, the encoded ids and the enabled query parameters, then sends it with a client extended by
 * the port's interceptors and a debug logger. When an input port exists, its object is passed
 * through as a second output, so the number of outputs in both configure and execute follows the
 * number of inputs.
 */
package com.bratavan.nodes.openai.v1.operation.listrunsteps;

import com.bratavan.nodes.openai.v1.Utils;
import com.bratavan.nodes.openai.v1.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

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

class ListRunStepsNodeModel extends NodeModel {

    private final static NodeLogger LOGGER = NodeLogger.getLogger(ListRunStepsNodeModel.class);

    private final ListRunStepsNodeSettings nodeSettings = new ListRunStepsNodeSettings();

    protected ListRunStepsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {

        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects,
                                   final ExecutionContext exec) throws Exception {

        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port, the built-in DEFAULT config spec supplies the base URL and
        // interceptors.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/threads/{thread_id}/runs/{run_id}/steps";

        // Each id is run through Utils.encodeUrlPathComponent before it replaces its placeholder.
        // String.valueOf turns a null id into the text "null" rather than throwing.
        path = path.replace("{thread_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.threadId())));

        path = path.replace("{run_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.runId())));

        // The base URL plus path must parse as an http or https URL, because HttpUrl.parse returns
        // null otherwise and newBuilder is called on the result directly.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        // A parameter is added only when its flag is set. For example, limit 20 enabled with
        // order, after, before and include disabled gives a query of just limit=20.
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
        if (nodeSettings.includeEnabled()) {
            // Each include entry becomes its own repeated include[] parameter in array order. Two
            // entries add two parameters, and an empty array adds none.
            Arrays.stream(nodeSettings.include())
                  .forEach(value -> urlBuilder.addQueryParameter("include[]", value));
        }

        final HttpUrl url = urlBuilder.build();

        // A GET carries no body, so the request method is given a null body.
        RequestBody requestBody = null;

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The port's interceptors are added to this builder before the logger. The logger is
        // registered as a network interceptor, so it records the request as actually sent, after
        // application interceptors have changed it.
        configPortObjectSpec.addInterceptors(clientBuilder);

        final HttpLoggingInterceptor loggingInterceptor =
                new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        // BODY level logs headers and full request and response bodies at debug level.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep credentials out of the debug log
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // The accept header uses the same media type that is later passed to the mapper to parse
        // the response.
        requestBuilder.header("accept", getResponseType());

        requestBuilder.header("OpenAI-Beta", String.valueOf(nodeSettings.openAIBeta()));

        final Request request = requestBuilder.build();

        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        final Response response = call.execute();
        // On any non-2xx status, the body text is appended to the message when it is non-empty,
        // and an IOException fails the execution.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper()
                                                            .getTable(exec, response, getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {

        // Any validation failure is reported with one generic message asking the user to configure
        // the node, so the specific cause is not shown.
        try {
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        final DataTableSpec responseSpec = nodeSettings.getResponseMapper()
                                                       .getSpec(getResponseType());

        // The output layout must match what execute returns: the response table alone, or the
        // table followed by the passed-through input spec.
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {

        // do nothing
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {

        // do nothing
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {

        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {

        // nothing to do
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {

        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {

        // do nothing
    }

    /**
     * The one media type used for the accept header and for both mapper calls, getSpec in
     * configure and getTable in execute.
     */
    private String getResponseType() {

        return "application/json";
    }
}
