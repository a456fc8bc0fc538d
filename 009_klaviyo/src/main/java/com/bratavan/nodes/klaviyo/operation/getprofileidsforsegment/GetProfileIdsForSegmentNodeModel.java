/*
 * Calls the Klaviyo endpoint that lists the profile relationships of a segment, using a GET
 * request, and turns the reply into a KNIME table. execute reads the connection config from the
 * first input port, or from a default when the node has no input ports. It then builds the URL
 * from the segment id and any enabled query parameters, builds an OkHttp client with the config's
 * interceptors plus a debug logger, and sends the request. A failing status becomes an
 * IOException; otherwise the settings' response mapper builds the table. configure derives the
 * spec from the same mapper, so both methods return the same port layout.
 */
package com.bratavan.nodes.klaviyo.operation.getprofileidsforsegment;

import com.bratavan.nodes.klaviyo.Utils;
import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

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
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;
import org.knime.core.webui.node.impl.WebUINodeConfiguration;
import org.knime.core.webui.node.impl.WebUINodeModel;

/**
 * Node model for the Klaviyo endpoint GET /api/segments/{id}/relationships/profiles.
 */
class GetProfileIdsForSegmentNodeModel extends WebUINodeModel<GetProfileIdsForSegmentNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetProfileIdsForSegmentNodeModel.class);

    protected GetProfileIdsForSegmentNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetProfileIdsForSegmentNodeSettings.class);
    }

    protected GetProfileIdsForSegmentNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, GetProfileIdsForSegmentNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec, GetProfileIdsForSegmentNodeSettings modelSettings) throws Exception {
        // Load config settings.
        final ConfigPortObjectSpec configPortObjectSpec;
            // With no input port, the shared default config supplies both the server URL and the
            // interceptors.
            if (getNrInPorts() == 0) {
                // Default to fall back if no input port is provided.
                configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
            } else {
                configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
            }

        final String serverUrl = configPortObjectSpec.getUrl();

        // Build request URL.
        final String path = "/api/segments/{id}/relationships/profiles".replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
        // The server URL and path are joined as plain text, so a server URL that ends in a slash
        // would give a double slash before "api".
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        // Query parameters.
        if (modelSettings.filterEnabled) {
            // Each parameter is added only when its flag is set, and addQueryParameter
            // percent-encodes both the name and the value, including the brackets in
            // "page[cursor]".
            urlBuilder.addQueryParameter("filter", String.valueOf(modelSettings.filter));
        }

        if (modelSettings.pageCursorEnabled) {
            urlBuilder.addQueryParameter("page[cursor]", String.valueOf(modelSettings.pageCursor));
        }

        if (modelSettings.pageSizeEnabled) {
            urlBuilder.addQueryParameter("page[size]", String.valueOf(modelSettings.pageSize));
        }

        if (modelSettings.sortEnabled) {
            urlBuilder.addQueryParameter("sort", String.valueOf(modelSettings.sort));
        }

        final HttpUrl url = urlBuilder.build();

        // Build request body.
        final RequestBody body = null;

        // Build HTTP client.
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config's interceptors go on the builder before the client is built, so they apply to
        // this call.
        configPortObjectSpec.addInterceptors(clientBuilder);

        final HttpLoggingInterceptor loggingInterceptor =
                new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        // BODY logs the headers and full bodies at debug level, and redacting Authorization keeps
        // the credential value out of that log.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder.build();

        // Build request.
        final Request.Builder requestBuilder = new Request.Builder();
        // The accept value is the same response type later passed to the mapper, so the requested
        // format and the parsing match.
        final Request request = requestBuilder.url(url).method("GET", body)
                .header("accept", modelSettings.getResponseType())
                .header("revision", String.valueOf(modelSettings.revision))
                .build();

        // Send request.
        final Call call = client.newCall(request);

        exec.setProgress("Sending request");
        exec.setProgress("Receiving response");
        // This blocks until a response arrives, and a network failure throws, which fails the
        // node.
        final Response response = call.execute();

        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            // The error body is added to the message, so a 404 with a JSON error body gives
            // "Encountered HTTP status 404: " followed by that JSON.
            String bodyStr = response.body().string();
            if (bodyStr != null && !bodyStr.isEmpty()) {
                message = message + ": " + bodyStr;
            }
            throw new IOException(message);
        }

        // Map response to KNIME data table.
        final BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(
                exec,
                response,
                modelSettings.getResponseType()
        );

        // The config input is forwarded as a second output, matching the spec layout that
        // configure returns.
        if (getNrInPorts() == 0) {
            return new PortObject[]{ responseTable };
        } else {
            return new PortObject[]{ responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inObjects, GetProfileIdsForSegmentNodeSettings modelSettings) throws InvalidSettingsException {
        // Validating here reports bad settings before execution.
        modelSettings.validateSettings();
        final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{ responseSpec, inObjects[0] };
        }
    }
}
