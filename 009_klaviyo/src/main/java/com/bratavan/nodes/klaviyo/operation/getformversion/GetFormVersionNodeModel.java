/*
 * Sends one HTTP GET for a single form version and turns the reply into a KNIME table. `configure`
 * validates the settings and takes the output table spec from the response mapper that the
 * settings select. `execute` builds the URL and an OkHttp client, sends the request, fails on a
 * non-success status, and lets the same mapper build the table. Connection details come from the
 * optional first input port, or from a default when the node has no input port. When that port
 * exists, its object is passed through as a second output, so `configure` and `execute` must
 * return outputs in the same order.
 */
package com.bratavan.nodes.klaviyo.operation.getformversion;

import com.bratavan.nodes.klaviyo.Utils;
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

class GetFormVersionNodeModel
        extends
            WebUINodeModel<GetFormVersionNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger
            .getLogger(GetFormVersionNodeModel.class);

    /**
     * Constructor for the node model.
     * 
     * @param configuration
     *            The node configuration
     */
    protected GetFormVersionNodeModel(
            final WebUINodeConfiguration configuration) {

        super(configuration, GetFormVersionNodeSettings.class);
    }

    /**
     * Constructor for the node model.
     * 
     * @param inPorts
     *            the input port types
     * @param outPorts
     *            the output port types
     */
    protected GetFormVersionNodeModel(final PortType[] inPorts,
            final PortType[] outPorts) {

        super(inPorts, outPorts, GetFormVersionNodeSettings.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects,
            final ExecutionContext exec,
            final GetFormVersionNodeSettings modelSettings) throws Exception {

        final ConfigPortObjectSpec configPortObjectSpec;
        // Without an input port the default configuration is used; otherwise the first input's
        // spec is cast, which assumes that port carries a ConfigPortObjectSpec.
        if (this.getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        final var serverUrl = configPortObjectSpec.getUrl();

        var path = "/api/form-versions/{id}";
        // The id is encoded as one path segment before it replaces the placeholder;
        // `validateSettings` in `configure` rejects a missing or empty id.
        path = path.replace("{id}", Utils.encodeUrlPathComponent(
                String.valueOf(modelSettings.id)));

        // `HttpUrl.parse` returns null for a string it cannot parse, so an unusable server URL
        // ends here with a NullPointerException.
        final var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        // Each selected field adds its own repeated `fields[form-version]` parameter, for example
        // two entries give two parameters in list order; when the toggle is off the list is
        // ignored even if it holds values.
        if (modelSettings.fieldsFormVersionEnabled) {
            Arrays.stream(modelSettings.fieldsFormVersion).forEach(
                    value -> urlBuilder.addQueryParameter(
                            "fields[form-version]", value.text));
        }
        final var url = urlBuilder.build();

        // The body stays null because OkHttp refuses a request body for GET.
        RequestBody requestBody = null;

        final var clientBuilder = new OkHttpClient().newBuilder();
        // The configuration's interceptors go in as application interceptors, which run before
        // network interceptors, so the logger sees headers they add, with the Authorization value
        // redacted.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final var loggingInterceptor = new HttpLoggingInterceptor(
                msg -> LOGGER.debug(msg));
        // BODY level writes full request and response bodies to the debug log.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final var client = clientBuilder.build();

        final var requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);

        requestBuilder.header("accept", modelSettings.getResponseType());

        requestBuilder.header("revision",
                String.valueOf(modelSettings.revision));

        final var request = requestBuilder.build();

        final var call = client.newCall(request);
        exec.setProgress("Receiving response");

        final var response = call.execute();
        // On a non-2xx status the body text is appended when present, e.g. "Encountered HTTP
        // status 404: {...}", and the IOException fails the node.
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            final var content = response.body().string();
            if (content != null && !content.isEmpty()) {
                message += ": " + content;
            }
            throw new IOException(message);
        }

        final var responseTable = modelSettings.getResponseMapper()
                .getTable(exec, response, modelSettings.getResponseType());

        // The output order matches the specs returned by `configure`.
        if (this.getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
            final GetFormVersionNodeSettings modelSettings)
            throws InvalidSettingsException {

        modelSettings.validateSettings();

        final var responseSpec = modelSettings.getResponseMapper()
                .getSpec(modelSettings.getResponseType());

        if (this.getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }
}
