/*
 * Sends a GET request for a generated meal plan to the server named by the incoming configuration
 * and turns the JSON response into a table. Both configure and execute use the settings object
 * filled by loadValidatedSettingsFrom. configure checks it and predicts the output specs, while
 * execute builds the query from the enabled parameters, calls the server and hands the response to
 * the chosen mapper. The incoming configuration object is returned as the second output.
 */
package com.bratavan.nodes.spoonacular.operation.generatemealplan;

import com.bratavan.nodes.spoonacular.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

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
 * Node model that requests a generated meal plan and returns the response as a table.
 */
class GenerateMealPlanNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GenerateMealPlanNodeModel.class);

    private final GenerateMealPlanNodeSettings nodeSettings = new GenerateMealPlanNodeSettings();

    protected GenerateMealPlanNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the default configuration is used; otherwise the server URL and
        // interceptors come from the input's spec.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        final var serverUrl = configPortObjectSpec.getUrl();

        final var path = "/mealplanner/generate";

        final var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        // Only enabled parameters become query parameters, encoded by OkHttp. For example,
        // timeFrame enabled with "day" and the rest disabled gives
        // /mealplanner/generate?timeFrame=day. An enabled value that is null is sent as the text
        // "null", because String.valueOf turns a null object into that string.
        if (nodeSettings.timeFrameEnabled()) {
            urlBuilder.addQueryParameter("timeFrame", String.valueOf(nodeSettings.timeFrame()));
        }
        if (nodeSettings.targetCaloriesEnabled()) {
            urlBuilder.addQueryParameter("targetCalories", String.valueOf(nodeSettings.targetCalories()));
        }
        if (nodeSettings.dietEnabled()) {
            urlBuilder.addQueryParameter("diet", String.valueOf(nodeSettings.diet()));
        }
        if (nodeSettings.excludeEnabled()) {
            urlBuilder.addQueryParameter("exclude", String.valueOf(nodeSettings.exclude()));
        }
        final var url = urlBuilder.build();

        // A GET request carries no body, so the body passed to method() is null.
        final RequestBody requestBody = null;

        // Get client
        final var clientBuilder = new OkHttpClient().newBuilder();
        // The configuration's interceptors are added as application interceptors first. The
        // logging interceptor runs at the network level, logs full bodies at debug level and masks
        // the x-api-key header so the key stays out of the log.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final var loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("x-api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final var client = clientBuilder.build();

        // Build request
        final var requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // The accept header and the mapper both use getResponseType, so the table is built for the
        // same media type that was requested.
        requestBuilder.header("accept", getResponseType());
        final var request = requestBuilder.build();

        // Execute request
        final var call = client.newCall(request);
        exec.setProgress("Receiving response");
        final var response = call.execute();

        // Any status outside 200 to 299 fails the node with the status code and, when the body is
        // non-empty, its text, e.g. "Encountered HTTP status 401: " followed by the body.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final var body = response.body().string();
            if (body != null && !body.isEmpty()) {
                message += ": " + body;
            }
            throw new IOException(message);
        }



        final var responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        }
        // The input object is returned unchanged so later nodes can reuse the same configuration.
        return new PortObject[]{responseTable, inObjects[0]};


    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {

        // Any validation error is replaced by one generic message, which gives an unconfigured
        // node a clear hint.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // Output specs come from the settings alone, so they are known before any request is sent.
        final var responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        }
        return new PortObjectSpec[]{responseSpec, inSpecs[0]};
    }

    /**
     * No state beyond the settings is kept, so there is nothing to load, save or reset here or in
     * reset.
     */
    @Override
    protected void loadInternals(final File nodeInternDir,
            final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveInternals(final File nodeInternDir,
            final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Accepts any settings; the checks happen in configure and in the dialog's save.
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

    private String getResponseType() {
        return "application/json";
    }

}
