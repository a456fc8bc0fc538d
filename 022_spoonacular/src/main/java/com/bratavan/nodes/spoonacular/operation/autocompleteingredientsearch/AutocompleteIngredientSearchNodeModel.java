/*
 * Sends one GET request to the ingredient autocomplete path and turns the response into a KNIME
 * table. The server URL and client interceptors come from the config spec on the input port. Each
 * query parameter is added only when its Enabled flag is set in the settings that
 * loadValidatedSettingsFrom filled. A non-2xx status becomes an IOException that carries the body;
 * otherwise the selected response mapper builds the table, and the input config object is passed
 * through as the second output. configure validates the settings and reports the mapper's spec for
 * the same JSON content type.
 */
package com.bratavan.nodes.spoonacular.operation.autocompleteingredientsearch;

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
 * This is the model implementation of AutocompleteIngredientSearch.
 *
 */
class AutocompleteIngredientSearchNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(AutocompleteIngredientSearchNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom and read by configure, execute and saveSettingsTo.
     */
    private final AutocompleteIngredientSearchNodeSettings nodeSettings = new AutocompleteIngredientSearchNodeSettings();

    /**
     * Constructor for the node model.
     *
     * @param inPorts in ports
     * @param outPorts out ports
     */
    protected AutocompleteIngredientSearchNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

        ConfigPortObjectSpec configPortObjectSpec;
        // With no in port, the default spec is used; with one, the spec is read from the incoming
        // port object.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/food/ingredients/autocomplete";

        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        // Disabled parameters are left off the URL altogether rather than sent empty; with every
        // flag off, the request carries no query string.
        if (nodeSettings.queryEnabled()) {
            urlBuilder.addQueryParameter("query", String.valueOf(nodeSettings.query()));
        }
        if (nodeSettings.numberEnabled()) {
            // For example, number 10 adds number=10; addQueryParameter percent-encodes the value.
            urlBuilder.addQueryParameter("number", String.valueOf(nodeSettings.number()));
        }
        if (nodeSettings.metaInformationEnabled()) {
            urlBuilder.addQueryParameter("metaInformation", String.valueOf(nodeSettings.metaInformation()));
        }
        if (nodeSettings.intolerancesEnabled()) {
            urlBuilder.addQueryParameter("intolerances", String.valueOf(nodeSettings.intolerances()));
        }
        if (nodeSettings.languageEnabled()) {
            urlBuilder.addQueryParameter("language", String.valueOf(nodeSettings.language()));
        }

        HttpUrl url = urlBuilder.build();

        // OkHttp rejects a non-null body for GET, so the body stays null.
        RequestBody requestBody = null;

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config spec adds its interceptors to the builder before the logging interceptor is
        // attached.
        configPortObjectSpec.addInterceptors(clientBuilder);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> {
            LOGGER.debug(logMessage);
        });
        // BODY level logs headers and full bodies at debug level, with the x-api-key header value
        // replaced in those log lines.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("x-api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // The same content type is passed to the mapper here and in configure, so the table built
        // in execute matches the spec announced earlier.
        requestBuilder.header("accept", getResponseType());
        Request request = requestBuilder.build();

        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the response arrives; network failures surface here as an IOException.
        Response response = call.execute();

        // Any status outside 200–299 fails the node: a 401 with body X gives "Encountered HTTP
        // status 401: X", and an empty body leaves only the status.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper is looked up again from the stored identifier and reads the response to build
        // the table.
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            // The incoming config object is forwarded unchanged, so downstream nodes receive the
            // same server settings.
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            // Any validation failure is replaced by a generic message, so the detail from
            // validateSettings is not shown.
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        // Only the content type is needed here, so the table spec is known before any request is
        // made.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            // Output spec order mirrors execute: the table spec first, then the incoming config
            // spec as it came in.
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
        // Writes the model's current settings; within the model, loadValidatedSettingsFrom is the
        // only place that changes them.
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
        // Loads with no check of its own because validateSettings here is empty; a blank result
        // format is caught later, in configure.
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
    }

    /**
     * Fixed JSON media type, used for the accept header and for both mapper calls.
     */
    private String getResponseType() {
        return "application/json";
    }
}
