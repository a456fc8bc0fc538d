/*
 * Sends one HTTP DELETE to a project's hooks endpoint and turns the reply into a table. The
 * request URL comes from the server URL in the incoming configuration plus the three identifiers
 * in the node settings. configure validates the settings and derives the output specs from the
 * same response mapper that execute uses, so both phases agree on the table layout. Settings reach
 * the model only through loadValidatedSettingsFrom, and saveSettingsTo writes them back unchanged;
 * the model keeps no other state, so its internals and reset do nothing.
 */
package com.bratavan.nodes.sentry.v0.operation.removeaservicehook;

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

class RemoveAServiceHookNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(RemoveAServiceHookNodeModel.class);

    private final RemoveAServiceHookNodeSettings nodeSettings = new RemoveAServiceHookNodeSettings();

    protected RemoveAServiceHookNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {

        // Without an input port the default connection spec is used; otherwise the spec of the
        // configuration object on port 0 supplies the server URL and the request interceptors.
        var configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec)inObjects[0].getSpec();


        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/api/0/projects/{organization_id_or_slug}/{project_id_or_slug}/hooks/{hook_id}/";
        // Each placeholder is replaced by its URL-encoded value. For example, identifiers acme,
        // web and 42 give serverUrl followed by /api/0/projects/acme/web/hooks/42/. String.valueOf
        // turns a null setting into the text null.
        path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
        path = path.replace("{project_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.projectIdOrSlug())));
        path = path.replace("{hook_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.hookId())));
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        HttpUrl url = urlBuilder.build();

        // The DELETE is sent without a body; OkHttp accepts a null body for this method.
        RequestBody requestBody = null;
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        // Logs full request and response bodies at debug level, with the Authorization header
        // masked. As a network interceptor, it sees each request as it goes over the wire.
        var loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        OkHttpClient client = clientBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("DELETE", requestBody);
        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the server replies; network failures surface as an IOException from this
        // call.
        Response response = call.execute();

        // Any status outside 200 to 299 fails the node, with the response body appended when it
        // has text, for example Encountered HTTP status 404 followed by the server's message.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper selected by the resultFormat setting converts the successful response into
        // the first output table.
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // The incoming configuration object is forwarded unchanged on the second port, so
        // downstream nodes receive the same connection settings.
        return getNrInPorts() == 0 ? new PortObject[]{responseTable} : new PortObject[]{responseTable, inObjects[0]};
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {

        try {
            // Any specific validation message is replaced by one generic prompt, so the user
            // learns that configuration is missing but not which field.
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }

        // The spec comes from the same mapper and response type that execute uses, so the table
        // declared here matches the one produced.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        return getNrInPorts() == 0 ? new PortObjectSpec[]{responseSpec} : new PortObjectSpec[]{responseSpec, inSpecs[0]};
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // noop
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // noop
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Incoming settings are accepted here without checks; empty values are caught later, when
     * configure calls validateSettings.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        // noop
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
        // noop
    }

    /**
     * The empty response type is passed to both getSpec and getTable, so configure and execute use
     * the same value.
     */
    private String getResponseType() {
        return "";
    }
}
