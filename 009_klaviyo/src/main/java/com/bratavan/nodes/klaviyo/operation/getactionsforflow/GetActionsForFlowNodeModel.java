/*
 * Sends one HTTP GET for the actions of a single flow and turns the reply into a KNIME table.
 * execute takes the server URL and client interceptors from the config port spec, or from a
 * default one when the node has no input port. It builds the path and query from the settings,
 * sends the request with OkHttp, fails on a non-success status and passes the response to the
 * chosen mapper. configure validates the settings and asks the same mapper for the output spec, so
 * both methods give the table first, followed by the passed-through input when there is one.
 */
package com.bratavan.nodes.klaviyo.operation.getactionsforflow;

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

class GetActionsForFlowNodeModel extends WebUINodeModel<GetActionsForFlowNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetActionsForFlowNodeModel.class);

    protected GetActionsForFlowNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetActionsForFlowNodeSettings.class);
    }

    protected GetActionsForFlowNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, GetActionsForFlowNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec, final GetActionsForFlowNodeSettings modelSettings) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the built-in default config is used; otherwise the first input's spec
        // must be a ConfigPortObjectSpec, or the cast fails.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        final String serverUrl = configPortObjectSpec.getUrl();
        String path = "/api/flows/{id}/flow-actions";
        // The id goes through Utils.encodeUrlPathComponent before it replaces the placeholder. For
        // example, id "Ab1" gives /api/flows/Ab1/flow-actions appended to the server URL.
        path = path.replace("{id}",
            Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
        final HttpUrl.Builder urlBuilder =
            HttpUrl.parse(serverUrl + path).newBuilder();

        // Each enabled option adds its query parameter. fields[flow-action] is repeated once per
        // selected value, while the other parameters are added at most once. A disabled option
        // adds nothing to the URL.
        if (modelSettings.fieldsFlowActionEnabled) {
            Arrays.stream(modelSettings.fieldsFlowAction).forEach(value -> urlBuilder.addQueryParameter("fields[flow-action]", value.text));
        }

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

        // A GET carries no body, and OkHttp's Request.Builder.method accepts only a null body for
        // GET.
        RequestBody requestBody = null;

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);

        // Registered as a network interceptor, it logs headers (with the authorization value
        // redacted) and bodies of the request as actually sent, at debug level.
        final HttpLoggingInterceptor loggingInterceptor =
            new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // The accept header uses the same media type that is later passed to the mapper when it
        // parses the response. revision is sent as a header taken from the settings.
        requestBuilder.header("accept", modelSettings.getResponseType());
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));

        final Request request = requestBuilder.build();

        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        final Response response = call.execute();

        // On a non-2xx status the body text, when there is any, is appended to the message, for
        // example "Encountered HTTP status 404: {...}". The node then fails with an IOException
        // and the body is never mapped.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // Only successful responses reach this point, where the mapper chosen by resultFormat
        // builds the output table.
        final BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());

        // When there is an input port, the config object is passed through unchanged as the second
        // output, in the same order that configure declares.
        if (getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        }
        return new PortObject[] {responseTable, inObjects[0]};
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final GetActionsForFlowNodeSettings modelSettings) throws InvalidSettingsException {
        // Settings are validated before the mapper builds the response spec, so a missing required
        // value stops configuration with an InvalidSettingsException.
        modelSettings.validateSettings();
        final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        }
        return new PortObjectSpec[] {responseSpec, inSpecs[0]};
    }

}
