/*
 * Fetches one flow message by id over HTTP and turns the reply into a KNIME table. The execute
 * method builds the URL from the server URL in the config port spec (or the defaults when there is
 * no input port) and the id, and adds repeated query parameters for each enabled group. It then
 * sends a GET request through an OkHttp client set up by that spec and hands a successful response
 * to the selected response mapper. The configure method validates the settings and asks the same
 * mapper for the output spec. When an input port exists, its object or spec is passed through as a
 * second output in both methods, so the two always return matching port layouts.
 */
package com.bratavan.nodes.klaviyo.operation.getflowmessage;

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
 * Node model of the "Get Flow Message" node.
 */
class GetFlowMessageNodeModel extends WebUINodeModel<GetFlowMessageNodeSettings> {

    /**
     * Receives the request and response traffic that the logging interceptor in execute writes at
     * debug level.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetFlowMessageNodeModel.class);

    /**
     * Constructor for the node model.
     */
    protected GetFlowMessageNodeModel(final WebUINodeConfiguration configuration) {
        // Passes the settings class so the framework can create, load and save
        // GetFlowMessageNodeSettings for this node.
        super(configuration, GetFlowMessageNodeSettings.class);
    }

    /**
     * Uses explicit port types; the resulting number of input ports decides whether execute reads
     * the config from port 0 or uses ConfigPortObjectSpec.DEFAULT.
     */
    protected GetFlowMessageNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, GetFlowMessageNodeSettings.class);
    }

    /**
     * Steps run in a fixed order: resolve config, build URL, build client, build request, call,
     * then map or fail. An unsuccessful status ends in an IOException, not an empty table.
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
            final GetFlowMessageNodeSettings modelSettings) throws Exception {
        // The first input object's spec is cast to ConfigPortObjectSpec, which supplies both the
        // server URL and the interceptors added below.
        final ConfigPortObjectSpec configPortObjectSpec =
            getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : ((ConfigPortObjectSpec)inObjects[0].getSpec());
        final String serverUrl = configPortObjectSpec.getUrl();
        String path = "/api/flow-messages/{id}";
        // The id goes through Utils.encodeUrlPathComponent before it replaces the {id}
        // placeholder, so the raw id text is never placed in the path unchanged.
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // Each enabled group adds one query parameter per array entry, all under the same key. For
        // example, entries "name" and "channel" give two fields[flow-message] parameters. A
        // disabled group adds nothing, even though its array still holds its default entry.
        if (modelSettings.fieldsFlowActionEnabled) {
            Arrays.stream(modelSettings.fieldsFlowAction)
                .forEach(value -> urlBuilder.addQueryParameter("fields[flow-action]", value.text));
        }
        if (modelSettings.fieldsFlowMessageEnabled) {
            Arrays.stream(modelSettings.fieldsFlowMessage)
                .forEach(value -> urlBuilder.addQueryParameter("fields[flow-message]", value.text));
        }
        if (modelSettings.fieldsTemplateEnabled) {
            Arrays.stream(modelSettings.fieldsTemplate)
                .forEach(value -> urlBuilder.addQueryParameter("fields[template]", value.text));
        }
        if (modelSettings.includeEnabled) {
            Arrays.stream(modelSettings.include).forEach(value -> urlBuilder.addQueryParameter("include", value.text));
        }
        final HttpUrl url = urlBuilder.build();
        // OkHttp rejects a request body for GET, so the body passed to method below must stay
        // null.
        RequestBody requestBody = null;
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config spec adds its interceptors first; the logging interceptor is added after
        // them.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
        // BODY level logs headers and bodies. The Authorization header is redacted, so its value
        // does not appear in the debug log.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        // As a network interceptor, it sees the request as it finally goes out, after the
        // application interceptors have changed it.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();
        final okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // The accept header uses the same media type that the mapper gets, and the revision
        // setting is sent as its own header.
        requestBuilder.header("accept", modelSettings.getResponseType());
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the response headers arrive; the mapper or the error path then reads the
        // body.
        final Response response = call.execute();
        // isSuccessful holds for status codes 200 to 299; any other code takes the error branch.
        if (response.isSuccessful()) {
            final BufferedDataTable responseTable =
                modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
            // The output order matches configure: the response table first, then the incoming
            // config object when there is one.
            return getNrInPorts() == 0 ? new PortObject[]{responseTable}
                : new PortObject[]{responseTable, inObjects[0]};
        } else {
            // For example, status 404 with body "not found" gives "Encountered HTTP status 404:
            // not found". With an empty body, the message stops after the code.
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
    }

    /**
     * Returns specs in the same layout that execute returns objects, so downstream nodes see the
     * column spec before the request runs.
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final GetFlowMessageNodeSettings modelSettings)
            throws InvalidSettingsException {
        // Validation runs before the mapper is looked up, so a missing id, revision or result
        // format stops configuration with a readable message.
        modelSettings.validateSettings();
        final DataTableSpec responseSpec =
            modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        return getNrInPorts() == 0 ? new PortObjectSpec[]{responseSpec} : new PortObjectSpec[]{responseSpec, inSpecs[0]};
    }

}
