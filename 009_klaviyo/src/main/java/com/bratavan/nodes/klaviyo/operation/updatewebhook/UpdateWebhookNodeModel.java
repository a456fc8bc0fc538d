/*
 * Sends one PATCH request that updates a webhook, then turns the response into a KNIME table.
 * `configure` checks the settings and returns the output spec. `execute` builds the URL from the
 * server URL and the webhook id, adds the config interceptors and a logging interceptor to an
 * OkHttp client, and sends the call synchronously. Any status outside the success range fails the
 * node with an `IOException`. When the node has an input port, its object is passed through as the
 * second output, so `configure` and `execute` must return the same port layout.
 */
package com.bratavan.nodes.klaviyo.operation.updatewebhook;

import com.bratavan.nodes.klaviyo.Utils;
import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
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

class UpdateWebhookNodeModel extends WebUINodeModel<UpdateWebhookNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(UpdateWebhookNodeModel.class);

    protected UpdateWebhookNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, UpdateWebhookNodeSettings.class);
    }

    protected UpdateWebhookNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, UpdateWebhookNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec, final UpdateWebhookNodeSettings modelSettings)
        throws Exception {

        final ConfigPortObjectSpec configPortObjectSpec;

        // With no input port, `ConfigPortObjectSpec.DEFAULT` supplies the URL and interceptors.
        // Otherwise the spec of the first input is cast, so that port must carry a
        // `ConfigPortObjectSpec`.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }

        final String serverUrl = configPortObjectSpec.getUrl();

        @SuppressWarnings("PMD") final var pathTemplate = "/api/webhooks/{id}";

        // The id is encoded before it replaces the `{id}` placeholder, so a plain id such as `abc`
        // gives the path `/api/webhooks/abc`.
        final var path = pathTemplate.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
        // The server URL and the path are joined by plain string concatenation before parsing, so
        // the server URL supplies the scheme, the host and any base path.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        final HttpUrl requestUrl = urlBuilder.build();

        // The body setting is sent as JSON. OkHttp rejects PATCH without a body, so an empty body
        // with no media type is passed when it is null.
        RequestBody requestBody = modelSettings.body != null
                ? RequestBody.create(modelSettings.body, MediaType.parse("application/json"))
                : RequestBody.create(new byte[0], null);

        // Interceptors from the config spec are added first as application interceptors. The
        // logger is added as a network interceptor, so it sees the request as it finally goes over
        // the wire.
        final var builder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(builder);

        final var loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        // BODY level writes both request and response bodies to the debug log. The Authorization
        // header value is masked.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        builder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient httpClient = builder.build();
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(requestUrl);

        exec.setProgress("Sending request");

        // The `accept` header carries the JSON:API media type that the response mapper also
        // receives. The `revision` header comes straight from the settings.
        requestBuilder.method("PATCH", requestBody);
        requestBuilder.header("accept", modelSettings.getResponseType());
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));

        final Request request = requestBuilder.build();
        final var call = httpClient.newCall(request);

        exec.setProgress("Receiving response");
        // Blocks until the response headers arrive; network failures are thrown from here.
        final var response = call.execute();

        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            // The error body is read in full and appended to the message, so the server's error
            // text ends up in the node's failure message.
            final var responseContent = response.body().string();
            if (responseContent != null && !responseContent.isEmpty()) {
                message += ": " + responseContent;
            }
            throw new IOException(message);
        }

        // The mapper chosen by the result format setting reads the successful response into the
        // output table.
        final var responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        } else {
            return new PortObject[] {responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final UpdateWebhookNodeSettings modelSettings) throws InvalidSettingsException {

        // Missing required settings throw here, before any spec is built, so the node cannot be
        // executed with them.
        modelSettings.validateSettings();

        final var responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        } else {
            return new PortObjectSpec[] {responseSpec, inSpecs[0]};
        }
    }
}
