/*
 * Runs a single GET request and turns the reply into a table. execute takes the server URL from
 * the input configuration spec, or from ConfigPortObjectSpec.DEFAULT when there is no input port,
 * and appends the suggest path, the query and, if enabled, the count. The OkHttp client gets the
 * interceptors the spec supplies, followed by a body-level logging interceptor. A non-2xx status
 * becomes an IOException. Otherwise the mapper chosen by the resultFormat setting builds the
 * table, and the configuration object is passed through. configure validates the same settings and
 * predicts the output spec from that mapper, in the same port order execute uses.
 */
package com.bratavan.nodes.spoonacular.operation.autocompleteproductsearch;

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
 * Node model of the "AutocompleteProductSearch" node.
 *
 */
class AutocompleteProductSearchNodeModel extends NodeModel
{

    private static final NodeLogger LOGGER = NodeLogger.getLogger(AutocompleteProductSearchNodeModel.class);

    private final AutocompleteProductSearchNodeSettings nodeSettings = new AutocompleteProductSearchNodeSettings();

    /**
     * Constructor for the node model.
     * @param inPorts
     * @param outPorts
     */
    protected AutocompleteProductSearchNodeModel(final PortType[] inPorts, final PortType[] outPorts)
    {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        // get definition for API url
        ConfigPortObjectSpec configPortObjectSpec;
        // The factory shown always builds one input port, so the DEFAULT branch only serves models
        // created without inputs.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/food/products/suggest";

        // build request URL
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // add query parameters to request URL
        urlBuilder.addQueryParameter("query", String.valueOf(nodeSettings.query()));
        // The count is sent only when its checkbox is on. Query "greek yogurt" with number 5
        // enabled gives ?query=greek%20yogurt&number=5, since addQueryParameter encodes the value;
        // disabled, only the query parameter is sent.
        if (nodeSettings.numberEnabled()) {
            urlBuilder.addQueryParameter("number", String.valueOf(nodeSettings.number()));
        }
        HttpUrl url = urlBuilder.build();

        // build HTTP client
        RequestBody requestBody = null;
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The spec's interceptors are registered first, and the logging interceptor is added after
        // them.
        configPortObjectSpec.addInterceptors(clientBuilder);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // At BODY level, headers are logged too, so the x-api-key value is masked in the debug
        // log.
        loggingInterceptor.redactHeader("x-api-key");
        // As a network interceptor it logs the request as it goes over the wire, after any
        // application-level rewriting.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();

        // build HTTP request
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        // add HTTP header parameters
        exec.setProgress("Sending request");
        // The body is null on purpose: OkHttp rejects a request body on GET.
        requestBuilder.method("GET", requestBody);
        // The Accept header and the mapper both use getResponseType, so what is requested and how
        // it is parsed stay in step.
        requestBuilder.header("accept", getResponseType());
        Request request = requestBuilder.build(); Call call = client.newCall(request);

        // make HTTP request
        exec.setProgress("Receiving response");
        // A blocking call on the execution thread; exec is not checked for cancellation while it
        // waits.
        Response response = call.execute();

        // analyze response and build output
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            // The error body is appended to the message when it is not empty, e.g. "Encountered
            // HTTP status 401: {...}".
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new java.io.IOException(message);
        }
        // The mapper reads the response body and builds the output table within exec.
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        } else {
            // The input configuration object is returned unchanged as the second output.
            return new PortObject[] {responseTable, inObjects[0]};
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // validate node settings
        try {
            // Every validation failure is replaced by one generic message, so an empty query and
            // an empty result format both read as "Missing configuration".
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // initialize output
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        // Returns the input spec unchanged, matching the pass-through of the object in execute.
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
        // Writes the settings loaded last, or the defaults if none were ever loaded.
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        // incoming settings are not validated here
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        // Missing keys fall back to the defaults in loadSettingsFrom, so this never fails on
        // absent entries.
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
    }

    /**
     * Fixed to JSON; used for the Accept header, the table build and the output spec.
     */
    private String getResponseType() {
        return "application/json";
    }
}
