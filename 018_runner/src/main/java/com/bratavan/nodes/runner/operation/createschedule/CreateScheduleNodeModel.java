/*
 * Sends a POST to the configured server's "/schedule" path with the JSON body from the settings,
 * and turns a successful response into an output table. configure checks the settings and takes
 * the output table spec from the chosen response mapper without contacting the server. execute
 * builds an OkHttp client with the config spec's interceptors plus a debug-logging interceptor,
 * sends the request, and throws on any unsuccessful status. When the node has an input port, its
 * config object is passed through unchanged as a second output, so both methods must keep the same
 * port layout.
 */
package com.bratavan.nodes.runner.operation.createschedule;

import com.bratavan.nodes.runner.port.ConfigPortObjectSpec;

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
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;
import org.knime.core.webui.node.impl.WebUINodeConfiguration;
import org.knime.core.webui.node.impl.WebUINodeModel;

/**
 * This is the model implementation of CreateSchedule.
 */
class CreateScheduleNodeModel extends WebUINodeModel<CreateScheduleNodeSettings> {

    /**
     * Receives each line from the HTTP logging interceptor at debug level.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(CreateScheduleNodeModel.class);

    /**
     * The settings class is handed to the superclass, which passes a CreateScheduleNodeSettings
     * instance into execute and configure.
     */
    protected CreateScheduleNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, CreateScheduleNodeSettings.class);
    }

    /**
     * getNrInPorts later checks this port layout to decide whether the config comes from port 0 or
     * from the default.
     */
    protected CreateScheduleNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, CreateScheduleNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
            final CreateScheduleNodeSettings modelSettings) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // Without an input port the default config is used; otherwise the spec on port 0 must be a
        // ConfigPortObjectSpec, or the cast throws ClassCastException.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        // Build the variable part of the URL
        final String serverUrl = configPortObjectSpec.getUrl();
        final String path = "/schedule";
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        final HttpUrl url = urlBuilder.build();

        RequestBody requestBody = RequestBody.create(new byte[0], null);
        // add request body
        requestBody = RequestBody.create(modelSettings.body, MediaType.parse("application/json"));

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config spec adds its own interceptors to the builder before the logging interceptor
        // is attached.
        configPortObjectSpec.addInterceptors(clientBuilder);
        // BODY level writes full request and response bodies to the debug log, while the
        // Authorization header value is redacted from it.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        // Build request method and parameters
        requestBuilder.method("POST", requestBody);
        // Build request header
        requestBuilder.header("accept", modelSettings.getResponseType());

        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");

        // Blocks until the response arrives, and throws IOException if the network call fails.
        final Response response = call.execute();

        // On a non-2xx status, the code and any non-empty body become the error message, for
        // example "Encountered HTTP status 404: {...}".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message = message + ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper picked by resultFormat reads the response and builds the table.
        final BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec,
                response, modelSettings.getResponseType());

        // The table always comes first, and the passed-through config comes second only when an
        // input port exists.
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final CreateScheduleNodeSettings modelSettings)
            throws InvalidSettingsException {
        // Stops configuration when no result format is set, before any mapper lookup.
        modelSettings.validateSettings();

        // The spec depends only on the mapper, so downstream nodes can see the columns before
        // execution.
        final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }
}
