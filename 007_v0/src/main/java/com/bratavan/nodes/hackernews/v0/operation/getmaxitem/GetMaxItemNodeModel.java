/*
 * Sends one HTTP GET for the largest item id and maps the reply into a KNIME table. configure and
 * execute share a port layout: one table output when there is no input port, and the table plus
 * the passed-through input object when there is one. execute finds the server URL from the input
 * spec or a default, appends a fixed path, requests JSON, and hands a successful response to the
 * mapper chosen in the settings.
 */
package com.bratavan.nodes.hackernews.v0.operation.getmaxitem;

import com.bratavan.nodes.hackernews.v0.LicenseChecker;
import com.bratavan.nodes.hackernews.v0.port.ConfigPortObjectSpec;

import java.io.IOException;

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

class GetMaxItemNodeModel extends WebUINodeModel<GetMaxItemNodeSettings> {
    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetMaxItemNodeModel.class);

    protected GetMaxItemNodeModel(WebUINodeConfiguration configuration) {
        super(configuration, GetMaxItemNodeSettings.class);
    }

    protected GetMaxItemNodeModel(PortType[] inputPortTypes, PortType[] outputPortTypes) {
        super(inputPortTypes, outputPortTypes, GetMaxItemNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(
            final PortObject[] inObjects,
            final ExecutionContext exec,
            final GetMaxItemNodeSettings modelSettings
    ) throws Exception {
        // The license check comes first, so a failed check stops the node before any request.
        LicenseChecker.checkLicense();

        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the default spec gives the server URL. Otherwise the first input's
        // spec is cast, which requires a ConfigPortObjectSpec on that port.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        final String serverUrl = configPortObjectSpec.getUrl();

        var path = "/maxitem.json";

        // The path is joined by concatenation alone: a server URL ending in "/v0" yields
        // ".../v0/maxitem.json", and a trailing slash on the server URL would leave two slashes.
        // HttpUrl.parse returns null for text that is not a valid http or https URL.
        final var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        final var url = urlBuilder.build();

        // A GET request in OkHttp must have a null body, which is passed to method below.
        var requestBody = (RequestBody) null;
        var clientBuilder = new OkHttpClient().newBuilder();

        // BODY level logs headers and bodies of both request and response at debug level, as seen
        // on the network.
        var loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        var client = clientBuilder.build();
        var requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);

        requestBuilder.header("accept", getResponseType(modelSettings));

        var request = requestBuilder.build();
        var call = client.newCall(request);
        exec.setProgress("Receiving response");
        // This blocks the calling thread until the response arrives or an IOException is thrown.
        var response = call.execute();

        // A status outside 200–299 fails the node. A 500 with body "error", for example, gives
        // "Encountered HTTP status 500: error", and an empty body adds nothing after the code.
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            var bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper receives the same content type that was sent as the accept header.
        var responseTable = modelSettings.getResponseMapper().getTable(exec, response,
            getResponseType(modelSettings));
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final GetMaxItemNodeSettings modelSettings)
            throws InvalidSettingsException {
        // Validation precedes the mapper lookup, so a missing format yields
        // InvalidSettingsException and not a lookup failure.
        modelSettings.validateSettings();
        var responseSpec = modelSettings.getResponseMapper().getSpec(getResponseType(modelSettings));
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

    /**
     * The settings argument is ignored, so the type is JSON for every call.
     */
    private String getResponseType(final GetMaxItemNodeSettings modelSettings) {
        return "application/json";
    }
}
