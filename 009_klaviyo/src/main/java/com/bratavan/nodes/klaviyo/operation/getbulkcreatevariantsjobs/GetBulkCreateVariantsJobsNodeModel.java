/*
 * Calls the Klaviyo catalog variant bulk-create jobs endpoint with a GET request and turns the
 * reply into an output table. configure validates the settings and derives the table spec from the
 * selected response mapper, so downstream nodes see the columns before execution. execute builds
 * the URL from the connection spec's server URL plus the enabled query parameters, sends the
 * request with accept and revision headers, and hands the response to the same mapper. When the
 * node has an input port, its object is passed through unchanged as a second output in both
 * phases.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkcreatevariantsjobs;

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
 * Klaviyo Node GetBulkCreateVariantsJobs.
 * 
 * Retrieve details about all bulk variant creation jobs.
 */
class GetBulkCreateVariantsJobsNodeModel extends WebUINodeModel<GetBulkCreateVariantsJobsNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetBulkCreateVariantsJobsNodeModel.class);

    protected GetBulkCreateVariantsJobsNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetBulkCreateVariantsJobsNodeSettings.class);
    }

    protected GetBulkCreateVariantsJobsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, GetBulkCreateVariantsJobsNodeSettings.class);
    }

    @Override
    protected PortObject[] execute( //
        final PortObject[] inObjects, //
        final ExecutionContext exec, //
        final GetBulkCreateVariantsJobsNodeSettings modelSettings //
    ) throws Exception {

        // With no input port, the default config spec supplies the server URL and interceptors;
        // otherwise the first input's spec is cast, so any spec that is not a ConfigPortObjectSpec
        // fails here with a ClassCastException.
        final var configPortObjectSpec = (getNrInPorts() == 0) //
            ? ConfigPortObjectSpec.DEFAULT //
            : (ConfigPortObjectSpec)inObjects[0].getSpec();

        // Construct request URL
        final var serverUrl = configPortObjectSpec.getUrl();
        final var path = "/api/catalog-variant-bulk-create-jobs";
        // The path is joined to the server URL by plain string concatenation, so serverUrl must be
        // an absolute URL that HttpUrl.parse accepts.
        final var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        if (modelSettings.fieldsCatalogVariantBulkCreateJobEnabled) {
            // Each selected field adds its own repeated parameter under the same name. For
            // example, choosing status and errors yields two
            // fields[catalog-variant-bulk-create-job] entries, and an empty array adds none.
            Arrays.stream(modelSettings.fieldsCatalogVariantBulkCreateJob).forEach( //
                v -> urlBuilder.addQueryParameter( //
                    "fields[catalog-variant-bulk-create-job]", v.text));
        }
        if (modelSettings.filterEnabled) {
            // Filter and cursor are only sent when their flags are set; HttpUrl percent-encodes
            // the values, so brackets and quotes in a filter expression can be entered as typed.
            urlBuilder.addQueryParameter("filter", String.valueOf(modelSettings.filter));
        }
        if (modelSettings.pageCursorEnabled) {
            urlBuilder.addQueryParameter("page[cursor]", String.valueOf(modelSettings.pageCursor));
        }

        final var url = urlBuilder.build();

        // Construct request body
        RequestBody body = null;

        // Construct request
        final var httpClientBuilder = new OkHttpClient().newBuilder();
        // The config spec registers its interceptors before logging is added, and the logger is a
        // network interceptor. It therefore sees the request as it is finally sent, including
        // headers those interceptors add.
        configPortObjectSpec.addInterceptors(httpClientBuilder);
        var logging = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Body-level logging at debug would otherwise write the Authorization value into the log;
        // redaction replaces only that header's value.
        logging.redactHeader("Authorization");
        httpClientBuilder.addNetworkInterceptor(logging);

        final var httpClient = httpClientBuilder.build();
        final var requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");

        // OkHttp rejects a non-null body for GET, so the body stays null.
        requestBuilder.method("GET", body);
        // The accept type is the same value later passed to the mapper, keeping the request and
        // the parsing in step; the revision header selects the API revision chosen in the dialog.
        requestBuilder.header("accept", modelSettings.getResponseType());
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));

        final var request = requestBuilder.build();

        final var call = httpClient.newCall(request);

        // Receive response
        exec.setProgress("Receiving response");
        // execute blocks until the full response headers arrive, so progress stays at this message
        // during the network wait.
        final var response = call.execute();

        // For any non-2xx status the body text is appended when present, e.g. "Encountered HTTP
        // status 400: {...}", and the IOException fails the node.
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            final var responseBody = response.body().string();
            if (responseBody != null && !responseBody.isEmpty()) {
                message += ": " + responseBody;
            }
            throw new IOException(message);
        }

        // The mapper is picked by resultFormat, the same lookup configure uses, so the table
        // matches the spec announced there.
        final var table = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
        return (getNrInPorts() == 0) ? //
            new PortObject[]{table} //
            : new PortObject[]{table, inObjects[0]};
    }

    @Override
    protected PortObjectSpec[] configure( //
        final PortObjectSpec[] inSpecs, //
        final GetBulkCreateVariantsJobsNodeSettings modelSettings //
    ) throws InvalidSettingsException {

        // Validating first makes a missing revision or result format fail at configure time rather
        // than after a request is sent.
        modelSettings.validateSettings();

        final var tableSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        return (getNrInPorts() == 0) ? //
            new PortObjectSpec[]{tableSpec} //
            : new PortObjectSpec[]{tableSpec, inSpecs[0]};
    }

}
