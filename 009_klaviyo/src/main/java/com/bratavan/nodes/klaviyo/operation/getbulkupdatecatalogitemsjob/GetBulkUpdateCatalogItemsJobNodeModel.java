/*
 * Fetches one catalog item bulk update job by its id with a single HTTP GET and turns the reply
 * into an output table. The settings object supplies everything request-specific: the job id for
 * the path, optional query parameters, the revision header, and the response mapper with its media
 * type. configure and execute both ask that same mapper for the table shape, so the predicted spec
 * matches the table that execute builds. The base URL and extra interceptors come from an optional
 * config input port, and when that port exists its object is passed through unchanged as a second
 * output.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkupdatecatalogitemsjob;

import com.bratavan.nodes.klaviyo.Utils;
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

class GetBulkUpdateCatalogItemsJobNodeModel
        extends WebUINodeModel<GetBulkUpdateCatalogItemsJobNodeSettings> {

    private static final NodeLogger LOGGER =
            NodeLogger.getLogger(GetBulkUpdateCatalogItemsJobNodeModel.class);

    protected GetBulkUpdateCatalogItemsJobNodeModel(
            final WebUINodeConfiguration configuration) {
        super(configuration, GetBulkUpdateCatalogItemsJobNodeSettings.class);
    }

    protected GetBulkUpdateCatalogItemsJobNodeModel(final PortType[] inPorts,
            final PortType[] outPorts) {
        super(inPorts, outPorts,
                GetBulkUpdateCatalogItemsJobNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects,
            final ExecutionContext exec,
            final GetBulkUpdateCatalogItemsJobNodeSettings modelSettings)
            throws Exception {
        // Without an input port the default connection spec is used; otherwise the first input's
        // spec supplies the base URL and the interceptors.
        final ConfigPortObjectSpec configPortObjectSpec = getNrInPorts() == 0
                ? ConfigPortObjectSpec.DEFAULT
                : (ConfigPortObjectSpec)inObjects[0].getSpec();
        final String serverUrl = configPortObjectSpec.getUrl();

        String path = "/api/catalog-item-bulk-update-jobs/{job_id}";
        // The job id is encoded as a path component before it replaces the placeholder. configure
        // has already rejected a null or empty id.
        path = path.replace("{job_id}", Utils
                .encodeUrlPathComponent(String.valueOf(modelSettings.jobId)));
        // serverUrl plus the path must parse as an absolute http or https URL, because
        // HttpUrl.parse returns null otherwise.
        final HttpUrl.Builder urlBuilder =
                HttpUrl.parse(serverUrl + path).newBuilder();

        // A disabled toggle skips its array even when the array has entries. Each selected value
        // becomes its own repeated parameter, so choosing status and errors adds the fields
        // parameter twice, once per value.
        if (modelSettings.fieldsCatalogItemBulkUpdateJobEnabled) {
            Arrays.stream(modelSettings.fieldsCatalogItemBulkUpdateJob)
                    .forEach(value -> urlBuilder.addQueryParameter(
                            "fields[catalog-item-bulk-update-job]", value.text));
        }
        if (modelSettings.fieldsCatalogItemEnabled) {
            Arrays.stream(modelSettings.fieldsCatalogItem).forEach(value -> urlBuilder
                    .addQueryParameter("fields[catalog-item]", value.text));
        }
        if (modelSettings.includeEnabled) {
            Arrays.stream(modelSettings.include).forEach(
                    value -> urlBuilder.addQueryParameter("include", value.text));
        }

        final HttpUrl url = urlBuilder.build();
        // GET requests carry no body, and OkHttp requires a null body for GET.
        final RequestBody body = null;

        final OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient().newBuilder();
        // The connection spec's interceptors are added before the logging interceptor.
        configPortObjectSpec.addInterceptors(okHttpClientBuilder);

        // log requests to node log file
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
        // BODY level writes headers and bodies to the debug log. Redacting Authorization keeps
        // credentials out of that log. As a network interceptor it sees the request as finally
        // sent.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        okHttpClientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = okHttpClientBuilder.build();
        final Request.Builder builder = new Request.Builder();

        builder.url(url);
        exec.setProgress("Sending request");
        builder.method("GET", body);

        builder.header("accept", modelSettings.getResponseType());
        // The revision value from the settings selects the API version through this header.
        builder.header("revision", String.valueOf(modelSettings.revision));

        final Request request = builder.build();

        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        // execute blocks until the response headers arrive or an IOException is thrown.
        final Response response = call.execute();

        // For any status outside 200 to 299 the node fails, and the message includes the response
        // body text when the body is non-empty.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper reads the response with the same media type that was sent as the accept
        // header.
        final BufferedDataTable responseTable = modelSettings.getResponseMapper()
                .getTable(exec, response, modelSettings.getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        }
        return new PortObject[] { responseTable, inObjects[0] };
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
            final GetBulkUpdateCatalogItemsJobNodeSettings modelSettings)
                    throws InvalidSettingsException {

        // Missing required values fail here, before any request is made.
        modelSettings.validateSettings();

        // The output spec comes from the mapper alone, without contacting the server.
        final DataTableSpec responseSpec =
                modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        }
        return new PortObjectSpec[] { responseSpec, inSpecs[0] };
    }

}
