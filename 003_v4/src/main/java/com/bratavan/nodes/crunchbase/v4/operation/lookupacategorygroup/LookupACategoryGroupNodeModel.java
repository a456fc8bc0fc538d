/*
 * Runs one HTTP GET that fetches a category group by its entity id and turns the response into a
 * table. Execute reads the server URL and extra interceptors from the incoming configuration spec.
 * It then builds the path and optional query parameters from the settings, sends the request with
 * OkHttp, fails on a non-2xx status and hands the body to the selected response mapper. Configure
 * validates the settings and predicts the output table spec from the same mapper. Settings arrive
 * through `loadValidatedSettingsFrom`, which accepts anything because `validateSettings` is empty,
 * so errors surface in configure.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupacategorygroup;

import com.bratavan.nodes.crunchbase.v4.Utils;
import com.bratavan.nodes.crunchbase.v4.port.ConfigPortObjectSpec;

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
 * This is the model implementation of lookup_category_group. Lookup a category group. Retrieve all the information of
 * a category group.
 *
 */
class LookupACategoryGroupNodeModel extends NodeModel {

    /**
     * Logger instance.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(LookupACategoryGroupNodeModel.class);

    /**
     * Object for storing node settings.
     */
    private final LookupACategoryGroupNodeSettings nodeSettings = new LookupACategoryGroupNodeSettings();

    /**
     * Constructor for the node model.
     */
    protected LookupACategoryGroupNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // With no input ports, the default configuration spec supplies the URL and interceptors.
        // Otherwise they come from the spec of the configuration object on port 0.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        // Get server URL from config spec.
        String serverUrl = configPortObjectSpec.getUrl();

        // Construct URL.
        String path = "/entities/category_groups/{entity_id}";

        // Set path and query parameters based on node settings.
        path = path.replace("{entity_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.entityId())));
        // OkHttp's `HttpUrl.parse` returns null when the combined string is not a valid http or
        // https URL, in which case `newBuilder` throws `NullPointerException`.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // Each optional parameter is added only when its checkbox was enabled, and OkHttp encodes
        // the value for the query string.
        if (nodeSettings.fieldIdsEnabled()) {
            urlBuilder.addQueryParameter("field_ids", String.valueOf(nodeSettings.fieldIds()));
        }
        if (nodeSettings.cardIdsEnabled()) {
            urlBuilder.addQueryParameter("card_ids", String.valueOf(nodeSettings.cardIds()));
        }
        HttpUrl url = urlBuilder.build();

        // Set request body for POST/PUT/PATCH request (if required).
        RequestBody requestBody = null;

        // Initialize table variable that will contain the response data.
        BufferedDataTable table = null;

        // Create OkHttpClient to perform call.
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The configuration's interceptors are added first. The logging interceptor is registered
        // as a network interceptor, so it logs the request as actually sent, after those
        // interceptors have run.
        configPortObjectSpec.addInterceptors(clientBuilder);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Logging at BODY level writes all headers at debug level, so the value of this key header
        // is replaced in the log output.
        loggingInterceptor.redactHeader("X-cb-user-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();

        // Set call parameters (method, body and headers).
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // The accept header and the mapper below both use `getResponseType`, so the requested and
        // the parsed format always agree.
        requestBuilder.header("accept", getResponseType());
        Request request = requestBuilder.build();

        // Perform GET request to retrieve data.
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        Response response = call.execute();

        /* Check if request was successful. */
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // Store response (depending on type).
        table = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // Return result.
        if (getNrInPorts() == 0) {
            return new PortObject[] {table};
        } else {
            return new PortObject[] {table, inObjects[0]};
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {}

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {}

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
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation error is replaced with one generic message. A freshly added node, whose
        // entity id defaults to null, therefore shows "please configure" instead of a
        // field-specific error.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }
        // Derives the output spec from the selected mapper before execution, so downstream nodes
        // can be configured without running the request.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        } else {
            return new PortObjectSpec[] {responseSpec, inSpecs[0]};
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {}

    /**
     * Single source of the media type used both for the accept header and for the mapper's spec
     * and parsing.
     */
    private String getResponseType() {
        return "application/json";
    }
}
