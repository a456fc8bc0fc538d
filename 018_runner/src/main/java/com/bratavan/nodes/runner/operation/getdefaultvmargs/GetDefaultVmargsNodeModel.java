/*
 * Sends a GET to the server's /environment/vmargs endpoint and turns the reply into a KNIME table.
 * The server URL and client interceptors come from a ConfigPortObjectSpec. That spec is the one on
 * the optional input port, or ConfigPortObjectSpec.DEFAULT when the node has no inputs. configure
 * and execute produce the same port layout: the response table first, then the unchanged input
 * config when an input port exists. The settings supply the optional KNIME version query
 * parameter, the accept type, and the mapper that builds both the table spec and the table.
 */
package com.bratavan.nodes.runner.operation.getdefaultvmargs;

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

class GetDefaultVmargsNodeModel extends WebUINodeModel<GetDefaultVmargsNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetDefaultVmargsNodeModel.class);

    protected GetDefaultVmargsNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetDefaultVmargsNodeSettings.class);
    }

    protected GetDefaultVmargsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, GetDefaultVmargsNodeSettings.class);
    }

    @Override
    @SuppressWarnings("java:S3776")
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
            final GetDefaultVmargsNodeSettings modelSettings) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // With no input port there is no spec to read, so the default config is used. Otherwise
        // the first input's spec must be a ConfigPortObjectSpec, or the cast throws.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/environment/vmargs";
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // The parameter is appended only when the checkbox is on. For example, value v gives
        // .../environment/vmargs?knimeVersion=v, and addQueryParameter percent-encodes v.
        if (modelSettings.knimeVersionEnabled) {
            urlBuilder.addQueryParameter("knimeVersion", String.valueOf(modelSettings.knimeVersion));
        }
        HttpUrl url = urlBuilder.build();
        RequestBody requestBody = null;
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        // Logs full headers and bodies at debug level with the Authorization value masked. As a
        // network interceptor it sees the request as sent, after application interceptors have
        // run.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        // OkHttp rejects a non-null body for GET, so requestBody must stay null here.
        requestBuilder.method("GET", requestBody);
        requestBuilder.header("accept", modelSettings.getResponseType());
        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        Response response = call.execute();
        // Any status outside 200–299 fails the node. A 404 with body "not found" gives
        // "Encountered HTTP status 404: not found"; an empty body leaves only the status.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        BufferedDataTable responseTable =
                modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
        // The output count must match the spec array configure returns for the same port setup.
        if (getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        } else {
            return new PortObject[] {responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
            final GetDefaultVmargsNodeSettings modelSettings) throws InvalidSettingsException {
        // Runs before getResponseMapper, so a missing format raises this readable error rather
        // than a NoSuchElementException from the lookup.
        modelSettings.validateSettings();
        DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        } else {
            return new PortObjectSpec[] {responseSpec, inSpecs[0]};
        }
    }

}
