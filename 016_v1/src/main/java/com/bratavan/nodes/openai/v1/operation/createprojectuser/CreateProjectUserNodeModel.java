/*
 * Runs the node: it sends one POST request that adds a user to a project and turns the HTTP
 * response into a data table. execute takes the server URL and interceptors from the optional
 * config input port, or from ConfigPortObjectSpec.DEFAULT when the node has no input, fills the
 * project id into the path and sends the stored JSON body. configure validates the settings and
 * predicts the output spec with the same mapper and response type that execute later uses. When an
 * input port exists, its object is passed through unchanged as a second output.
 */
package com.bratavan.nodes.openai.v1.operation.createprojectuser;

import com.bratavan.nodes.openai.v1.Utils;
import com.bratavan.nodes.openai.v1.port.ConfigPortObjectSpec;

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
 * This is an implementation of the node model of the "CreateProjectUser" node.
 *
 */
class CreateProjectUserNodeModel extends NodeModel {

    /**
     * Logger
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(CreateProjectUserNodeModel.class);

    private final CreateProjectUserNodeSettings nodeSettings = new CreateProjectUserNodeSettings();

    /**
     * Creates the node model with the given ports.
     */
    protected CreateProjectUserNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

        // Build request
        final ConfigPortObjectSpec configPortObjectSpec;
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            // Only the first input is read; its spec is cast to ConfigPortObjectSpec, which
            // supplies the base URL and the interceptors.
            configPortObjectSpec = ((ConfigPortObjectSpec) inObjects[0].getSpec());
        }
        final var serverUrl = configPortObjectSpec.getUrl();

        var path = "/organization/projects/{project_id}/users";
        // String.valueOf turns a null id into the text "null", though configure rejects a null or
        // empty id before execute runs.
        path = path.replace("{project_id}",
                Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.projectId())));

        // HttpUrl.parse returns null when serverUrl plus path is not a valid http or https URL, so
        // newBuilder would then fail with a NullPointerException.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        final HttpUrl url = urlBuilder.build();

        RequestBody requestBody = RequestBody.create(new byte[] {});
        requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

        // Interceptors from the config are added first; the logging interceptor is registered as a
        // network interceptor, so it logs headers and bodies as sent, at debug level, with the
        // Authorization value masked.
        configPortObjectSpec.addInterceptors(clientBuilder);

        final HttpLoggingInterceptor loggingInterceptor =
                new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder.build();

        // Send request
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");

        requestBuilder.method("POST", requestBody);

        // The accept header uses the same type that configure and the response mapper use, so the
        // table matches the predicted spec.
        requestBuilder.header("accept", getResponseType());

        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);

        // Receive response
        exec.setProgress("Receiving response");
        final Response response = call.execute();
        // Any status outside 200–299 becomes an IOException carrying the code and, when present,
        // the response text, e.g. "Encountered HTTP status 404: {...}".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        final BufferedDataTable responseTable =
                nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // Output order matches configure: the table first, then the unchanged config object so it
        // can be passed on downstream.
        if (getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        } else {
            return new PortObject[] {responseTable, inObjects[0]};
        }
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // nothing to do
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // nothing to do
    }

    @Override
    protected void reset() {
        // nothing to do
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            // Any validation failure is replaced by one generic message, so the user is sent to
            // the dialog rather than told which field is wrong.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        } else {
            return new PortObjectSpec[] {responseSpec, inSpecs[0]};
        }
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        // Settings are loaded without checks here, since validateSettings below does nothing;
        // errors surface in configure or when the dialog saves.
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        // nothing to do
    }

    /**
     * This one type feeds the accept header, the output spec and the table mapping.
     */
    private String getResponseType() {
        return "application/json";
    }

}
