/*
 * Sends one HTTP DELETE to a path built from the configured id and turns the response into a
 * table. The base URL and any extra request interceptors come from a ConfigPortObjectSpec: from
 * the first input port when there is one, otherwise from a default spec. A single
 * CaseMarkersDeleteNodeSettings instance holds the configuration. configure reads it to validate
 * and to pick the response mapper, and execute reads the id and the same mapper from it. With an
 * input port, that port's object is passed through unchanged as a second output after the response
 * table.
 */
package com.bratavan.nodes.openlegaldata.de.operation.casemarkersdelete;

import com.bratavan.nodes.openlegaldata.de.Utils;
import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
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

class CaseMarkersDeleteNodeModel extends NodeModel {

    /**
     * Receives the HTTP logging interceptor's output at debug level.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(CaseMarkersDeleteNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom and written by saveSettingsTo; configure and execute
     * read only from this instance.
     */
    private final CaseMarkersDeleteNodeSettings nodeSettings = new CaseMarkersDeleteNodeSettings();

    protected CaseMarkersDeleteNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * Builds the URL, sends a DELETE with no body, fails on a non-success status, and maps the
     * response through the mapper chosen by resultFormat.
     */
    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // Without an input port the default config spec supplies the server URL. Otherwise the
        // first input's spec is cast, so that port must carry a ConfigPortObjectSpec.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        String serverUrl = configPortObjectSpec.getUrl();
        // paths: /case_markers/{id}/
        String path = "/case_markers/{id}/";
        // The id is turned into text and encoded as one path component before it replaces the
        // placeholder. For example, id 42 gives /case_markers/42/, which is then appended to the
        // server URL.
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.id())));
        // HttpUrl.parse returns null for a string it cannot parse, so a server URL it cannot read
        // surfaces here as a NullPointerException.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        HttpUrl url = urlBuilder.build();
        // DELETE is sent without a body; OkHttp accepts a null body for this method.
        RequestBody requestBody = null;
        // setup HTTP Client
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Lets the config spec add its own interceptors to the builder before the client is built.
        configPortObjectSpec.addInterceptors(clientBuilder);
        // Logs full request and response bodies through the node logger at debug level, with the
        // Authorization header value redacted. As a network interceptor it sees each request as it
        // goes out, including headers added earlier in the chain.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();
        // build Request
        okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
        requestBuilder.url(url);
        // send Request
        exec.setProgress("Sending request");
        requestBuilder.method("DELETE", requestBody);
        okhttp3.Request request = requestBuilder.build();
        Call call = client.newCall(request);
        // parse Response
        exec.setProgress("Receiving response");
        // Blocks until the server answers; network failures propagate out of execute as
        // exceptions.
        Response response = call.execute();
        // Any status outside 200–299 fails the node with an IOException carrying the code and, if
        // present, the body text, for example "Encountered HTTP status 404: ..." followed by the
        // server's message.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            // Reading the body consumes it; that is harmless here because the method throws right
            // after.
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        // The mapper builds the output table from the response. getResponseType supplies the same
        // value here as in configure, so the table matches the spec announced earlier.
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        // The output count follows the input count: the response table alone, or the table plus
        // the unchanged input object.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    /**
     * Replaces any specific validation message with one generic prompt, then returns the mapper's
     * table spec so downstream nodes can configure before execution.
     */
    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // NOOP
    }

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // NOOP
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Nothing is checked here, so stored settings are loaded as they are; the result-format check
     * happens in configure.
     */
    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
        // NOOP
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
        // NOOP
    }

    /**
     * Returns an empty response type, which configure and execute both pass to the mapper.
     */
    private String getResponseType() {
        return "";
    }

}
