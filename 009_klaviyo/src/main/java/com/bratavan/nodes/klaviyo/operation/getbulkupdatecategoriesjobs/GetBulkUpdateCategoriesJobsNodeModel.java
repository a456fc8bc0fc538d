package com.bratavan.nodes.klaviyo.operation.getbulkupdatecategoriesjobs;

import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.HttpUrl;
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
 * GetBulkUpdateCategoriesJobsNodeModel represents a helper class for configuring and executing a variant within the
 * REST connector framework. It consolidates variant-specific attributes, such as the HTTP method, endpoint URL, query
 * parameters, header parameters, and body parameters, and it manages the configuration of OkHttp requests using these
 * settings in a structured manner.
 */
class GetBulkUpdateCategoriesJobsNodeModel extends WebUINodeModel<GetBulkUpdateCategoriesJobsNodeSettings> {

    /**
     * The NodeLogger instance is used to log messages for debugging and monitoring purposes. It is initialized with the
     * GetBulkUpdateCategoriesJobsNodeModel class to provide context-specific logging.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetBulkUpdateCategoriesJobsNodeModel.class);

    protected GetBulkUpdateCategoriesJobsNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetBulkUpdateCategoriesJobsNodeSettings.class);
    }

    protected GetBulkUpdateCategoriesJobsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, GetBulkUpdateCategoriesJobsNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
        final GetBulkUpdateCategoriesJobsNodeSettings modelSettings) throws Exception {

        // Connection configuration with default values.
        final ConfigPortObjectSpec configPortObjectSpec;
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            // This assumes input port 0 always carries a ConfigPortObjectSpec.
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }

        // Add variant endpoint.
        // - Path parameters.
        final var serverUrl = configPortObjectSpec.getUrl();
        final var path = "/api/catalog-category-bulk-update-jobs";

        // - Query parameters.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        if (modelSettings.fieldsCatalogCategoryBulkUpdateJobEnabled) {
            // Each selected entry adds its own repeated query parameter with the same name. For
            // example, "status" and "errors" give two "fields[catalog-category-bulk-update-job]"
            // parameters. An empty array adds none, and OkHttp percent-encodes the brackets.
            Arrays.stream(modelSettings.fieldsCatalogCategoryBulkUpdateJob)
                .forEach(value -> urlBuilder.addQueryParameter("fields[catalog-category-bulk-update-job]", value.text));
        }

        if (modelSettings.filterEnabled) {
            urlBuilder.addQueryParameter("filter", String.valueOf(modelSettings.filter));
        }

        if (modelSettings.pageCursorEnabled) {
            urlBuilder.addQueryParameter("page[cursor]", String.valueOf(modelSettings.pageCursor));
        }

        final HttpUrl url = urlBuilder.build();

        // Build OkHttpClient with optional properties.
        RequestBody requestBody = null; // Use null for no body.

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        final var loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Keep credentials out of the debug log.
        loggingInterceptor.redactHeader("Authorization");
        // As a network interceptor, the logger sees the request as it goes out, after the
        // connection's interceptors have changed it. That is why the Authorization header is
        // redacted, while full bodies are still logged at debug level.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();

        // Build REST API request.
        // - Default properties.
        final var requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        // - Other properties.
        exec.setProgress("Sending request");
        // OkHttp rejects a non-null body for GET, so the body must stay null.
        requestBuilder.method("GET", requestBody);
        // The same media type also selects how the response mapper parses the body.
        requestBuilder.header("accept", modelSettings.getResponseType());
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));

        final Request request = requestBuilder.build();

        // Send request and receive response.
        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        final Response response = call.execute();

        // Create result as table.
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            // Reading the body as a string consumes and closes it. A non-empty body is appended
            // after the status, as in "Encountered HTTP status 400: {...}".
            var bodyString = response.body().string();
            if ((bodyString != null) && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper reads the response itself, so the body is consumed only here on success.
        final BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response,
            modelSettings.getResponseType());

        // The output ports must match configure: the response table comes first, and the
        // connection input, when present, is passed through unchanged as the second output.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    /**
     * Validation runs before the spec is built, so missing settings fail at configure time rather
     * than during execution.
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
        final GetBulkUpdateCategoriesJobsNodeSettings modelSettings) throws InvalidSettingsException {

        // Check if all required settings are available.
        modelSettings.validateSettings();

        // Create table spec.
        final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

}
