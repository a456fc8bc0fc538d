/*
 * Sends one GET request for the flow messages of a given flow action and turns the reply into a
 * KNIME table. `configure` validates the settings and reports the output spec of the chosen
 * response mapper. `execute` builds the URL from the connection spec's base URL, the id and the
 * enabled query parameters. It sends the request through an OkHttp client that carries the
 * connection spec's interceptors plus a debug logger, then maps the response. When the node has an
 * input port, that port's config object is passed through as a second output, in both `configure`
 * and `execute`, so specs and objects line up.
 */
package com.bratavan.nodes.klaviyo.operation.getflowactionmessages;

import com.bratavan.nodes.klaviyo.Utils;
import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

import java.io.IOException;
import java.util.Arrays;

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

class GetFlowActionMessagesNodeModel extends WebUINodeModel<GetFlowActionMessagesNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetFlowActionMessagesNodeModel.class);

    protected GetFlowActionMessagesNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetFlowActionMessagesNodeSettings.class);
    }

    protected GetFlowActionMessagesNodeModel(final PortType[] inPortTypes, PortType[] outPortTypes) {
        super(inPortTypes, outPortTypes, GetFlowActionMessagesNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
        final GetFlowActionMessagesNodeSettings modelSettings) throws Exception {
        // With no input port the node falls back to `ConfigPortObjectSpec.DEFAULT`; otherwise the
        // connection settings come from the spec of the object on port 0.
        ConfigPortObjectSpec configPortObjectSpec;
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        String serverUrl = configPortObjectSpec.getUrl();

        @SuppressWarnings("java:S1192")
        String path = "/api/flow-actions/{id}/flow-messages";
        // The id is converted with `String.valueOf` and passed through
        // `Utils.encodeUrlPathComponent` before it replaces the placeholder. For example, id "abc"
        // gives "/api/flow-actions/abc/flow-messages".
        path =
            path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));

        HttpUrl url = HttpUrl.parse(serverUrl + path);
        HttpUrl.Builder httpUrlBuilder = url.newBuilder();

        // Each selected field adds its own repeated `fields[flow-message]` parameter, in array
        // order. An empty array adds none, even when the flag is on.
        if (modelSettings.fieldsFlowMessageEnabled) {
            Arrays.stream(modelSettings.fieldsFlowMessage)
                .forEach(value -> httpUrlBuilder.addQueryParameter("fields[flow-message]", value.text));
        }

        // Each optional parameter is added only when its flag is set. The value goes through
        // `String.valueOf`, so a null string would be sent as "null".
        if (modelSettings.filterEnabled) {
            httpUrlBuilder.addQueryParameter("filter", String.valueOf(modelSettings.filter));
        }

        if (modelSettings.pageCursorEnabled) {
            httpUrlBuilder.addQueryParameter("page[cursor]", String.valueOf(modelSettings.pageCursor));
        }

        if (modelSettings.pageSizeEnabled) {
            httpUrlBuilder.addQueryParameter("page[size]", String.valueOf(modelSettings.pageSize));
        }

        if (modelSettings.sortEnabled) {
            httpUrlBuilder.addQueryParameter("sort", String.valueOf(modelSettings.sort));
        }

        url = httpUrlBuilder.build();
        // A GET carries no body, so null is passed to `method` below.
        RequestBody requestBody = null;

        // create client, request builder, set url and method
        OkHttpClient client = new OkHttpClient();

        // A builder derived from the fresh client collects the interceptors, and the client is
        // rebuilt from it further down.
        OkHttpClient.Builder httpClientBuilder = client.newBuilder();

        // Connection-specific interceptors are registered before the logger is added.
        configPortObjectSpec.addInterceptors(httpClientBuilder);

        HttpLoggingInterceptor logging =
            new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        logging.redactHeader("Authorization");
        // As a network interceptor, the logger sees each request as it goes over the wire. It logs
        // full bodies at debug level and masks the `Authorization` header value.
        httpClientBuilder.addNetworkInterceptor(logging);

        client = httpClientBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);

        // add header parameters
        requestBuilder.header("accept", modelSettings.getResponseType());
        // The `revision` header carries the API revision from the settings; `accept` uses the same
        // media type that is later handed to the mapper.
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));
        Request request = requestBuilder.build();

        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // `execute` is synchronous and blocks until the response arrives or an `IOException` is
        // thrown.
        Response response = call.execute();

        // Check that the response was successful.
        if (!response.isSuccessful()) {
            // Throw exception on HTTP error, including the status code and body (if available).
            String msg = "Encountered HTTP status " + response.code();
            // On a non-2xx status the body is read whole and appended to the message only when it
            // is non-empty, then the node fails with an `IOException`.
            String body = response.body().string();
            if ((body != null) && !body.isEmpty()) {
                msg += ": " + body;
            }
            throw new IOException(msg);
        }

        // The mapper chosen by `resultFormat` turns the successful response into the output table.
        BufferedDataTable responseTable =
            modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());

        // The length of the returned array must match the node's output ports, which is why the
        // pass-through object appears only when an input port exists.
        if (getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        } else {
            return new PortObject[] {responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
        final GetFlowActionMessagesNodeSettings modelSettings) throws InvalidSettingsException {
        // Validation runs first, so a missing id, revision or result format stops the node before
        // any spec is built.
        modelSettings.validateSettings();

        DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        } else {
            return new PortObjectSpec[] {responseSpec, inSpecs[0]};
        }
    }

}
