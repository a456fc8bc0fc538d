/*
 * Runs the configured read as one HTTP GET against the state endpoint and turns the response into
 * a KNIME table. The server URL and extra interceptors come from the optional config input port,
 * or from ConfigPortObjectSpec.DEFAULT when the node has no input. configure and execute use the
 * same port layout: the result table first, then the unchanged config input when there is one.
 * Settings live only in the StatesReadNodeSettings field, and nothing is kept as internals.
 */
package com.bratavan.nodes.openlegaldata.de.operation.statesread;

import com.bratavan.nodes.openlegaldata.de.Utils;
import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObjectSpec;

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

class StatesReadNodeModel extends NodeModel {

    private final static NodeLogger LOGGER = NodeLogger.getLogger(StatesReadNodeModel.class);

    private final StatesReadNodeSettings nodeSettings = new StatesReadNodeSettings();

    protected StatesReadNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {

        ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the node uses the default configuration; otherwise the first port's
        // spec supplies the server URL and the interceptors.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }

        String serverUrl = configPortObjectSpec.getUrl();

        String path = "/states/{id}/";

        // The id is URL-encoded before it is substituted; for id 7 the path becomes /states/7/,
        // which is appended directly to the server URL.
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.id())));

        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        HttpUrl url = urlBuilder.build();

        RequestBody requestBody = null;

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config spec adds its own interceptors before the logging interceptor is registered.
        configPortObjectSpec.addInterceptors(clientBuilder);

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        // BODY level writes full request and response bodies to the debug log, with the value of
        // the Authorization header redacted.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        OkHttpClient client = clientBuilder.build();

        Request.Builder reqBuilder = new Request.Builder();
        reqBuilder.url(url);

        exec.setProgress("Sending request");
        // OkHttp does not accept a request body for GET, which is why requestBody stays null.
        reqBuilder.method("GET", requestBody);

        // The accept header asks the server for the media type chosen in the settings, the same
        // type that is later passed to the mapper.
        reqBuilder.header("accept", getResponseType());

        Request req = reqBuilder.build();

        Call call = client.newCall(req);

        exec.setProgress("Receiving response");
        Response response = call.execute();

        // A non-2xx status fails the node with an IOException that carries the status code and,
        // when it is not empty, the response body text.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String body = response.body().string();
            if (body != null && !body.isEmpty()) {
                message += ": " + body;
            }
            throw new IOException(message);
        }

        // The mapper chosen by the stored result-format identifier builds the output table from
        // the response, using the same response type that was sent in the accept header.
        BufferedDataTable bdt = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObject[] { bdt };
        } else {
            // The config input is passed through unchanged so that downstream nodes can reuse it.
            return new PortObject[] { bdt, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {

        try {
            this.nodeSettings.validateSettings();
        } catch (InvalidSettingsException ex) {
            // The specific validation message is replaced by a generic prompt to configure the
            // node.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The output spec comes from the same mapper and response type that execute uses, so the
        // two must stay consistent.
        DataTableSpec responseDataTableSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseDataTableSpec };
        } else {
            return new PortObjectSpec[] { responseDataTableSpec, inSpecs[0] };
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

    /**
     * Accepts any settings here; checks run later in configure and in the dialog's save.
     */
    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        this.nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

    private String getResponseType() {
        return this.nodeSettings.responseType();
    }

}
