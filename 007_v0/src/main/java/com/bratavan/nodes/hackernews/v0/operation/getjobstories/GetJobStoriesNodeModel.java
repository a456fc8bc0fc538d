/*
 * Sends one HTTP GET for the job stories list and turns the reply into a KNIME table. configure
 * and execute use the same port layout. With no input port there is one table output. With an
 * input port, that input object is also passed through as a second output. execute takes the
 * server URL from the input spec or a default, appends a fixed path, asks for JSON, and gives a
 * successful response to the mapper chosen in the settings.
 */
package com.bratavan.nodes.hackernews.v0.operation.getjobstories;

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

class GetJobStoriesNodeModel extends WebUINodeModel<GetJobStoriesNodeSettings> {
    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetJobStoriesNodeModel.class);

    protected GetJobStoriesNodeModel(WebUINodeConfiguration configuration) {
        super(configuration, GetJobStoriesNodeSettings.class);
    }

    protected GetJobStoriesNodeModel(PortType[] inputPortTypes, PortType[] outputPortTypes) {
        super(inputPortTypes, outputPortTypes, GetJobStoriesNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(
            final PortObject[] inObjects,
            final ExecutionContext exec,
            final GetJobStoriesNodeSettings modelSettings
    ) throws Exception {
        // The license is checked before any network work, so a failed check stops the node before
        // a request is sent.
        LicenseChecker.checkLicense();

        final ConfigPortObjectSpec configPortObjectSpec;
        // Without an input port, the built-in default spec supplies the server URL. Otherwise the
        // first input's spec is cast, which requires that port to carry a ConfigPortObjectSpec.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        final String serverUrl = configPortObjectSpec.getUrl();

        var path = "/jobstories.json";

        // The path is joined by plain string concatenation, so a server URL ending in "/v0" gives
        // ".../v0/jobstories.json" and no slash is added or removed. HttpUrl.parse returns null
        // for text it cannot read as an http or https URL, so the joined string must form one.
        final var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        final var url = urlBuilder.build();

        // OkHttp does not allow a body on GET, hence the explicit null passed to method below.
        var requestBody = (RequestBody) null;
        var clientBuilder = new OkHttpClient().newBuilder();

        // At BODY level, the interceptor writes request and response headers and bodies to the
        // debug log. As a network interceptor, it sees the request as it goes out on the wire.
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
        // The call is synchronous: the thread blocks until a response arrives or the client throws
        // an IOException.
        var response = call.execute();

        // Any status outside 200–299 aborts the node. For example, a 404 with body "not found"
        // becomes "Encountered HTTP status 404: not found", and an empty body leaves only the
        // status.
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            var bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The content type sent in the accept header also tells the mapper how to read the body.
        var responseTable = modelSettings.getResponseMapper().getTable(exec, response,
            getResponseType(modelSettings));
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final GetJobStoriesNodeSettings modelSettings)
            throws InvalidSettingsException {
        // Validation runs before getResponseMapper, so a missing format is reported as
        // InvalidSettingsException and never reaches the lookup.
        modelSettings.validateSettings();
        var responseSpec = modelSettings.getResponseMapper().getSpec(getResponseType(modelSettings));
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

    /**
     * The settings are not read here, so every request asks for JSON and every mapping assumes it.
     */
    private String getResponseType(final GetJobStoriesNodeSettings modelSettings) {
        return "application/json";
    }
}
