/*
 * Requests the segments related to one tag with an HTTP GET and maps the reply to a KNIME table.
 * configure validates the settings and takes the output spec from the selected mapper. execute
 * then builds the request URL from the connection spec and the encoded tag id, runs the call
 * through a freshly built OkHttp client, and passes a successful response to the same mapper. Port
 * handling matches in both methods: without an input port only the table is produced; with one,
 * the incoming connection object is forwarded as a second output.
 */
package com.bratavan.nodes.klaviyo.operation.getsegmentidsfortag;

import com.bratavan.nodes.klaviyo.Utils;
import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

import java.io.IOException;

import okhttp3.HttpUrl;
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

@SuppressWarnings("restriction")
class GetSegmentIdsForTagNodeModel extends WebUINodeModel<GetSegmentIdsForTagNodeSettings> {
    /**
     * The HTTP logging interceptor writes its lines here at debug level.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetSegmentIdsForTagNodeModel.class);

    /**
     * Each constructor gives the settings class to the base class, which loads the settings passed
     * into execute and configure.
     */
    protected GetSegmentIdsForTagNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetSegmentIdsForTagNodeSettings.class);
    }

    protected GetSegmentIdsForTagNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, GetSegmentIdsForTagNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
            final GetSegmentIdsForTagNodeSettings modelSettings) throws Exception {

        // Without an input port the shared default spec provides URL and interceptors; otherwise
        // the first input's spec is cast to ConfigPortObjectSpec.
        ConfigPortObjectSpec configPortObjectSpec;
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        final var serverUrl = configPortObjectSpec.getUrl();
        // The tag id replaces the placeholder only after Utils.encodeUrlPathComponent has encoded
        // it. configure's validation keeps a null id, which String.valueOf would render as "null",
        // out of the path.
        var path = "/api/tags/{id}/relationships/segments";

        // path parameters
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));

        // create URL builder
        final var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        // HttpUrl.parse yields null when the combined text is not an absolute http or https URL,
        // so the spec's URL must be one. No query parameters are set before building.
        final var url = urlBuilder.build();

        // create HTTP client builder, add interceptor for logging and add
        // interceptors
        RequestBody requestBody = null;
        // Built per execution, so the spec's interceptors are applied each time.
        final var clientBuilder = new OkHttpClient().newBuilder();

        configPortObjectSpec.addInterceptors(clientBuilder);

        // Full headers and bodies go to the debug log, with the Authorization header value
        // replaced.
        final var loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final var client = clientBuilder.build();
        final var requestBuilder = new Request.Builder();

        // set URL and method
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        // The body must stay null because OkHttp does not allow GET with a request body.
        requestBuilder.method("GET", requestBody);

        // add default headers
        requestBuilder.header("accept", modelSettings.getResponseType());
        // Sends the revision from the settings, 2025-07-15 by default.
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));

        // build request
        final var request = requestBuilder.build();
        final var call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the server replies; network failures surface as an IOException from this
        // call.
        final var response = call.execute();
        // A status outside 2xx fails the node. The body text is appended to the status only when
        // it is non-empty, as in "Encountered HTTP status 404: " followed by the body.
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            final var responseBody = response.body().string();
            if (responseBody != null && !responseBody.isEmpty()) {
                message += ": " + responseBody;
            }

            throw new IOException(message);
        }

        // The mapper from the settings converts the response into the table whose spec configure
        // already announced.
        final var responseTable = modelSettings.getResponseMapper().getTable(exec, response,
                modelSettings.getResponseType());

        // Keeps the outputs in the same order as configure's specs: the table, then the forwarded
        // connection if present.
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
            final GetSegmentIdsForTagNodeSettings modelSettings) throws InvalidSettingsException {
        // Fails early on an empty id, revision or format, so execute never runs with them.
        modelSettings.validateSettings();

        // Depends only on the selected mapper and the fixed response type, not on any server call.
        final DataTableSpec responseSpec = modelSettings.getResponseMapper()
                .getSpec(modelSettings.getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

}
