/*
 * Sends an HTTP DELETE for one tag, named by the Id setting, to the server URL from a
 * configuration port spec, and maps the reply to a table. configure checks the settings and
 * returns the response table spec, followed by the input spec when the node has an input port.
 * execute builds an OkHttp client from the spec's interceptors plus a debug logger, issues the
 * request with a revision header, and throws on a failing status before the response mapper runs.
 * Outputs come in the same order from both methods.
 */
package com.bratavan.nodes.klaviyo.operation.deletetag;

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

/**
 * Node model that deletes a tag via the Klaviyo API.
 */
class DeleteTagNodeModel extends WebUINodeModel<DeleteTagNodeSettings> {

    /**
     * The default logger.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(DeleteTagNodeModel.class);

    /**
     * Constructor for the node model.
     */
    protected DeleteTagNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, DeleteTagNodeSettings.class);
    }

    /**
     * Constructor for the node model with custom port types.
     */
    protected DeleteTagNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, DeleteTagNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
            final DeleteTagNodeSettings modelSettings) throws Exception {

        final ConfigPortObjectSpec configPortObjectSpec;
        // A node without input ports uses ConfigPortObjectSpec.DEFAULT. A node with one reads the
        // spec of input 0, and the cast requires it to be a ConfigPortObjectSpec.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            final PortObject configPortObject = inObjects[0];
            configPortObjectSpec = (ConfigPortObjectSpec) configPortObject.getSpec();
        }
        final String serverUrl = configPortObjectSpec.getUrl();

        String path = "/api/tags/{id}";
        // The id becomes the one path segment after passing through Utils.encodeUrlPathComponent,
        // so id t1 gives /api/tags/t1. An empty or null id is already stopped by validateSettings
        // in configure.
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));

        // HttpUrl.parse returns null if server URL plus path does not form a valid http or https
        // URL, so an invalid URL from the config spec fails here.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        final HttpUrl url = urlBuilder.build();

        final OkHttpClient client;
        final Request request;

        final RequestBody requestBody = null;

        // Each execution builds its own client. The config spec's interceptors go in before the
        // logging interceptor.
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);

        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // BODY-level logging includes headers, so the Authorization value is masked in the debug
        // log.
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");

        // No body is sent; OkHttp allows a null body for DELETE.
        requestBuilder.method("DELETE", requestBody);
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));
        request = requestBuilder.build();

        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        final Response response = call.execute();

        // Any non-2xx status ends execution with an IOException carrying the code and, if not
        // empty, the full response body, for example "Encountered HTTP status 404: B".
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // Reached only for a successful response. The mapper chosen by the Result Format setting
        // builds the output table.
        final BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());

        // With an input port, the incoming configuration object is returned untouched as the
        // second output.
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        }
        return new PortObject[] { responseTable, inObjects[0] };
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
            final DeleteTagNodeSettings modelSettings) throws InvalidSettingsException {

        modelSettings.validateSettings();
        final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        // The returned specs must match the count and order of the port objects that execute
        // returns.
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }
}
