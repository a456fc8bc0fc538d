/*
 * Sends one GET request that lists profile bulk import jobs and turns the reply into a KNIME
 * table. configure validates the settings and asks the chosen response mapper for the output spec.
 * execute builds the URL from the base URL of the optional config port plus the enabled query
 * parameters, and sends it through an OkHttp client that logs request and response bodies at debug
 * level. A successful response goes to the same mapper. When the node has an input port, both
 * methods pass that port's spec or object through as a second output, so the two port layouts
 * match.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkimportprofilesjobs;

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

class GetBulkImportProfilesJobsNodeModel
        extends WebUINodeModel<GetBulkImportProfilesJobsNodeSettings> {
    /**
     * Receives the HTTP log lines at debug level from the logging interceptor built in execute.
     */
    private final static NodeLogger LOGGER = NodeLogger.getLogger(GetBulkImportProfilesJobsNodeModel.class);

    protected GetBulkImportProfilesJobsNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetBulkImportProfilesJobsNodeSettings.class);
    }

    protected GetBulkImportProfilesJobsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, GetBulkImportProfilesJobsNodeSettings.class);
    }

    /**
     * Without an input port the spec falls back to ConfigPortObjectSpec.DEFAULT. Otherwise the
     * spec of the first input object supplies the base URL and the interceptors.
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
                                   final GetBulkImportProfilesJobsNodeSettings modelSettings) throws Exception {

        // get connection connection object
        final ConfigPortObjectSpec configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec) inObjects[0].getSpec();

        // URL
        final String serverUrl = configPortObjectSpec.getUrl();
        final String path = "/api/profile-bulk-import-jobs";
        // HttpUrl.parse returns null when serverUrl plus path is not a valid http or https URL, so
        // newBuilder then throws a NullPointerException before any request is sent.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        // URL QUERY_PARAMETERS

        //     fields[profile bulk import job] (array)
        if (modelSettings.fieldsProfileBulkImportJobEnabled) {
            // Each selected field becomes its own repeated query parameter, so choosing status and
            // created_at adds two fields[profile-bulk-import-job] entries. An empty array adds
            // none.
            Arrays.stream(modelSettings.fieldsProfileBulkImportJob).forEach(value -> {
                urlBuilder.addQueryParameter("fields[profile-bulk-import-job]", value.text);
            });
        }
        //     filter (string)
        if (modelSettings.filterEnabled) {
            urlBuilder.addQueryParameter("filter", String.valueOf(modelSettings.filter));
        }
        //     page[cursor] (string)
        if (modelSettings.pageCursorEnabled) {
            urlBuilder.addQueryParameter("page[cursor]", String.valueOf(modelSettings.pageCursor));
        }
        //     page[size] (integer)
        if (modelSettings.pageSizeEnabled) {
            // The value is sent as decimal text, so 20 becomes page[size]=20. The 1 to 100 range
            // is checked only by the dialog widget, not here.
            urlBuilder.addQueryParameter("page[size]", String.valueOf(modelSettings.pageSize));
        }
        //     sort (string)
        if (modelSettings.sortEnabled) {
            urlBuilder.addQueryParameter("sort", String.valueOf(modelSettings.sort));
        }
        HttpUrl url = urlBuilder.build();


        // REQUEST BODY
        RequestBody requestBody = null;

        // HTTP CLIENT
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        // BODY level logs the headers and bodies of requests and responses. redactHeader keeps the
        // Authorization value out of the log.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();

        // PREPARE REQUEST
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        // OkHttp rejects a body on GET, so requestBody must stay null for this call to be valid.
        requestBuilder.method("GET", requestBody);
        // Add/override headers
        requestBuilder.header("accept", modelSettings.getResponseType());
        // The revision is sent on every request. validateSettings rejects a null or empty value
        // during configure.
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));

        final Request request = requestBuilder.build();

        // EXECUTE REQUEST
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // if synchronous calling it with call.execute();
        final Response response = call.execute();

        // Any status outside 200 to 299 fails the node with an IOException. Its message holds the
        // status code and, when the body is non-empty, the body text, for example "Encountered
        // HTTP status 404: {...}".
        if (!response.isSuccessful()) {
            String msg = "Encountered HTTP status " + response.code();
            final String bodyStr = response.body().string();
            if (bodyStr != null && !bodyStr.isEmpty()) {
                msg += ": " + bodyStr;
            }
            throw new IOException(msg);
        }

        // MAP RESPONSE
        final BufferedDataTable outTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
        // The output order matches configure: the table first, then the unchanged input connection
        // when there is one.
        if (getNrInPorts() == 0) {
            return new PortObject[]{outTable};
        }
        return new PortObject[]{outTable, inObjects[0]};
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
                                         final GetBulkImportProfilesJobsNodeSettings modelSettings) throws InvalidSettingsException {
        // A failed check here stops configuration before any spec is computed.
        modelSettings.validateSettings();
        // The spec comes from the same mapper that execute uses, so the declared columns match the
        // table it produces.
        final DataTableSpec outSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{outSpec};
        }
        return new PortObjectSpec[]{outSpec, inSpecs[0]};
    }
}
