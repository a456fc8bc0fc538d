/*
 * Sends a POST request to the server's /recipes/visualizeRecipe endpoint and turns the reply into
 * a data table. execute takes the server URL and client interceptors from the input configuration
 * port's spec and sends an empty body, an accept header of application/json and, if enabled, a
 * Content-Type header. A non-success status becomes an IOException; a success is handed to the
 * selected ResponseMapper. configure validates the settings and asks the same mapper for the
 * output spec, so the table spec is known before execution. The input configuration object is
 * returned unchanged as the second output.
 */
package com.bratavan.nodes.spoonacular.operation.createrecipecard;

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

class CreateRecipeCardNodeModel extends NodeModel {
    /**
     * Receives the HTTP request and response log lines at debug level.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(CreateRecipeCardNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom and read by configure and execute, so both see the same
     * result format and header choices.
     */
    private final CreateRecipeCardNodeSettings nodeSettings;

    protected CreateRecipeCardNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
        nodeSettings = new CreateRecipeCardNodeSettings();
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        // Get server URL from input connection
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the default configuration spec is used; otherwise the spec of the
        // first input object supplies the URL and interceptors.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        final String serverUrl = configPortObjectSpec.getUrl();

        // Construct destination URL
        final String path = "/recipes/visualizeRecipe";

        // The path is appended as plain text, so a server URL X becomes X/recipes/visualizeRecipe;
        // no query parameters are added.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        final HttpUrl url = urlBuilder.build();

        // Build request body
        final var requestBody = RequestBody.create(new byte[]{}, null);

        // Send HTTP request
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The configuration spec adds its own interceptors first; the logging interceptor is added
        // after them as a network interceptor, so it sees the request as it goes on the wire.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final var loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // The BODY level logs headers and bodies, so the x-api-key header value is masked to keep
        // the key out of the debug log.
        loggingInterceptor.redactHeader("x-api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        requestBuilder.method("POST", requestBody);
        // The same type string is passed to the mapper below, so the accept header and the parsing
        // agree.
        requestBuilder.header("accept", getResponseType());
        if (nodeSettings.contentTypeEnabled()) {
            // String.valueOf turns a null content type into the text "null" rather than failing.
            requestBuilder.header("Content-Type", String.valueOf(nodeSettings.contentType()));
        }
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");

        // Blocks until the response arrives; network errors surface as IOException from execute.
        final Response response = call.execute();
        // For a non-2xx status, the message carries the status code and, when the body text is
        // non-empty, that text, such as "Encountered HTTP status 401: ...".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String responseBodyString = response.body().string();
            if (responseBodyString != null && !responseBodyString.isEmpty()) {
                message += ": " + responseBodyString;
            }
            throw new IOException(message);
        }

        // Parse response
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response,
            getResponseType());

        // Passing the input configuration object through lets downstream nodes reuse the same
        // server settings.
        if (getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        } else {
            return new PortObject[] {responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation failure is replaced by one generic message, so the specific reason is not
        // shown.
        try {
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // Built from the same mapper and response type that execute uses, so the announced spec
        // matches the produced table.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        } else {
            return new PortObjectSpec[] {responseSpec, inSpecs[0]};
        }
    }

    /**
     * Fixed to JSON; used both for the accept header and by the mapper.
     */
    private String getResponseType() {
        return "application/json";
    }

    /**
     * No internal state is kept, so there is nothing to load.
     */
    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    /**
     * No internal state is kept, so there is nothing to save.
     */
    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Accepts any settings; missing keys are covered by defaults in loadSettingsFrom.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * Nothing to clear, since no result is cached between executions.
     */
    @Override
    protected void reset() {
    }
}
