/*
 * Fetches one web feed by its id with a single HTTP GET and turns the response into an output
 * table. The server URL and extra client interceptors come from the config spec on the optional
 * input port, or from the default config when the node has no input port. execute builds the URL
 * and an OkHttp client, sends the request with accept and revision headers, and fails on any
 * non-2xx status. Otherwise it passes the response to the mapper chosen in the settings. configure
 * gives the same port layout: the table spec first, then the input config passed through when an
 * input port exists.
 */
package com.bratavan.nodes.klaviyo.operation.getwebfeed;

import com.bratavan.nodes.klaviyo.Utils;
import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

import java.io.IOException;
import java.util.Arrays;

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
 * Node model of the "GetWebFeed" node.
 *
 */
class GetWebFeedNodeModel extends WebUINodeModel<GetWebFeedNodeSettings> {

    /**
     * Receives the OkHttp request and response log lines at debug level during execution.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetWebFeedNodeModel.class);

    /**
     * Constructor for the node model from a node configuration.
     */
    protected GetWebFeedNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetWebFeedNodeSettings.class);
    }

    /**
     * Constructor for the node model with the given ports.
     */
    protected GetWebFeedNodeModel(final PortType[] inPortTypes, final PortType[] outPortTypes) {
        super(inPortTypes, outPortTypes, GetWebFeedNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
            final GetWebFeedNodeSettings modelSettings) throws Exception {
        // Take config from the input port, or the default one if there is no input
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port, the default config supplies the URL and interceptors; otherwise the
        // first input's spec is cast, so it must be a ConfigPortObjectSpec.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }

        // Copy Url from Config Port Object
        final String serverUrl = configPortObjectSpec.getUrl();

        // Parse URL Components
        var urlTemplate = "/api/web-feeds/{id}";
        // The id is run through Utils.encodeUrlPathComponent before it replaces the placeholder,
        // so the encoded text, not the raw id, becomes part of the path.
        urlTemplate = urlTemplate.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
        // The template is appended to the server URL as plain text, so for id 42 the path ends in
        // /api/web-feeds/42.
        final var urlBuilder = HttpUrl.parse(serverUrl + urlTemplate).newBuilder();
        if (modelSettings.fieldsWebFeedEnabled) {
        	// Each selected field becomes its own repeated query parameter, e.g. name and url give
        	// fields[web-feed]=name and fields[web-feed]=url; when the toggle is off nothing is
        	// sent, even though the array still holds values.
        	Arrays.stream(modelSettings.fieldsWebFeed).forEach(p -> urlBuilder.addQueryParameter("fields[web-feed]", p.text));
        }
        HttpUrl url = urlBuilder.build();

        // Create RequestBody
        RequestBody requestBody = null;
        
        // Prepare Client
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

        // Add interceptors from the config
        configPortObjectSpec.addInterceptors(clientBuilder);

        // Log OkHttp requests and responses at debug level during node execution
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
        // BODY level logs headers and full bodies, so the Authorization value is masked to keep
        // credentials that interceptors may set out of the log.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        // Added as a network interceptor after the config's interceptors, so it logs the request
        // in the form they leave it.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        
        final OkHttpClient client = clientBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");

        // The body stays null because OkHttp rejects a request body for GET.
        requestBuilder.method("GET", requestBody);
        // Add Headers
        requestBuilder.header("accept", modelSettings.getResponseType());
        // The revision header picks the API revision; accept carries the fixed media type from the
        // settings.
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));

        

        // Execute Request
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the response arrives; connection failures surface as IOException and abort
        // execution.
        Response response = call.execute();

        // Throw Error if Request was Unsuccessful
        if (!response.isSuccessful()) {
            // The error message adds the body text when it is non-empty, e.g. "Encountered HTTP
            // status 404: {...}".
            String msg = "Encountered HTTP status " + response.code();
            var body = response.body().string();
            if (body != null && !body.isEmpty()) {
                msg += ": " + body;
            }
            throw new IOException(msg);
        }

        // Parse Response
        final BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response,
            modelSettings.getResponseType());

        // Create Output Objects
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            // The input config object is forwarded unchanged as the second output so later nodes
            // can reuse it.
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    /**
     * Validating here makes a missing id, revision or format fail at configuration time; the table
     * spec depends only on the chosen mapper and media type, not on any response.
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, GetWebFeedNodeSettings modelSettings)
            throws InvalidSettingsException {
        // Validate Settings
        modelSettings.validateSettings();

        // Get Result Specification based on Output Format
        final DataTableSpec responseSpec = modelSettings.getResponseMapper()
            .getSpec(modelSettings.getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }
}
