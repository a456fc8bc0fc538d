/*
 * Sends one HTTP GET for a single category, identified by the configured id, and turns the JSON
 * response into a table. The server comes from the configuration input. configure validates the
 * settings and gets the output spec from the chosen response mapper. execute builds the URL and an
 * OkHttp client with the configuration's interceptors plus debug logging, then runs the call
 * synchronously. It hands a successful response to the same mapper. Both methods also pass the
 * input configuration through as the second output.
 */
package com.bratavan.nodes.brevo.v3.operation.getcategoryinfo;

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
 * This is the model implementation of the node.
 */
class GetCategoryInfoNodeModel extends NodeModel {

    private final static NodeLogger LOGGER = NodeLogger.getLogger(GetCategoryInfoNodeModel.class);

    /**
     * Holds the id and result format; loadValidatedSettingsFrom fills it, and configure and
     * execute read it.
     */
    private final GetCategoryInfoNodeSettings nodeSettings = new GetCategoryInfoNodeSettings();

    /**
     * Constructor for the node model.
     */
    protected GetCategoryInfoNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        // With an input port, the server URL and interceptors come from its spec; without one, the
        // default spec is used.
        final var configPortObjectSpec =
                getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec)inObjects[0].getSpec();

        final var serverUrl = configPortObjectSpec.getUrl();
        var path = "/categories/{id}";
        // The id is encoded as a path segment before it replaces the placeholder; for id 42 the
        // path becomes /categories/42, which is appended directly to the server URL.
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.id())));

        final var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        final var url = urlBuilder.build();
        // A GET must have no body; OkHttp rejects a non-null body for this method.
        final RequestBody requestBody = null;

        final var clientBuilder = new OkHttpClient().newBuilder();

        configPortObjectSpec.addInterceptors(clientBuilder);

        final var loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
        // Network-level logging at BODY writes headers and bodies to the debug log, with the
        // api-key header value redacted.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final var client = clientBuilder.build();

        final var requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);

        // Asks for JSON, the same type configure passed to the mapper when building the spec.
        requestBuilder.header("accept", getResponseType());

        final var request = requestBuilder.build();

        final var call = client.newCall(request);

        exec.setProgress("Receiving response");
        final var response = call.execute();

        // A non-2xx status fails the node with an IOException carrying the code and, when present,
        // the body text, for example "Encountered HTTP status 404: " followed by that body.
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            final var bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // Uses the same mapper and response type as configure, so the table matches the spec
        // announced there.
        final var responseTable = nodeSettings.getResponseMapper()
            .getTable(exec, response, getResponseType());

        // return the table portObject
        return getNrInPorts() == 0 ? new PortObject[]{ responseTable } : new PortObject[]{ responseTable , inObjects[0] };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {

        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            // Any validation error is replaced by one generic message, so which field failed is
            // not reported here.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        final var responseSpec = nodeSettings.getResponseMapper()
            .getSpec(getResponseType());

        // return the table
        return getNrInPorts() == 0 ? new PortObjectSpec[]{ responseSpec } : new PortObjectSpec[]{ responseSpec, inSpecs[0] };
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
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
    }

    /**
     * The only content type used, both as the accept header and as the mapper's response type.
     */
    private String getResponseType() {
        return "application/json";
    }
}
