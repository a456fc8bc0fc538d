/*
 * Runs the amount conversion as one HTTP GET against the service named in the incoming
 * configuration port, and turns the response into a table through the selected ResponseMapper.
 * configure validates the settings and predicts the output spec from the mapper without any
 * network call. execute builds the URL from the base URL plus a fixed path and four query
 * parameters, and sends the request on an OkHttp client carrying the port's interceptors and a
 * debug logger. It fails on any non-success status and returns the table, followed by the
 * unchanged input port object whenever an input port exists. Settings reach the model only through
 * loadValidatedSettingsFrom, and nothing else is kept between runs.
 */
package com.bratavan.nodes.spoonacular.operation.convertamounts;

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
 * This is the model implementation of ConvertAmounts.
 *
 *
 * This node type performs recipe calculations (i.e. unit conversions).
 *
 */
class ConvertAmountsNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(ConvertAmountsNodeModel.class);

    /**
     * The model's own copy of the settings, filled by loadValidatedSettingsFrom and written back
     * by saveSettingsTo; execute and configure read from it.
     */
    private final ConvertAmountsNodeSettings nodeSettings = new ConvertAmountsNodeSettings();

    protected ConvertAmountsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        
        ConfigPortObjectSpec configPortObjectSpec; 
        // With no input port the built-in DEFAULT configuration supplies the base URL; otherwise
        // the first input's spec does. The output array further down follows the same test.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = ((ConfigPortObjectSpec)inObjects[0].getSpec());
        }
        final var serverUrl = configPortObjectSpec.getUrl();
        
        // Construct the URL object for the HTTP request.
        final var path = "/recipes/convert";
        final var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        urlBuilder.addQueryParameter("ingredientName", String.valueOf(nodeSettings.ingredientName()));
        urlBuilder.addQueryParameter("sourceAmount", String.valueOf(nodeSettings.sourceAmount()));
        urlBuilder.addQueryParameter("sourceUnit", String.valueOf(nodeSettings.sourceUnit()));
        urlBuilder.addQueryParameter("targetUnit", String.valueOf(nodeSettings.targetUnit()));
        final var url = urlBuilder.build();
        
        final RequestBody requestBody = null;
        final var clientBuilder = new OkHttpClient().newBuilder();
        // The configuration spec adds its own interceptors to the builder before the logger is
        // registered, so they share the client that is built from this builder.
        configPortObjectSpec.addInterceptors(clientBuilder);
        // At BODY level every request and response line, header and body is written to the node
        // log at debug level; redactHeader masks the value of the x-api-key header in those log
        // lines.
        final var loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("x-api-key");
        // Registered as a network interceptor, the logger sees the request as it goes onto the
        // wire, after any application-level interceptors have changed it.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final var client = clientBuilder.build();
        final var requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // Uses the same media type that later tells the mapper how to read the response, so the
        // requested format and the parsed format match.
        requestBuilder.header("accept", getResponseType());
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the response arrives; network failures surface as the IOException thrown by
        // execute.
        final Response response = call.execute();
        // Any status outside 200–299 aborts the node. For example, a 401 with body "Unauthorized"
        // becomes the message "Encountered HTTP status 401: Unauthorized", and an empty body
        // leaves just the status part.
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            final var bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message = message + ": " + bodyString;
            }
            throw new IOException(message);
        }
        final BufferedDataTable responseTable =
                nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        
        if (getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        } else {
            return new PortObject[] {responseTable, inObjects[0]};
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            // The specific field message from validateSettings is replaced with a generic prompt,
            // so an unconfigured node shows one uniform error.
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        
        // The spec comes from the mapper alone, so downstream nodes see the table structure before
        // any request is sent.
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
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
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
        // Loads with per-key defaults; this model's validateSettings accepts everything, so
        // settings are checked only in configure and in the dialog.
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
    }

    /**
     * Shared by the accept header, the table mapping in execute and the spec in configure, keeping
     * all three on one media type.
     */
    private String getResponseType() {
        return "application/json";
    }
}
