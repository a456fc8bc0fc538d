/*
 * Sends a GET request to /user/me and turns the reply into a node output table. execute takes the
 * server URL and interceptors from the first input port's spec, or from the default config without
 * one. It sends the request with a debug logging interceptor and maps a successful reply with the
 * response mapper picked in the settings. A failing status becomes an IOException. configure
 * validates the settings and builds the output spec from the same mapper. When an input port
 * exists, both methods pass it through as a second output.
 */
package com.bratavan.nodes.runner.operation.getme;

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
 * Node model of the "GetMe" node.
 */
class GetMeNodeModel extends WebUINodeModel<GetMeNodeSettings> {

    /**
     * Receives the request and response lines from the logging interceptor at debug level.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetMeNodeModel.class);

    /**
     * Constructor for the node model.
     */
    protected GetMeNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetMeNodeSettings.class);
    }

    /**
     * The number of input ports set here decides whether a config spec is read and passed through.
     */
    protected GetMeNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, GetMeNodeSettings.class);
    }

    @
    Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec, final GetMeNodeSettings modelSettings)
        throws Exception {

        // Without input ports the default config is used; otherwise the first input must carry a
        // ConfigPortObjectSpec.
        ConfigPortObjectSpec configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        if (getNrInPorts() != 0) {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }

        String serverUrl = configPortObjectSpec.getUrl();

        String path = "/user/me";

        // The path is fixed, so a server URL ending in "/api" gives ".../api/user/me"; parse
        // returns null for a string that is not an http or https URL.
        HttpUrl url = HttpUrl.parse(serverUrl + path);

        // No query parameters are added, so rebuilding leaves the URL as parsed.
        HttpUrl.Builder urlBuilder = url.newBuilder();
        url = urlBuilder.build();

        // create Request Body
        RequestBody requestBody = null;
        // The config's interceptors are added first, then the network logger that masks
        // Authorization in its BODY-level output.
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);

        HttpLoggingInterceptor loggingInterceptor =
            new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();

        // request URL with path & query
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        // GET must carry a null body in OkHttp.
        requestBuilder.method("GET", requestBody);
        // headers
        requestBuilder.header("accept", modelSettings.getResponseType());

        Request request = requestBuilder.build();
        Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        Response response = call.execute();

        // Codes 200 to 299 pass; otherwise the message holds the status and any non-empty body,
        // such as "Encountered HTTP status 401: denied".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper chosen by resultFormat reads the response and builds the table.
        BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        }

        return new PortObject[]{responseTable, inObjects[0]};
    }

    @
    Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
      final GetMeNodeSettings modelSettings) throws InvalidSettingsException {

        // Validation here blocks execution when no result format is set.
        modelSettings.validateSettings();

        DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        }

        return new PortObjectSpec[]{responseSpec, inSpecs[0]};
    }

}
