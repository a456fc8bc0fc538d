/*
 * Fetches one catalog variant bulk update job by its ID with a single GET request and turns the
 * reply into a KNIME table. configure validates the settings and takes the output spec from the
 * chosen response mapper. execute resolves the same mapper, so the table it returns matches that
 * spec. The server URL and extra interceptors come from the config input port, or from
 * ConfigPortObjectSpec.DEFAULT when the node has no input port. When the port exists, its object
 * is passed through unchanged as a second output.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkupdatevariantsjob;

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
 * Node model that retrieves a catalog variant bulk update job.
 */
@SuppressWarnings("restriction")
class GetBulkUpdateVariantsJobNodeModel extends WebUINodeModel<GetBulkUpdateVariantsJobNodeSettings> {

    /**
     * Receives the HTTP traffic lines written by the logging interceptor in execute, at debug
     * level.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetBulkUpdateVariantsJobNodeModel.class);

    /**
     * Constructor for the node model.
     */
    protected GetBulkUpdateVariantsJobNodeModel(final WebUINodeConfiguration configuration) {
        // The port layout comes from the configuration. The settings class is handed over so the
        // framework can create, load and save the dialog settings.
        super(configuration, GetBulkUpdateVariantsJobNodeSettings.class);
    }

    /**
     * With explicit port arrays, the number of input ports decides whether execute reads the
     * config spec from input 0 and passes it through.
     */
    protected GetBulkUpdateVariantsJobNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, GetBulkUpdateVariantsJobNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
        final GetBulkUpdateVariantsJobNodeSettings modelSettings) throws Exception {

        ConfigPortObjectSpec configPortObjectSpec;
        // Without an input port the default spec supplies URL and interceptors. Otherwise the spec
        // of input 0 must be a ConfigPortObjectSpec, or the cast fails with ClassCastException.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        var serverUrl = configPortObjectSpec.getUrl();

        // build url
        String path = "/api/catalog-variant-bulk-update-jobs/{job_id}";

        // The job ID goes through Utils.encodeUrlPathComponent before it replaces the single
        // {job_id} placeholder in the path.
        path = path.replace("{job_id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.jobId)));

        // create Http(s)URL from parsing path and add query parameters
        var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // Each enabled list adds one query parameter per selected entry, repeating the same key.
        // For example, selecting status and errors adds two
        // fields[catalog-variant-bulk-update-job] parameters. A disabled flag leaves the stored
        // list out of the URL entirely.
        if (modelSettings.fieldsCatalogVariantBulkUpdateJobEnabled) {
            Arrays.stream(modelSettings.fieldsCatalogVariantBulkUpdateJob).forEach(
                value -> urlBuilder.addQueryParameter("fields[catalog-variant-bulk-update-job]", value.text));
        }
        if (modelSettings.fieldsCatalogVariantEnabled) {
            Arrays.stream(modelSettings.fieldsCatalogVariant).forEach(
                value -> urlBuilder.addQueryParameter("fields[catalog-variant]", value.text));
        }
        if (modelSettings.includeEnabled) {
            Arrays.stream(modelSettings.include).forEach(value -> urlBuilder.addQueryParameter("include", value.text));
        }
        var url = urlBuilder.build();

        // GET request has no body
        RequestBody body = null;

        // setup call client, add interceptors and logging
        var clientBuilder = new OkHttpClient().newBuilder();
        // The config spec contributes its interceptors before the logging interceptor is added as
        // a network interceptor.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
        // BODY level logs request and response headers and bodies, so large replies produce large
        // debug output.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // The Authorization value is masked in the log while still being sent.
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        var client = clientBuilder.build();

        // build request with accept type, revision header and
        // request method
        var reqBuilder = new Request.Builder();
        reqBuilder.url(url);
        exec.setProgress("Sending request");
        // GET carries no body, which is why body stays null.
        reqBuilder.method("GET", body);
        // The accept header uses the same media type that is later passed to the mapper, and the
        // revision header selects the API revision from the settings.
        reqBuilder.header("accept", modelSettings.getResponseType());
        reqBuilder.header("revision", String.valueOf(modelSettings.revision));

        var request = reqBuilder.build();
        final Call call = client.newCall(request);

        // call service
        exec.setProgress("Receiving response");
        // A synchronous call that blocks until the reply arrives. Connection failures surface as
        // IOException and fail the node.
        final Response response = call.execute();

        // check response and throw error if unsuccessful
        if (!response.isSuccessful()) {
            // For a non-2xx status the node fails, and the message carries the status code and any
            // non-empty error body. For example, a 404 with body "x" yields "Encountered HTTP
            // status 404: x".
            String message = "Encountered HTTP status " + response.code();
            final String errorBody = response.body().string();
            if (errorBody != null && !errorBody.isEmpty()) {
                message += ": " + errorBody;
            }
            throw new IOException(message);
        }
        // parse response
        final var mapper = modelSettings.getResponseMapper();
        // The mapper picked by resultFormat reads the successful response into the output table.
        final BufferedDataTable responseTable = mapper.getTable(exec, response, modelSettings.getResponseType());
        // output response and input (if input port is available)
        if (getNrInPorts() == 0) {
            // The output order, response table first and then the pass-through input, must match
            // the specs returned by configure.
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    /**
     * Runs before execute. Missing required values stop the node here with
     * InvalidSettingsException, so execute can rely on them.
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
        final GetBulkUpdateVariantsJobNodeSettings modelSettings) throws InvalidSettingsException {
        // validate input properties
        modelSettings.validateSettings();
        // compute output spec from the properties
        DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        // if input port is available, pass input spec to output spec
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }
}
