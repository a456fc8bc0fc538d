/*
 * Implements a KNIME node that looks up the flow linked to one flow action by sending a GET to
 * /api/flow-actions/{id}/relationships/flow and turning the reply into a table. configure
 * validates the settings and derives the output spec from the chosen response mapper. execute
 * takes the server URL and interceptors from the optional config input port, builds an OkHttp
 * client with debug logging, sends the request and hands a successful response to that same
 * mapper. With no input port the node uses ConfigPortObjectSpec.DEFAULT and has one output; with
 * one, the config port object is also passed on as a second output.
 */
package com.bratavan.nodes.klaviyo.operation.getflowidforflowaction;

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

class GetFlowIdForFlowActionNodeModel extends WebUINodeModel<GetFlowIdForFlowActionNodeSettings> {

    /**
     * Receives the HTTP exchange lines from the logging interceptor built in execute, at debug
     * level only.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetFlowIdForFlowActionNodeModel.class);

    /**
     * Used when the node is built from a Web UI node configuration; the settings class is handed
     * to the parent so it can load and save GetFlowIdForFlowActionNodeSettings.
     */
    protected GetFlowIdForFlowActionNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetFlowIdForFlowActionNodeSettings.class);
    }

    /**
     * Takes the input and output port types directly; whether an input port exists decides the
     * output layout in both execute and configure.
     */
    protected GetFlowIdForFlowActionNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, GetFlowIdForFlowActionNodeSettings.class);
    }

    /**
     * Sends one request per execution and blocks until the reply arrives; any status outside 200
     * to 299 becomes an IOException, so no table is produced.
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec, final GetFlowIdForFlowActionNodeSettings modelSettings)
            throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            // The first input port must carry a ConfigPortObjectSpec; its URL and interceptors
            // define the target server and any extra request handling.
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }

        final String serverUrl = configPortObjectSpec.getUrl();
        String path = "/api/flow-actions/{id}/relationships/flow";
        // The id is inserted as one path segment through Utils.encodeUrlPathComponent; for an id
        // of abc the path becomes /api/flow-actions/abc/relationships/flow.
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));

        // HttpUrl.parse returns null when the joined string is not a valid http or https URL, so
        // the config URL must be a full base URL.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        final HttpUrl url = urlBuilder.build();
        // A GET carries no body, so null is passed to method below.
        final RequestBody requestBody = null;
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Config interceptors are registered before the logging network interceptor, so the log
        // shows the request after they have run.
        configPortObjectSpec.addInterceptors(clientBuilder);

        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> {
            LOGGER.debug(msg);
        });
        // BODY level logs headers and full bodies of request and response; redacting Authorization
        // keeps that header's value out of the debug log.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        requestBuilder.header("accept", modelSettings.getResponseType());
        // The configured revision travels as a request header, not in the URL.
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));

        final Request request = requestBuilder.build();

        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");

        // Runs synchronously on the execution thread; network failures surface as an IOException
        // from this call.
        final Response response = call.execute();

        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            // For a 404 whose body is not empty, the message reads Encountered HTTP status 404:
            // followed by that body text.
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message = message + ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper chosen in the settings reads the successful response and writes it into a new
        // table through exec.
        final BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());

        // The layout must match configure: only the table without an input port, otherwise the
        // table followed by the unchanged config port object.
        if (getNrInPorts() == 0) {
            return new PortObject[] {
                responseTable
            };
        } else {
            return new PortObject[] {
                responseTable,
                inObjects[0]
            };
        }
    }

    /**
     * Announces output specs without contacting the server; the table spec comes from the same
     * mapper execute uses, so the two stay in step.
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final GetFlowIdForFlowActionNodeSettings modelSettings)
            throws InvalidSettingsException {
        // Runs first so a missing id, revision or format stops configuration with a message naming
        // that field.
        modelSettings.validateSettings();

        final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {
                responseSpec
            };
        } else {
            return new PortObjectSpec[] {
                responseSpec,
                inSpecs[0]
            };
        }
    }
}
