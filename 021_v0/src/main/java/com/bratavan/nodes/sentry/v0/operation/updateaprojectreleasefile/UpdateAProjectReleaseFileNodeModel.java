/*
 * Runs the node. It reads the server URL and authorization interceptors from the incoming
 * configuration spec, fills the four path placeholders from the settings, and sends the settings'
 * JSON body as a PUT request that asks for JSON back. The mapper chosen in the settings turns a
 * successful response into a table; any other status becomes an IOException with the status code
 * and response text. configure validates the settings and reports the mapper's table spec ahead of
 * execution. Both configure and execute pass the input configuration through as the second output.
 */
package com.bratavan.nodes.sentry.v0.operation.updateaprojectreleasefile;

import com.bratavan.nodes.sentry.v0.Utils;
import com.bratavan.nodes.sentry.v0.port.ConfigPortObjectSpec;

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
 * This is the model implementation of UpdateAProjectReleaseFile. Modifies an
 * existing file for a project release.
 *
 *
 */
class UpdateAProjectReleaseFileNodeModel extends NodeModel {

    /** The logger instance. */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(UpdateAProjectReleaseFileNodeModel.class);

    /** The node nodeSettings instance. */
    private final UpdateAProjectReleaseFileNodeSettings nodeSettings = new UpdateAProjectReleaseFileNodeSettings();

    /**
     * Constructor for the node model.
     */
    protected UpdateAProjectReleaseFileNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

        ConfigPortObjectSpec configPortObjectSpec;
        // Without an input port the default spec is used, and only the table is returned at the
        // end.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/api/0/projects/{organization_id_or_slug}/{project_id_or_slug}/releases/{version}/files/{file_id}/";

        // Each value goes through String.valueOf, so a null would become the text "null", and is
        // then path-encoded before it replaces its placeholder. With values needing no escaping,
        // such as acme, web, 42 and 7, the path becomes
        // /api/0/projects/acme/web/releases/42/files/7/.
        path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));

        path = path.replace("{project_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.projectIdOrSlug())));

        path = path.replace("{version}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.version())));

        path = path.replace("{file_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.fileId())));

        // The spec URL must carry a scheme and host, since HttpUrl.parse returns null for text it
        // cannot parse.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        HttpUrl url = urlBuilder.build();
        RequestBody requestBody = RequestBody.create(new byte[]{},null);
        requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));

        // A new client is built for each execution; the configuration spec attaches its
        // interceptors before logging is added.
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Insert the authorization related interceptors
        configPortObjectSpec.addInterceptors(clientBuilder);
        // Insert a logging interceptor
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(line -> {
            LOGGER.debug(line);
        });
        // BODY level logs the headers and payloads of both request and response at debug level.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Keep credentials out of the debug log
        loggingInterceptor.redactHeader("Authorization");
        // As a network interceptor it sees the request as sent, after application interceptors
        // have added their headers.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("PUT", requestBody);
        // The accept header asks for the same type that the mapper is given when it builds the
        // table below.
        requestBuilder.header("accept", getResponseType());
        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the response arrives or the call fails with an IOException.
        Response response = call.execute();
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            // For a status outside 2xx the body text is appended to the message; for example, a
            // 404 with an empty body gives "Encountered HTTP status 404", and the node fails.
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        }
        return new PortObject[] { responseTable, inObjects[0] };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            // Any specific validation message is replaced by one generic message, so the user
            // learns the node needs configuring but not which value is at fault.
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException exception) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The spec comes from the same mapper that execute uses, so downstream nodes see the
        // columns before any request is sent.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        }
        return new PortObjectSpec[] { responseSpec, inSpecs[0] };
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

    private String getResponseType() {
        return "application/json";
    }
}
