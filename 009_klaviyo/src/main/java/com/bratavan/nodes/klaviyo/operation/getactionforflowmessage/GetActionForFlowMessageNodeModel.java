/*
 * Sends one GET request for the action of a single flow message and turns the reply into a KNIME
 * table. execute takes the base URL and interceptors from the connection spec on the optional
 * first input port, or from ConfigPortObjectSpec.DEFAULT when there is no input port. It puts the
 * id into the path, adds any selected sparse-field query parameters, sends the request, and hands
 * the response to the mapper picked in the settings. configure runs the same settings checks and
 * returns specs in the same port order as execute, so downstream nodes see matching specs before
 * execution.
 */
package com.bratavan.nodes.klaviyo.operation.getactionforflowmessage;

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

/**
 * <code>NodeModel</code> for the "GetActionForFlowMessage" node.
 */
@SuppressWarnings("restriction")
class GetActionForFlowMessageNodeModel extends WebUINodeModel<GetActionForFlowMessageNodeSettings> {

    /**
     * Receives the full request and response traffic from the logging interceptor, at debug level
     * only.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetActionForFlowMessageNodeModel.class);

    /**
     * Constructor for the node model.
     */
    protected GetActionForFlowMessageNodeModel(final WebUINodeConfiguration configuration) {
        // Passing the settings class lets the framework create, load and save the settings that
        // execute and configure receive.
        super(configuration, GetActionForFlowMessageNodeSettings.class);
    }

    /**
     * getNrInPorts, checked in execute and configure, decides whether a connection port exists for
     * whatever port types are given here.
     */
    protected GetActionForFlowMessageNodeModel(PortType[] inPortTypes, PortType[] outPortTypes) {
        super(inPortTypes, outPortTypes, GetActionForFlowMessageNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
        final GetActionForFlowMessageNodeSettings modelSettings) throws Exception {
        // When there is an input port, its spec must be a ConfigPortObjectSpec or the cast fails.
        ConfigPortObjectSpec configPortObjectSpec;
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }

        final String serverUrl = configPortObjectSpec.getUrl();
        String path = "/api/flow-messages/{id}/flow-action";
        // The id is run through Utils.encodeUrlPathComponent before it replaces the placeholder,
        // so it fills the single {id} segment.
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));

        // The path is appended to the spec's URL as plain text, and HttpUrl.parse needs the result
        // to be an absolute http or https URL.
        var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // Each selected entry adds its own repeated parameter, so "status" and "created" give
        // fields[flow-action]=status&fields[flow-action]=created after OkHttp's encoding; when the
        // toggle is off, none are sent.
        if (modelSettings.fieldsFlowActionEnabled) {
            Arrays.stream(modelSettings.fieldsFlowAction).forEach(
                v -> urlBuilder.addQueryParameter("fields[flow-action]", v.text));
        }

        final HttpUrl url = urlBuilder.build();

        // Stays null because OkHttp rejects a request body for GET.
        RequestBody requestBody = null;

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The spec's interceptors come first and the logger is added as a network interceptor, so
        // it logs the headers as finally sent while hiding the Authorization value.
        configPortObjectSpec.addInterceptors(clientBuilder);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        requestBuilder.header("accept", modelSettings.getResponseType());
        // The revision setting goes out as a header on every request, with no format check here.
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));

        final Request request = requestBuilder.build();

        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        // Blocks until the server answers or the call throws an IOException.
        final Response response = call.execute();

        // Any non-2xx status fails the node, and a non-empty body is appended, e.g. "Encountered
        // HTTP status 404: {...}".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String responseBody = response.body().string();
            if (responseBody != null && !responseBody.isEmpty()) {
                message += ": " + responseBody;
            }
            throw new IOException(message);
        }

        // The same media type used for the accept header also tells the mapper how to read the
        // body.
        final BufferedDataTable responseTable =
            modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());

        // The response table is always port 0, and the connection object is passed through
        // unchanged as port 1 when present.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs, GetActionForFlowMessageNodeSettings modelSettings)
        throws InvalidSettingsException {
        // Invalid settings stop the node at configure time, before any request is sent.
        modelSettings.validateSettings();
        final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }
}
