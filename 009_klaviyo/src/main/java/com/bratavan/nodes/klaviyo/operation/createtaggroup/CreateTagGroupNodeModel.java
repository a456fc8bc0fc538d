/*
 * Creates a tag group by POSTing to "/api/tag-groups" below a configured base URL and returns the
 * reply as a KNIME table. Connection details and interceptors come from the ConfigPortObjectSpec
 * on input port 0, or from ConfigPortObjectSpec.DEFAULT when the node has no input ports. Settings
 * are validated and mapped to an output spec in configure. execute then builds the request from
 * the same settings and maps the reply with the same mapper. A present input object is forwarded
 * unchanged as the second output.
 */
package com.bratavan.nodes.klaviyo.operation.createtaggroup;

import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;
import org.knime.core.webui.node.impl.WebUINodeConfiguration;
import org.knime.core.webui.node.impl.WebUINodeModel;

class CreateTagGroupNodeModel extends WebUINodeModel<CreateTagGroupNodeSettings> {

    /**
     * Destination for the logging interceptor's output, written at debug level and including whole
     * request and response bodies.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(CreateTagGroupNodeModel.class);

    protected CreateTagGroupNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, CreateTagGroupNodeSettings.class);
    }

    /**
     * The input port count given here decides, through getNrInPorts, whether a connection spec is
     * read and whether a second output is produced.
     */
    protected CreateTagGroupNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, CreateTagGroupNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
        final CreateTagGroupNodeSettings modelSettings) throws Exception {
        // Assumes port 0 holds a ConfigPortObjectSpec; another spec type makes this cast throw.
        final var configPortObjectSpec = (getNrInPorts() == 0) ? ConfigPortObjectSpec.DEFAULT
                : (ConfigPortObjectSpec) inObjects[0].getSpec();

        final var urlBuilder = HttpUrl.parse(configPortObjectSpec.getUrl() + "/api/tag-groups").newBuilder();
        final var url = urlBuilder.build();
        // The POST is sent with the body setting as JSON, or without one with an empty payload and
        // no Content-Type.
        final var requestBody = modelSettings.body != null
                ? RequestBody.create(modelSettings.body, MediaType.parse("application/json"))
                : RequestBody.create(new byte[] {}, null);

        final var clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors from the connection spec are registered before logging. As a network
        // interceptor, the logger sees the request in its final form after application
        // interceptors run.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final var logging = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        // BODY level writes headers and full payloads in both directions to the debug log.
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep credentials out of the debug log
        logging.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(logging);
        final var client = clientBuilder.build();

        final var requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        requestBuilder.method("POST", requestBody);
        // Requests the JSON:API media type that the settings report as the response type.
        requestBuilder.header("accept", modelSettings.getResponseType());
        // A null revision would become the text "null" here; configure's validateSettings rejects
        // null or empty values first.
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));

        final var request = requestBuilder.build();
        final var call = client.newCall(request);

        exec.setProgress("Receiving response");
        // Synchronous call; it blocks until a response arrives, and network errors surface as
        // IOException.
        final var response = call.execute();
        // Codes outside 200 to 299 raise an IOException, for example "Encountered HTTP status 400:
        // <body text>". The body part is left off when the body is empty.
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            final var errorBody = response.body().string();
            if (errorBody != null && !errorBody.isEmpty()) {
                message += ": " + errorBody;
            }

            throw new IOException(message);
        }
        // The mapper selected by resultFormat converts the successful response; it is the same
        // mapper that produced the spec in configure.
        final var responseTable = modelSettings.getResponseMapper().getTable(exec, response,
                modelSettings.getResponseType());

        // In case of no input port, simply return the previously evaluated result
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final CreateTagGroupNodeSettings modelSettings)
        throws InvalidSettingsException {
        // Runs before mapper lookup so a missing revision or result format gives a clear
        // InvalidSettingsException.
        modelSettings.validateSettings();
        // The spec is derived from settings alone; no request is made at configure time.
        final var responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());

        // In case of no input port, simply return the previously evaluated result
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

}
