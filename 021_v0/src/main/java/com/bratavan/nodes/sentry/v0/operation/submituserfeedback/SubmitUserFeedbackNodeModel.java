/*
 * Sends one POST request per execution to a user-feedback path on the server named by the config
 * spec, then turns the reply into a table. configure validates the settings and asks the chosen
 * response mapper for the output spec. execute builds the URL from the organization and project
 * settings and attaches the optional JSON body. It sends the request through an OkHttp client that
 * carries the config's interceptors and a debug logger, then maps the reply. When an input port
 * exists, its config object is passed through as the second output.
 */
package com.bratavan.nodes.sentry.v0.operation.submituserfeedback;

import com.bratavan.nodes.sentry.v0.Utils;
import com.bratavan.nodes.sentry.v0.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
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

class SubmitUserFeedbackNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(SubmitUserFeedbackNodeModel.class);
    private final SubmitUserFeedbackNodeSettings nodeSettings;

    protected SubmitUserFeedbackNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
        this.nodeSettings = new SubmitUserFeedbackNodeSettings();
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        // With no input port, the default config spec supplies the server URL; otherwise the spec
        // comes from the connected config object.
        var configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec) inObjects[0].getSpec();
        var serverUrl = configPortObjectSpec.getUrl();

        String path = "/api/0/projects/{organization_id_or_slug}/{project_id_or_slug}/user-feedback/";
        path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
        path = path.replace("{project_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.projectIdOrSlug())));
        var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        var url = urlBuilder.build();

        // OkHttp rejects a POST without a request body, so a zero-length body with no media type
        // is used when the body is disabled.
        RequestBody requestBody = RequestBody.create(new byte[0], null);
        // The body is sent as application/json when its Enabled flag is set.
        if (nodeSettings.bodyEnabled()) {
            requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));
        }
        var clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);

        // Logs requests and responses in full, headers and bodies, at debug level, with the
        // Authorization header value hidden. As a network interceptor, it sees the request as sent
        // on the wire, after any application interceptors.
        var loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        var client = clientBuilder
            .build();

        var requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");

        requestBuilder.method("POST", requestBody);

        // Asks for JSON. The same type is later passed to the mapper, so the requested type and
        // the parsed type agree.
        requestBuilder.header("accept", getResponseType());

        var request = requestBuilder.build();
        var call = client.newCall(request);

        exec.setProgress("Receiving response");

        var response = call.execute();

        // A non-2xx status becomes an IOException that carries the code and, when present, the
        // body text. For example, a 404 with body {} gives "Encountered HTTP status 404: {}".
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            var bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // Only successful responses reach the mapper, which reads the body as the JSON type
        // requested above.
        var responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    /**
     * No state is kept between executions, so there is nothing to load or save.
     */
    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException { }

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException { }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation failure is replaced by one generic message, which the user sees until the
        // node is configured.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The spec comes from the same mapper and response type that execute uses to build the
        // table.
        var responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

    @Override
    protected void reset() { }

    /**
     * The single source for the JSON media type used in the accept header, in the mapper's table
     * and in its spec.
     */
    private String getResponseType() {
        return "application/json";
    }
}
