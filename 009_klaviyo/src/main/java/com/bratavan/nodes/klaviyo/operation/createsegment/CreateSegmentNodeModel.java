/*
 * Creates a segment by sending one POST to the segments endpoint of the server given by an
 * optional configuration input port, and maps the reply to a table. configure validates the
 * settings and derives the output spec from the selected mapper. execute builds the URL and an
 * OkHttp client with the port's interceptors and a debug logger, then sends accept and revision
 * headers. A non-success status raises an error; otherwise the response becomes the first output.
 * When an input port exists, its config object is forwarded unchanged as the second output.
 */
package com.bratavan.nodes.klaviyo.operation.createsegment;

import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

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
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;
import org.knime.core.webui.node.impl.WebUINodeConfiguration;
import org.knime.core.webui.node.impl.WebUINodeModel;

class CreateSegmentNodeModel extends WebUINodeModel<CreateSegmentNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(CreateSegmentNodeModel.class);

    protected CreateSegmentNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, CreateSegmentNodeSettings.class);
    }

    protected CreateSegmentNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, CreateSegmentNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec,
            CreateSegmentNodeSettings modelSettings) throws Exception {
        // get context
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the shared default configuration is used. Otherwise port 0 must hold
        // a ConfigPortObjectSpec, or the cast fails.
        if (this.getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = ((ConfigPortObjectSpec) inObjects[0].getSpec());
        }

        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/api/segments";

        // Plain concatenation means a server URL ending in a slash yields a double slash before
        // api. HttpUrl.parse gives null unless the result is an absolute http or https URL.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        final HttpUrl url = urlBuilder.build();

        // build body data
        final RequestBody requestBody = modelSettings.body != null
                ? RequestBody.create(modelSettings.body, MediaType.parse("application/json"))
                : RequestBody.create(new byte[0], null);

        // build client
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

        // The configuration's interceptors are registered before the logger. As a network
        // interceptor, the logger records the request only after every application interceptor has
        // changed it.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor((msg) -> {
	        LOGGER.debug(msg);
        });
        // Full bodies are logged at debug level, with the Authorization header value masked.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();
        // build request
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        // send request
        exec.setProgress("Sending request");
        // A null body setting was turned into an empty byte body above, because OkHttp requires a
        // non-null body for POST.
        requestBuilder.method("POST", requestBody);

        // The accept header and the mapper's response type come from the same getResponseType. The
        // server is thus asked for the media type the mapper is later told to read.
        requestBuilder.header("accept", modelSettings.getResponseType());
        // configure's validateSettings has already rejected a null or empty revision.
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        // Blocks until the server replies; connection failures throw IOException and fail the
        // node.
        final Response response = call.execute();
        // A status outside 200 to 299 fails the node. A non-empty error body is appended, so a 422
        // with body X reads "Encountered HTTP status 422: X".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status %d".formatted(response.code());
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // map response
        final BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
        // Output count follows input count: the config object is handed on only when a port
        // supplied it.
        if (this.getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        } else {
            return new PortObject[] {responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs, CreateSegmentNodeSettings modelSettings)
            throws InvalidSettingsException {
        modelSettings.validateSettings();

        // getSpec receives the same mapper and response type that execute later gives getTable, so
        // configure and execute stay consistent.
        final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if (this.getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        } else {
            return new PortObjectSpec[] {responseSpec, inSpecs[0]};
        }
    }
}
