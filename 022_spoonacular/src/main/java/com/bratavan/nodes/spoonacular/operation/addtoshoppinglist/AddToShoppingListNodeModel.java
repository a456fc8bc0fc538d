/*
 * Sends one HTTP POST that adds items to a meal-planner shopping list and turns the reply into a
 * data table. configure validates the stored settings and derives the output spec from the chosen
 * response mapper. execute reads the server URL and the interceptors from the incoming config
 * port, puts the username into the path and the hash into the query, sends the JSON body with
 * OkHttp, and maps a successful response through the same mapper. The config port object is
 * forwarded unchanged to the second output. The settings live in one AddToShoppingListNodeSettings
 * instance, which loadValidatedSettingsFrom writes and configure and execute read.
 */
package com.bratavan.nodes.spoonacular.operation.addtoshoppinglist;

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
 * This is the model implementation of "AddToShoppingList".
 */
class AddToShoppingListNodeModel extends NodeModel {

    /**
     * This static logger receives the HTTP traffic log at debug level; the annotation silences the
     * warning about a field hiding an inherited one.
     */
    @SuppressWarnings("hiding")
    private static final NodeLogger LOGGER = NodeLogger.getLogger(AddToShoppingListNodeModel.class);

    private final AddToShoppingListNodeSettings nodeSettings = new AddToShoppingListNodeSettings();

    /**
     * Constructor for the node model.
     */
    protected AddToShoppingListNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

        ConfigPortObjectSpec configPortObjectSpec;
        // Without an input port, DEFAULT supplies the server URL and interceptors; otherwise they
        // come from the spec of the connected config port object.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        String serverUrl = configPortObjectSpec.getUrl();

        String path = "/mealplanner/{username}/shopping-list/items";

        // PATH PARAMETERS
        path = path.replace("{username}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.username())));

        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        // QUERY PARAMETERS
        urlBuilder.addQueryParameter("hash", String.valueOf(nodeSettings.hash()));

        HttpUrl url = urlBuilder.build();

        RequestBody requestBody = RequestBody.create(new byte[0], null);

        // The body text is sent as it is, typed application/json; configure has already checked it
        // against the JSON schema.
        requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config port's interceptors are registered on the builder first; the logging
        // interceptor is then added as a network interceptor, so it sees the request as it goes
        // out.
        configPortObjectSpec.addInterceptors(clientBuilder);

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        // BODY level logs the headers and bodies of both request and response; the x-api-key
        // header and the hash query value are masked in that log.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("x-api-key");
        loggingInterceptor.redactQueryParams("hash");

        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");

        requestBuilder.method("POST", requestBody);

        // The accept header and the response mapper both use getResponseType, so the requested
        // media type is the same as the one that is parsed.
        requestBuilder.header("accept", getResponseType());

        Request request = requestBuilder.build();
        Call call = client.newCall(request);

        exec.setProgress("Receiving response");

        // The call is synchronous and blocks this execution thread; network failures come out as
        // IOException and fail the node.
        Response response = call.execute();

        // For a non-2xx status, the body text is added to the error message. For example, status
        // 401 with the body {"message":"x"} gives "Encountered HTTP status 401: {"message":"x"}".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();

            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }

            throw new IOException(message);
        }

        // The mapper picked by the resultFormat setting turns the successful response into the
        // output table.
        BufferedDataTable responseTable =
            nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // The output order matches the factory's port arrays: table first, then the config port
        // object.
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
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {

        // Any validation failure is replaced by one general message, so the node stays
        // unconfigured until the dialog has stored valid values.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The output table spec is known before execution, from the mapper and the response type
        // alone.
        DataTableSpec responseSpec =
            nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            // The incoming config spec is passed through so that downstream nodes can see it at
            // configure time.
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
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
        // Missing keys fall back to the defaults in the settings class; the checks on the values
        // happen in configure.
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
    }

    /**
     * The one media type used for the accept header, the output spec and the table mapping.
     */
    private String getResponseType() {
        return "application/json";
    }
}
