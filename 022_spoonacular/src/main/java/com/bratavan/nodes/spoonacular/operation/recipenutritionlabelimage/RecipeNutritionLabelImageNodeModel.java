/*
 * Executes the node by turning the saved settings into one HTTP GET for a recipe's nutrition label
 * image. The configuration spec on the input port supplies the base URL and request interceptors.
 * execute builds the URL, sends the request through OkHttp with debug logging, and rejects
 * non-success statuses. The selected response mapper then turns the body into a table. configure
 * asks the same mapper for the table spec, so both steps agree on the output shape; the
 * configuration input is forwarded as the second output.
 */
package com.bratavan.nodes.spoonacular.operation.recipenutritionlabelimage;

import com.bratavan.nodes.spoonacular.Utils;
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
 * <code>NodeModel</code> for the "RecipeNutritionLabelImage" Node.
 */
class RecipeNutritionLabelImageNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(
            RecipeNutritionLabelImageNodeModel.class);
    
    /**
     * Filled by loadValidatedSettingsFrom; execute and configure read from this instance only.
     */
    private final RecipeNutritionLabelImageNodeSettings nodeSettings;

    protected RecipeNutritionLabelImageNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
        nodeSettings = new RecipeNutritionLabelImageNodeSettings();
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) 
            throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        final String serverUrl;
        String path;
        final HttpUrl.Builder urlBuilder;
        HttpUrl url;
        final RequestBody requestBody;
        final OkHttpClient.Builder clientBuilder;
        final OkHttpClient client;
        final Request.Builder requestBuilder;
        final Request request;
        final Call call;
        final Response response;

        // With no input port the default configuration spec is used; otherwise the spec of the
        // connected configuration object supplies the base URL.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        serverUrl = configPortObjectSpec.getUrl();
        
        path = "/recipes/{id}/nutritionLabel.png";
        // The id is substituted as an encoded path segment, so with base URL B and id 42 the path
        // becomes B + "/recipes/42/nutritionLabel.png".
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.id())));
        urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // A parameter is added only when its gate is on, so with only showZeroValues gated on and
        // its value off the URL ends with "?showZeroValues=false".
        if (nodeSettings.showOptionalNutrientsEnabled()) {
            urlBuilder.addQueryParameter("showOptionalNutrients", 
                    String.valueOf(nodeSettings.showOptionalNutrients()));
        }
        if (nodeSettings.showZeroValuesEnabled()) {
            urlBuilder.addQueryParameter("showZeroValues", 
                    String.valueOf(nodeSettings.showZeroValues()));
        }
        if (nodeSettings.showIngredientsEnabled()) {
            urlBuilder.addQueryParameter("showIngredients", 
                    String.valueOf(nodeSettings.showIngredients()));
        }
        url = urlBuilder.build();
        
        // OkHttp rejects a request body on GET, so the body passed to method() below has to be
        // null.
        requestBody = null;
        
        clientBuilder = new OkHttpClient().newBuilder();
        // The configuration contributes its interceptors first. The logger is added as a network
        // interceptor, so it records the request as it goes out, after earlier interceptors have
        // run.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
                logMessage -> LOGGER.debug(logMessage));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // BODY level logs headers and full bodies at debug level; x-api-key is masked in those log
        // lines.
        loggingInterceptor.redactHeader("x-api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        client = clientBuilder.build();
        
        requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // The accept value comes from getResponseType, the same value handed to the mapper below.
        requestBuilder.header("accept", getResponseType());
        
        request = requestBuilder.build();
        call = client.newCall(request);
        
        exec.setProgress("Receiving response");
        response = call.execute();
        // Any non-2xx status becomes an IOException carrying the status and any body text, for
        // example a 404 with body "Not found" gives "Encountered HTTP status 404: Not found".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(
                exec, response, getResponseType());
        // The output array follows the input count: just the table when no configuration port
        // exists, otherwise the table plus the unchanged input object.
        if (getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        } else {
            return new PortObject[] {responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) 
            throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            // The original validation message is replaced with a generic prompt to configure the
            // node.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        // Uses the same mapper and response type as execute, so the declared spec matches the
        // table execute builds.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        } else {
            return new PortObjectSpec[] {responseSpec, inSpecs[0]};
        }
    }

    /**
     * No per-execution state is kept beyond the settings, so nothing is loaded here or saved in
     * saveInternals.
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
     * Accepts any stored settings; required values are checked in configure through
     * nodeSettings.validateSettings.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {

    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
            throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {

    }
    
    /**
     * Single source for the accept header, the mapper's getTable call and the mapper's getSpec
     * call.
     */
    private String getResponseType() {
        return "image/png";
    }
}
