/*
 * Sends one POST to the custom-metrics endpoint of the server named by the connection spec and
 * turns the reply into a KNIME table. configure validates the settings and asks the chosen
 * response mapper for the output spec. execute builds an OkHttp client, sends the JSON body with
 * accept and revision headers, fails on a non-2xx status and hands the response to the same
 * mapper. When the node has an input port, its object is passed through unchanged as a second
 * output, so both methods return arrays of the same shape.
 */
package com.bratavan.nodes.klaviyo.operation.createcustommetric;

import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.knime.core.data.DataTableSpec;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;
import org.knime.core.webui.node.impl.WebUINodeConfiguration;
import org.knime.core.webui.node.impl.WebUINodeModel;

/**
 * Create custom metric. This is the model implementation of CreateCustomMetricNode.
 *
 */
class CreateCustomMetricNodeModel extends WebUINodeModel<CreateCustomMetricNodeSettings> {
    /**
     * Shared by all instances; the HTTP logging interceptor writes request and response traffic to
     * it at debug level.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(CreateCustomMetricNodeModel.class);

    /**
     * Constructor for the node model.
     * @param configuration
     *            the node configuration
     */
    protected CreateCustomMetricNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, CreateCustomMetricNodeSettings.class);
    }

    /**
     * Constructor for the node model.
     *
     * @param inPorts
     *            the input ports of the node
     * @param outPorts
     *            the output ports of the node
     */
    protected CreateCustomMetricNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, CreateCustomMetricNodeSettings.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
            final CreateCustomMetricNodeSettings modelSettings) throws Exception {
        // Without an input port, the default connection spec supplies the server URL and
        // interceptors. Otherwise the first input's spec is cast, so that port must carry a
        // ConfigPortObjectSpec.
        final ConfigPortObjectSpec configPortObjectSpec = getNrInPorts() == 0 ?
            ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec) inObjects[0].getSpec();
        final var serverUrl = configPortObjectSpec.getUrl();
        final var path = "/api/custom-metrics";
        // The fixed path is joined to the server URL by plain string concatenation before parsing,
        // so the base URL is expected to carry no trailing path of its own.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        final var url = urlBuilder.build();
        // A set body is sent as application/json text. A null body still becomes an empty, untyped
        // request body, because OkHttp refuses a POST without one.
        final var requestBody = modelSettings.body != null
                ? RequestBody.create(modelSettings.body, MediaType.parse("application/json"))
                : RequestBody.create(new byte[0], null);

        final var clientBuilder = new OkHttpClient().newBuilder();
        // The connection spec registers its own interceptors on the builder before the logging
        // interceptor is added.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final var loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep credentials out of the debug log
        loggingInterceptor.redactHeader("Authorization");
        // As a network interceptor it logs each request as it goes on the wire, after application
        // interceptors have run, with full bodies at the BODY level.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final var client = clientBuilder.build();

        final var requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("POST", requestBody);
        // The accept header and the mapper below use the same media type from the settings, so the
        // reply is parsed in the format that was asked for.
        requestBuilder.header("accept", modelSettings.getResponseType());
        // validateSettings in configure has already rejected a null or empty revision before
        // execution reaches this point.
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));
        final var request = requestBuilder.build();
        final var call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocking call on the node's execution thread; network failures surface here as an
        // IOException.
        final var response = call.execute();
        // Any status outside 200 to 299 aborts execution with the status and any response body in
        // the message, e.g. "Encountered HTTP status 400: {...}".
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            var bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        // The mapper chosen by resultFormat converts the successful response into the output
        // table.
        final var responseTable = modelSettings
                .getResponseMapper()
                .getTable(exec, response, modelSettings.getResponseType());

        // With an input port, the incoming connection object is forwarded so later nodes can reuse
        // it.
        return getNrInPorts() == 0 ? new PortObject[] { responseTable } : new PortObject[] { responseTable, inObjects[0] };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
            final CreateCustomMetricNodeSettings modelSettings) throws InvalidSettingsException {
        // Validation runs first so that a blank result format gives a readable settings error
        // instead of the mapper lookup failing.
        modelSettings.validateSettings();
        final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        // Mirrors the port layout returned by execute: response spec first, then the unchanged
        // input spec when there is an input port.
        return getNrInPorts() == 0 ? new PortObjectSpec[]{responseSpec} : new PortObjectSpec[]{responseSpec, inSpecs[0]};
    }
}
