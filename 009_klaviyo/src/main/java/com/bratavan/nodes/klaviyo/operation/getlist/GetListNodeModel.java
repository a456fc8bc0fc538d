/*
 * Node model that fetches a single list by id over HTTP GET and turns the response into a data
 * table. The connection config comes from the optional first input port, or a default when the
 * node has none. It supplies the server URL and request interceptors. execute builds the URL and
 * client, sends the request, and maps the body through the settings' response mapper. configure
 * predicts the output spec from that same mapper. When an input port exists, its object is
 * forwarded unchanged as a second output.
 */
package com.bratavan.nodes.klaviyo.operation.getlist;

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

class GetListNodeModel extends WebUINodeModel<GetListNodeSettings> {

    /**
     * Receives the HTTP logging interceptor's output at debug level.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetListNodeModel.class);


    protected GetListNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetListNodeSettings.class);
    }

    protected GetListNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, GetListNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, final ExecutionContext exec,
            final GetListNodeSettings modelSettings) throws Exception {

        final ConfigPortObjectSpec configPortObjectSpec;
        // Without an input port the default config is used; otherwise the first input's spec must
        // be a ConfigPortObjectSpec or the cast fails.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        final var serverUrl = configPortObjectSpec.getUrl();
        var path = "/api/lists/{id}";
        // The id is converted to a string and encoded as a path component before it is substituted
        // into the template.
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));

        // HttpUrl.parse returns null for a malformed base URL, so newBuilder would then throw a
        // NullPointerException.
        final var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        // Each enabled option adds one query parameter per array entry, repeating the key. For
        // example, two entries give additional-fields[list] twice. A disabled flag skips its array
        // entirely.
        if (modelSettings.additionalFieldsListEnabled) {
            Arrays.stream(modelSettings.additionalFieldsList).forEach(value ->  {
                urlBuilder.addQueryParameter("additional-fields[list]", value.text);
            });
        }

        if (modelSettings.fieldsFlowEnabled) {
            Arrays.stream(modelSettings.fieldsFlow).forEach(value ->  {
                urlBuilder.addQueryParameter("fields[flow]", value.text);
            });
        }

        if (modelSettings.fieldsListEnabled) {
            Arrays.stream(modelSettings.fieldsList).forEach(value ->  {
                urlBuilder.addQueryParameter("fields[list]", value.text);
            });
        }

        if (modelSettings.fieldsTagEnabled) {
            Arrays.stream(modelSettings.fieldsTag).forEach(value ->  {
                urlBuilder.addQueryParameter("fields[tag]", value.text);
            });
        }

        if (modelSettings.includeEnabled) {
            Arrays.stream(modelSettings.include).forEach(value ->  {
                urlBuilder.addQueryParameter("include", value.text);
            });
        }

        final var url = urlBuilder.build();
        RequestBody requestBody = null;

        final var clientBuilder = new OkHttpClient().newBuilder();
        // Config interceptors go in first, as application interceptors. Logging is added as a
        // network interceptor, so it sees the final wire request.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final var loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        // BODY level logs full request and response bodies, while the Authorization header value
        // is hidden.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final var client = clientBuilder.build();

        final var requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");

        // The body stays null because OkHttp rejects a request body on GET.
        requestBuilder.method("GET", requestBody);

        // The same response type is later passed to the mapper, so the parsing matches the Accept
        // header sent.
        requestBuilder.header("accept", modelSettings.getResponseType());

        requestBuilder.header("revision",String.valueOf(modelSettings.revision));

        final var request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        final var response = call.execute();

        // For non-2xx statuses, the response body text is appended to the exception message when
        // present, for example "Encountered HTTP status 404: {...}".
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            final var bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        final var responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());

        // The output count mirrors the input count, matching the specs returned by configure.
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        }
        return new PortObject[] { responseTable, inObjects[0] };

    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final GetListNodeSettings modelSettings)
            throws InvalidSettingsException {

        // Validation runs first, so invalid settings stop the node before any spec is produced.
        modelSettings.validateSettings();

        final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        }
        return new PortObjectSpec[] { responseSpec, inSpecs[0] };
    }
}
