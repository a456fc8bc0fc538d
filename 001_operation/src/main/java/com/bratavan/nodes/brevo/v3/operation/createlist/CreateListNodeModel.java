/*
 * Sends one POST of the configured JSON body to the list endpoint of the server named by the
 * incoming connection spec, then turns the response into a table through the selected response
 * mapper. configure and execute produce matching outputs: the mapper's spec or table first, and
 * the input connection second. Settings live in a CreateListNodeSettings instance kept in sync
 * through saveSettingsTo and loadValidatedSettingsFrom, and nothing is stored as internals. A
 * response outside the success range ends execution with an IOException carrying the status and
 * body.
 */
package com.bratavan.nodes.brevo.v3.operation.createlist;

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

/**
 * Model implementation of the "Create List" node. Sends the configured JSON body as a POST request to the
 * <code>/contacts/lists</code> endpoint and emits the response as a table, passing the connection through.
 *
 */
class CreateListNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(CreateListNodeModel.class);

    private final CreateListNodeSettings nodeSettings = new CreateListNodeSettings();


    /**
     * Creates a new instance of {@link CreateListNodeModel}.
     *
     * @param inPorts the input port types
     * @param outPorts the output port types
     */
    protected CreateListNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;

        // With no input port, the default spec supplies the server URL; otherwise it comes from
        // the spec of the connection object at index 0.
        if (this.getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }

        final String serverUrl = configPortObjectSpec.getUrl();
        String path = "/contacts/lists";
        // The path is concatenated as plain text onto the spec's URL; HttpUrl.parse returns null
        // when the combined text is not a valid HTTP or HTTPS URL.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        final HttpUrl url = urlBuilder.build();
        RequestBody requestBody = RequestBody.create(new byte[0], null);

        // The body string is sent exactly as stored, labelled application/json, with no JSON
        // parsing or schema check before sending.
        requestBody = RequestBody.create(
                nodeSettings.body(),
                MediaType.parse("application/json")
        );

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The spec adds its own interceptors to the builder before logging is attached.
        configPortObjectSpec.addInterceptors(clientBuilder);

        // Logs the full request and response, headers and bodies, at debug level. As a network
        // interceptor it also sees headers added by the application interceptors, and the value of
        // the api-key header is redacted so it does not reach the log.
        final var loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("api-key");

        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");

        requestBuilder.method("POST", requestBody);

        // The same type drives both the accept header and the mapper's reading of the reply, which
        // keeps the two in agreement.
        requestBuilder.header("accept", this.getResponseType());

        final var request = requestBuilder.build();
        final var call = client.newCall(request);

        exec.setProgress("Receiving response");

        // Blocking call on the execution thread; network failures surface here as IOException.
        final var response = call.execute();

        // isSuccessful covers codes 200 to 299. Anything else, for example 400 with body
        // {"message":"x"}, becomes "Encountered HTTP status 400: {"message":"x"}"; an empty body
        // leaves just the status.
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            final var bodyString = response.body().string();

            if ((bodyString != null) && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }

            throw new IOException(message);
        }

        final var responseTable = this.nodeSettings.getResponseMapper().getTable(exec, response, this.getResponseType());

        // The incoming connection object is returned unchanged as the second output so later nodes
        // can reuse it.
        if (this.getNrInPorts() == 0) {
            return new PortObject[]{ responseTable };
        } else {
            return new PortObject[]{ responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation failure is replaced by one generic message asking the user to configure
        // the node.
        try {
            this.nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }

        // The output spec is known before execution because the mapper derives it from the fixed
        // response type alone.
        final DataTableSpec responseSpec = this.nodeSettings.getResponseMapper().getSpec(this.getResponseType());

        if (this.getNrInPorts() == 0) {
            return new PortObjectSpec[]{ responseSpec };
        } else {
            return new PortObjectSpec[]{ responseSpec, inSpecs[0] };
        }
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        this.nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Performs no checks, so any settings are accepted here and only examined at configure time.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        this.nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

    /**
     * Fixed content type used both to request JSON and to tell the mapper how to read the reply.
     */
    private String getResponseType() {
        return "application/json";
    }
}
