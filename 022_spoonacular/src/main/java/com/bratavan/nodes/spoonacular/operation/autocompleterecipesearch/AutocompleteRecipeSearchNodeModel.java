/*
 * Sends a GET to the "/recipes/autocomplete" path of the server named by the incoming config port
 * and turns the response into a data table through the mapper chosen in the settings. configure
 * validates the settings and reports the table spec that the mapper will produce. execute builds
 * the URL, an OkHttp client and a request, then hands a successful response to the mapper. Both
 * methods pass the input config on unchanged as the second output. All settings live in one
 * settings object, which the framework fills through loadValidatedSettingsFrom and reads back
 * through saveSettingsTo.
 */
package com.bratavan.nodes.spoonacular.operation.autocompleterecipesearch;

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

class AutocompleteRecipeSearchNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(AutocompleteRecipeSearchNodeModel.class);

    private final AutocompleteRecipeSearchNodeSettings nodeSettings = new AutocompleteRecipeSearchNodeSettings();

    protected AutocompleteRecipeSearchNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

        // request

        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port, the built-in default config is used, and the output array then holds
        // only the table.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        final String serverUrl = configPortObjectSpec.getUrl();
        final String path = "/recipes/autocomplete";

        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl
                + path).newBuilder();
        // Parameters are added only when their enable flag is on, so a disabled parameter is left
        // out of the URL entirely; for example, number 10 enabled and query disabled gives
        // "?number=10".
        if (nodeSettings.queryEnabled()) {
            urlBuilder.addQueryParameter("query", String.valueOf(nodeSettings.query()));
        }
        if (nodeSettings.numberEnabled()) {
            urlBuilder.addQueryParameter("number", String.valueOf(nodeSettings.number()));
        }
        final HttpUrl url = urlBuilder.build();

        final RequestBody requestBody = null;

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config object adds its own interceptors to the builder before the logging network
        // interceptor is attached.
        configPortObjectSpec.addInterceptors(clientBuilder);
        // Logs full request and response bodies at debug level, with the x-api-key header value
        // redacted from those log lines.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("x-api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        // GET is sent with a null body, since OkHttp rejects a non-null body for GET.
        requestBuilder.method("GET", requestBody);
        // The accept header asks for JSON, the same media type that is later given to the mapper.
        requestBuilder.header("accept", getResponseType());
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);

        // response

        exec.setProgress("Receiving response");
        final Response response = call.execute();
        // Any non-2xx status becomes an IOException that carries the code and, when it is not
        // empty, the response body text, as in "Encountered HTTP status 401: …".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper reads the response and builds the output table, receiving the same JSON media
        // type used in the accept header.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        }

        return new PortObject[] {responseTable, inObjects[0]};
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {

        // Any validation message is replaced by one generic prompt to configure the node.
        try {
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The output spec comes from the mapper and the media type alone, so it is known without
        // contacting the server.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        }

        return new PortObjectSpec[] {responseSpec, inSpecs[0]};
    }

    /**
     * The node keeps no internal state beyond its settings, so nothing is read or written here.
     */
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

    /**
     * Performs no checks; the settings are validated in configure instead.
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

    /**
     * A fixed media type shared by the accept header, the spec in configure and the table built in
     * execute.
     */
    private String getResponseType() {
        return "application/json";
    }

}
