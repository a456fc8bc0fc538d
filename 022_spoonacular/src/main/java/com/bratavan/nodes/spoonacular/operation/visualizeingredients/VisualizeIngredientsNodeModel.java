/*
 * Sends one POST to the server's /recipes/visualizeIngredients path and returns the response as a
 * table. The server URL and client interceptors come from the incoming config port spec. An empty
 * body is sent, along with an optional language query parameter, an accept header and optional
 * Content-Type and Accept headers, depending on the enable flags in the settings. A non-2xx reply
 * fails the node with the status and body text. Otherwise the mapper chosen by the result format
 * turns the response into a table. configure predicts the same output spec from that mapper and
 * the fixed response type, and both methods pass the config object or spec through as the second
 * output.
 */
package com.bratavan.nodes.spoonacular.operation.visualizeingredients;

import com.bratavan.nodes.spoonacular.port.ConfigPortObjectSpec;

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
 * This is the model implementation of VisualizeIngredients.
 * Visualize Ingredients
 */
class VisualizeIngredientsNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(VisualizeIngredientsNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom and read by configure and execute; the dialog keeps a
     * separate instance.
     */
    private final VisualizeIngredientsNodeSettings nodeSettings;

    /**
     * Constructor for the node model.
     * @param inPorts Input port configuration.
     * @param outPorts Output port configuration.
     */
    protected VisualizeIngredientsNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
        this.nodeSettings = new VisualizeIngredientsNodeSettings();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec)
            throws Exception {

        // With the ports the factory creates there is always one input, so the spec comes from the
        // incoming config; DEFAULT covers a port-less layout.
        final ConfigPortObjectSpec configPortObjectSpec = getNrInPorts() == 0
                ? ConfigPortObjectSpec.DEFAULT
                : (ConfigPortObjectSpec) inObjects[0].getSpec();

        final String serverUrl = configPortObjectSpec.getUrl();
        final String path = "/recipes/visualizeIngredients";
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        if (nodeSettings.languageEnabled()) {
            // addQueryParameter percent-encodes the value; with "de" selected the URL ends in
            // "?language=de".
            urlBuilder.addQueryParameter("language", String.valueOf(nodeSettings.language()));
        }

        final HttpUrl url = urlBuilder.build();

        // OkHttp rejects POST with a null body, so an empty byte array with no media type is sent
        // instead.
        RequestBody requestBody = RequestBody.create(new byte[0], null);

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors from the config are added first; the logging interceptor is added as a
        // network interceptor, so it logs the request as actually sent, including headers added by
        // the config.
        configPortObjectSpec.addInterceptors(clientBuilder);
        // log request, headers, and response bodies
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Replaces the header's value in log output so the key is not written to the debug log.
        loggingInterceptor.redactHeader("x-api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        requestBuilder.method("POST", requestBody);

        // accept header for the type the response is parsed as
        requestBuilder.header("accept", getResponseType());

        // send content-type only when it is explicitly enabled
        if (nodeSettings.contentTypeEnabled()) {
            requestBuilder.header("Content-Type", String.valueOf(nodeSettings.contentType()));
        }

        // explicitly chosen accept header replaces the default one
        if (nodeSettings.acceptEnabled()) {
            // OkHttp header names are case-insensitive and header() replaces earlier values, so
            // this overwrites the "accept" set above rather than adding a second one.
            requestBuilder.header("Accept", String.valueOf(nodeSettings.accept()));
        }

        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        // Blocks until the server replies; cancellation through exec is not checked while waiting.
        final Response response = call.execute();

        // isSuccessful covers codes 200 to 299; for example, a 404 with body "Not found" fails
        // with "Encountered HTTP status 404: Not found".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            // string() reads the whole error body into memory so it can be added to the message.
            String bodyString = response.body().string();

            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }

            throw new IOException(message);
        }

        // Passes the same fixed response type that configure uses, so the table matches the spec
        // predicted before execution.
        BufferedDataTable responseTable = nodeSettings
                .getResponseMapper()
                .getTable(exec, response, getResponseType());

        // The order matches the factory's out ports: the response table, then the unchanged config
        // object for downstream nodes.
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
        // empty
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
            throws InvalidSettingsException {

        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException ise) {
            // The original validation message is replaced, so any failure shows only this generic
            // prompt.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The spec is derived from settings alone, so downstream nodes can configure before any
        // request is sent.
        final DataTableSpec responseSpec = nodeSettings
                .getResponseMapper()
                .getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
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
    protected void loadInternals(final File internDir,
            final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // empty
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File internDir,
            final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // empty
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings)
            throws InvalidSettingsException {
        // this is called before #loadValidatedSettingsFrom(…)
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
            throws InvalidSettingsException {
        // validateSettings accepts everything, so values are loaded unchecked; missing keys fall
        // back to defaults.
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * The same value drives the default accept header, the output spec and the table conversion.
     */
    private String getResponseType() {
        // fixed MIME type the response is parsed as
        return "text/html";
    }

}
