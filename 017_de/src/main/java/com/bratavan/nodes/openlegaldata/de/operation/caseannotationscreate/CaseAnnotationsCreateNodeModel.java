package com.bratavan.nodes.openlegaldata.de.operation.caseannotationscreate;

import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObjectSpec;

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
 * Node model of the case annotations create node, which posts the configured body to the
 * case annotations endpoint.
 */
class CaseAnnotationsCreateNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(CaseAnnotationsCreateNodeModel.class);
    private final CaseAnnotationsCreateNodeSettings nodeSettings = new CaseAnnotationsCreateNodeSettings();

    protected CaseAnnotationsCreateNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        // get connection details from remote connection
        ConfigPortObjectSpec configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT
                : (ConfigPortObjectSpec) inObjects[0].getSpec();
        // Without an input port, ConfigPortObjectSpec.DEFAULT supplies the server URL and any
        // authentication interceptors.
        String serverUrl = configPortObjectSpec.getUrl();

        String resourcePath = "/case_annotations/";
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + resourcePath).newBuilder();

        HttpUrl url = urlBuilder.build();

        RequestBody requestBody = RequestBody.create(new byte[0], null);

        // Build the request body
        requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));

        // Create an OkHttpClient instance
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        // configure authentication for request
        configPortObjectSpec.addInterceptors(builder);

        // Added after the configured interceptors, so the log shows headers they add. It logs full
        // request and response bodies at debug level, with the Authorization value masked.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        logging.redactHeader("Authorization");
        builder.addNetworkInterceptor(logging);

        OkHttpClient client = builder.build();

        // Create a request object and specify the URL and HTTP method
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        // Set the request body
        exec.setProgress("Sending request");
        requestBuilder.method("POST", requestBody);

        // Specify the accepted response type
        requestBuilder.header("accept", getResponseType());

        // Build the request
        Request request = requestBuilder.build();

        // Send the request and get the response
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // This call blocks until the server replies or the client times out.
        Response response = call.execute();

        // Any non-2xx status fails the node. The message includes the response text when there is
        // any, e.g. "Encountered HTTP status 400: {...}".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String body = response.body().string();
            if (body != null && !body.isEmpty()) {
                message += ": " + body;
            }
            throw new IOException(message);
        }

        // Parse the response and return it as a KNIME data table
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // The output layout must match configure(): the result table first, then the unchanged
        // config port when an input port exists.
        if (getNrInPorts() == 0) {
            return new PortObject[] {
                responseTable};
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
            // A detailed validation message is replaced by a generic prompt, because failing here
            // usually means the node has never been configured.
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        // The output spec depends on both the chosen mapper and the response type.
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
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // Load internal data. Everything handed to output ports is loaded automatically (data
        // returned by the execute method, models loaded in loadModelContent, and user settings set
        // through loadSettingsFrom - is all taken care of). Load here only the other internals that
        // need to be restored (e.g. data used by the views).
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // Save internal data. Everything written to output ports is saved automatically (data
        // returned by the execute method, models saved in the saveModelContent, and user settings
        // saved through saveSettingsTo - is all taken care of). Save here only the other internals
        // that need to be preserved (e.g. data used by the views).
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
        // No action required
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
        // No internal state to reset.
    }

    private String getResponseType() {
        return nodeSettings.responseType();
    }
}
