/*
 * Sends one HTTP GET to /threads/{thread_id}/messages/{message_id} on the base URL taken from an
 * optional config input port, and turns the JSON reply into a table. configure validates the
 * settings and gets the output spec from the chosen response mapper. execute builds an OkHttp
 * client with the port's interceptors and a body-level debug logger, sends the request, and hands
 * a successful response to that same mapper. When an input port exists, its object passes through
 * unchanged as a second output, so the port count sets the shape of both the spec array and the
 * result array.
 */
package com.bratavan.nodes.openai.v1.operation.getmessage;

import com.bratavan.nodes.openai.v1.Utils;
import com.bratavan.nodes.openai.v1.port.ConfigPortObjectSpec;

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

class GetMessageNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetMessageNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom, read by configure and execute, and written back by
     * saveSettingsTo.
     */
    private final GetMessageNodeSettings nodeSettings = new GetMessageNodeSettings();

    protected GetMessageNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {

        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port, the built-in default spec supplies the URL and interceptors;
        // otherwise the cast expects the first input to carry a ConfigPortObjectSpec.
        if (this.getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        String serverUrl = configPortObjectSpec.getUrl();

        // Each id goes through Utils.encodeUrlPathComponent before it replaces its placeholder;
        // String.valueOf would turn a null id into the text null.
        String path = "/threads/{thread_id}/messages/{message_id}";
        path = path.replace("{thread_id}", Utils.encodeUrlPathComponent(String.valueOf(this.nodeSettings.threadId())));
        path = path.replace("{message_id}", Utils.encodeUrlPathComponent(String.valueOf(this.nodeSettings.messageId())));

        // HttpUrl.parse returns null for a string it cannot parse, which makes newBuilder throw a
        // NullPointerException.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        HttpUrl url = urlBuilder.build();

        // OkHttp rejects a body on GET, so this stays null.
        RequestBody requestBody = null;
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config spec adds its own interceptors. The logger is added as a network interceptor,
        // so it sees the request as sent, headers from those interceptors included; that is why
        // Authorization is redacted.
        configPortObjectSpec.addInterceptors(clientBuilder);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor((logLine) -> LOGGER.debug(logLine));
        // BODY level logs headers and full bodies, at debug level only.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep credentials out of the debug log
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // The same media type is passed to the mapper below, so the Accept header and the parsing
        // agree.
        requestBuilder.header("accept", this.getResponseType());
        requestBuilder.header("OpenAI-Beta", String.valueOf(this.nodeSettings.openAIBeta()));
        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        Response response = call.execute();

        // On a non-2xx status, the response body text is appended to the error when it is
        // non-empty, e.g. "Encountered HTTP status 404: {...}".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message = message + ": " + bodyString;
            }
            throw new IOException(message);
        }

        // Built with the same mapper and media type as configure's spec, so the table matches the
        // announced columns.
        BufferedDataTable responseTable = this.nodeSettings.getResponseMapper().getTable(exec, response, this.getResponseType());

        if (this.getNrInPorts() == 0) {
            return new PortObject[]{ responseTable };
        } else {
            return new PortObject[]{ responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {

        // Any specific validation message is replaced by one generic prompt.
        try {
            this.nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The spec comes from settings alone; no request is made at configure time.
        DataTableSpec responseSpec = this.nodeSettings.getResponseMapper().getSpec(this.getResponseType());

        if (this.getNrInPorts() == 0) {
            return new PortObjectSpec[]{ responseSpec };
        } else {
            return new PortObjectSpec[]{ responseSpec, inSpecs[0] };
        }
    }

    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {

        // nothing to do
    }

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {

        // nothing to do
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {

        this.nodeSettings.saveSettingsTo(settings);
    }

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

    /**
     * A fixed JSON type used for the Accept header, the output spec and table building.
     */
    private String getResponseType() {
        return "application/json";
    }
}
