/*
 * Sends a PATCH request for one review to a configured server and turns a successful reply into a
 * KNIME table. execute takes the connection settings from the optional first input port, or from a
 * default, and builds the URL from the review id. It attaches the JSON body and the revision
 * header, then hands the response to the mapper chosen in the settings. configure runs the same
 * settings check and asks that mapper for the output spec, so both methods emit the response table
 * first and, when an input port exists, the input second.
 */
package com.bratavan.nodes.klaviyo.operation.updatereview;

import com.bratavan.nodes.klaviyo.Utils;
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

/**
 * Node model that sends a PATCH request for a review and maps the response to a table.
 */
class UpdateReviewNodeModel extends WebUINodeModel<UpdateReviewNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(UpdateReviewNodeModel.class);

    protected UpdateReviewNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, UpdateReviewNodeSettings.class);
    }

    protected UpdateReviewNodeModel(final PortType[] inPortTypes, final PortType[] outPortTypes) {
        super(inPortTypes, outPortTypes, UpdateReviewNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
            final UpdateReviewNodeSettings modelSettings) throws Exception {
        // determine config
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the node uses ConfigPortObjectSpec.DEFAULT; otherwise the first
        // input's spec is cast to ConfigPortObjectSpec, which throws ClassCastException for any
        // other spec type.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }
        final var serverUrl = configPortObjectSpec.getUrl();

        // build url
        String pathStr = "/api/reviews/{id}";
        // The id is encoded as a single path component before substitution, so an id of 42 gives
        // the path /api/reviews/42.
        pathStr = pathStr.replace("{id}",
                Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
        // The server URL and path are joined by plain concatenation; HttpUrl.parse returns null
        // for text that is not a valid http or https URL, and newBuilder then throws a
        // NullPointerException.
        final var url = HttpUrl.parse(serverUrl + pathStr).newBuilder().build();

        // build request body
        final var requestBody = modelSettings.body != null
                ? RequestBody.create(modelSettings.body, MediaType.parse("application/json"))
                : RequestBody.create(new byte[0], null);
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        // At BODY level the logger writes request and response headers and bodies at debug level,
        // with the Authorization value masked; as a network interceptor it logs the request as it
        // is actually sent.
        final HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(
            message -> LOGGER.debug(message));
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        interceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(interceptor);
        final OkHttpClient client = clientBuilder.build();
        final Request.Builder reqBuilder = new Request.Builder();
        reqBuilder.url(url);
        exec.setProgress("Sending request");
        // OkHttp rejects PATCH without a body, so the empty body created above is needed when
        // the body setting is null.
        reqBuilder.method("PATCH", requestBody);
        // The same media type is later handed to the mapper, so the requested format and the
        // parsing agree.
        reqBuilder.header("accept", modelSettings.getResponseType());
        reqBuilder.header("revision", String.valueOf(modelSettings.revision));
        final var request = reqBuilder.build();
        final Call httpCall = client.newCall(request);
        exec.setProgress("Receiving response");
        final Response response = httpCall.execute();
        // Any status outside 200 to 299 fails the node; a 404 with a non-empty body, for example,
        // becomes "Encountered HTTP status 404: " followed by that body.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String responseBody = response.body().string();
            if (responseBody != null && !responseBody.isEmpty()) {
                message += ": " + responseBody;
            }
            throw new IOException(message);
        }
        final BufferedDataTable responseTable = modelSettings.getResponseMapper()
            .getTable(exec, response, modelSettings.getResponseType());

        // The port count fixes the output shape: the table alone, or the table followed by the
        // unchanged first input object.
        if (getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        } else {
            return new PortObject[] {responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
            final UpdateReviewNodeSettings modelSettings) throws InvalidSettingsException {
        // Validation runs before the spec is built, so a missing id, revision or result format
        // stops configuration with an InvalidSettingsException.
        modelSettings.validateSettings();
        final DataTableSpec responseSpec = modelSettings.getResponseMapper()
            .getSpec(modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        } else {
            return new PortObjectSpec[] {responseSpec, inSpecs[0]};
        }
    }

}
