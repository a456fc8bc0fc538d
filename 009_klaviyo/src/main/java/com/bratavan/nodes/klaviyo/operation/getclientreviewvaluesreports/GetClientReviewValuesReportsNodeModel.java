/*
 * Builds one HTTP GET request to the review-values-reports path of a configured server, turns the
 * node settings into query parameters and headers, and maps the response into an output table.
 * configure only validates the settings and asks the chosen response mapper for the table spec, so
 * no request is made before execution. execute reads the server URL and interceptors from a
 * connection spec. When the node has an input port, that spec comes from the input and the input
 * object is passed through unchanged as a second output; otherwise a default spec is used. A
 * non-success status stops execution with an IOException.
 */
package com.bratavan.nodes.klaviyo.operation.getclientreviewvaluesreports;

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
 * This is the model implementation of GetClientReviewValuesReports.
 *
 *
 */
class GetClientReviewValuesReportsNodeModel extends WebUINodeModel<GetClientReviewValuesReportsNodeSettings> {

    // The logger instance
    private static final NodeLogger LOGGER = NodeLogger
            .getLogger(GetClientReviewValuesReportsNodeModel.class);

    /**
     * Constructor for the node model.
     */
    protected GetClientReviewValuesReportsNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetClientReviewValuesReportsNodeSettings.class);
    }

    /**
     * Constructor for the node model.
     */
    protected GetClientReviewValuesReportsNodeModel(final PortType[] inPortTypes, final PortType[] outPortTypes) {
        super(inPortTypes, outPortTypes, GetClientReviewValuesReportsNodeSettings.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
            final GetClientReviewValuesReportsNodeSettings modelSettings) throws Exception {
        // With no input port, ConfigPortObjectSpec.DEFAULT supplies the URL and interceptors;
        // otherwise the first input's spec is cast, so that port must carry a
        // ConfigPortObjectSpec.
        final var configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT
                : (ConfigPortObjectSpec) inObjects[0].getSpec();
        final var serverUrl = configPortObjectSpec.getUrl();
        final var path = "/client/review-values-reports";
        // HttpUrl.parse returns null for a string that is not a valid http or https URL, in which
        // case newBuilder fails with a NullPointerException.
        final var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // Required parameters are always added; String.valueOf turns a null setting into the text
        // "null", which validateSettings in configure rejects for these fields.
        urlBuilder.addQueryParameter("company_id", String.valueOf(modelSettings.companyId));
        if (modelSettings.fieldsReviewValuesReportEnabled) {
            // Each array entry adds its own parameter with the same name, so two selected entries
            // produce two fields[review-values-report] parameters.
            Arrays.stream(modelSettings.fieldsReviewValuesReport).forEach(v -> urlBuilder.addQueryParameter("fields[review-values-report]", v.text));
        }
        // Optional parameters are sent only when their toggle is on; a value left behind in a
        // hidden field is ignored.
        if (modelSettings.filterEnabled) {
            urlBuilder.addQueryParameter("filter", String.valueOf(modelSettings.filter));
        }
        urlBuilder.addQueryParameter("group_by", String.valueOf(modelSettings.groupBy));
        if (modelSettings.pageCursorEnabled) {
            urlBuilder.addQueryParameter("page[cursor]", String.valueOf(modelSettings.pageCursor));
        }
        if (modelSettings.pageSizeEnabled) {
            urlBuilder.addQueryParameter("page[size]", String.valueOf(modelSettings.pageSize));
        }
        urlBuilder.addQueryParameter("statistics", String.valueOf(modelSettings.statistics));
        urlBuilder.addQueryParameter("timeframe", String.valueOf(modelSettings.timeframe));
        final var url = urlBuilder.build();
        // GET must have a null body, because OkHttp's Request.Builder.method rejects a body for
        // GET.
        RequestBody body = null;

        final var clientBuilder = new OkHttpClient().newBuilder();

        // Lets the connection spec add its own interceptors before the logging interceptor is
        // attached.
        configPortObjectSpec.addInterceptors(clientBuilder);

        // add logging interceptor
        final var interceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        interceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(interceptor);

        final var client = clientBuilder.build();
        final var requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", body);
        // The accept header comes from getResponseType, and the revision header sends the
        // configured API revision.
        requestBuilder.header("accept", modelSettings.getResponseType());
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));
        final var request = requestBuilder.build();

        final var call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocking call; network errors surface as IOException from execute.
        final var response = call.execute();
        if (!response.isSuccessful()) {
            // For example, a 404 with a JSON body gives "Encountered HTTP status 404: {...}"; an
            // empty body leaves only the status part.
            var msg = "Encountered HTTP status " + response.code();
            final var errorBodyString = response.body().string();
            if (errorBodyString != null && !errorBodyString.isEmpty()) {
                msg += ": " + errorBodyString;
            }
            throw new IOException(msg);
        }

        // The mapper selected by resultFormat consumes the response and builds the output table.
        final var responseTable = modelSettings.getResponseMapper().getTable(exec, response,
            modelSettings.getResponseType());

        // Output count follows the input count, matching the specs returned by configure.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final GetClientReviewValuesReportsNodeSettings modelSettings)
            throws InvalidSettingsException {
        // Throws InvalidSettingsException on the first missing required value, which stops
        // configuration.
        modelSettings.validateSettings();

        // The spec comes from the mapper alone, so configure never contacts the server.
        final var responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            // The second output spec mirrors the input spec, the same pass-through that execute
            // returns.
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
}

}
