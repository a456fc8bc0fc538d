/*
 * Runs a KNIME node that fetches one tag group by its ID over HTTP GET and turns the reply into a
 * table. configure validates the settings and asks the chosen response mapper for the output spec.
 * execute builds the URL from the config spec's base URL, the encoded ID and the optional
 * sparse-field query values, then sends the request through an OkHttp client that carries the
 * config interceptors plus a debug logger. A successful response goes to the same mapper. When the
 * node has an input port, both methods pass that config object through as a second output, so the
 * port layouts of configure and execute match.
 */
package com.bratavan.nodes.klaviyo.operation.gettaggroup;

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

class GetTagGroupNodeModel extends WebUINodeModel<GetTagGroupNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetTagGroupNodeModel.class);

    protected GetTagGroupNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetTagGroupNodeSettings.class);
    }

    protected GetTagGroupNodeModel(final PortType[] inPortTypes, final PortType[] outPortTypes) {
        super(inPortTypes, outPortTypes, GetTagGroupNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
            final GetTagGroupNodeSettings modelSettings)
            throws Exception {
        // With no input port, a default config spec supplies the server URL and interceptors;
        // otherwise the spec of the first input object is used.
        final var configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT
                : (ConfigPortObjectSpec) inObjects[0].getSpec();

        final var serverUrl = configPortObjectSpec.getUrl();

        String path = "/api/tag-groups/{id}";
        // The ID is encoded as one path segment before substitution, so an ID of abc yields
        // /api/tag-groups/abc appended to the server URL.
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));

        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        if (modelSettings.fieldsTagGroupEnabled) {
            // Each selected field adds its own repeated fields[tag-group] query parameter, so
            // choosing name and exclusive sends two parameters rather than one comma-separated
            // value.
            Arrays.stream(modelSettings.fieldsTagGroup)
                    .forEach(value -> urlBuilder.addQueryParameter("fields[tag-group]", value.text));
        }

        final HttpUrl url = urlBuilder.build();
        final RequestBody requestBody = null;

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

        configPortObjectSpec.addInterceptors(clientBuilder);

        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        // As a network interceptor, the logger sees the request after application interceptors
        // have run; it logs bodies at debug level with the Authorization header masked.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final var client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        requestBuilder.header("accept", modelSettings.getResponseType());
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));

        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        final Response response = call.execute();

        // Any non-2xx status fails the node with an IOException; a 404 with a body becomes
        // "Encountered HTTP status 404: " followed by that body.
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            final var body = response.body();
            final var bodyString = body.string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        final BufferedDataTable outTable = modelSettings.getResponseMapper().getTable(exec, response,
                modelSettings.getResponseType());

        return getNrInPorts() == 0 ? new PortObject[] { outTable } : new PortObject[] { outTable, inObjects[0] };
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final GetTagGroupNodeSettings modelSettings)
            throws InvalidSettingsException {
        modelSettings.validateSettings();

        final DataTableSpec outSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());

        return getNrInPorts() == 0 ? new PortObjectSpec[] { outSpec } : new PortObjectSpec[] { outSpec, inSpecs[0] };
    }

}
