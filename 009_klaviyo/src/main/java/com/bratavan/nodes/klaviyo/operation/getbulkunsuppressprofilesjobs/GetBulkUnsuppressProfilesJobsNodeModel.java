/*
 * Sends a GET request to the server's profile-suppression-bulk-delete-jobs endpoint and turns the
 * response into a KNIME table. configure validates the settings and derives the output spec from
 * the chosen response type, and execute performs the actual request. When the node has an input
 * port, the config spec on it supplies the server URL and client interceptors, and the input
 * object is passed through unchanged as a second output. Without an input port,
 * ConfigPortObjectSpec.DEFAULT is used and only the table is returned.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkunsuppressprofilesjobs;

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

class GetBulkUnsuppressProfilesJobsNodeModel extends WebUINodeModel<GetBulkUnsuppressProfilesJobsNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetBulkUnsuppressProfilesJobsNodeModel.class);

    protected GetBulkUnsuppressProfilesJobsNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetBulkUnsuppressProfilesJobsNodeSettings.class);
    }

    protected GetBulkUnsuppressProfilesJobsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, GetBulkUnsuppressProfilesJobsNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
            final GetBulkUnsuppressProfilesJobsNodeSettings modelSettings) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // The port count decides the config source: with zero input ports, inObjects has no
        // element to read.
        if(getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        final String serverUrl = configPortObjectSpec.getUrl();
        final String path = "/api/profile-suppression-bulk-delete-jobs";
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // Each query parameter is only added when its enabled flag is set, so disabled options
        // leave the URL untouched.
        if (modelSettings.fieldsProfileSuppressionBulkDeleteJobEnabled) {
            // Every selected field becomes its own repeated parameter with the same name, so two
            // values yield two separate fields[profile-suppression-bulk-delete-job] entries.
            Arrays.stream(modelSettings.fieldsProfileSuppressionBulkDeleteJob).forEach(value -> {
                urlBuilder.addQueryParameter("fields[profile-suppression-bulk-delete-job]", value.text);
            });
        }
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
        // A GET request must carry no body, and OkHttp rejects a non-null body for GET, so this
        // stays null.
        RequestBody requestBody = null;

        final okhttp3.OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config spec adds its own interceptors before the logging one is attached.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        // Registering the logger as a network interceptor means it logs the request as finally
        // sent, after application interceptors ran. The Authorization value is masked in that
        // debug output.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        requestBuilder.header("accept", modelSettings.getResponseType());
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));
        final Request request = requestBuilder.build();

        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        // This blocks until the server answers or the call fails with an IOException.
        final Response response = call.execute();

        // Any non-2xx status fails the node, for example a 404 with a JSON body gives "Encountered
        // HTTP status 404: {...}".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message = message + ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The same response type that set the accept header tells the mapper how to parse the
        // body.
        final BufferedDataTable responseTable =
            modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
        if(getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final GetBulkUnsuppressProfilesJobsNodeSettings modelSettings) throws InvalidSettingsException {
        // Validation runs before the spec is built so bad settings fail at configure time rather
        // than during execution.
        modelSettings.validateSettings();

        final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if(getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            // The input spec is forwarded as is, matching the pass-through object that execute
            // returns in second position.
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }
}
