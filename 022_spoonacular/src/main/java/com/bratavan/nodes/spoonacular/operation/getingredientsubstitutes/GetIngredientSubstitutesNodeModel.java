/*
 * Sends one GET request to the substitutes path of the server URL taken from the incoming config
 * port, with the ingredient name as a query parameter. The selected response mapper then turns the
 * JSON response into a table. configure validates the settings and derives the output spec from
 * the same mapper, so an unconfigured node fails before it executes. The config port object is
 * passed through unchanged as the second output, and no state besides the settings is kept between
 * runs.
 */
package com.bratavan.nodes.spoonacular.operation.getingredientsubstitutes;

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

class GetIngredientSubstitutesNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetIngredientSubstitutesNodeModel.class);

    private final GetIngredientSubstitutesNodeSettings nodeSettings = new GetIngredientSubstitutesNodeSettings();

    protected GetIngredientSubstitutesNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        // With the factory's single config in-port the cast branch applies;
        // ConfigPortObjectSpec.DEFAULT covers a model built without in-ports.
        final ConfigPortObjectSpec configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT
                : (ConfigPortObjectSpec) inObjects[0].getSpec();
        final String serverUrl = configPortObjectSpec.getUrl();
        final String path = "/food/ingredients/substitutes";
        // addQueryParameter percent-encodes the value: with server URL U and name "olive oil", the
        // request goes to U/food/ingredients/substitutes?ingredientName=olive%20oil. If serverUrl
        // + path cannot be parsed, HttpUrl.parse returns null and newBuilder throws
        // NullPointerException.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // String.valueOf would send the text "null" for a null name, but configure rejects a null
        // or empty name first.
        urlBuilder.addQueryParameter("ingredientName", String.valueOf(nodeSettings.ingredientName()));
        HttpUrl url = urlBuilder.build();
        // OkHttp rejects a request body on a GET, so this must stay null.
        RequestBody requestBody = null;
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        // At BODY level the logger writes full headers and bodies through LOGGER.debug. It is
        // added as a network interceptor after the config spec's interceptors, and redactHeader
        // keeps the x-api-key value out of the log.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("x-api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // The accept header and the mapper both use getResponseType, so the server is asked for
        // the format the mapper expects.
        requestBuilder.header("accept", getResponseType());
        Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        final Response response = call.execute();
        // Example: status 404 with body "not found" fails the node with "Encountered HTTP status
        // 404: not found"; an empty body leaves only the status.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        // Output order must match the factory: the table first, then the unchanged input config
        // object.
        return getNrInPorts() == 0 ? new PortObject[] { responseTable } : new PortObject[] { responseTable, inObjects[0] };
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            // Any specific validation message is replaced by this generic one; the dialog shows
            // the specific text when it saves.
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        return getNrInPorts() == 0 ? new PortObjectSpec[] { responseSpec }
                : new PortObjectSpec[] { responseSpec, inSpecs[0] };
    }

    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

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
     * Single source for the media type used in the accept header, the output spec and the table
     * creation.
     */
    private String getResponseType() {
        return "application/json";
    }
}
