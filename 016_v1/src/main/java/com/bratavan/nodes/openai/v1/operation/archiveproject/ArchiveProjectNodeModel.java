/*
 * Runs the archive-project operation as a KNIME node. It sends a POST to the project's archive
 * path on the configured server and turns the response into an output table. The server URL and
 * request interceptors come from the config port object on input 0, or from
 * ConfigPortObjectSpec.DEFAULT when the node has no input ports. loadValidatedSettingsFrom fills
 * the ArchiveProjectNodeSettings instance, and configure and execute read it. When an input exists
 * it is passed through unchanged as a second output, and configure mirrors that port layout.
 */
package com.bratavan.nodes.openai.v1.operation.archiveproject;

import com.bratavan.nodes.openai.v1.Utils;
import com.bratavan.nodes.openai.v1.port.ConfigPortObjectSpec;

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

class ArchiveProjectNodeModel extends NodeModel {

    private final static NodeLogger LOGGER = NodeLogger.getLogger(ArchiveProjectNodeModel.class);

    private final ArchiveProjectNodeSettings nodeSettings = new ArchiveProjectNodeSettings();

    protected ArchiveProjectNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        // The port count decides where connection details come from; with no inputs there is
        // nothing to cast.
        var configPortObjectSpec = (getNrInPorts() == 0) ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec) inObjects[0].getSpec();
        var serverUrl = configPortObjectSpec.getUrl();
        var path = "/organization/projects/{project_id}/archive";
        path = path.replace("{project_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.projectId())));
        // HttpUrl.parse returns null for a string it cannot parse, so a malformed server URL
        // surfaces as a NullPointerException at newBuilder().
        var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        var url = urlBuilder.build();
        // OkHttp rejects a POST with a null body, so an empty byte array with no media type is
        // sent instead.
        var requestBody = RequestBody.create(new byte[0], null);
        var clientBuilder = new OkHttpClient().newBuilder();
        // The config's interceptors are added as application interceptors. The logging interceptor
        // is a network interceptor, so it runs after them and logs the request as sent.
        configPortObjectSpec.addInterceptors(clientBuilder);
        var loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        // BODY level writes headers and bodies to the debug log; the Authorization header is
        // redacted so the credential does not appear there.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        var client = clientBuilder.build();
        var requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("POST", requestBody);
        requestBuilder.header("accept", getResponseType());
        var request = requestBuilder.build();
        var call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the response arrives; network failures are thrown as IOException from this
        // call.
        var response = call.execute();
        // Any non-2xx status fails the node with the code and the body text. For example, a 404
        // with body {"error":...} gives "Encountered HTTP status 404: {"error":...}".
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            var bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        // The selected mapper reads the successful response using the same type that was sent as
        // the accept header.
        var responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            // replace the specific validation message with a generic hint
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }
        // The output spec comes from the mapper alone, so it is known before any request is made;
        // its port order matches what execute returns.
        var responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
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
     * The single response type serves as both the accept header and the mapper's input type, so
     * the two always agree.
     */
    private String getResponseType() {
        return "application/json";
    }

}
