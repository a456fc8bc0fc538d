/*
 * Fetches one bulk profile import job with a single GET request and turns the reply into a KNIME
 * table. execute takes the server URL and client interceptors from the optional config input port,
 * or from the default config when the node has no input port. It then puts the job id into the
 * path, adds the enabled query lists and sends the call with OkHttp. configure validates the
 * settings and builds the output spec from the same response mapper that execute uses later. When
 * an input port exists, its object or spec is passed on as a second output so that later nodes can
 * reuse the configuration.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkimportprofilesjob;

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
 * Node model of the "GetBulkImportProfilesJob" node.
 */
class GetBulkImportProfilesJobNodeModel extends WebUINodeModel<GetBulkImportProfilesJobNodeSettings> {

    /**
     * Receives the output of the HTTP logging interceptor at debug level, so full request and
     * response bodies reach the log only when debug logging is on.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetBulkImportProfilesJobNodeModel.class);

    protected GetBulkImportProfilesJobNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetBulkImportProfilesJobNodeSettings.class);
    }

    /**
     * The port types decide getNrInPorts, and that value controls both where the config comes from
     * and how many outputs execute and configure return.
     */
    protected GetBulkImportProfilesJobNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, GetBulkImportProfilesJobNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects,
			final ExecutionContext exec, final GetBulkImportProfilesJobNodeSettings modelSettings) throws Exception {
        // get the configuration either form the optional input port or use the default instance
        final ConfigPortObjectSpec configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT
                : (ConfigPortObjectSpec) inObjects[0].getSpec();

        // get server url from configuration
        final String serverUrl = configPortObjectSpec.getUrl();

        // build the url
        String path = "/api/profile-bulk-import-jobs/{job_id}";
        // The job id is encoded as one path segment, so characters such as '/' or '?' in it cannot
        // change the path or start a query string.
        path = path.replace("{job_id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.jobId)));
        // The server URL is joined directly to the path, so the configured URL must be an absolute
        // http or https URL for HttpUrl.parse to accept it.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // Each flag alone decides whether its list is sent, because the arrays keep their values
        // while hidden. Every selected value becomes a repeated parameter; for example, the values
        // [name, created] give fields[list]=name&fields[list]=created, with OkHttp
        // percent-encoding the brackets.
        if (modelSettings.fieldsListEnabled) { Arrays.stream(modelSettings.fieldsList)
        		.forEach(value -> urlBuilder.addQueryParameter("fields[list]", value.text)); }
        if (modelSettings.fieldsProfileBulkImportJobEnabled) { Arrays.stream(modelSettings.fieldsProfileBulkImportJob)
        		.forEach(value -> urlBuilder.addQueryParameter("fields[profile-bulk-import-job]", value.text)); }
        if (modelSettings.includeEnabled) { Arrays.stream(modelSettings.include)
        		.forEach(value -> urlBuilder.addQueryParameter("include", value.text)); }
        final HttpUrl url = urlBuilder.build();

        // build OkHttp client
        final RequestBody requestBody = null;
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config adds its interceptors first, and the logging interceptor goes on afterwards
        // as a network interceptor, so the log shows the request as it is sent on the wire.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // At BODY level every header is logged, so the Authorization value is masked to keep
        // credentials out of the log.
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();

        // build the Http request
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        // The body stays null because OkHttp throws if a body is passed with GET.
        requestBuilder.method("GET", requestBody);
        requestBuilder.header("accept", modelSettings.getResponseType());
        // The revision header picks the API revision whose response shape the mappers expect.
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        // execute the request
        final Response response = call.execute();
        // check for http error status codes
        if (!response.isSuccessful()) {
            // Any status outside 200–299 fails the node. For example, a 404 with a JSON body gives
            // "Encountered HTTP status 404: {…}", and an empty body leaves just "Encountered HTTP
            // status 404".
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        // The mapper chosen through resultFormat reads the body and builds the table; configure
        // predicts its columns with the same mapper.
        final BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response,
                modelSettings.getResponseType());

        // The number and order of outputs must match the specs that configure returns for the same
        // port setup.
        return getNrInPorts() == 0 ? new PortObject[] { responseTable }
                : new PortObject[] { responseTable, inObjects[0] };
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
			final GetBulkImportProfilesJobNodeSettings modelSettings) throws InvalidSettingsException {
        // validate the settings
        modelSettings.validateSettings();
        // create table spec from configured response mapper
        final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());

        // Validation runs first, so a missing required value stops configuration before any spec
        // is built.
        return getNrInPorts() == 0 ? new PortObjectSpec[] { responseSpec }
                : new PortObjectSpec[] { responseSpec, inSpecs[0] };
    }
}
