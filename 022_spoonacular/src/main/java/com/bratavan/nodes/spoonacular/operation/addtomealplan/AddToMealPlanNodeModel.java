/*
 * Sends the configured JSON body as a POST to the meal planner items path of the server URL taken
 * from the incoming config port, and turns the response into a table. configure validates the
 * settings and derives the output spec from the chosen response mapper. execute builds the URL and
 * an OkHttp client carrying the config port's interceptors plus a debug logging interceptor, runs
 * the call synchronously, and hands a successful response to the same mapper. The settings object,
 * filled by loadValidatedSettingsFrom, is the state configure and execute share.
 */
package com.bratavan.nodes.spoonacular.operation.addtomealplan;

import com.bratavan.nodes.spoonacular.Utils;
import com.bratavan.nodes.spoonacular.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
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
 * This is the model implementation of "AddToMealPlan".
 * 
 *
 * This node model implementation derives from {@link NodeModel}. It sends the configured body as a POST request to
 * the meal planner items endpoint and returns the response as a table.
 *
 */
class AddToMealPlanNodeModel extends NodeModel {

    private final static NodeLogger LOGGER = NodeLogger.getLogger(AddToMealPlanNodeModel.class);

    private final AddToMealPlanNodeSettings nodeSettings = new AddToMealPlanNodeSettings();

    /**
     * Constructor for the node model.
     */
    protected AddToMealPlanNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // With no input port, the DEFAULT config spec supplies the server URL and interceptors.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }

        String serverUrl = configPortObjectSpec.getUrl();

        String path = "/mealplanner/{username}/items";
        // The placeholder is replaced with the encoded username, so a username of cook yields
        // /mealplanner/cook/items. String.valueOf turns a null username into the text null, but
        // the validation configure runs rejects null and empty values.
        path = path.replace("{username}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.username())));

        // serverUrl plus path must form a valid http or https URL; HttpUrl.parse returns null
        // otherwise, and newBuilder then throws NullPointerException.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // addQueryParameter encodes the value; a hash of abc123 ends the URL with ?hash=abc123.
        urlBuilder.addQueryParameter("hash", String.valueOf(nodeSettings.hash()));
        final HttpUrl url = urlBuilder.build();

        RequestBody requestBody = RequestBody.create(new byte[0], null);

        // The body is sent as stored, with media type application/json; its content was checked
        // against the schema during validation.
        requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

        configPortObjectSpec.addInterceptors(clientBuilder);

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(m -> LOGGER.debug(m));
        // Level BODY writes headers and full request and response bodies to the node log at debug
        // level. The hash parameter is redacted in the logged URL.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Redacting x-api-key keeps that header's value out of the debug log.
        loggingInterceptor.redactHeader("x-api-key");
        loggingInterceptor.redactQueryParams("hash");
        // Registering the logger as a network interceptor makes it record the request as it goes
        // over the wire.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("POST", requestBody);
        // The accept header and the mapper both use getResponseType, so the requested format and
        // the parsed format stay the same.
        requestBuilder.header("accept", getResponseType());
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        // execute blocks until the response arrives; a network failure surfaces as an IOException
        // from the call.
        Response response = call.execute();
        // Non-2xx statuses fail the node. A 404 with body text "not found" becomes "Encountered
        // HTTP status 404: not found", and an empty body leaves only the status part.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        // The mapper chosen by resultFormat reads the successful response into the output table.
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        }
        // The input config object is forwarded unchanged as the second output, so downstream nodes
        // receive the same config.
        return new PortObject[] {responseTable, inObjects[0]};
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            // Every validation failure is reported with this one generic message, so the specific
            // reason from validateSettings does not reach the user here.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The output spec comes from the same mapper and response type that execute uses, keeping
        // spec and data consistent.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        }
        return new PortObjectSpec[] {responseSpec, inSpecs[0]};
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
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
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        // loadSettingsFrom falls back to defaults for missing keys, so settings lacking a key
        // still load.
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
    }

    private String getResponseType() {
        // Fixed media type used for the accept header and for both mapper calls.
        return "application/json";
    }
}
