/*
 * Lists executors by sending one GET request to the configured server's "/executor" endpoint and
 * turning the response into a table. execute takes the server settings from the optional config
 * input port, or a default when the node has no inputs. It builds the URL from the enabled query
 * options and sends it through an OkHttp client that carries the config's interceptors plus debug
 * logging. A successful response goes to the mapper chosen in the settings. configure produces the
 * same output layout from specs alone, so both methods must agree on port count and order.
 */
package com.bratavan.nodes.runner.operation.listexecutors;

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

/**
 * The settings class is handed to the superclass so the framework can supply a
 * ListExecutorsNodeSettings instance to execute and configure.
 */
class ListExecutorsNodeModel extends WebUINodeModel<ListExecutorsNodeSettings> {
    private static final NodeLogger LOGGER = NodeLogger.getLogger(ListExecutorsNodeModel.class);

    protected ListExecutorsNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, ListExecutorsNodeSettings.class);
    }

    protected ListExecutorsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, ListExecutorsNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
                            final ListExecutorsNodeSettings modelSettings) throws Exception {
        // get server credentials
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input ports the node runs standalone against ConfigPortObjectSpec.DEFAULT;
        // otherwise port 0 must carry a ConfigPortObjectSpec, and any other spec type fails here
        // with a ClassCastException.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        // build request url
        final var serverUrl = configPortObjectSpec.getUrl();
        final var path = "/executor";

        // Query parameters are added only when their checkbox is on: with sort enabled and
        // "-runCount" chosen the URL ends in "/executor?sort=-runCount", while leaving both q and
        // sort off produces a bare "/executor".
        final var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        if (modelSettings.qEnabled) {
            urlBuilder.addQueryParameter("q", String.valueOf(modelSettings.q));
        }
        if (modelSettings.sortEnabled) {
            urlBuilder.addQueryParameter("sort", String.valueOf(modelSettings.sort));
        }
        final var url = urlBuilder.build();

        // create request body
        final RequestBody requestBody = null;

        // prepare http client
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config spec adds its own interceptors first; the logging interceptor is added
        // afterwards as a network interceptor, which OkHttp runs on the request as actually sent,
        // headers from earlier interceptors included.
        configPortObjectSpec.addInterceptors(clientBuilder);

        // add network loggin interceptor
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // BODY level writes headers and bodies to the debug log; redacting Authorization keeps
        // that header's value out of the log.
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();

        // execute request
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // The accept header comes from getResponseType, the same value later given to the mapper,
        // so the requested format and the parser stay in step.
        requestBuilder.header("accept", modelSettings.getResponseType());

        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        // Blocks this thread until the response arrives or an IOException is thrown.
        final Response response = call.execute();

        // Any status outside 200 to 299 fails the node with an IOException carrying the code and,
        // when non-empty, the body text, e.g. "Encountered HTTP status 404: not found".
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            final var bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        final BufferedDataTable responseTable =
                modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
        // With a config input, that same port object is passed on as the second output after the
        // table; configure returns its specs in the same order.
        if (getNrInPorts() == 0) { // standalone node
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final ListExecutorsNodeSettings modelSettings)
            throws InvalidSettingsException {
        // Validation runs before the mapper lookup, so an empty result format fails with a
        // readable message instead of a lookup error.
        modelSettings.validateSettings();
        final DataTableSpec responseSpec =
                modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if (getNrInPorts() == 0) { // standalone node
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }
}
