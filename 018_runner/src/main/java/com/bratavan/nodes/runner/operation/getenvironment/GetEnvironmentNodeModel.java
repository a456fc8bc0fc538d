/*
 * Fetches one environment by id with a GET to /environment/{id} and maps the reply to a table.
 * Connection details come from the optional ConfigPortObjectSpec input, or
 * ConfigPortObjectSpec.DEFAULT without one. The settings provide the id, the accept type and the
 * chosen mapper. execute and configure agree on the outputs: the response table first, then the
 * untouched input config when there is an input port.
 */
package com.bratavan.nodes.runner.operation.getenvironment;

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

class GetEnvironmentNodeModel extends WebUINodeModel<GetEnvironmentNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetEnvironmentNodeModel.class);

    protected GetEnvironmentNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetEnvironmentNodeSettings.class);
    }

    protected GetEnvironmentNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, GetEnvironmentNodeSettings.class);
    }

    @Override
    @SuppressWarnings("java:S3776")
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
            final GetEnvironmentNodeSettings modelSettings) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the default config is used. Otherwise the first input's spec is cast,
        // and anything other than a ConfigPortObjectSpec throws.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/environment/{id}";
        // The id passes through Utils.encodeUrlPathComponent before it replaces the placeholder,
        // so the URL becomes serverUrl + "/environment/" + that result. validateSettings in
        // configure rejects a null id, which keeps String.valueOf from producing "null" here.
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        HttpUrl url = urlBuilder.build();
        RequestBody requestBody = null;
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        // Logs headers and bodies at debug level with Authorization masked. As a network
        // interceptor it sees the request after application interceptors have run.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        // GET must carry no body in OkHttp, so requestBody stays null.
        requestBuilder.method("GET", requestBody);
        requestBuilder.header("accept", modelSettings.getResponseType());
        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        Response response = call.execute();
        // Statuses outside 200–299 raise an IOException. A 404 with body "not found" gives
        // "Encountered HTTP status 404: not found"; an empty body leaves only the status part.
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
        // Mirrors configure: one output without inputs, otherwise the table plus the input config
        // passed through.
        if (getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        } else {
            return new PortObject[] {responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
            final GetEnvironmentNodeSettings modelSettings) throws InvalidSettingsException {
        // Runs first so a missing id or format is reported clearly before getResponseMapper is
        // called.
        modelSettings.validateSettings();
        DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        } else {
            return new PortObjectSpec[] {responseSpec, inSpecs[0]};
        }
    }

}
