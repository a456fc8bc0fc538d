/*
 * Sends one HTTP GET to the server named by the incoming configuration port, for the client key
 * chosen by the three path settings, and turns the response into a table. configure only validates
 * the settings and predicts the output spec from the chosen response mapper. execute builds the
 * URL and an OkHttp client with the configuration's interceptors plus debug logging, sends the
 * request, and hands a successful response to that same mapper. The input configuration object is
 * forwarded unchanged as the second output.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveaclientkey;

import com.bratavan.nodes.sentry.v0.Utils;
import com.bratavan.nodes.sentry.v0.port.ConfigPortObjectSpec;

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

class RetrieveAClientKeyNodeModel extends NodeModel {
    private static final NodeLogger LOGGER =
            NodeLogger.getLogger(RetrieveAClientKeyNodeModel.class);

    /**
     * This settings copy is filled by loadValidatedSettingsFrom, and execute and configure read
     * only from it.
     */
    private final RetrieveAClientKeyNodeSettings nodeSettings;

    protected RetrieveAClientKeyNodeModel(
        final PortType[] inPorts, final PortType[] outPorts
    ) {
        super(inPorts, outPorts);
        this.nodeSettings = new RetrieveAClientKeyNodeSettings();
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects,
            final ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // With the ports this node's factory creates there is one input, so the spec is taken from
        // it; with zero inputs ConfigPortObjectSpec.DEFAULT is used instead.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        final var serverUrl = configPortObjectSpec.getUrl();
        // Each placeholder is replaced by its setting passed through Utils.encodeUrlPathComponent.
        // For example, plain alphanumeric values acme, web and abc give
        // /api/0/projects/acme/web/keys/abc/, which is appended to the server URL.
        var path = "/api/0/projects/{organization_id_or_slug}/{project_id_or_slug}/keys/{key_id}/";
        path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
        path = path.replace("{project_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.projectIdOrSlug())));
        path = path.replace("{key_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.keyId())));
        final var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        final var url = urlBuilder.build();
        // The body stays null because OkHttp rejects a request body on GET.
        RequestBody requestBody = null;
        final var clientBuilder = new OkHttpClient().newBuilder();
        // Lets the configuration add its own interceptors to the builder before the logging
        // interceptor is attached.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final var loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
        // BODY level logs headers and bodies through LOGGER.debug, with the Authorization header
        // value redacted from that output.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final var client = clientBuilder
                .build();
        final var requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);

        // Asks for JSON, the same type passed to the mapper when building both the table and its
        // spec.
        requestBuilder.header("accept", getResponseType());

        final var request = requestBuilder.build();
        final var call = client.newCall(request);
        exec.setProgress("Receiving response");
        // This is a blocking call, and network failures surface as an IOException from here.
        final var response = call.execute();
        // Any non-2xx status fails the node with the status code and, when the body is non-empty,
        // its text appended, as in "Encountered HTTP status 404: " followed by the body.
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            final var bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        // Uses the same mapper and response type that configure used for the spec, so the table
        // matches the announced columns.
        final var responseTable = nodeSettings.getResponseMapper()
                .getTable(exec, response, getResponseType());

        // Output order follows the factory's out ports: the table first, then the unchanged input
        // configuration.
        if (getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        }
        return new PortObject[] {responseTable, inObjects[0]};

    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
            throws InvalidSettingsException {
        // Any validation failure is reported with one generic message, so the field name given by
        // validateSettings does not reach the user here.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException(
                "Missing configuration – please configure the node.");
        }
        // The spec depends only on the chosen mapper and the fixed JSON type, so it is known
        // before any request is made.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper()
                .getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        }
        return new PortObjectSpec[] {responseSpec, inSpecs[0]};
    }

    /**
     * Nothing is cached between runs, so there are no internals to load or save.
     */
    @Override
    protected void loadInternals(final File nodeInternDir,
            final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveInternals(final File nodeInternDir,
            final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Accepts every incoming settings object; the required-field checks run in configure instead.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings)
            throws InvalidSettingsException {
    }

    /**
     * Keys that are missing fall back to the defaults in the settings class rather than failing.
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
            throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

    private String getResponseType() {
        return "application/json";
    }
}
