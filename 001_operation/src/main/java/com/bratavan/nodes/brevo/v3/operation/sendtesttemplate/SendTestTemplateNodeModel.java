/*
 * Sends one POST to the template's sendTest endpoint and turns the reply into a table. The server
 * URL and extra client interceptors come from the config port spec, and the template id and JSON
 * body come from the settings. A non-successful status raises an IOException. A successful reply
 * goes to the mapper chosen in the settings, and configure asks that same mapper for the output
 * spec, so the declared and produced tables agree. The incoming config object is passed on
 * unchanged to the second output.
 */
package com.bratavan.nodes.brevo.v3.operation.sendtesttemplate;

import com.bratavan.nodes.brevo.v3.Utils;
import com.bratavan.nodes.brevo.v3.port.ConfigPortObjectSpec;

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

class SendTestTemplateNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(SendTestTemplateNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom, then read by configure and execute.
     */
    private final SendTestTemplateNodeSettings nodeSettings = new SendTestTemplateNodeSettings();

    protected SendTestTemplateNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the default spec is used, and only the table is returned further
        // down.
        if (this.getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/smtp/templates/{templateId}/sendTest";
        // The id is turned into decimal text, for example 42 becomes "42", and path-encoded before
        // it replaces the placeholder.
        path = path.replace("{templateId}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.templateId())));
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        final HttpUrl url = urlBuilder.build();
        // Build the request
        RequestBody requestBody = RequestBody.create(new byte[0], null);
        // The body text is sent exactly as typed, labelled as JSON, and is not parsed or checked
        // first.
        requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The spec's interceptors are added as ordinary interceptors before the logging one is
        // added as a network interceptor. The log therefore shows the request as actually sent,
        // including headers those interceptors add.
        configPortObjectSpec.addInterceptors(clientBuilder);
        // Here log message can be passed to Knime logger
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        // BODY level writes full request and response bodies to the debug log. redactHeader hides
        // only the api-key header's value.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("POST", requestBody);
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the response arrives, and throws IOException on connection failure.
        final Response response = call.execute();
        if (!response.isSuccessful()) {
            // For example, a 404 with body {"message":"x"} gives "Encountered HTTP status 404:
            // {"message":"x"}", and an empty body leaves just the status.
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        // The same empty response type is passed here and to getSpec in configure, which keeps the
        // table and the declared spec consistent.
        final BufferedDataTable responseTable = this.nodeSettings.getResponseMapper()
                .getTable(exec, response, getResponseType());
        if (this.getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            // The config object is forwarded unchanged so downstream nodes can reuse the same
            // connection settings.
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            // Any validation failure is replaced by one generic message that asks the user to
            // configure the node.
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (this.getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

    /**
     * No internal state is kept between executions, so there is nothing to load or save here.
     */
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

    /**
     * Incoming settings are not checked here. The check happens in configure through
     * nodeSettings.validateSettings.
     */
    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

    /**
     * Always empty, and used for both the spec and the table.
     */
    private String getResponseType() {
        return "";
    }


}
