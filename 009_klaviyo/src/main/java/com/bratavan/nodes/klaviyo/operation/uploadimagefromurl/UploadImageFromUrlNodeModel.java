/*
 * Sends one POST with the configured JSON body to the service's image endpoint and turns the
 * response into a table. The server URL and extra interceptors come from the input port's
 * ConfigPortObjectSpec, or from ConfigPortObjectSpec.DEFAULT when the node has no input port.
 * configure validates the settings and takes the output spec from the selected response mapper.
 * execute builds the client and request, fails on a non-2xx status and maps the response with that
 * same mapper. With an input port, its spec or object is passed through as a second output after
 * the response.
 */
package com.bratavan.nodes.klaviyo.operation.uploadimagefromurl;

import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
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

class UploadImageFromUrlNodeModel extends WebUINodeModel<UploadImageFromUrlNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(UploadImageFromUrlNodeModel.class);

    /**
     * Takes the port layout from a WebUINodeConfiguration; both constructors bind the settings
     * class.
     */
    protected UploadImageFromUrlNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, UploadImageFromUrlNodeSettings.class);
    }

    protected UploadImageFromUrlNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, UploadImageFromUrlNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
            final UploadImageFromUrlNodeSettings modelSettings) throws Exception {

        final ConfigPortObjectSpec configPortObjectSpec;
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            // The cast expects the first input port to carry a ConfigPortObjectSpec; any other
            // spec type raises ClassCastException.
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        final String serverUrl = configPortObjectSpec.getUrl();
        final String path = "/api/images";

        // The path is appended to the server URL text as it is, so the server URL sets the scheme,
        // host and any base path.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        HttpUrl url = urlBuilder.build();

        // The body setting is sent as JSON. OkHttp rejects a POST without a body, so an empty byte
        // array with no media type is sent when it is null.
        final RequestBody requestBody = modelSettings.body != null
                ? RequestBody.create(modelSettings.body, MediaType.parse("application/json"))
                : RequestBody.create(new byte[0], null);

        // A new client is built on every execution, so interceptors added here apply to this run
        // only.
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

        // set interceptors configured in connection port object
        configPortObjectSpec.addInterceptors(clientBuilder);

        // add logging interceptor for debugging
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
        // BODY level writes request and response lines, headers and bodies to LOGGER at debug
        // level; redactHeader masks the Authorization value in that output.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        // Added as a network interceptor, it runs after any application interceptors and so logs
        // the request as it is sent.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();

        requestBuilder.url(url);

        exec.setProgress("Sending request");
        // The body built above is never null, which a POST needs.
        requestBuilder.method("POST", requestBody);

        // Both headers come from settings; configure's validateSettings requires revision to be
        // non-empty before it is turned into text here.
        requestBuilder.header("accept", modelSettings.getResponseType());
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));

        Request request = requestBuilder.build();

        Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        Response response = call.execute();

        if (!response.isSuccessful()) { // Response code other than 2xx were received
            String message = "Encountered HTTP status " + response.code();
            // The error body is read in full and appended, giving messages such as "Encountered
            // HTTP status 404: {...}".
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // Uses the same mapper and media type as configure, so the table matches the spec
        // announced there.
        final BufferedDataTable responseTable = modelSettings.getResponseMapper()
            .getTable(exec, response, modelSettings.getResponseType());

        // With an input port, its object is passed through after the response table.
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
        final UploadImageFromUrlNodeSettings modelSettings) throws InvalidSettingsException {
        // Stops at configure time when revision or result format is missing.
        modelSettings.validateSettings();

        // Describe the table output of this node.
        final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());

        // With an input port, its spec is passed through after the response spec.
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }
}
