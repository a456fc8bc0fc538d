/*
 * Sends an HTTP DELETE for one environment, named by the settings' id, to the server whose base
 * URL comes from a ConfigPortObjectSpec, and turns the reply into a KNIME table. configure
 * validates the settings and reports the spec the response mapper will produce. execute builds the
 * URL, sets up an OkHttp client with the config's interceptors plus debug logging, sends the
 * request and fails on any non-success status. With an input port, the incoming config object is
 * passed on as a second output so calls can be chained.
 */
package com.bratavan.nodes.runner.operation.deleteenvironment;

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

class DeleteEnvironmentNodeModel extends WebUINodeModel<DeleteEnvironmentNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(DeleteEnvironmentNodeModel.class);

    protected DeleteEnvironmentNodeModel(final WebUINodeConfiguration specification) {
        super(specification, DeleteEnvironmentNodeSettings.class);
    }

    /**
     * The number of input ports given here decides the getNrInPorts branches in execute and
     * configure. Zero ports means the default config is used and the node has a single output.
     */
    protected DeleteEnvironmentNodeModel(final PortType[] inPortTypes, final PortType[] outPortTypes) {
        super(inPortTypes, outPortTypes, DeleteEnvironmentNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
        final DeleteEnvironmentNodeSettings modelSettings) throws Exception {

        final ConfigPortObjectSpec configPortObjectSpec;
        // When there is an input port, its spec must be a ConfigPortObjectSpec or the cast throws
        // ClassCastException.
        if (getNrInPorts() == 0) {

            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;

        } else {

            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();

        }

        String serverUrl = configPortObjectSpec.getUrl();

        String path = "/environment/{id}";

        // The encoded id replaces the placeholder. The path is then appended to the base URL as
        // plain text, so a base URL ending in a slash yields a double slash before environment.
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));

        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        // Parameters
        final HttpUrl url = urlBuilder.build();

        // Body parameters
        RequestBody requestBody = null;

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

        configPortObjectSpec.addInterceptors(clientBuilder);

        // Set logging level
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
        // BODY level writes headers and bodies of each exchange to LOGGER.debug, with the
        // Authorization value redacted. Added as a network interceptor, it sees the request after
        // any application interceptors have changed it.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");

        requestBuilder.method("DELETE", requestBody);
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");

        final Response response = call.execute();

        // Any status outside 200 to 299 becomes an IOException. For example, a 404 with body not
        // found gives "Encountered HTTP status 404: not found", while an empty body leaves only
        // the status.
        if (!response.isSuccessful()) {

            String message = "Encountered HTTP status " + response.code();

            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {

                message += ": " + bodyString;

            }

            throw new IOException(message);

        }

        final BufferedDataTable responseTable =
            modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());

        if (getNrInPorts() == 0) {

            return new PortObject[] {responseTable};

        }

        return new PortObject[] {responseTable, inObjects[0]};

    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
        final DeleteEnvironmentNodeSettings modelSettings) throws InvalidSettingsException {

        // Rejecting a missing id or format here stops the node before execute runs and before
        // getResponseMapper can fail its lookup.
        modelSettings.validateSettings();

        final DataTableSpec responseSpec =
            modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        // These specs must match execute's outputs in length and order: the response table first,
        // then the passed-through config.
        if (getNrInPorts() == 0) {

            return new PortObjectSpec[] {responseSpec};

        }

        return new PortObjectSpec[] {responseSpec, inSpecs[0]};

    }

}
