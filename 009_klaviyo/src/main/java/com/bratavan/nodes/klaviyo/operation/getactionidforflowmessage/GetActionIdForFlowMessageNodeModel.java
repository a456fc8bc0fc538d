/*
 * Fetches the flow action linked to a single flow message with one HTTP GET and turns the reply
 * into a node output table. execute reads the server URL and interceptors from the optional config
 * input port, or from ConfigPortObjectSpec.DEFAULT when the node has no input port. It then fills
 * the message id into the path, sends the request with OkHttp and hands a successful response to
 * the mapper picked in the settings. configure validates the same settings and returns the output
 * specs in the same order execute returns its ports, with the config port passed through as the
 * second output when there is one.
 */
package com.bratavan.nodes.klaviyo.operation.getactionidforflowmessage;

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

class GetActionIdForFlowMessageNodeModel extends WebUINodeModel<GetActionIdForFlowMessageNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetActionIdForFlowMessageNodeModel.class);

    /**
     * Used when ports come from a WebUINodeConfiguration, while the constructor below takes
     * explicit port type arrays; both bind the same settings class.
     */
    protected GetActionIdForFlowMessageNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetActionIdForFlowMessageNodeSettings.class);
    }

    protected GetActionIdForFlowMessageNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, GetActionIdForFlowMessageNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
            final GetActionIdForFlowMessageNodeSettings modelSettings) throws Exception {

        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port, the default config supplies the URL and interceptors; otherwise the
        // first input's spec is cast, so that port must carry a ConfigPortObjectSpec.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        final String serverUrl = configPortObjectSpec.getUrl();

        var path = "/api/flow-messages/{id}/relationships/flow-action";

        // The id is passed through Utils.encodeUrlPathComponent before it replaces the
        // placeholder, so it is not inserted into the path as raw text.
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));

        // HttpUrl.parse returns null when serverUrl plus path is not a valid http or https URL,
        // and newBuilder then throws a NullPointerException.
        var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        final HttpUrl url = urlBuilder.build();

        // Stays null because OkHttp rejects a request body on GET with an
        // IllegalArgumentException.
        RequestBody requestBody = null;

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config port adds its interceptors before the logging one, so they are set up first
        // on the builder.
        configPortObjectSpec.addInterceptors(clientBuilder);

        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
        // BODY level writes headers, with the Authorization value hidden, and bodies to the debug log.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        // As a network interceptor it logs the request as actually sent, after application
        // interceptors have changed it.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");

        requestBuilder.method("GET", requestBody);

        // The same media type is passed to the mapper below, so the accept header and the parsing
        // stay in step.
        requestBuilder.header("accept", modelSettings.getResponseType());
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));

        final Request request = requestBuilder.build();

        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");

        // Blocks the executing thread until the response headers arrive; network errors surface as
        // IOException and fail the node.
        final Response response = call.execute();

        // Any non-2xx status fails the node, and the error body is appended when it is not empty,
        // e.g. "Encountered HTTP status 404: {...}".
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        final BufferedDataTable responseTable =
            modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());

        // The output count must match configure: one table alone, or the table followed by the
        // unchanged config port object.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
            final GetActionIdForFlowMessageNodeSettings modelSettings) throws InvalidSettingsException {
        // Runs before any request, so a missing Id, Revision or Result Format stops the node at
        // configure time.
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
