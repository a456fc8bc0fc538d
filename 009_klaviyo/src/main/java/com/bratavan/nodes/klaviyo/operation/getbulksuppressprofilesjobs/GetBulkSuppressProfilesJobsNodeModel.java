/*
 * Builds a GET request for the profile-suppression bulk-create jobs endpoint, sends it with OkHttp
 * and turns the reply into a KNIME table through the response mapper chosen in the settings. The
 * server URL and extra interceptors come from the config spec on the first input port, or from
 * ConfigPortObjectSpec.DEFAULT when the node has no input port. Query parameters are added only
 * for options whose enable flag is set. configure and execute use the same port rule: the response
 * table comes first, followed by the unchanged input config when an input port exists.
 */
package com.bratavan.nodes.klaviyo.operation.getbulksuppressprofilesjobs;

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

import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;
import org.knime.core.webui.node.impl.WebUINodeConfiguration;
import org.knime.core.webui.node.impl.WebUINodeModel;

/**
 * This is the model implementation of GetBulkSuppressProfilesJobs.
 * Get Bulk Suppress Profiles Jobs
 *
 */
class GetBulkSuppressProfilesJobsNodeModel extends WebUINodeModel<GetBulkSuppressProfilesJobsNodeSettings> {

    /**
     * Receives the request and response trace from the logging interceptor, at debug level only.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetBulkSuppressProfilesJobsNodeModel.class);

    /**
     * Constructor for the node model.
     */
    protected GetBulkSuppressProfilesJobsNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetBulkSuppressProfilesJobsNodeSettings.class);
    }

     /**
      * Takes the port types directly; when inPorts is empty, execute and configure fall back to
      * the default config spec and emit a single output.
      */
     protected GetBulkSuppressProfilesJobsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, GetBulkSuppressProfilesJobsNodeSettings.class);
     }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
            final GetBulkSuppressProfilesJobsNodeSettings modelSettings)
                    throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port there is no spec to cast, so the default spec supplies the URL and
        // interceptors.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        // Construct url & query parameters
        final var serverUrl = configPortObjectSpec.getUrl();
        final String path = "/api/profile-suppression-bulk-create-jobs";

        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // - Optional query parameters
        if (modelSettings.fieldsProfileSuppressionBulkCreateJobEnabled) {
            // Each selected field adds a separate parameter under the same name, so choosing
            // status and created_at sends the key twice, once per value.
            Arrays.stream(modelSettings.fieldsProfileSuppressionBulkCreateJob).forEach(e -> urlBuilder.addQueryParameter("fields[profile-suppression-bulk-create-job]", e.text));
        }
        // The disabled options are skipped entirely, so a value stored while its flag is off never
        // reaches the request.
        if (modelSettings.filterEnabled) {
            urlBuilder.addQueryParameter("filter", String.valueOf(modelSettings.filter));
        }
        if (modelSettings.pageCursorEnabled) {
            urlBuilder.addQueryParameter("page[cursor]", String.valueOf(modelSettings.pageCursor));
        }
        if (modelSettings.sortEnabled) {
            urlBuilder.addQueryParameter("sort", String.valueOf(modelSettings.sort));
        }
        final HttpUrl url = urlBuilder.build();

        // - Request body (if parameter in body)
        RequestBody requestBody = null;

        // Prepare / configure the connection
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config spec's interceptors are added before the logging one, so whatever they
        // contribute is in place when the request is logged.
        configPortObjectSpec.addInterceptors(clientBuilder);

        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        // BODY level logs headers and full bodies of both request and response.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Keeps credentials out of the debug log while still logging everything else.
        loggingInterceptor.redactHeader("Authorization");
        // As a network interceptor it sees the request as it goes on the wire, after the
        // application interceptors have run.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        // GET carries no body, so requestBody stays null; OkHttp rejects a non-null body for GET.
        requestBuilder.method("GET", requestBody);

        // - Request header
        requestBuilder.header("accept", modelSettings.getResponseType());
        // The revision header picks the API version the server answers with.
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));

        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        // Blocks until the full response headers arrive; network errors surface here as
        // IOException.
        final Response response = call.execute();

        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            // The error body is read so the failure message carries both the status code and the
            // server's explanation, for example "Encountered HTTP status 400: {...}".
            var responseBody = response.body().string();
            if (responseBody != null && !responseBody.isEmpty()) {
                message += ": " + responseBody;
            }
            throw new IOException(message);
        }

        // The mapper reads the response itself, so its columns follow the result format chosen in
        // the dialog.
        final var responseTable = modelSettings.getResponseMapper().getTable(exec, response,
                modelSettings.getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            // Passing the input config through lets further request nodes chain from this one.
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
            final GetBulkSuppressProfilesJobsNodeSettings modelSettings)
                    throws InvalidSettingsException {
        // Validating here makes a missing revision or result format fail at configure time rather
        // than during execution.
        modelSettings.validateSettings();
        final var responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

}
