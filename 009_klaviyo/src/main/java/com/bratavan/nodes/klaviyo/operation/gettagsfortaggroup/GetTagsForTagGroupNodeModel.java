/*
 * Fetches the tags of one tag group over HTTP and turns the response into a KNIME table. configure
 * validates the settings and returns the output spec from the chosen response mapper, and execute
 * builds the GET request and sends it. The optional config input port supplies the server URL and
 * the interceptors that add request headers; without it, ConfigPortObjectSpec.DEFAULT is used.
 * When the input port exists, its object is passed through unchanged as a second output, so both
 * methods must keep the same output order.
 */
package com.bratavan.nodes.klaviyo.operation.gettagsfortaggroup;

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

class GetTagsForTagGroupNodeModel extends WebUINodeModel<GetTagsForTagGroupNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetTagsForTagGroupNodeModel.class);

    protected GetTagsForTagGroupNodeModel(WebUINodeConfiguration configuration) {
        super(configuration, GetTagsForTagGroupNodeSettings.class);
    }

    protected GetTagsForTagGroupNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts, GetTagsForTagGroupNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
            GetTagsForTagGroupNodeSettings modelSettings) throws Exception {
        // Without an input port there is no spec to read, so the default server config is used;
        // otherwise the first input's spec must be a ConfigPortObjectSpec or the cast fails.
        ConfigPortObjectSpec configPortObjectSpec = getNrInPorts() == 0 //
                ? ConfigPortObjectSpec.DEFAULT //
                : (ConfigPortObjectSpec) inObjects[0].getSpec();

        String serverUrl = configPortObjectSpec.getUrl();
        // The id is encoded as a path component before it replaces {id}. A null id would become
        // the text "null", which is why configure rejects it first.
        var url = serverUrl //
                + "/api/tag-groups/{id}/tags" //
                .replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));

        var urlBuilder = HttpUrl.parse(url).newBuilder();
        // Each selected field adds its own fields[tag] query parameter, so two entries give two
        // repeated parameters. When the toggle is off, nothing is added, even if the array still
        // holds values.
        if (modelSettings.fieldsTagEnabled)
            Arrays.stream(modelSettings.fieldsTag).forEach(p -> urlBuilder.addQueryParameter("fields[tag]", p.text));

        var builtUrl = urlBuilder.build();
        // OkHttp does not allow a request body with GET, so the body stays null.
        RequestBody body = null;

        var clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        // Logs full request and response bodies at debug level, with the Authorization header
        // value masked. As a network interceptor it sees the request as it is sent, including
        // headers that the config spec's interceptors added.
        var loggingInterceptor = new HttpLoggingInterceptor(s -> LOGGER.debug(s));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        var client = clientBuilder.build();

        var requestBuilder = new Request.Builder();
        requestBuilder.url(builtUrl);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", body);
        // The accept header uses the same media type the mapper is given below, so the table is
        // parsed in the format that was requested.
        requestBuilder.header("accept", modelSettings.getResponseType());
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));

        var call = client.newCall(requestBuilder.build());

        exec.setProgress("Receiving response");
        var response = call.execute();

        // Any status outside 200–299 stops the node with an IOException that carries the code and,
        // when present, the body text from the server.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper picked by resultFormat reads the response and builds the output table.
        var responseTable = modelSettings.getResponseMapper() //
                .getTable(exec, response, modelSettings.getResponseType());

        return //
                getNrInPorts() == 0 //
                        ? new PortObject[] { responseTable } //
                        : new PortObject[] { responseTable, inObjects[0] };
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, GetTagsForTagGroupNodeSettings modelSettings)
            throws InvalidSettingsException {
        modelSettings.validateSettings();
        var responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());

        // The spec array has the same shape as the objects execute returns, so downstream nodes
        // can be configured before the node runs.
        return //
                getNrInPorts() == 0 //
                        ? new PortObjectSpec[] { responseSpec } //
                        : new PortObjectSpec[] { responseSpec, inSpecs[0] };
    }
}
