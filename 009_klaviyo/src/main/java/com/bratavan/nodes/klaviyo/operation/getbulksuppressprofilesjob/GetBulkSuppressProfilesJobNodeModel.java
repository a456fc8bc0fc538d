/*
 * Fetches one profile-suppression bulk-create job by its id from a REST API and turns the response
 * into a KNIME table. configure validates the settings and takes the output table spec from the
 * chosen response mapper. execute builds the URL from the config's server URL, the encoded job id
 * and any selected sparse-field parameters, then sends a GET through an OkHttp client that carries
 * the config's interceptors plus debug logging. When an input port exists, its object is passed
 * through as a second output, so configure and execute must return outputs of the same shape.
 */
package com.bratavan.nodes.klaviyo.operation.getbulksuppressprofilesjob;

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

/**
 * 
 * This is the model implementation.
 * 
 *
 */
class GetBulkSuppressProfilesJobNodeModel extends WebUINodeModel<GetBulkSuppressProfilesJobNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetBulkSuppressProfilesJobNodeModel.class);

    /**
     * Constructor for the node model.
     */
    protected GetBulkSuppressProfilesJobNodeModel(WebUINodeConfiguration configuration) {
        super(configuration, GetBulkSuppressProfilesJobNodeSettings.class);
    }

    /**
     * Constructor taking explicit input and output port types.
     */
    protected GetBulkSuppressProfilesJobNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, GetBulkSuppressProfilesJobNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
        final GetBulkSuppressProfilesJobNodeSettings modelSettings) throws Exception { // NOSONAR

        // With no input port the default config supplies the server URL and interceptors;
        // otherwise the first input's spec is cast, which assumes that port carries a
        // ConfigPortObjectSpec.
        final ConfigPortObjectSpec configPortObjectSpec =
            (getNrInPorts() == 0) ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec)inObjects[0].getSpec();
        final String serverUrl = configPortObjectSpec.getUrl();
        String path = "/api/profile-suppression-bulk-create-jobs/{job_id}";
        // Encoding the id as a single path component keeps characters such as '/' inside the one
        // segment; configure has already rejected a null or empty id.
        path = path.replace("{job_id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.jobId)));
        // HttpUrl.parse yields null when the joined string is not a valid http or https URL, and
        // newBuilder then throws a NullPointerException.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // One query parameter with the same name is added per selected entry, in array order, so
        // choosing status and created_at repeats the parameter twice.
        if (modelSettings.fieldsProfileSuppressionBulkCreateJobEnabled) {
            Arrays.stream(modelSettings.fieldsProfileSuppressionBulkCreateJob)
                .forEach(value -> urlBuilder.addQueryParameter("fields[profile-suppression-bulk-create-job]", value.text));
        }
        final HttpUrl url = urlBuilder.build();
        // A GET carries no body, and OkHttp accepts only a null body for GET.
        RequestBody requestBody = null; // NOSONAR

        // create http client
        final OkHttpClient client;
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Config interceptors go in as application interceptors, while logging is a network
        // interceptor, so the log shows the request after they have changed it, with Authorization
        // masked.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        client = clientBuilder.build();

        // create request
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // The accept value is the fixed media type from the settings, and the same value is passed
        // to the mapper below.
        requestBuilder.header("accept", modelSettings.getResponseType());
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));

        final Request request = requestBuilder.build();

        // get response
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the response arrives; network failures surface as an IOException from this
        // call.
        final Response response = call.execute();

        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            // Reading the body consumes it, which is acceptable only because the method throws
            // right after.
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        final BufferedDataTable responseTable =
            modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
        // The response table is always the first output; the config object follows only when an
        // input port exists.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
        final GetBulkSuppressProfilesJobNodeSettings modelSettings) throws InvalidSettingsException {
        // Validation runs before the spec is built, so a missing job id, revision or format stops
        // the node at configure time.
        modelSettings.validateSettings();
        final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

}
