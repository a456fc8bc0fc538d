/*
 * Sends one HTTP GET to a configured base URL plus a fixed path and maps the response into a
 * table. The base URL comes from the first input port's config spec, or from a default spec when
 * the node has no inputs. execute builds an OkHttp client with debug-level body logging, requests
 * JSON, turns a non-success status into an IOException and passes the response to the mapper
 * selected in the settings. configure validates the settings and derives the spec from that same
 * mapper. Both return the table first, followed by the passed-through config port when one exists.
 */
package com.bratavan.nodes.hackernews.v0.operation.getshowstories;

import com.bratavan.nodes.hackernews.v0.LicenseChecker;
import com.bratavan.nodes.hackernews.v0.port.ConfigPortObjectSpec;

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
 * Node model of the "GetShowStories" node.
 * Get show stories
 *
 */
@SuppressWarnings("restriction")
class GetShowStoriesNodeModel extends WebUINodeModel<GetShowStoriesNodeSettings> {

    /**
     * Target of the HTTP logging interceptor; messages go out at debug level.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetShowStoriesNodeModel.class );

    protected GetShowStoriesNodeModel(
        final WebUINodeConfiguration configuration) {

        super(configuration, GetShowStoriesNodeSettings.class);
    }

    protected GetShowStoriesNodeModel(final PortType[] inputPortTypes,
        final PortType[] outputPortTypes) {

        super(inputPortTypes, outputPortTypes, GetShowStoriesNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
        final GetShowStoriesNodeSettings modelSettings) throws Exception {
        // Called before the URL and client are built, so no request goes out if it throws.
        LicenseChecker.checkLicense();

        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the default config is used; otherwise the first input's spec is cast
        // to the config spec type, which assumes that port carries one.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        String serverUrl = configPortObjectSpec.getUrl();
        String pathStr = "/showstories.json";

        // Simple concatenation: a base ending in /v0 gives .../v0/showstories.json, and a base
        // with a trailing slash would produce a double slash.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + pathStr).newBuilder();

        HttpUrl url = urlBuilder.build();

        final RequestBody requestBody = null;

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

        // Level BODY logs request and response lines, headers and full bodies. Added as a network
        // interceptor, it sees each request as it goes over the network.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        // The body is null because OkHttp does not allow a body on GET.
        requestBuilder.method("GET", requestBody);
        requestBuilder.header("accept", getResponseType(modelSettings));

        Request request = requestBuilder.build();
        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        // Blocking call; an IOException here covers connection failures, not HTTP error statuses.
        Response response = call.execute();

        // Statuses outside 200–299 abort execution. For example, a 500 with body Oops gives
        // "Encountered HTTP status 500: Oops", and an empty body leaves just the status.
        if (!response.isSuccessful()) {
            String errorMessage = "Encountered HTTP status " + response.code();
            String responseBody = response.body().string();
            if (responseBody != null && !responseBody.isEmpty()) {
                errorMessage += ": " + responseBody;
            }
            throw new IOException(errorMessage);
        }

        // The same media type that went into the accept header tells the mapper how to read the
        // body.
        final BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response, getResponseType(modelSettings));

        // Output arity and order mirror configure: the table alone, or the table followed by the
        // untouched config input.
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable,  inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final GetShowStoriesNodeSettings modelSettings)
            throws InvalidSettingsException {
        modelSettings.validateSettings();

        // Uses the same mapper and media type as execute, so the declared spec matches the
        // produced table.
        final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(getResponseType(modelSettings));

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0]};
        }
    }

    /**
     * Returns one fixed media type whatever the settings hold; the parameter is not read.
     */
    private String getResponseType(GetShowStoriesNodeSettings modelSettings) {

        return "application/json";
    }


}
