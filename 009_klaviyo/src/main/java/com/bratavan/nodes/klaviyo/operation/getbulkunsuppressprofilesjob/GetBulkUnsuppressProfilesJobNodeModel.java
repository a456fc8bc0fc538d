/*
 * Fetches one profile-suppression bulk-delete job with an HTTP GET and turns the reply into a
 * KNIME table. configure validates the settings and publishes the output spec from the chosen
 * response mapper. execute then builds the URL from the config spec's server URL, the encoded job
 * id and any selected field names, and sends it through an OkHttp client that carries the config
 * spec's interceptors. A successful response goes to that same mapper. With an input port, the
 * incoming config object is passed through unchanged as a second output.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkunsuppressprofilesjob;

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

class GetBulkUnsuppressProfilesJobNodeModel extends WebUINodeModel<GetBulkUnsuppressProfilesJobNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetBulkUnsuppressProfilesJobNodeModel.class);

    protected GetBulkUnsuppressProfilesJobNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetBulkUnsuppressProfilesJobNodeSettings.class);
    }

    protected GetBulkUnsuppressProfilesJobNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, GetBulkUnsuppressProfilesJobNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
        final GetBulkUnsuppressProfilesJobNodeSettings modelSettings) throws Exception {

        final ConfigPortObjectSpec configPortObjectSpec;
        // Without an input port the server URL and interceptors come from
        // ConfigPortObjectSpec.DEFAULT; otherwise the first input's spec supplies both.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }
        final String serverUrl = configPortObjectSpec.getUrl();

        String path = "/api/profile-suppression-bulk-delete-jobs/{job_id}";
        // The job id goes through Utils.encodeUrlPathComponent before it replaces the placeholder,
        // so its text is inserted as one encoded path component.
        path = path.replace("{job_id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.jobId)));

        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // Each selected field adds its own repeated query parameter under the same name, so
        // choosing status and created_at yields two fields[profile-suppression-bulk-delete-job]
        // parameters; when the option is off, no such parameter is added.
        if (modelSettings.fieldsProfileSuppressionBulkDeleteJobEnabled) {
            Arrays.stream(modelSettings.fieldsProfileSuppressionBulkDeleteJob)
                .forEach(value -> urlBuilder.addQueryParameter("fields[profile-suppression-bulk-delete-job]", value.text));
        }
        final HttpUrl url = urlBuilder.build();

        RequestBody requestBody = null;

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors from the config spec are registered before the logging interceptor is
        // built, and all of them go into the same builder that creates the client.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
            message -> LOGGER.debug(message));
        // BODY level writes full request and response bodies through LOGGER.debug, so they appear
        // only when debug logging is on.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep credentials out of the debug log
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        // GET is sent with a null body, because OkHttp rejects a non-null request body for GET.
        requestBuilder.method("GET", requestBody);
        // The accept header and the mapper both use getResponseType, so the requested media type
        // matches what the mapper is told to parse.
        requestBuilder.header("accept", modelSettings.getResponseType());
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));

        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        final Response response = call.execute();
        // Any non-2xx status becomes an IOException carrying the code and, if non-empty, the body
        // text; for example a 404 fails the node with that status instead of mapping an error body
        // into the table.
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            var bodyString = response.body().string();
            if ((bodyString != null) && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        final BufferedDataTable responseTable =
                modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
        // The output layout matches configure: the result table alone, or the table followed by
        // the unchanged input object.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
        final GetBulkUnsuppressProfilesJobNodeSettings modelSettings) throws InvalidSettingsException {
        // Validation runs before the spec is computed, so an empty job id, revision or result
        // format stops configuration with a message.
        modelSettings.validateSettings();
        final DataTableSpec responseSpec =
            modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }
}
