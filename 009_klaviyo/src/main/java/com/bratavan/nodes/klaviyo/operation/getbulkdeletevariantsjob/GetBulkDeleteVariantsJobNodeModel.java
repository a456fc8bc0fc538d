/*
 * Fetches one catalog-variant bulk-delete job by id with an HTTP GET and turns the reply into a
 * KNIME table. The server URL and any client interceptors come from the spec of the first input
 * port, or from ConfigPortObjectSpec.DEFAULT when the node has no input port. execute builds the
 * URL from the job id and the optional field names, sends it with accept and revision headers, and
 * gives a successful reply to the mapper chosen in the settings. configure validates the same
 * settings and returns the specs that execute will produce, including the passed-through input as
 * a second output.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkdeletevariantsjob;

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

class GetBulkDeleteVariantsJobNodeModel
        extends WebUINodeModel<GetBulkDeleteVariantsJobNodeSettings> {

    /**
     * Receives the HTTP request and response log at debug level through the logging interceptor
     * set up in execute.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetBulkDeleteVariantsJobNodeModel.class);

    protected GetBulkDeleteVariantsJobNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetBulkDeleteVariantsJobNodeSettings.class);
    }

    protected GetBulkDeleteVariantsJobNodeModel(final PortType[] inPortTypes, final PortType[] outPortTypes) {
        super(inPortTypes, outPortTypes, GetBulkDeleteVariantsJobNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
            final GetBulkDeleteVariantsJobNodeSettings modelSettings) throws Exception {
        // Obtain input parameter values.
        final ConfigPortObjectSpec configPortObjectSpec;
        // The port count is fixed by the node configuration, so this branch and the two output
        // branches below always agree on whether inObjects[0] exists.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }

        // Build request URL.
        final String serverUrl = configPortObjectSpec.getUrl();
        String path = "/api/catalog-variant-bulk-delete-jobs/{job_id}";
        // The id is encoded before substitution so that characters such as '/' or '?' inside it
        // stay part of one path segment instead of changing the path or starting a query.
        path = path.replace("{job_id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.jobId)));
        // HttpUrl.parse returns null when serverUrl plus path is not a valid http or https URL, so
        // newBuilder on the next line would then throw a NullPointerException.
        final HttpUrl rawUrl = HttpUrl.parse(serverUrl + path);
        final HttpUrl.Builder urlBuilder = rawUrl.newBuilder();

        // Add query parameters.
        if (modelSettings.fieldsCatalogVariantBulkDeleteJobEnabled) {
            // Values are sent only while the enable flag is set, and each entry adds its own
            // repeated parameter, so choosing status and created_at sends
            // fields[catalog-variant-bulk-delete-job] twice.
            Arrays.stream(modelSettings.fieldsCatalogVariantBulkDeleteJob).forEach(
                    val -> urlBuilder.addQueryParameter("fields[catalog-variant-bulk-delete-job]", val.text));
        }

        final HttpUrl url = urlBuilder.build();

        // Prepare request body (if any).
        final RequestBody body = null;

        // Set up HTTP client.
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config interceptors are application interceptors and run first, and the logger is a
        // network interceptor, so it logs the final request including any headers those
        // interceptors add.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor loggingInterceptor =
                new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // BODY level logs every header, so Authorization is masked to keep credentials added by
        // the config interceptors out of the log.
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();

        // Build request.
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        // OkHttp rejects a non-null body for GET, so body must stay null here.
        requestBuilder.method("GET", body);
        // Set headers from parameters.
        requestBuilder.header("accept", modelSettings.getResponseType());
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));

        final Request request = requestBuilder.build();

        // Send request.
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the server answers, and connection failures surface as an IOException from
        // execute.
        final Response response = call.execute();
        // isSuccessful covers only 2xx codes, and any other status goes to the error path below.
        if (response.isSuccessful()) {
            // Map response to DataTable.
            final BufferedDataTable responseTable =
                    modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());

            if (getNrInPorts() == 0) {
                return new PortObject[] {responseTable};
            }
            return new PortObject[] {responseTable, inObjects[0]};
        }

        String msg = "Encountered HTTP status " + response.code();
        // For example, a 404 reply with a JSON error body becomes "Encountered HTTP status 404:
        // {...}", and an empty body leaves only the status.
        final String errorBodyString = response.body().string();
        if ((errorBodyString != null) && !errorBodyString.isEmpty()) {
            msg += ": " + errorBodyString;
        }
        throw new IOException(msg);
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
            final GetBulkDeleteVariantsJobNodeSettings modelSettings) throws InvalidSettingsException {
        // Empty required values stop the node here with InvalidSettingsException, before any
        // request can be sent.
        modelSettings.validateSettings();

        // Determine output spec.
        final DataTableSpec responseSpec =
                modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        }

        return new PortObjectSpec[] {responseSpec, inSpecs[0]};
    }
}
