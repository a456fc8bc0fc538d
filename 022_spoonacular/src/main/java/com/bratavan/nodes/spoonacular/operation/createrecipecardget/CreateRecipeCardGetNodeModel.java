/*
 * Sends one HTTP GET that fetches a recipe card and turns the response into a table. configure
 * validates the settings and derives the output spec from the chosen response mapper. execute
 * reads the server URL and client interceptors from the incoming configuration, builds the URL
 * from the id path segment plus the enabled query parameters, and sends the request through
 * OkHttp. It then hands a successful response to that same mapper. The input configuration object
 * is passed through unchanged as the second output, and all options come from one settings
 * instance filled by loadValidatedSettingsFrom.
 */
package com.bratavan.nodes.spoonacular.operation.createrecipecardget;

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
 * This is the model implementation of the "Create Recipe Card" node.
 */
class CreateRecipeCardGetNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(CreateRecipeCardGetNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom; configure and execute read it, and saveSettingsTo
     * writes it back.
     */
    private final CreateRecipeCardGetNodeSettings nodeSettings = new CreateRecipeCardGetNodeSettings();

    /**
     * Constructor for the node model.
     * @param inPorts input ports
     * @param outPorts output ports
     */
    protected CreateRecipeCardGetNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        // With no input port, the built-in default configuration supplies the server URL; with the
        // factory's ports, the first input's spec is used.
        final ConfigPortObjectSpec configPortObjectSpec =
            (getNrInPorts() == 0) ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec)inObjects[0].getSpec();
        final String serverUrl = configPortObjectSpec.getUrl();
        String path = "/recipes/{id}/card";
        // The id is passed through Utils.encodeUrlPathComponent before it replaces the {id}
        // placeholder.
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.id())));
        HttpUrl url = HttpUrl.parse(serverUrl + path);
        final HttpUrl.Builder urlBuilder = url.newBuilder();

        // Each optional parameter is added only when its flag is set, and otherwise its stored
        // text is ignored. For example, with only maskEnabled true and mask "abc", the query
        // becomes ?mask=abc.
        if (nodeSettings.maskEnabled()) {
            urlBuilder.addQueryParameter("mask", String.valueOf(nodeSettings.mask()));
        }
        if (nodeSettings.backgroundImageEnabled()) {
            urlBuilder.addQueryParameter("backgroundImage", String.valueOf(nodeSettings.backgroundImage()));
        }
        if (nodeSettings.backgroundColorEnabled()) {
            urlBuilder.addQueryParameter("backgroundColor", String.valueOf(nodeSettings.backgroundColor()));
        }
        if (nodeSettings.fontColorEnabled()) {
            urlBuilder.addQueryParameter("fontColor", String.valueOf(nodeSettings.fontColor()));
        }

        url = urlBuilder.build();

        // GET carries no body, so null is passed to method below.
        RequestBody requestBody = null;

        // ------------------------------------------------------------------
        // create and configure client
        // ------------------------------------------------------------------
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The configuration contributes its interceptors before the logging interceptor is added.
        configPortObjectSpec.addInterceptors(clientBuilder);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
                logMessage -> LOGGER.debug(logMessage));
        // BODY level logs full request and response bodies at debug level; the x-api-key header
        // value is redacted from that output.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("x-api-key");
        // As a network interceptor it sees the request as actually sent, including headers added
        // by application interceptors.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();

        // ------------------------------------------------------------------
        // create request
        // ------------------------------------------------------------------
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // Asks for JSON; the same type is passed to the mapper so parsing matches what was
        // requested.
        requestBuilder.header("accept", getResponseType());
        final Request request = requestBuilder.build();

        // ------------------------------------------------------------------
        // execute the request
        // ------------------------------------------------------------------
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the response arrives; network failures surface as IOException from execute.
        final Response response = call.execute();

        // Non-success codes become an IOException carrying the status and, when present, the
        // response body text, which fails the node.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        // The mapper chosen by resultFormat builds the output table from the response.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper()
            .getTable(exec, response, getResponseType());

        // Output order matches the factory's out ports: the table first, then the unchanged input
        // configuration.
        return getNrInPorts() == 0 ? new PortObject[] { responseTable }
            : new PortObject[] { responseTable, inObjects[0] };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation error is replaced by a generic prompt to configure the node, so its
        // original detail is not shown.
        try {
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }
        // Uses the same mapper and response type as execute, so the predicted spec matches the
        // table execute builds.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper()
            .getSpec(getResponseType());
        return getNrInPorts() == 0 ? new PortObjectSpec[] { responseSpec }
            : new PortObjectSpec[] { responseSpec, inSpecs[0] };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // nothing to load
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // nothing to save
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
        // nothing to validate
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        // No separate validation runs; the result format is only checked later in configure.
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
        // nothing to reset
    }

    /**
     * Fixed media type used for both the accept header and the mapper calls.
     */
    private String getResponseType() {
        return "application/json";
    }

}
