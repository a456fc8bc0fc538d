/*
 * Sends a GET request for the log of one run and turns the reply into a node output table. execute
 * takes the server URL and interceptors from the spec of the first input port, or from the default
 * config when the node has no input port. It fills the run id into the path and adds skip and
 * limit only when their toggles are on. A status outside the success range becomes an IOException;
 * any other reply goes to the response mapper picked in the settings. configure validates the
 * settings and builds the output spec from that same mapper. When an input port exists, both
 * methods pass it through as a second output.
 */
package com.bratavan.nodes.runner.operation.getlog;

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

/**
 * Node model of the "GetLog" node.
 */
class GetLogNodeModel extends WebUINodeModel<GetLogNodeSettings> {

    /**
     * The logging interceptor built in execute writes each request and response line to this
     * logger at debug level.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetLogNodeModel.class);

    /**
     * Constructor for the node model.
     */
    protected GetLogNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetLogNodeSettings.class);
    }

    /**
     * The number of input ports set here decides whether execute reads a config spec and whether a
     * second output passes it through.
     */
    protected GetLogNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, GetLogNodeSettings.class);
    }

    @
    Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec, final GetLogNodeSettings modelSettings)
        throws Exception {

        // With no input ports the default config supplies URL and interceptors; otherwise the
        // first input's spec is cast, so that port must carry a ConfigPortObjectSpec.
        ConfigPortObjectSpec configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        if (getNrInPorts() != 0) {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }

        String serverUrl = configPortObjectSpec.getUrl();

        String path = "/run/{id}/log";

        // The id is encoded as a path component before it replaces the placeholder, so id "abc"
        // gives "/run/abc/log"; configure rejects a null or empty id.
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
        // HttpUrl.parse returns null when the joined string is not an http or https URL, and
        // newBuilder below then throws.
        HttpUrl url = HttpUrl.parse(serverUrl + path);

        HttpUrl.Builder urlBuilder = url.newBuilder();
        // Each parameter is added only when its toggle is on; with both on, skip 10 and limit 50
        // the URL ends in "?skip=10&limit=50".
        if (modelSettings.skipEnabled) {
            urlBuilder.addQueryParameter("skip", String.valueOf(modelSettings.skip));
        }

        if (modelSettings.limitEnabled) {
            urlBuilder.addQueryParameter("limit", String.valueOf(modelSettings.limit));
        }

        url = urlBuilder.build();

        // create Request Body
        RequestBody requestBody = null;
        // A fresh client is built on each run, and the config's interceptors are added before the
        // network logging interceptor.
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);

        HttpLoggingInterceptor loggingInterceptor =
            new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        // BODY level logs headers and bodies, and redactHeader masks the Authorization value in
        // that log.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();

        // request URL with path & query
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        // OkHttp requires a null body for GET, which is why requestBody stays null.
        requestBuilder.method("GET", requestBody);
        // headers
        requestBuilder.header("accept", modelSettings.getResponseType());

        Request request = requestBuilder.build();
        Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        // Blocks until the server answers or the call fails with an IOException.
        Response response = call.execute();

        // isSuccessful covers codes 200 to 299; otherwise a 404 with body "not found" gives
        // "Encountered HTTP status 404: not found".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
        // This output layout must match the specs that configure returns.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        }

        return new PortObject[]{responseTable, inObjects[0]};
    }

    @
    Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
      final GetLogNodeSettings modelSettings) throws InvalidSettingsException {

        // Running validation here stops the node before execution when the id or the result format
        // is missing.
        modelSettings.validateSettings();

        DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        }

        return new PortObjectSpec[]{responseSpec, inSpecs[0]};
    }

}
