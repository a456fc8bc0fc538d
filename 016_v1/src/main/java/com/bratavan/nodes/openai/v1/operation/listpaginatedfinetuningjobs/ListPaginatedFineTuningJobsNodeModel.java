package com.bratavan.nodes.openai.v1.operation.listpaginatedfinetuningjobs;

import com.bratavan.nodes.openai.v1.port.ConfigPortObjectSpec;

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
 * This is the model implementation of ListPaginatedFineTuningJobs.
 * Get a list of paginated fine-tuning job.
 *
 */
class ListPaginatedFineTuningJobsNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(ListPaginatedFineTuningJobsNodeModel.class);
    private final ListPaginatedFineTuningJobsNodeSettings nodeSettings = new ListPaginatedFineTuningJobsNodeSettings();

    /**
     * Constructor for the node model.
     */
    protected ListPaginatedFineTuningJobsNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        // REST CLIENT
        // Retrieve OpenAI server base URL from input port, or use default if no input port.
        ConfigPortObjectSpec configPortObjectSpec;
        // Without an input port the built-in default config is used. Otherwise port 0 must hold a
        // ConfigPortObjectSpec.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        }
        else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        String serverUrl = configPortObjectSpec.getUrl();

        // REST CLIENT
        // Create OkHttp client.
            // 1. Create HTTP URL. Add path relative to server URL.
            final String path = "/fine_tuning/jobs";
            HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
            // Add URL parameters.
            if (nodeSettings.afterEnabled()) {
                // Parameters are added only when enabled, in this order and percent-encoded. For
                // example, after "job123" with limit 20 gives ?after=job123&limit=20. With both
                // disabled the bare path is sent.
                urlBuilder.addQueryParameter("after", String.valueOf(nodeSettings.after()));
            }
            if (nodeSettings.limitEnabled()) {
                urlBuilder.addQueryParameter("limit", String.valueOf(nodeSettings.limit()));
            }
            HttpUrl url = urlBuilder
                    .build();
            // 2. Prepare request body.
            RequestBody requestBody = null;
            // 3. Create OkHttpClient.
            OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
            // Add interceptors from port.
            configPortObjectSpec.addInterceptors(clientBuilder);
            // Add a network interceptor over all the processing and I/O that happens after the connection is established
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
            // BODY level writes the request and response headers and bodies to the debug log.
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            loggingInterceptor.redactHeader("Authorization");
            // As a network interceptor it runs after the application interceptors and logs the
            // request as actually sent.
            clientBuilder.addNetworkInterceptor(loggingInterceptor);
            OkHttpClient client = clientBuilder
                    .build();

        // REST CLIENT
        // Create Request using builder.
            Request.Builder requestBuilder = new Request.Builder();
            // 1. Set URL.
            requestBuilder.url(url);
            // 2. Set progress message.
            exec.setProgress("Sending request");
            // 3. Configure HTTP method using node configuration.
            requestBuilder.method("GET", requestBody);
            // 4. Configure header using node configuration.
            requestBuilder.header("accept", getResponseType());
            // 5. Prepare request.
            Request request = requestBuilder.build();

        // REST CLIENT
        // Make the request.
            // 1. Create call.
            Call call = client.newCall(request);
            // 2. Send request and receive response from server.
            exec.setProgress("Receiving response");
            // Blocks until the response arrives. Connection failures throw IOException.
            Response response = call.execute();

        // REST CLIENT
        // Pass the response to the response mapper for deserialization.
            if (!response.isSuccessful()) {
                // Append non-empty error response body to exception message.
                String message = "Encountered HTTP status " + response.code();
                // Reading the body consumes it. A failed response is never passed on to the
                // mapper.
                String bodyString = response.body().string();
                if (bodyString != null && !bodyString.isEmpty()) {
                    message += ": " + bodyString;
                }
                // Any status outside 200–299 aborts execution, carrying the status and any body
                // text.
                throw new IOException(message);
            }
            // Throws NoSuchElementException if no mapper identifier equals the stored result
            // format.
            BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // The table always goes to port 0, and the config input is forwarded as port 1. This must
        // mirror the spec order in configure.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        }
        else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    /**
     * Drives both the accept header and the mapper's parsing, keeping the two consistent.
     */
    private String getResponseType() {
        // The only allowed response format for this REST operation; not user configurable.
        return "application/json";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {

        // Validate settings.
        try {
            nodeSettings.validateSettings();
        }
        catch (InvalidSettingsException e) {
            // The original validation message is discarded in favour of this generic prompt.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // REST CLIENT
        // Set column types from selected response mapper.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        // Spec count and order must match the objects execute returns.
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        }
        else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File internDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File internDir, final ExecutionMonitor exec)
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

        // Settings are validated in configure.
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
}
