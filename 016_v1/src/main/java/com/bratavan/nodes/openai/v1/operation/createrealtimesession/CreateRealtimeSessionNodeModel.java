/*
 * Sends the node's JSON body as a POST to the realtime sessions path of the configured server and
 * turns the reply into a table. Settings arrive through loadValidatedSettingsFrom in the shared
 * nodeSettings object. configure validates them and derives the output spec from the chosen
 * response mapper. execute builds the URL and a fresh OkHttp client, runs the call synchronously
 * and hands a successful response to that same mapper. With an input port, port 0 supplies the
 * connection configuration and is passed through unchanged as the second output.
 */
package com.bratavan.nodes.openai.v1.operation.createrealtimesession;

import com.bratavan.nodes.openai.v1.port.ConfigPortObjectSpec;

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

/**
 * This is the model implementation for POST /realtime/sessions
 *
 */
class CreateRealtimeSessionNodeModel extends NodeModel {

    /**
     * Receives every HTTP log line, at debug level.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(CreateRealtimeSessionNodeModel.class);

    /**
     * Settings member to save settings to file.
     */
    private final CreateRealtimeSessionNodeSettings nodeSettings = new CreateRealtimeSessionNodeSettings();

    /**
     * Constructor for the POST /realtime/sessions.
     */
    protected CreateRealtimeSessionNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the built-in default connection settings apply; otherwise port 0 must
        // carry a ConfigPortObjectSpec, or the cast throws ClassCastException.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        // Setup URL
        final String serverUrl = configPortObjectSpec.getUrl();
        String path = "/realtime/sessions";
        // Base URL and path are joined by plain string concatenation with no slash handling, and
        // the result must be a well-formed http or https URL because HttpUrl.parse returns null
        // otherwise.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        HttpUrl url = urlBuilder.build();

        // Setup body
        RequestBody requestBody = RequestBody.create(new byte[0], null);
        // The body is sent exactly as typed in the dialog and labelled as JSON; nothing here
        // parses or checks it.
        requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));

        // Setup HTTP request
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config spec registers its interceptors on the builder before the client is built; a
        // new client is built on every execution.
        configPortObjectSpec.addInterceptors(clientBuilder);

        // Setup logging interceptor
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor((msg) -> LOGGER.debug(msg));
        // At BASIC level, only the request and response lines are written to the debug log; headers
        // and bodies are not.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        // As a network interceptor, the logger sees the request as it goes out, after any
        // application interceptors have run.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        OkHttpClient client = clientBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");

        requestBuilder.method("POST", requestBody);
        // The accept header and the later mapping both use getResponseType, so the requested
        // format and the parsed format stay the same.
        requestBuilder.header("accept", getResponseType());

        Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the response arrives; a connection failure surfaces as an IOException
        // thrown by execute.
        Response response = call.execute();

        // Throw IOException if service fails
        if (!response.isSuccessful()) {
            // isSuccessful covers status codes 200 to 299. For any other status the message
            // carries the code and, if non-empty, the error body; for example, a 401 with body X
            // gives "Encountered HTTP status 401: X".
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // This is the same mapper configure used for the output spec, so the table matches the
        // declared spec.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // The output order matches configure: the response table first, then the unchanged input
        // object when there is an input port.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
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
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {

        // Any validation failure is replaced by one generic message and its own reason is dropped;
        // validation checks only that a result format is set.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The spec comes from the mapper alone, before any request is made, so it does not depend
        // on the server's reply.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

    /**
     * Fixed to JSON; used for the accept header, the response table and its spec.
     */
    private String getResponseType() {
        return "application/json";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
    }
}
