/*
 * Deletes one tag group by sending an HTTP DELETE to /api/tag-groups/{id} and turns the response
 * into a KNIME table. configure validates the settings and reports the output spec of the chosen
 * response mapper. execute builds the URL from the connection spec, sends the request through an
 * OkHttp client that carries the spec's interceptors plus a debug logger, and hands a successful
 * response to the same mapper. When the node has an input port, its connection object is passed
 * through unchanged as a second output.
 */
package com.bratavan.nodes.klaviyo.operation.deletetaggroup;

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

class DeleteTagGroupNodeModel extends WebUINodeModel<DeleteTagGroupNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(DeleteTagGroupNodeModel.class);

    protected DeleteTagGroupNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, DeleteTagGroupNodeSettings.class);
    }

    protected DeleteTagGroupNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, DeleteTagGroupNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(
        final PortObject[] inObjects,
        final ExecutionContext exec,
        final DeleteTagGroupNodeSettings modelSettings
    ) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // Without an input port the node uses ConfigPortObjectSpec.DEFAULT for the server URL and
        // interceptors; with one, port 0 must carry a ConfigPortObjectSpec or the cast fails.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)(inObjects[0].getSpec());
        }
        final String serverUrl = configPortObjectSpec.getUrl();

        String path = "/api/tag-groups/{id}";
        // Only the encoded id replaces the placeholder, so for id abc the request goes to the
        // server URL followed by /api/tag-groups/abc, and the builder adds no query parameters.
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        
        final HttpUrl url = urlBuilder.build();

        RequestBody requestBody = null;

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        // Log lines go to the node logger at debug level; BODY level includes headers and bodies,
        // and redactHeader masks the Authorization value.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("DELETE", requestBody);
        // The accept header names the same media type that the mapper is later told to parse, so
        // the request and the parsing stay in step.
        requestBuilder.header("accept", modelSettings.getResponseType());
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        final Response response = call.execute();
        // isSuccessful covers codes 200 to 299. Any other code, for example 404, becomes an
        // IOException reading Encountered HTTP status 404, followed by the body when there is one,
        // so the mapper only ever sees success responses.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            
            throw new IOException(message);
        }
        final BufferedDataTable responseTable = modelSettings.getResponseMapper()
            .getTable(exec, response, modelSettings.getResponseType());

        // Output order matches configure: the response table first, then the unchanged input
        // object when an input port exists.
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(
        final PortObjectSpec[] inSpecs, 
        final DeleteTagGroupNodeSettings modelSettings
    ) throws InvalidSettingsException {
        // Validation runs before the mapper lookup, so an empty result format is reported with a
        // named message instead of failing inside getResponseMapper.
        modelSettings.validateSettings();
        final DataTableSpec responseSpec = modelSettings.getResponseMapper()
            .getSpec(modelSettings.getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }
}
