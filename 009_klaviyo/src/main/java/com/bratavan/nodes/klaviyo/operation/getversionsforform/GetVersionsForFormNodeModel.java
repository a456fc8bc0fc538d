/*
 * Sends a GET request for the versions of one form and turns the response into a KNIME table. The
 * path and query parameters come from the node settings, and the base URL and any extra client
 * interceptors come from an optional config input port. When that port exists, its object is
 * passed through unchanged as a second output. configure validates the settings and reports output
 * specs with the same port layout that execute returns, so both must branch on getNrInPorts in the
 * same way.
 */
package com.bratavan.nodes.klaviyo.operation.getversionsforform;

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

class GetVersionsForFormNodeModel extends WebUINodeModel<GetVersionsForFormNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetVersionsForFormNodeModel.class);

    /**
     * Used when the framework builds the node from a WebUI configuration, which also defines the
     * ports.
     */
    @SuppressWarnings("unused")
    protected GetVersionsForFormNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetVersionsForFormNodeSettings.class);
    }

    /**
     * Takes explicit port types; whether a config port is present is later read back through
     * getNrInPorts.
     */
    protected GetVersionsForFormNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts, GetVersionsForFormNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
            GetVersionsForFormNodeSettings modelSettings) throws Exception {

        // Determine server URL from optional ConfigPort
        ConfigPortObjectSpec configPortObjectSpec = null;
        // With no input port, the default config spec supplies the server URL and interceptors.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        var serverUrl = configPortObjectSpec.getUrl();

        // Replace path variables
        var path = "/api/forms/{id}/form-versions";
        // The id goes through the path-component encoder before it replaces the placeholder;
        // validateSettings rejects a null or empty id, so the literal text null is not
        // substituted.
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));

        // Build URL with query parameters
        var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        if (modelSettings.fieldsFormVersionEnabled) {
            // Each selected field adds its own repeated parameter; selecting status and created_at
            // gives fields[form-version]=status and fields[form-version]=created_at.
            Arrays.stream(modelSettings.fieldsFormVersion).forEach(value -> {
                urlBuilder.addQueryParameter("fields[form-version]", value.text);
            });
        }
        // Each optional parameter is sent only when its enable flag is set; a stored value is
        // ignored while the flag is off.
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

        var url = urlBuilder.build();

        // Build request body
        final RequestBody requestBody = null;

        // Configure HTTP client, add interceptors from the config port
        var clientBuilder = new OkHttpClient().newBuilder();
        // Config-port interceptors are added first so they act on the request before the logging
        // interceptor sees it.
        configPortObjectSpec.addInterceptors(clientBuilder);

        // Add logging interceptor to client
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
        // BODY level writes full request and response bodies to the debug log, while the
        // Authorization header value is masked.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        // Registered as a network interceptor, so it logs the request as finally sent, including
        // headers added by earlier interceptors.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        var client = clientBuilder.build();

        // Configure request
        var requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        // The body is null because OkHttp rejects a request body for GET.
        requestBuilder.method("GET", requestBody);

        requestBuilder.header("accept", modelSettings.getResponseType());
        // revision selects the API revision the server applies; accept is the fixed JSON:API media
        // type from the settings.
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));

        // Build request
        var request = requestBuilder.build();

        // Send request
        var call = client.newCall(request);
        exec.setProgress("Receiving response");
        var response = call.execute();

        // Any status outside 200–299 fails the node with an IOException carrying the status code
        // and, if present, the body text.
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            // string() reads the whole body and closes it.
            var body = response.body().string();
            if (body != null && !body.isEmpty()) {
                message += ": " + body;
            }
            throw new IOException(message);
        }

        // Process response
        var responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
        // Output order must match configure: the response table first, then the passed-through
        // config port object.
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, GetVersionsForFormNodeSettings modelSettings)
            throws InvalidSettingsException {

        // Validating here makes a missing id, revision or result format fail at configure time
        // instead of during execution.
        modelSettings.validateSettings();

        // Determine output spec
        var resultSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { resultSpec };
        } else {
            return new PortObjectSpec[] { resultSpec, inSpecs[0] };
        }
    }

}
