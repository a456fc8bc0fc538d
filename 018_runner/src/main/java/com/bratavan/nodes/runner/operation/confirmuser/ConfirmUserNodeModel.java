/*
 * Confirms a user on the server by sending an empty POST to "/user/{id}/confirm", with the id
 * taken from the settings, and maps the JSON reply to a table. The server URL and client
 * interceptors come from the config spec on the optional input port, or from
 * ConfigPortObjectSpec.DEFAULT when there are no inputs. configure checks the settings and
 * predicts the output specs in the same order that execute returns them. With an input port, that
 * port is passed through as the second output.
 */
package com.bratavan.nodes.runner.operation.confirmuser;

import com.bratavan.nodes.runner.Utils;
import com.bratavan.nodes.runner.port.ConfigPortObjectSpec;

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

class ConfirmUserNodeModel extends WebUINodeModel<ConfirmUserNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(ConfirmUserNodeModel.class);

    protected ConfirmUserNodeModel(final WebUINodeConfiguration config) {
        super(config, ConfirmUserNodeSettings.class);
    }

    /**
     * The number of input ports given here selects, through getNrInPorts, between the default
     * config and a config input with a pass-through output.
     */
    protected ConfirmUserNodeModel(final PortType[] inPortTypes, final PortType[] outPortTypes) {
        super(inPortTypes, outPortTypes, ConfirmUserNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inData, final ExecutionContext exec, final ConfirmUserNodeSettings modelSettings) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            // The spec of the first input must be a ConfigPortObjectSpec, or the cast throws
            // ClassCastException.
            configPortObjectSpec = (ConfigPortObjectSpec) inData[0].getSpec();
        }
        final String serverUrl = configPortObjectSpec.getUrl();
        String path = "/user/{id}/confirm";
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        final HttpUrl url = urlBuilder.build();
        // OkHttp requires a non-null body for POST, so an empty byte array with no media type is
        // sent.
        RequestBody body = RequestBody.create(new byte[] {}, null);

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        // Logs the exchange, bodies included, at debug level with the Authorization header hidden.
        // It is added after the config interceptors.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("POST", body);
        requestBuilder.header("accept", modelSettings.getResponseType());
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        final Response response = call.execute();
        // Any status outside 200 to 299 fails the node with the status code, plus the response
        // body text when that text is not empty.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper gets the same media type that was sent as the accept header.
        final BufferedDataTable output = modelSettings.getResponseMapper()
                                                      .getTable(exec, response, modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObject[] { output };
        } else {
            return new PortObject[] { output, inData[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final ConfirmUserNodeSettings modelSettings)
            throws InvalidSettingsException {
        // This runs before the mapper lookup, so an empty id or format fails with a message that
        // names the field.
        modelSettings.validateSettings();
        final DataTableSpec outSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { outSpec };
        } else {
            return new PortObjectSpec[] { outSpec, inSpecs[0] };
        }
    }
}
