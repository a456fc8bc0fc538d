/*
 * Performs a GET on the config spec's server URL plus "/senders", adding ip and domain query
 * parameters when their flags are set, and converts a successful JSON response into a table via
 * the selected response mapper. loadValidatedSettingsFrom fills nodeSettings, which configure and
 * execute both read. configure validates and returns the mapper's spec without contacting the
 * server. Both methods pass the incoming config on as the second output, and no internal state is
 * saved.
 */
package com.bratavan.nodes.brevo.v3.operation.getsenders;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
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

/**
 * Node model of the "GetSenders" node.
 * Gets the senders of the Brevo account.
 * 
 */
class GetSendersNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetSendersNodeModel.class);

    /**
     * Written only by loadValidatedSettingsFrom and read by configure and execute.
     */
    private final GetSendersNodeSettings nodeSettings = new GetSendersNodeSettings();

    /**
     * Constructor for the node model.
     *
     * @param inPorts  An array containing all input port types.
     * @param outPorts An array containing all output port types.
     */
    protected GetSendersNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

        // Server configuration and path
        final ConfigPortObjectSpec configPortObjectSpec;
        // The factory always creates one input port, so the else branch runs; the DEFAULT branch
        // covers a model built with no inputs.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/senders";

        // HttpUrl.parse returns null for a string that is not a valid http or https URL, in which
        // case newBuilder throws NullPointerException.
        final var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        // Query params
        if (nodeSettings.ipEnabled())
            urlBuilder.addQueryParameter("ip", String.valueOf(nodeSettings.ip()));
        if (nodeSettings.domainEnabled())
            urlBuilder.addQueryParameter("domain", String.valueOf(nodeSettings.domain()));

        // A parameter is added only when its flag is set; String.valueOf turns a null value into
        // the text "null", so an enabled but unset ip sends "?ip=null", and ip "x" with domain
        // disabled gives ".../senders?ip=x".
        final var url = urlBuilder.build();

        // Body params
        final RequestBody requestBody = null;

        // Create client
        final var clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors supplied by the config spec are added before the logging interceptor is
        // attached.
        configPortObjectSpec.addInterceptors(clientBuilder);

        final var loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // BODY level logs headers and bodies at debug; redacting api-key keeps that header's value
        // out of the log.
        loggingInterceptor.redactHeader("api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final var client = clientBuilder.build();

        // Create request
        final var requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        // requestBody is null because OkHttp rejects a body on GET with IllegalArgumentException.
        requestBuilder.method("GET", requestBody);

        // Same media type that is handed to the response mapper, so the requested and parsed
        // formats agree.
        requestBuilder.header("accept", getResponseType());

        final var request = requestBuilder.build();


        // Perform the request
        final var call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Synchronous call; network failures throw IOException, which fails the node execution.
        final Response response = call.execute();

        // For a non-2xx status the body text is appended to the message, e.g. "Encountered HTTP
        // status 401: <body>", and the node fails with that IOException.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final var bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        final var responseTable = nodeSettings.getResponseMapper().getTable(exec, response, this.getResponseType());
        // The returned array must match the output ports; with one input the table comes first and
        // the unchanged config object second.
        if (getNrInPorts() == 0) {
            return new PortObject[]{ responseTable };
        } else {
            return new PortObject[]{ responseTable, inObjects[0] };
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation failure is replaced with a generic message asking the user to configure
        // the node.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The spec comes from settings and the fixed response type alone, so configure never makes
        // a request.
        final var responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{ responseSpec };
        } else {
            return new PortObjectSpec[]{ responseSpec, inSpecs[0] };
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
        // The validateSettings override performs no checks, so values arrive here unchecked;
        // format problems surface later in configure or execute.
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
    }

    /**
     * Single source of the media type for both the accept header and the mapper's spec and table,
     * keeping configure and execute consistent.
     */
    private String getResponseType() {
        return "application/json";
    }
}
