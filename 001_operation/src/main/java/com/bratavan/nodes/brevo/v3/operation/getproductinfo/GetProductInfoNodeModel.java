/*
 * Fetches one product by id over HTTP and turns the response into a table. configure validates the
 * settings and reports the table spec from the chosen ResponseMapper. execute takes the server URL
 * and client interceptors from the incoming ConfigPortObjectSpec, sends GET to the URL plus
 * /products/{id} with an OkHttp client, fails on a non-success status, and hands the response to
 * the same mapper. When there is an input port, its object is passed on unchanged as the second
 * output. Settings live in one GetProductInfoNodeSettings filled by loadValidatedSettingsFrom.
 */
package com.bratavan.nodes.brevo.v3.operation.getproductinfo;

import com.bratavan.nodes.brevo.v3.Utils;
import com.bratavan.nodes.brevo.v3.port.ConfigPortObjectSpec;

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
 * This is the model implementation of GetProductInfo. Returns the info for a product by its id.
 */
class GetProductInfoNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetProductInfoNodeModel.class);
    private final GetProductInfoNodeSettings nodeSettings = new GetProductInfoNodeSettings();

    protected GetProductInfoNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port, the default config spec is used and only the table is returned. The
        // output array below follows the same check.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }

        final String serverUrl = configPortObjectSpec.getUrl();

        // create path and map variables
        String path = "/products/{id}";

        // The id goes through Utils.encodeUrlPathComponent before replacing the placeholder. For
        // example, an id of 42 with a server URL ending in /v3 gives .../v3/products/42. configure
        // rejects a null or empty id before execute runs.
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.id())));

        // HttpUrl.parse returns null for a string it cannot parse, in which case newBuilder throws
        // a NullPointerException.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        final HttpUrl url = urlBuilder.build();

        // A GET carries no body, and OkHttp's Request.Builder.method rejects a non-null body for
        // GET.
        final RequestBody requestBody = null;

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config spec adds its own interceptors first. The logging interceptor is then added
        // as a network interceptor, so it sees the request as actually sent.
        configPortObjectSpec.addInterceptors(clientBuilder);

        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> {
            LOGGER.debug(logMessage);
        });
        // At BODY level, headers and full bodies are logged at debug level. redactHeader hides the
        // api-key value in those log lines.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        // Building connector
        final OkHttpClient client = clientBuilder.build();
        // Creating request object
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        // Method
        final String method = "GET";
        requestBuilder.method(method, requestBody);
        // Headers
        requestBuilder.header("accept", getResponseType());

        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        final Response response = call.execute();
        // Any status outside 200–299 becomes an IOException. Its message holds the code, e.g.
        // "Encountered HTTP status 404", followed by ": " and the body text when the body is not
        // empty.
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            var bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // Uses the same mapper and media type as configure, so the table fits the spec reported
        // there.
        final BufferedDataTable responseTable =
            nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inportSpecs) throws InvalidSettingsException {

        // Any validation failure is replaced by one generic message asking the user to configure
        // the node.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        final DataTableSpec spec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{spec};
        } else {
            return new PortObjectSpec[]{spec, inportSpecs[0]};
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

        // Loads without a separate check. validateSettings on this model does nothing, so checks
        // happen in configure and in the dialog's save.
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
    }

    /**
     * Always JSON. It sets the accept header, and the same value is passed to the mapper in both
     * configure and execute.
     */
    private String getResponseType() {
        return "application/json";
    }
}
