/*
 * Sends one HTTP GET to the recipe nutrition-guess endpoint, with the configured dish title as a
 * query parameter, and turns the response into a data table. The URL and client interceptors come
 * from the config port object on the first input, or from a default spec when there is no input
 * port. configure checks the settings and builds the output spec before execution, and execute
 * builds the client, sends the request and maps the body through the selected response mapper.
 * Whenever an input port exists, the config port object is passed through unchanged as the second
 * output.
 */
package com.bratavan.nodes.spoonacular.operation.guessnutritionbydishname;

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

class GuessNutritionByDishNameNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GuessNutritionByDishNameNodeModel.class);

    private final GuessNutritionByDishNameNodeSettings nodeSettings = new GuessNutritionByDishNameNodeSettings();

    protected GuessNutritionByDishNameNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        // With no input port the default spec supplies the server address; otherwise the first
        // input's spec supplies it.
        final ConfigPortObjectSpec configPortObjectSpec = getNrInPorts() == 0
                ? ConfigPortObjectSpec.DEFAULT
                : (ConfigPortObjectSpec) inObjects[0].getSpec();
        final String serverUrl = configPortObjectSpec.getUrl();
        final String path = "/recipes/guessNutrition";
        // If serverUrl plus the path does not parse as an HTTP or HTTPS URL, parse returns null
        // and newBuilder throws a NullPointerException.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // OkHttp percent-encodes the value, so a title of "pasta bake" is sent as
        // title=pasta%20bake.
        urlBuilder.addQueryParameter("title", String.valueOf(nodeSettings.title()));
        final HttpUrl url = urlBuilder.build();

        // A GET request carries no body, and OkHttp's method() rejects a non-null body for GET.
        final RequestBody requestBody = null;

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config spec adds its own interceptors first, for example authentication, so they run
        // before the logging interceptor added below.
        configPortObjectSpec.addInterceptors(clientBuilder);

        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Request and response bodies are logged at debug level, but the x-api-key header value is
        // replaced in that output.
        loggingInterceptor.redactHeader("x-api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder.build();
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        requestBuilder.header("accept", getResponseType());

        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        final Response response = call.execute();
        // Any status outside 200 to 299 fails the node. For example, a 401 with a JSON body gives
        // "Encountered HTTP status 401: {...}", and an empty body leaves just the status.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The same media type as the accept header is passed, so the mapper reads the body in the
        // format that was requested.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            // The input config object is returned as is, so later nodes use the same server and
            // interceptors.
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {

        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            // Any validation message is replaced by one generic prompt that asks the user to
            // configure the node.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The output table spec depends only on the selected mapper and the media type, so it is
        // known before any request is made.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException { }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException { }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException { }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() { }

    /**
     * The one place that sets the media type, which is used both for the accept header and for
     * mapping the response.
     */
    private String getResponseType() {
        return "application/json";
    }
}
