/*
 * Runs one HTTP GET against an organization's release-files endpoint and returns the result as a
 * table. The server URL and any client interceptors come from the incoming config port spec. The
 * organization and version are path-encoded into the URL, a non-2xx status ends in an IOException,
 * and a successful response is turned into a table by the mapper the settings select. configure
 * validates the same settings and asks that mapper for the output spec, so both steps agree. The
 * settings object is filled through loadValidatedSettingsFrom.
 */
package com.bratavan.nodes.sentry.v0.operation.listanorganizationsreleasefiles;

import com.bratavan.nodes.sentry.v0.Utils;
import com.bratavan.nodes.sentry.v0.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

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
 * This is the model implementation of ListAnOrganizationsReleaseFiles.
 *
 */
class ListAnOrganizationsReleaseFilesNodeModel extends NodeModel {

    /**
     * The logger instance.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(ListAnOrganizationsReleaseFilesNodeModel.class);

    /**
     * This single settings instance is what configure and execute read.
     */
    private final ListAnOrganizationsReleaseFilesNodeSettings nodeSettings = new ListAnOrganizationsReleaseFilesNodeSettings();

    /**
     * Constructor for the node model.
     */
    protected ListAnOrganizationsReleaseFilesNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the default spec is used. The factory always creates one port, so the
        // spec comes from inObjects[0].
        if (this.getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        final String serverUrl = configPortObjectSpec.getUrl();

        // Each placeholder is replaced with a path-encoded value. String.valueOf turns a null
        // setting into the text "null".
        final var path = "/api/0/organizations/{organization_id_or_slug}/releases/{version}/files/"
                .replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())))
                .replace("{version}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.version())));

        // The server URL and path are joined as plain strings. HttpUrl.parse returns null for a
        // malformed URL, so newBuilder would then throw a NullPointerException.
        final var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        final var url = urlBuilder.build();
        // GET sends no body, and OkHttp requires a null body for this method.
        final RequestBody requestBody = null;

        // A new client is built on each execution. The config spec's interceptors are added first,
        // and the logging interceptor is registered as a network interceptor so it logs each
        // request as actually sent.
        final var clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        final var loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
        // BODY level logs headers and bodies through LOGGER.debug.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep credentials out of the debug log
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // The same media type is passed to the mapper below, so the accept header and the parsing
        // agree.
        requestBuilder.header("accept", getResponseType());

        final var request = requestBuilder.build();
        final var call = client.newCall(request);

        exec.setProgress("Receiving response");
        final Response response = call.execute();
        // On failure, the error body is read and appended, giving for example "Encountered HTTP
        // status 404: " followed by the body.
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            final var bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        final var responseTable = nodeSettings.getResponseMapper().getTable(exec, response, this.getResponseType());

        // The number of outputs follows the number of input ports, as it does in configure.
        if (this.getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation failure is replaced with a generic message, and the original text is
        // dropped.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        // The spec comes from the same mapper and media type that execute uses, so the predicted
        // output matches the produced table.
        final var responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (this.getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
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
        // No additional validation needed
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        // Settings are loaded without checks here, because validateSettings above does nothing.
        // Missing values are only reported by configure.
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
    }

    /**
     * Returns the single media type used both for the accept header and for mapping the response.
     */
    private String getResponseType() {
        return "application/json";
    }
}
