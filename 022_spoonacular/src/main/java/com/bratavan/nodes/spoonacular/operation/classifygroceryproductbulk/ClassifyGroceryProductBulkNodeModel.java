/*
 * Sends one POST request to the batch product classification endpoint and turns the response into
 * a table. The server URL and any extra client interceptors come from the configuration object on
 * the input port. The locale query parameter is added only when it is enabled in the settings, and
 * the stored JSON body is sent as-is. A non-successful status becomes an IOException that includes
 * the response body. The chosen response mapper builds the output table, and the input
 * configuration is forwarded unchanged so downstream nodes can reuse the connection.
 */
package com.bratavan.nodes.spoonacular.operation.classifygroceryproductbulk;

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
 * This is the model implementation of ClassifyGroceryProductBulk.
 * 
 *
 */
class ClassifyGroceryProductBulkNodeModel extends NodeModel {

    // the logger instance
    private static final NodeLogger LOGGER = NodeLogger.getLogger(ClassifyGroceryProductBulkNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom and read by configure and execute, so both always see
     * the last settings that were applied.
     */
    private final ClassifyGroceryProductBulkNodeSettings nodeSettings = new ClassifyGroceryProductBulkNodeSettings();

    /**
     * Constructor for the node model.
     */
    protected ClassifyGroceryProductBulkNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

        // With the factory's single input port, the spec is taken from the incoming configuration
        // object; DEFAULT is used only for a model built with no input ports.
        final var configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT
                : (ConfigPortObjectSpec) inObjects[0].getSpec();
        final var serverUrl = configPortObjectSpec.getUrl();
        final String path = "/food/products/classifyBatch";

        // The path is joined to the server URL as plain strings, so the resulting URL depends on
        // how the stored server URL is written.
        final var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // parameter locale
        if (nodeSettings.localeEnabled()) {
            urlBuilder.addQueryParameter("locale", String.valueOf(nodeSettings.locale()));
        }
        final var url = urlBuilder.build();

        RequestBody requestBody = RequestBody.create(new byte[0], null);
        // The body text goes out exactly as stored, labelled application/json; it is not parsed or
        // checked here.
        requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));

        // build client
        final var clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors from the configuration are added before the logging interceptor is built
        // and registered.
        configPortObjectSpec.addInterceptors(clientBuilder);

        final var loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        // BODY level writes full request and response bodies to the debug log, while the x-api-key
        // header value is masked in that output.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("x-api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final var client = clientBuilder.build();

        // build request
        final var requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        // standard: post
        requestBuilder.method("POST", requestBody);

        // The accept header and the mapper below both use getResponseType, so what the server is
        // asked for matches what the mapper expects.
        requestBuilder.header("accept", getResponseType());

        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // execute runs the request synchronously and blocks this thread until the response arrives
        // or the call fails.
        final Response response = call.execute();

        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            // Any status outside 2xx aborts the node. For example, a 401 with body "Unauthorized"
            // gives "Encountered HTTP status 401: Unauthorized".
            final var bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper is looked up by the stored result-format identifier and builds the table from
        // the live response.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response,
                getResponseType());

        // Output order matches the factory's ports: the table first, then the same input
        // configuration object passed straight through.
        if (getNrInPorts() == 0)
            return new PortObject[] { responseTable };
        else
            return new PortObject[] { responseTable, inObjects[0] };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
        // nothing to do so far
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation failure is replaced by one generic message asking the user to configure
        // the node.
        try {
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The output spec comes from the mapper alone, so configure can report columns without
        // sending any request.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0)
            return new PortObjectSpec[] { responseSpec };
        else
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // nothing to do so far
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // nothing to do so far
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        // Persistence is handed to the settings object so the dialog and the model share one key
        // layout.
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        // nothing to do so far
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        // There are no checks in validateSettings, so whatever is stored is loaded directly.
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * This is fixed, so the accept header and the mapper's content type are always
     * application/json.
     */
    private String getResponseType() {
        return "application/json";
    }

}
