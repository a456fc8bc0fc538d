/*
 * Runs the case-marker update as an HTTP PUT and turns the reply into a table. configure validates
 * the settings and gets the output spec from the selected ResponseMapper. execute builds the URL
 * from the connection spec and the id, then sends the body as JSON with the chosen accept type. A
 * successful response is mapped into a BufferedDataTable. When an input port exists, the incoming
 * object is passed through as a second output.
 */
package com.bratavan.nodes.openlegaldata.de.operation.casemarkersupdate;

import com.bratavan.nodes.openlegaldata.de.Utils;
import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObjectSpec;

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

class CaseMarkersUpdateNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(CaseMarkersUpdateNodeModel.class);

    private final CaseMarkersUpdateNodeSettings nodeSettings = new CaseMarkersUpdateNodeSettings();

    protected CaseMarkersUpdateNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the node uses ConfigPortObjectSpec.DEFAULT. Otherwise the connected
        // spec supplies the server URL and the interceptors.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }


        final String serverUrl = configPortObjectSpec.getUrl();
        String path = "/case_markers/{id}/";
        // The id is encoded as a path segment before it is substituted. For example, id 42 gives
        // /case_markers/42/, which is appended directly to the server URL string.
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.id())));
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        
        final HttpUrl url = urlBuilder.build();
        RequestBody requestBody = RequestBody.create(new byte[0], null);
        requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));


        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);

        final HttpLoggingInterceptor loggingInterceptor =
                new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        // As a network interceptor it logs the request as sent, after any application interceptors
        // have run. BODY level logs full bodies at debug level, and the Authorization header value
        // is replaced by a redaction marker.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();

        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("PUT", requestBody);
        // The same response type goes in the accept header and to the mapper, so the mapper parses
        // the format that was requested.
        requestBuilder.header("accept", getResponseType());
        final Request request = requestBuilder.build();

        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        final Response response = call.execute();


        // Any status outside 2xx ends execution with an IOException. Its message is the status
        // code, followed by the response body when that is non-empty, for example "Encountered
        // HTTP status 404: " plus the body text.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        final BufferedDataTable responseTable = nodeSettings.getResponseMapper()
                .getTable(exec, response, getResponseType());

        // The outputs mirror the inputs: the table alone when there is no input, otherwise the
        // table plus the unchanged input object, matching configure.
        if (getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        }

        return new PortObject[] {responseTable, inObjects[0]};
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {

        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            // The specific validation message is replaced with a generic prompt to configure the
            // node.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The spec depends only on the settings, so downstream nodes see the columns before
        // execution.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper()
                .getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        }

        return new PortObjectSpec[] {responseSpec, inSpecs[0]};
    }

    @Override
    protected void loadInternals(File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {

    }

    @Override
    protected void saveInternals(File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {

    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Nothing is checked here. Settings are validated in configure and in the dialog's save.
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

    private String getResponseType() {
        return nodeSettings.responseType();
    }


}
