/*
 * Runs one HTTP GET against the recipe information bulk endpoint and turns the response into a
 * data table. configure validates the settings and predicts the output specs from the chosen
 * response mapper. execute then builds the URL from the configured server address and the
 * settings, and sends the request through an OkHttp client with the configuration's interceptors
 * plus a debug logger. Settings reach the model through loadValidatedSettingsFrom and are shared
 * with configure and execute through the one settings object.
 */
package com.bratavan.nodes.spoonacular.operation.getrecipeinformationbulk;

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
 * This is the model implementation of Get Recipe Information Bulk.
 * Retrieve information about multiple recipes in the Spoonacular API.
 */
class GetRecipeInformationBulkNodeModel extends NodeModel {

    private final static NodeLogger LOGGER = NodeLogger.getLogger(GetRecipeInformationBulkNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom and read by configure and execute; it is the only state
     * the model keeps.
     */
    private final GetRecipeInformationBulkNodeSettings nodeSettings = new GetRecipeInformationBulkNodeSettings();

    /**
     * @param inPorts the input port types
     * @param outPorts the output port types
     */
    protected GetRecipeInformationBulkNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // Without an input port the default configuration supplies the server URL and
        // interceptors.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }

        final String serverUrl = configPortObjectSpec.getUrl();

        final String path = "/recipes/informationBulk";
        // The path is appended directly to the server URL, so a URL ending in "/" would yield a
        // doubled slash; with ids "1,2" and the flag set to true the result is roughly
        // <server>/recipes/informationBulk?ids=1,2&includeNutrition=true, with the value encoded
        // as needed.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        urlBuilder.addQueryParameter("ids", String.valueOf(nodeSettings.ids()));
        // The parameter is omitted entirely unless enabled, so the service then applies its own
        // default.
        if (nodeSettings.includeNutritionEnabled()) {
            urlBuilder.addQueryParameter("includeNutrition", String.valueOf(nodeSettings.includeNutrition()));
        }
        final HttpUrl url = urlBuilder.build();

        // GET carries no body; OkHttp rejects a non-null body for GET.
        final RequestBody requestBody = null;

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The configuration's interceptors are added before the logger so that the network-level
        // logger sees the request as they leave it.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
        // BODY level logs full request and response bodies at debug level, and the API key header
        // is masked in those logs.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("x-api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);

        requestBuilder.header("accept", getResponseType());
        final Request request = requestBuilder.build();

        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the response arrives; network failures surface as IOException from this
        // call.
        Response response = call.execute();
        // Any non-2xx status fails the node, e.g. a 404 with body "Not found" gives "Encountered
        // HTTP status 404: Not found".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message = message + ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper selected in the settings reads the successful response into the output table.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(
            exec, response, getResponseType());

        // The returned array must match the port count: the input configuration object is passed
        // through unchanged as the second output.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }

    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation failure is replaced by one generic prompt, so the node stays unconfigured
        // until the dialog is applied.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }
        // The table spec comes from the same mapper and media type that execute uses, so the
        // predicted and actual tables agree.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        } else {
            return new PortObjectSpec[] {responseSpec, inSpecs[0]};
        }
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
        throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
        throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

    /**
     * Sent as the accept header and handed to the mapper in both configure and execute.
     */
    private String getResponseType() {
        return "application/json";
    }

}
