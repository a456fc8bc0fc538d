/*
 * Sends one GET request to the /food/wine/description path of the server URL from the connected
 * configuration, with the configured wine as query parameter, and turns the response into a data
 * table. configure validates the settings and asks the chosen response mapper for the output spec
 * before any request is made. execute then builds the URL and an OkHttp client with the
 * configuration's interceptors plus a debug logging interceptor, sends the request, and hands the
 * response to the same mapper. The settings object is shared by the settings methods, configure
 * and execute.
 */
package com.bratavan.nodes.spoonacular.operation.getwinedescription;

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
 * This is the model implementation of the "GetWineDescription" operation node.
 */
class GetWineDescriptionNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger
            .getLogger(GetWineDescriptionNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom and read by configure and execute; it starts with a null
     * wine, so configure fails until settings have been loaded.
     */
    private final GetWineDescriptionNodeSettings nodeSettings = new GetWineDescriptionNodeSettings();

    /**
     * Constructor for the node model.
     */
    protected GetWineDescriptionNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec)
            throws Exception {

        ConfigPortObjectSpec configPortObjectSpec;

        // Request configuration from the ConfigPort object or use default config if not connected
        if (getNrInPorts() == 0) {
            // With no input port the built-in default configuration supplies the URL and
            // interceptors; with the port the factory creates, the connected spec is used.
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        // Define request URL
        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/food/wine/description";
        // The path is appended to the server URL text as is before parsing; HttpUrl.parse returns
        // null for text it cannot read as an HTTP or HTTPS URL.
        HttpUrl baseUrl = HttpUrl.parse(serverUrl + path);
        HttpUrl.Builder urlBuilder = baseUrl.newBuilder();

        // add request parameter
        urlBuilder.addQueryParameter("wine", String.valueOf(nodeSettings.wine()));

        HttpUrl url = urlBuilder.build();

        // Define request method
        String method = "GET";
        // GET carries no body, and OkHttp's method() rejects a non-null body for GET.
        RequestBody requestBody = null;

        // Define HTTP client and add interceptor(s)
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Builder settings only take effect before build(), so the configuration adds its
        // interceptors here.
        configPortObjectSpec.addInterceptors(clientBuilder);

        // Add logging capability for debugging
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // BODY level logs headers and bodies at debug level, so the x-api-key header is redacted
        // to keep the key out of the log.
        loggingInterceptor.redactHeader("x-api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        // Send request
        OkHttpClient client = clientBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method(method, requestBody);
        // The accept header and the mapper both use getResponseType, so the format requested is
        // the one the mapper is told to read.
        requestBuilder.header("accept", getResponseType());
        Request request = requestBuilder.build();
        Call call = client.newCall(request);

        // Receive response
        exec.setProgress("Receiving response");
        // Blocks until the response headers arrive; network failures are thrown as IOException.
        Response response = call.execute();

        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            // Any error body text is appended, e.g. status 401 with a JSON body gives "Encountered
            // HTTP status 401: " followed by that body.
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // Cast response to result format
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // Add optional input table to output
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            // Forwarding the input configuration object lets downstream nodes reuse the same
            // server settings.
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
            throws InvalidSettingsException {

        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            // The specific message from validateSettings is replaced by a generic prompt to
            // configure the node.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // Uses the same mapper lookup and response type as execute, so configure and execute ask
        // one mapper with matching arguments.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        // Add optional input table to output spec
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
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
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        // No checks run while loading; required values are checked later in configure.
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

    private String getResponseType() {
        return "application/json";
    }
}
