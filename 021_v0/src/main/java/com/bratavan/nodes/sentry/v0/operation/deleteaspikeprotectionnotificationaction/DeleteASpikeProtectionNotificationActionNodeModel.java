/*
 * Sends one HTTP DELETE to a path built from the configured organization and action id, using the
 * server URL and interceptors from the input config spec. The response is turned into a table by
 * the selected ResponseMapper. configure validates the settings, takes the output table spec from
 * that same mapper and passes the input spec through. execute returns the table and the unchanged
 * input object in the same order. Settings live in one instance that loadValidatedSettingsFrom
 * fills, and no internals are saved.
 */
package com.bratavan.nodes.sentry.v0.operation.deleteaspikeprotectionnotificationaction;

import com.bratavan.nodes.sentry.v0.Utils;
import com.bratavan.nodes.sentry.v0.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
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
 * This is the model implementation of DeleteASpikeProtectionNotificationAction.
 * Sends a DELETE request for a spike protection notification action.
 *
 */
class DeleteASpikeProtectionNotificationActionNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(DeleteASpikeProtectionNotificationActionNodeModel.class);

    /**
     * The one settings instance read by configure and execute. loadValidatedSettingsFrom
     * overwrites its fields in place.
     */
    private final DeleteASpikeProtectionNotificationActionNodeSettings nodeSettings = new DeleteASpikeProtectionNotificationActionNodeSettings();

    /**
     * Constructor for the node model.
     */
    protected DeleteASpikeProtectionNotificationActionNodeModel(final PortType[] inPorts,
        final PortType[] outPorts) {

        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

        final ConfigPortObjectSpec configPortObjectSpec;
        // With the one-input layout the factory builds, the else branch runs and the spec comes
        // from the connected config port.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        final var serverUrl = configPortObjectSpec.getUrl();
        var path = "/api/0/organizations/{organization_id_or_slug}/notifications/actions/{action_id}/";
        // Each placeholder is replaced by its value after Utils.encodeUrlPathComponent. With
        // action id 42, for example, the path ends in "/actions/" followed by the encoded "42" and
        // "/". String.valueOf would turn a null slug into the text "null", but configure rejects a
        // null slug first.
        path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
        path = path.replace("{action_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.actionId())));
        // The server URL and path are joined as plain strings. HttpUrl.parse returns null for an
        // unparseable URL, and the chained newBuilder call then throws a NullPointerException.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        final HttpUrl url = urlBuilder.build();

        // A DELETE is sent without a body, which OkHttp accepts as a null RequestBody.
        RequestBody requestBody = null;
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config port's interceptors are added before the logging interceptor is built.
        configPortObjectSpec.addInterceptors(clientBuilder);

        HttpLoggingInterceptor loggingInterceptor = //
            new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        // BODY level logs request and response headers and bodies through the debug logger. The
        // Authorization header value is redacted in that output.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        // As a network interceptor, it logs the request as it goes on the wire.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();

        requestBuilder.url(url);

        exec.setProgress("Sending request");
        requestBuilder.method("DELETE", requestBody);

        final var request = requestBuilder.build();
        final var call = client.newCall(request);

        exec.setProgress("Receiving response");
        // Blocks until the server responds and throws IOException if the call fails at the network
        // level.
        final var response = call.execute();

        // For a non-2xx status, the code and any body text go into the exception, for example
        // "Encountered HTTP status 404: " followed by the body. An empty body leaves just the
        // status.
        if(!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            var bodyString = response.body().string();
            if(bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The same empty response type is passed here and in configure, so the table matches the
        // spec promised there.
        final BufferedDataTable responseTable = //
            nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // The returned array must line up with the output ports. Here the input config object is
        // passed through unchanged as the second output.
        if(getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        }
        return new PortObject[] { responseTable, inObjects[0] };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {

        // Any specific validation message is replaced by a generic one, so the user sees "Missing
        // configuration" whichever field failed.
        try {
            // will throw if settings are invalid
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        final DataTableSpec responseSpec = //
            nodeSettings.getResponseMapper().getSpec(getResponseType());

        // Mirrors execute: the response table spec comes first, then the input spec passed
        // through.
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

        // intentionally left blank
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
        throws IOException, CanceledExecutionException {

        // intentionally left blank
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

        // intentionally left blank
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {

        // validateSettings does no checks, so incomplete settings load here and are rejected only
        // in configure.
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {

        // intentionally left blank
    }

    /**
     * Used by both configure and execute so the spec and the table are built with the same
     * argument.
     */
    private String getResponseType() {
        return "";
    }

}
