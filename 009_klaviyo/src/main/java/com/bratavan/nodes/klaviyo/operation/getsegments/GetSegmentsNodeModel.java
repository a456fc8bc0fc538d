/*
 * Sends one GET request to the segments path of the configured server and turns a successful reply
 * into a table. The query string is built only from the optional parameters whose toggle is on in
 * the settings, and the headers carry the fixed media type and the revision. The HTTP client gets
 * the config spec's interceptors first, then a debug logging interceptor. The node may have a
 * config input port; when it does, that port's spec is read and the input object is passed through
 * as a second output, and configure returns the same output shape.
 */
package com.bratavan.nodes.klaviyo.operation.getsegments;

import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;
import org.knime.core.webui.node.impl.WebUINodeConfiguration;
import org.knime.core.webui.node.impl.WebUINodeModel;

class GetSegmentsNodeModel extends WebUINodeModel<GetSegmentsNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetSegmentsNodeModel.class);

    protected GetSegmentsNodeModel(WebUINodeConfiguration configuration) {
        super(configuration, GetSegmentsNodeSettings.class);
    }

    protected GetSegmentsNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts, GetSegmentsNodeSettings.class);
    }

    /**
     * Output 0 is always the mapped response table; output 1 exists only when an input port
     * exists.
     */
    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec, GetSegmentsNodeSettings modelSettings)
            throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input ports a default spec is used; otherwise the first input must carry a
        // ConfigPortObjectSpec, or the cast fails.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        final String serverUrl = configPortObjectSpec.getUrl();

        /*
         * Path and URL
         */
        final var urlString = serverUrl + "/api/segments";

        // The path is simply appended to the server URL, so a trailing slash on the server URL
        // would give a double slash.
        final var requestUrl = HttpUrl.parse(urlString);
        final var urlBuilder = requestUrl.newBuilder();

        /*
         * Query parameters
         */
        if (modelSettings.fieldsFlowEnabled) {
            // Each selected value adds its own repeated parameter: choosing name and status yields
            // fields[flow]=name and fields[flow]=status.
            Arrays.stream(modelSettings.fieldsFlow).forEach(value -> {
            	urlBuilder.addQueryParameter("fields[flow]", value.text);
            });
        }

        if (modelSettings.fieldsSegmentEnabled) {
            Arrays.stream(modelSettings.fieldsSegment).forEach(value -> {
            	urlBuilder.addQueryParameter("fields[segment]", value.text);
            });
        }

        if (modelSettings.fieldsTagEnabled) {
            Arrays.stream(modelSettings.fieldsTag).forEach(value -> {
            	urlBuilder.addQueryParameter("fields[tag]", value.text);
            });
        }

        if (modelSettings.filterEnabled) {
        	// Filter, page cursor and sort are single values sent as given, without any checking
        	// here.
        	urlBuilder.addQueryParameter("filter", String.valueOf(modelSettings.filter));
        }

        if (modelSettings.includeEnabled) {
            Arrays.stream(modelSettings.include).forEach(value -> {
            	urlBuilder.addQueryParameter("include", value.text);
            });
        }

        if (modelSettings.pageCursorEnabled) {
        	urlBuilder.addQueryParameter("page[cursor]", String.valueOf(modelSettings.pageCursor));
        }

        if (modelSettings.sortEnabled) {
        	urlBuilder.addQueryParameter("sort", String.valueOf(modelSettings.sort));
        }


        final var requestUrlWithQuery = urlBuilder.build();

        /*
         * Body
         */
        RequestBody body = null;

        /*
         * Initialize client with interceptors
         */
        final var clientBuilder = new OkHttpClient().newBuilder();
        // The spec's interceptors are added before the logging interceptor, so the log shows the
        // request as they leave it.
        configPortObjectSpec.addInterceptors(clientBuilder);

        /*
         * Add logging interceptor
         */
        final var logging = new HttpLoggingInterceptor(message -> LOGGER.debug(message));

        // BODY level logs headers and full bodies through the node logger at debug level, and the
        // Authorization value is masked in that output.
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        logging.redactHeader("Authorization");

        clientBuilder.addNetworkInterceptor(logging);

        final var client = clientBuilder.build();
        final var requestBuilder = new Request.Builder();

        requestBuilder.url(requestUrlWithQuery);

        exec.setProgress("Sending request");

        // OkHttp rejects a body on GET, which is why body stays null.
        requestBuilder.method("GET", body);
        requestBuilder.header("accept", modelSettings.getResponseType());
        // The revision header comes from settings; validateSettings, run in configure, ensures it
        // is not empty.
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));

        final var request = requestBuilder.build();
        final var call = client.newCall(request);

        exec.setProgress("Receiving response");

        // The call is synchronous and blocks the node's execution until the reply arrives or
        // fails.
        final var response = call.execute();
        if (response.isSuccessful()) {
            final var resultTable = modelSettings.getResponseMapper()
                    .getTable(exec, response, modelSettings.getResponseType());
            if (getNrInPorts() == 0) {
                return new PortObject[] {resultTable};
            } else {
                return new PortObject[] {resultTable, inObjects[0]};
            }
        } else {
            // Any non-2xx reply fails the node, with the body appended when present, e.g.
            // "Encountered HTTP status 404: {...}".
            var errorMessage = "Encountered HTTP status " + response.code();
            final var responseBodyObject = response.body().string();
            if (responseBodyObject != null && !responseBodyObject.isEmpty()) {
                errorMessage += ": " + responseBodyObject;
            }
            throw new IOException(errorMessage);
        }
    }

    /**
     * Settings are validated before the spec is computed, so a missing revision or result format
     * stops the node already at configure time.
     */
    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs, GetSegmentsNodeSettings modelSettings)
            throws InvalidSettingsException {
        modelSettings.validateSettings();

        final var resultSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {resultSpec};
        } else {
            return new PortObjectSpec[] {resultSpec, inSpecs[0]};
        }
    }
}
