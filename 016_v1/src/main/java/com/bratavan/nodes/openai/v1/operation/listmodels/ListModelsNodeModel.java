package com.bratavan.nodes.openai.v1.operation.listmodels;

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
 * This is the model implementation of ListModels.
 * Retrieves information about all available models.
 *
 */
class ListModelsNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(ListModelsNodeModel.class);
    private final ListModelsNodeSettings nodeSettings = new ListModelsNodeSettings();

    /**
     * Constructor for the node model.
     */
    protected ListModelsNodeModel(PortType[] inPorts, PortType[] outPorts) {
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
        // Without an input port the node uses ConfigPortObjectSpec.DEFAULT. With one, port 0 must
        // carry a ConfigPortObjectSpec or this cast throws.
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
        final String path = "/models";
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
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
        // BODY level logs the request and response lines, headers and bodies, all at debug level.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        // As a network interceptor it runs after every application interceptor, so it logs the
        // request as it goes on the wire.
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
        // Blocking call on the execution thread. A connection failure throws IOException here.
        Response response = call.execute();

        // REST CLIENT
        // Pass the response to the response mapper for deserialization.
        if (!response.isSuccessful()) {
            // Append non-empty error response body to exception message.
            String message = "Encountered HTTP status " + response.code();
            // string() reads and consumes the whole body, so a failed response never reaches the
            // mapper.
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            // Any status outside 200–299 ends execution, e.g. "Encountered HTTP status 401:
            // {...}".
            throw new IOException(message);
        }
        // Throws NoSuchElementException if the stored result format matches no mapper identifier.
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // The response table is always port 0. The config input, when present, is passed through
        // unchanged as port 1, in the same order configure declares.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }


    /**
     * The same value sets the accept header and selects the mapper's parsing, so the request and
     * the deserialization always agree on JSON.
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
        } catch (InvalidSettingsException e) {
            // Every validation failure is reported with this one generic message, and the specific
            // reason is replaced.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // REST CLIENT
        // Set column types from selected response mapper.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        // Must return the same number and order of specs as execute returns objects.
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File internDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File internDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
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
