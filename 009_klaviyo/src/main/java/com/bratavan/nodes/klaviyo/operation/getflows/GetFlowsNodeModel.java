/*
 * Sends one GET request to the flows endpoint and turns the response into a KNIME table.
 * Input-port count is fixed at construction: with no input port the default connection spec is
 * used; with one, its config spec supplies the base URL and HTTP interceptors. execute builds the
 * query string from whichever settings are enabled, runs the request through a client with those
 * interceptors plus debug logging, and hands a successful response to the settings' response
 * mapper. configure asks the same mapper for the output spec, so columns are known before any
 * request is made. When present, the config input is passed through as a second output.
 */
package com.bratavan.nodes.klaviyo.operation.getflows;

import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;
import org.knime.core.webui.node.impl.WebUINodeConfiguration;
import org.knime.core.webui.node.impl.WebUINodeModel;

class GetFlowsNodeModel extends WebUINodeModel<GetFlowsNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetFlowsNodeModel.class);

    protected GetFlowsNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetFlowsNodeSettings.class);
    }

    protected GetFlowsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, GetFlowsNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
        final GetFlowsNodeSettings modelSettings) throws Exception {
        // Without an input port there is no spec to read, so the built-in default supplies the
        // base URL and interceptors.
        var configSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec)inObjects[0].getSpec();
        var baseUrl = configSpec.getUrl();
        var apiPath = "/api/flows";
        // The endpoint path is joined to the base URL by plain string concatenation, so a base URL
        // ending in a slash yields a double slash.
        var urlBuilder = HttpUrl.parse(baseUrl+apiPath).newBuilder();
        // QUERY
        // Fields
        if (modelSettings.fieldsFlowActionEnabled) {
            // Each selected entry adds a separate parameter under the same key. For example, two
            // entries a and b give fields[flow-action]=a&fields[flow-action]=b. The builder
            // percent-encodes the brackets.
            Arrays.stream(modelSettings.fieldsFlowAction).forEach(p -> urlBuilder.addQueryParameter("fields[flow-action]", p.text));
        }
        if (modelSettings.fieldsFlowEnabled) {
            Arrays.stream(modelSettings.fieldsFlow).forEach(p -> urlBuilder.addQueryParameter("fields[flow]", p.text));
        }
        if (modelSettings.fieldsTagEnabled) {
            Arrays.stream(modelSettings.fieldsTag).forEach(p -> urlBuilder.addQueryParameter("fields[tag]", p.text));
        }
        // Filter
        if (modelSettings.filterEnabled) {
            // Every parameter is gated by its own enabled flag; a disabled one is left out of the
            // URL entirely rather than sent empty.
            urlBuilder.addQueryParameter("filter", String.valueOf(modelSettings.filter));
        }
        // Include
        if (modelSettings.includeEnabled) {
            Arrays.stream(modelSettings.include).forEach(p -> urlBuilder.addQueryParameter("include", p.text));
        }
        // Pagination
        if (modelSettings.pageCursorEnabled) {
            urlBuilder.addQueryParameter("page[cursor]", String.valueOf(modelSettings.pageCursor));
        }
        if (modelSettings.pageSizeEnabled) {
            urlBuilder.addQueryParameter("page[size]", String.valueOf(modelSettings.pageSize));
        }
        // Sort
        if (modelSettings.sortEnabled) {
            urlBuilder.addQueryParameter("sort", String.valueOf(modelSettings.sort));
        }
        var httpUrl = urlBuilder.build();

        // BODY
        RequestBody requestBody = null;

        // A fresh client is built for every execution. The connection's interceptors are added
        // before the logging one, which runs as a network interceptor.
        var clientBuilder = new OkHttpClient().newBuilder();
        configSpec.addInterceptors(clientBuilder);
        var httpLoggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
        // BODY level writes request and response headers and bodies to the debug log.
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep credentials out of the debug log
        httpLoggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(httpLoggingInterceptor);
        var client = clientBuilder.build();

        var builder = new Request.Builder();
        builder.url(httpUrl); // URL

        exec.setProgress("Sending request");
        // GET must carry no body, which is why requestBody stays null.
        builder.method("GET", requestBody); // HTTP method
        builder.header("accept", modelSettings.getResponseType()); // response type

        // Header parameters
        builder.header("revision", String.valueOf(modelSettings.revision));

        var request = builder.build();
        var call = client.newCall(request);

        exec.setProgress("Receiving response");
        // Blocks until the response arrives or the call throws.
        var response = call.execute();

        // throw exception on HTTP failure
        if (!response.isSuccessful()) {
            // A failed call becomes, for example, "Encountered HTTP status 404: <body>"; the body
            // part is dropped when empty.
            var exceptionMsg = "Encountered HTTP status " + response.code();
            var body = response.body().string();
            if (body != null && !body.isEmpty()) {
                exceptionMsg += ": "+body;
            }
            throw new IOException(exceptionMsg);
        }

        // The mapper reads the response body using the same response type that was sent in the
        // accept header.
        var table = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());

        // These outputs must match the spec array returned by configure: the table alone, or the
        // table followed by the unchanged config object.
        if (getNrInPorts() == 0) {
            return new PortObject[] { table };
        } else {
            return new PortObject[] { table, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
        final GetFlowsNodeSettings modelSettings) throws InvalidSettingsException {
        modelSettings.validateSettings();

        // No request is made here; the spec comes from the mapper and the response type alone.
        var spec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { spec };
        } else {
            return new PortObjectSpec[] { spec, inSpecs[0] };
        }
    }

}
