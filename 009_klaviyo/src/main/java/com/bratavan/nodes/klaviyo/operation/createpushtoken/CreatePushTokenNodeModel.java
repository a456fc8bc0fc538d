/*
 * Sends one POST to the push-token endpoint of the server named by an optional configuration input
 * port and turns the reply into a table. configure checks the settings and predicts the output
 * specs from the chosen response mapper. execute builds the URL, an OkHttp client carrying the
 * port's interceptors plus a debug logger, and a request with a revision header. It then either
 * fails on a non-success status or hands the response to the mapper. The output ports mirror the
 * input: with no input port only the table is returned, otherwise the incoming config object is
 * passed through as a second output.
 */
package com.bratavan.nodes.klaviyo.operation.createpushtoken;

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

class CreatePushTokenNodeModel extends WebUINodeModel<CreatePushTokenNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(CreatePushTokenNodeModel.class);

    protected CreatePushTokenNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, CreatePushTokenNodeSettings.class);
    }

    protected CreatePushTokenNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, CreatePushTokenNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec,
            CreatePushTokenNodeSettings modelSettings) throws Exception {
        // get context
        final ConfigPortObjectSpec configPortObjectSpec;
        // Without an input port the node falls back to the shared default configuration. With one,
        // port 0 must carry a ConfigPortObjectSpec, or the cast throws ClassCastException.
        if (this.getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = ((ConfigPortObjectSpec) inObjects[0].getSpec());
        }

        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/api/push-tokens";

        // The path is appended by plain string concatenation, so a server URL ending in a slash
        // gives a double slash before api. HttpUrl.parse returns null for anything that is not an
        // absolute http or https URL.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        final HttpUrl url = urlBuilder.build();

        // build body data
        final RequestBody requestBody = modelSettings.body != null
                ? RequestBody.create(modelSettings.body, MediaType.parse("application/json"))
                : RequestBody.create(new byte[0], null);

        // build client
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

        // The configuration's interceptors are added first. The logger is registered as a network
        // interceptor, so it sees the request only after all application interceptors have run.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor((msg) -> {
	        LOGGER.debug(msg);
        });
        // BODY level writes full request and response bodies to the debug log, and the
        // Authorization header value is masked so credentials stay out of it.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();
        // build request
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        // send request
        exec.setProgress("Sending request");
        // OkHttp refuses a POST without a body. That is why a null body setting becomes an empty
        // byte body with no content type rather than null.
        requestBuilder.method("POST", requestBody);

        // validateSettings, run in configure, rejects a null or empty revision before the node can
        // execute.
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        // Blocks until the server answers; network failures surface as IOException and fail the
        // node.
        final Response response = call.execute();
        // Any status outside 200 to 299 fails the node. A non-empty error body is appended, so a
        // 400 with body X reads "Encountered HTTP status 400: X".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status %d".formatted(response.code());
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // map response
        final BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
        // Passes the config port object on unchanged so further nodes can reuse the same URL and
        // interceptors.
        if (this.getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        } else {
            return new PortObject[] {responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs, CreatePushTokenNodeSettings modelSettings)
            throws InvalidSettingsException {
        modelSettings.validateSettings();

        // Uses the same mapper and response type that execute passes to getTable, so the predicted
        // spec and the produced table come from one source.
        final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if (this.getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        } else {
            return new PortObjectSpec[] {responseSpec, inSpecs[0]};
        }
    }
}
