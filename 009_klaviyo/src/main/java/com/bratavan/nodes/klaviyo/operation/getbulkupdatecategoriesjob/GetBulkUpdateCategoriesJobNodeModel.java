/*
 * Fetches one catalog-category bulk-update job by its id with an HTTP GET and turns the response
 * into a KNIME table. configure checks the settings and builds the output spec from the chosen
 * response mapper without contacting the server. execute builds the URL from the configuration
 * port, the job id and the enabled query options, then sends the request and hands the response to
 * that same mapper. When the node has no input port, ConfigPortObjectSpec.DEFAULT stands in for
 * the configuration. When an input port exists, its object or spec is passed through unchanged as
 * the second output, so both methods give the same port layout.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkupdatecategoriesjob;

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

class GetBulkUpdateCategoriesJobNodeModel extends WebUINodeModel<GetBulkUpdateCategoriesJobNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetBulkUpdateCategoriesJobNodeModel.class);

    protected GetBulkUpdateCategoriesJobNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetBulkUpdateCategoriesJobNodeSettings.class);
    }

    protected GetBulkUpdateCategoriesJobNodeModel(final PortType[] inPortTypes, final PortType[] outPortTypes) {
        super(inPortTypes, outPortTypes, GetBulkUpdateCategoriesJobNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
            final GetBulkUpdateCategoriesJobNodeSettings modelSettings) throws Exception {
        // With no input port, the default configuration supplies the server URL and interceptors.
        // Otherwise the first input must carry a ConfigPortObjectSpec, and the cast throws a
        // ClassCastException for anything else.
        final var configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT
                : (ConfigPortObjectSpec) inObjects[0].getSpec();
        final var serverUrl = configPortObjectSpec.getUrl();

        var path = "/api/catalog-category-bulk-update-jobs/{job_id}";
        // The id goes through Utils.encodeUrlPathComponent before it replaces the placeholder. For
        // an id of 123 the path becomes /api/catalog-category-bulk-update-jobs/123.
        path = path.replace("{job_id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.jobId)));

        // HttpUrl.parse returns null for a string it cannot parse, so a malformed server URL
        // surfaces here as a NullPointerException.
        final var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        // An option list reaches the query only when its toggle is on. Each selected entry adds
        // its own parameter under the same name, so choosing status and errors sends
        // fields[catalog-category-bulk-update-job] twice.
        if (modelSettings.fieldsCatalogCategoryBulkUpdateJobEnabled) {
            Arrays.stream(modelSettings.fieldsCatalogCategoryBulkUpdateJob).forEach(
                    val -> urlBuilder.addQueryParameter("fields[catalog-category-bulk-update-job]", val.text));
        }
        if (modelSettings.fieldsCatalogCategoryEnabled) {
            Arrays.stream(modelSettings.fieldsCatalogCategory)
                    .forEach(val -> urlBuilder.addQueryParameter("fields[catalog-category]", val.text));
        }
        if (modelSettings.includeEnabled) {
            Arrays.stream(modelSettings.include)
                    .forEach(val -> urlBuilder.addQueryParameter("include", val.text));
        }

        final var url = urlBuilder.build();

        // OkHttp rejects a non-null body for GET, so null is what gets passed to method() below.
        RequestBody requestBody = null;

        final var clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors from the configuration are registered first. The logging interceptor added
        // below is a network interceptor, so it sees the request as finally sent.
        configPortObjectSpec.addInterceptors(clientBuilder);

        final var loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Request and response bodies are logged in full at debug level, but the Authorization
        // header value is masked in those log lines.
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final var client = clientBuilder.build();

        final var requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");

        requestBuilder.method("GET", requestBody);

        // The accept value is the same media type later passed to the mapper, so the requested
        // format and the parsed format agree.
        requestBuilder.header("accept", modelSettings.getResponseType());
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));
        final var httpRequest = requestBuilder.build();

        final var httpCall = client.newCall(httpRequest);

        exec.setProgress("Receiving response");

        final var httpResponse = httpCall.execute();
        // Any status outside 2xx stops execution with an IOException. The message holds the status
        // and, when the error body is non-empty, that body too, as in "Encountered HTTP status
        // 404: {...}".
        if (!httpResponse.isSuccessful()) {
            String errorMessage = "Encountered HTTP status " + httpResponse.code();
            final String errorDetails = httpResponse.body().string();
            if (errorDetails != null && !errorDetails.isEmpty()) {
                errorMessage += ": " + errorDetails;
            }
            throw new IOException(errorMessage);
        }

        final var responseMapper = modelSettings.getResponseMapper();
        final var responsePort = responseMapper.getTable(exec, httpResponse, modelSettings.getResponseType());

        // The number of outputs must match configure: one port without an input, otherwise the
        // response plus the unchanged configuration object.
        if (getNrInPorts() == 0) {
            return new PortObject[] {responsePort};
        } else {
            return new PortObject[] {responsePort, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
        final GetBulkUpdateCategoriesJobNodeSettings modelSettings) throws InvalidSettingsException {
        // Throws before any spec is computed when a required text setting is empty, which leaves
        // the node unconfigured.
        modelSettings.validateSettings();

        final var responseMapper = modelSettings.getResponseMapper();

        final var responseSpec = responseMapper.getSpec(modelSettings.getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec, };
        } else {
            return new PortObjectSpec[] {responseSpec, inSpecs[0]};
        }
    }

}
