/*
 * Sends one HTTP DELETE to the replay endpoint built from the node's settings and turns the
 * response into a table. configure validates the settings and predicts the output specs. execute
 * reads server settings from the input port, fills in the path template, sends the request through
 * an OkHttp client and maps the response with the chosen ResponseMapper. Both configure and
 * execute pass the input config on as a second output, so the two must stay in step. Settings
 * reach the model through loadValidatedSettingsFrom and are written back by saveSettingsTo.
 */
package com.bratavan.nodes.sentry.v0.operation.deleteareplayinstance;

import com.bratavan.nodes.sentry.v0.Utils;
import com.bratavan.nodes.sentry.v0.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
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

class DeleteAReplayInstanceNodeModel extends NodeModel {
    private static final NodeLogger LOGGER = NodeLogger.getLogger(DeleteAReplayInstanceNodeModel.class);

    private final DeleteAReplayInstanceNodeSettings nodeSettings;

    protected DeleteAReplayInstanceNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);

        this.nodeSettings = new DeleteAReplayInstanceNodeSettings();
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        // With no input port, the DEFAULT spec supplies the server URL and interceptors; otherwise
        // they come from the first input's spec.
        var configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec) inObjects[0].getSpec();
        var serverUrl = configPortObjectSpec.getUrl();

        // Each placeholder is replaced by its setting after Utils.encodeUrlPathComponent. For
        // organization "acme", project "web" and replay "r1" the path becomes
        // /api/0/projects/acme/web/replays/r1/. String.valueOf turns a null setting into the text
        // "null".
        String path = "/api/0/projects/{organization_id_or_slug}/{project_id_or_slug}/replays/{replay_id}/";
        path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
        path = path.replace("{project_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.projectIdOrSlug())));
        path = path.replace("{replay_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.replayId())));

        // The path is appended directly to the server URL. If the result is not a valid http or
        // https URL, HttpUrl.parse returns null and newBuilder throws a NullPointerException.
        var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        var url = urlBuilder.build();

        RequestBody requestBody = null;

        var clientBuilder = new OkHttpClient().newBuilder();
        // The config spec adds its own interceptors first. The logging interceptor added
        // afterwards is a network interceptor, so it logs the request as actually sent, bodies
        // included, at debug level, with the Authorization header value masked.
        configPortObjectSpec.addInterceptors(clientBuilder);

        var loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        var client = clientBuilder.build();

        var requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");

        // DELETE with a null body sends the request without any body.
        requestBuilder.method("DELETE",  requestBody);

        Request request = requestBuilder.build();
        var call = client.newCall(request);

        exec.setProgress("Receiving response");

        // Blocks until the response arrives; connection failures propagate as IOException and fail
        // the node.
        var response = call.execute();

        // Any status outside 200 to 299 fails the node. The message carries the code and, when the
        // body is non-empty, the body too, for example "Encountered HTTP status 404: {...}".
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status %d".formatted(response.code());
            var body = response.body().string();
            if (body != null && !body.isEmpty()) {
                message += ": " + body;
            }
            throw new IOException(message);
        }

        // The mapper chosen in the settings converts the successful response into the first output
        // table.
        var responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            // The field-specific message is replaced by a generic one, so an unconfigured node
            // shows a single hint.
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // This spec must match what execute produces, since downstream nodes are configured
        // against it before execution.
        var responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        // Missing keys fall back to the defaults in
        // DeleteAReplayInstanceNodeSettings.loadSettingsFrom; required values are checked later in
        // configure.
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

    private String getResponseType() {
        return "";
    }
}
