/*
 * Runs a single GET request for reviews against a configured server and turns the response into a
 * KNIME table. execute reads the server URL and client interceptors from the optional
 * configuration input, builds the query string from the settings and their enable flags, sends the
 * request through OkHttp with debug logging, and hands a successful response to the settings'
 * response mapper. configure derives the output spec from the same mapper without any network
 * call, so both methods must agree on the mapper and the response type. When an input port exists,
 * its object is passed through unchanged as a second output.
 */
package com.bratavan.nodes.klaviyo.operation.getclientreviews;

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

class GetClientReviewsNodeModel extends WebUINodeModel<GetClientReviewsNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetClientReviewsNodeModel.class);

    protected GetClientReviewsNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetClientReviewsNodeSettings.class);
    }

    protected GetClientReviewsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, GetClientReviewsNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec, final GetClientReviewsNodeSettings modelSettings) throws Exception {
        // With no input ports the node falls back to the default configuration; otherwise the
        // first input's spec must be a ConfigPortObjectSpec, or the cast throws.
        final var configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec) inObjects[0].getSpec();
        final var serverUrl = configPortObjectSpec.getUrl();

        // The path (including path parameters) must be as follows:
        final var path = "/client/reviews";
        // HttpUrl.parse only yields a builder when the server URL followed by the path forms an
        // absolute http or https URL.
        final var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // The company id is always sent, because configure has already required a non-empty value
        // through validateSettings.
        urlBuilder.addQueryParameter("company_id", String.valueOf(modelSettings.companyId));
        if (modelSettings.fieldsReviewEnabled) {
            // Each selected field adds its own repeated fields[review] parameter in array order,
            // so the entries status and rating give two parameters.
            Arrays.stream(modelSettings.fieldsReview).forEach(value -> urlBuilder.addQueryParameter("fields[review]", value.text));
        }
        // Optional parameters are added only while their enable flag is set; a disabled value
        // keeps its content but is not sent.
        if (modelSettings.filterEnabled) {
            urlBuilder.addQueryParameter("filter", String.valueOf(modelSettings.filter));
        }
        if (modelSettings.pageCursorEnabled) {
            urlBuilder.addQueryParameter("page[cursor]", String.valueOf(modelSettings.pageCursor));
        }
        if (modelSettings.pageSizeEnabled) {
            urlBuilder.addQueryParameter("page[size]", String.valueOf(modelSettings.pageSize));
        }
        if (modelSettings.sortEnabled) {
            urlBuilder.addQueryParameter("sort", String.valueOf(modelSettings.sort));
        }
        final var url = urlBuilder.build();

        final var httpMethod      = "GET";
        // GET must carry no body, because OkHttp's Request.Builder.method rejects a non-null body
        // for GET.
        final RequestBody requestBody     = null;

        final var clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors from the configuration are added first, and logging is registered as a
        // network interceptor, so it sees the request as sent with the Authorization value
        // redacted.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final var loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
        // BODY level writes full request and response bodies to the debug log.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final var client = clientBuilder.build();

        final var requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        requestBuilder.method(httpMethod, requestBody);
        requestBuilder.header("accept", modelSettings.getResponseType());
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));
        final var request = requestBuilder.build();

        final var call = client.newCall(request);

        exec.setProgress("Receiving response");
        // Blocks until the response arrives; its body is read later, either by the error branch or
        // by the mapper.
        final var response = call.execute();

        // Any status outside 200 to 299 fails the node with an IOException holding the code and
        // any body text, for example "Encountered HTTP status 400: " followed by the body.
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            final var bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        final var responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
        // Output order matches configure: the response table first, then the unchanged
        // configuration object.
        return getNrInPorts() == 0 ? new PortObject[] { responseTable } : new PortObject[] { responseTable, inObjects[0] };
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final GetClientReviewsNodeSettings modelSettings) throws InvalidSettingsException {
        // Validating here stops the node at configure time when a required value is missing.
        modelSettings.validateSettings();
        final var responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        return getNrInPorts() == 0 ? new PortObjectSpec[] { responseSpec } : new PortObjectSpec[] { responseSpec, inSpecs[0] };
    }
}
