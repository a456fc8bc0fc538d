/*
 * Lists the action ids of one flow with an HTTP GET, with optional filter, paging and sort query
 * parameters, and turns the reply into a node output table. execute reads the server URL and
 * interceptors from the config input port when there is one, or from ConfigPortObjectSpec.DEFAULT
 * when the node has no input port. It builds the URL from the flow id and the enabled parameters,
 * then sends the request through an OkHttp client with debug logging. A successful response goes
 * to the mapper selected in the settings. configure validates the settings and returns specs
 * shaped like execute's outputs.
 */
package com.bratavan.nodes.klaviyo.operation.getactionidsforflow;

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

class GetActionIdsForFlowNodeModel extends WebUINodeModel<GetActionIdsForFlowNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetActionIdsForFlowNodeModel.class);

    /**
     * Takes ports from a WebUINodeConfiguration, while the constructor below takes explicit port
     * type arrays; both bind the same settings class.
     */
    protected GetActionIdsForFlowNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetActionIdsForFlowNodeSettings.class);
    }

    protected GetActionIdsForFlowNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, GetActionIdsForFlowNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
            final GetActionIdsForFlowNodeSettings modelSettings) throws Exception {

        final ConfigPortObjectSpec configPortObjectSpec;
        // The cast assumes the first input, when present, carries a ConfigPortObjectSpec; the
        // default instance covers nodes without that port.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        final String serverUrl = configPortObjectSpec.getUrl();

        var path = "/api/flows/{id}/relationships/flow-actions";

        // The flow id is encoded by Utils.encodeUrlPathComponent before being put into the path,
        // so it does not go in as raw text.
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));

        // A null result from HttpUrl.parse, which happens for a malformed server URL, makes
        // newBuilder throw a NullPointerException.
        var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        // Each parameter is added only when its enabled flag is set, and in this order; with only
        // page size enabled at 10 the query carries page[size]=10 alone, query-encoded by OkHttp.
        if (modelSettings.filterEnabled) {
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

        // Left null because OkHttp throws an IllegalArgumentException when a GET request has a
        // body.
        RequestBody requestBody = null;

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);

        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // The Authorization value is replaced in the log output, while the request itself still
        // carries it.
        loggingInterceptor.redactHeader("Authorization");
        // Logging as a network interceptor shows the headers that went out on the wire, including
        // any added by the config interceptors.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");

        // The HTTP method is set after the URL; the builder keeps both until build.
        requestBuilder.method("GET", requestBody);

        requestBuilder.header("accept", modelSettings.getResponseType());
        // String.valueOf turns the revision field into the header value as it stands.
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));

        final Request request = requestBuilder.build();

        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");

        // Synchronous call; connection failures throw IOException and fail the node execution.
        final Response response = call.execute();

        // A non-2xx status ends the node with an IOException whose message gives the code and, if
        // not empty, the error body.
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The accept type is passed again so the mapper parses the body as the media type that was
        // requested.
        final BufferedDataTable responseTable =
            modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());

        // This output shape must stay in step with configure, which returns the response spec and,
        // when there is an input, the input spec.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
            final GetActionIdsForFlowNodeSettings modelSettings) throws InvalidSettingsException {
        // Validation here stops the node before execute when required settings are empty.
        modelSettings.validateSettings();
        final DataTableSpec responseSpec =
            modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

}
