/*
 * Runs the disable-spike-protection request. execute reads the server URL and client interceptors
 * from the incoming config port spec, builds the organization-scoped path, and sends the stored
 * body with an HTTP DELETE through OkHttp. The chosen response mapper then turns a successful
 * response into a table. configure validates the settings and asks the same mapper for the output
 * spec. Both methods pass the input config port through as the second output.
 */
package com.bratavan.nodes.sentry.v0.operation.disablespikeprotection;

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
 * Node model of the "DisableSpikeProtection" node.
 * 
 */
class DisableSpikeProtectionNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(DisableSpikeProtectionNodeModel.class);

    private final DisableSpikeProtectionNodeSettings nodeSettings = new DisableSpikeProtectionNodeSettings();

    protected DisableSpikeProtectionNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the default config spec is used; the factory builds one input port,
        // so in that layout the spec comes from inObjects[0].
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        final String serverUrl = configPortObjectSpec.getUrl();

        String path = "/api/0/organizations/{organization_id_or_slug}/spike-protections/";

        // The organization value is percent-encoded as a single path component before
        // substitution; String.valueOf turns a null value into the text null instead of throwing.
        path = path.replace("{organization_id_or_slug}",
                Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path)
                .newBuilder();
        final HttpUrl url = urlBuilder.build();

        RequestBody requestBody = null;

        // OkHttp accepts a request body on DELETE, so the stored JSON text is sent with that
        // method, labeled application/json.
        requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors from the config spec are added as application interceptors; the logging
        // interceptor below is a network interceptor, so it logs the request after they have run.
        configPortObjectSpec.addInterceptors(clientBuilder);

        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> {
            LOGGER.debug(logMessage);
        });

        // BODY level logs headers and full bodies through the debug logger; the Authorization
        // header is redacted in those log lines.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");

        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");

        requestBuilder.method("DELETE", requestBody);

        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");

        // Blocks until the response headers arrive; connection failures surface as IOException.
        final Response response = call.execute();

        // A non-2xx status becomes an IOException carrying the code and any body text. For
        // example, status 404 with body {"detail":"x"} gives Encountered HTTP status 404:
        // {"detail":"x"}.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();

            final String bodyString = response.body()
                    .string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }

            throw new IOException(message);
        }

        // The mapper gets the same empty response type here as in configure, so the executed table
        // matches the predicted spec.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper()
                .getTable(exec, response, getResponseType());

        // The config port object is passed on unchanged, so downstream request nodes can reuse the
        // same server settings.
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            // Any validation failure is replaced by one generic message, so the specific missing
            // field is reported only when the dialog's save runs validateSettings.
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper()
                .getSpec(getResponseType());

        if (getNrInPorts() == 0) {

            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Empty, so any stored settings are accepted at load time; configure is where they are
     * checked.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

    /**
     * Supplies the empty response type passed to the mapper for both spec and table creation.
     */
    private String getResponseType() {
        return "";
    }

}
