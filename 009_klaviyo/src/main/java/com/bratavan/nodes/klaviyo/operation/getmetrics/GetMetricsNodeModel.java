/*
 * Builds one GET request to the metrics endpoint and turns the reply into a KNIME table. The base
 * URL and extra interceptors come from the connection spec on the optional first input port, or
 * from ConfigPortObjectSpec.DEFAULT when the node has no input port. GetMetricsNodeSettings adds
 * query parameters only for options whose enable flag is set, and it also chooses the response
 * mapper and the accept header. When an input port exists, its object is passed through unchanged
 * as a second output, and configure produces the matching specs in the same order.
 */
package com.bratavan.nodes.klaviyo.operation.getmetrics;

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
 * Node model of the "GetMetricsNode" node, which requests the metrics endpoint of the API.
 *
 */
class GetMetricsNodeModel extends WebUINodeModel<GetMetricsNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetMetricsNodeModel.class);

    /**
     * Constructor for the node model.
     */
    protected GetMetricsNodeModel(final WebUINodeConfiguration configuration) {
        // Settings are bound to GetMetricsNodeSettings, which the framework loads and then passes
        // to configure and execute.
        super(configuration, GetMetricsNodeSettings.class);
    }

    /**
     * The port count set here decides whether execute and configure read an input connection and
     * add the pass-through output.
     */
    protected GetMetricsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, GetMetricsNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
            final GetMetricsNodeSettings modelSettings) throws Exception {

        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port, inObjects has no element 0, so the default spec is used instead of
        // the cast below.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }

        final String serverUrl = configPortObjectSpec.getUrl();
        final String path = "/api/metrics";

        // The path is joined to the server URL by string concatenation, and the result is parsed
        // as one URL.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        // Each selected value becomes its own repeated parameter, so two entries name and status
        // give fields[flow]=name and fields[flow]=status, in array order.
        if (modelSettings.fieldsFlowEnabled) {
            Arrays.stream(modelSettings.fieldsFlow).forEach(value -> urlBuilder.addQueryParameter("fields[flow]", value.text));
        }
        if (modelSettings.fieldsMetricEnabled) {
            Arrays.stream(modelSettings.fieldsMetric).forEach(value -> urlBuilder.addQueryParameter("fields[metric]", value.text));
        }
        if (modelSettings.filterEnabled) {
            urlBuilder.addQueryParameter("filter", String.valueOf(modelSettings.filter));
        }
        if (modelSettings.includeEnabled) {
            Arrays.stream(modelSettings.include).forEach(value -> urlBuilder.addQueryParameter("include", value.text));
            }
        if (modelSettings.pageCursorEnabled) {
            urlBuilder.addQueryParameter("page[cursor]", String.valueOf(modelSettings.pageCursor));
        }


        final HttpUrl url = urlBuilder.build();

        RequestBody requestBody = null;

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // These interceptors are added before the logging interceptor, so any change they make to
        // the request is already applied when it is logged.
        configPortObjectSpec.addInterceptors(clientBuilder);
        // Full headers and bodies go to the debug log, with the Authorization header value masked.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);

        // getResponseType always returns the JSON:API media type, and the same value is handed to
        // the mapper below.
        requestBuilder.header("accept", modelSettings.getResponseType());

        // validateSettings requires revision to be non-empty, so this header carries a value on
        // every request.
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        final Response response = call.execute();
        // Any non-2xx status stops the node with an IOException that carries the code and, when
        // there is one, the error body, so no table is produced.
        if (!response.isSuccessful()) {
            String msg = "Encountered HTTP status " + response.code();
            String body = response.body().string();
            if (body != null && !body.isEmpty()) {
                msg += ": "+ body;
            }
            throw new IOException(msg);
        }
        final BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
        // The output order matches configure: the table comes first, then the unchanged input
        // object.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }

    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
                                         final GetMetricsNodeSettings modelSettings) throws InvalidSettingsException {

        // Configuration fails early on an empty revision or result format, before any request is
        // sent.
        modelSettings.validateSettings();

        // The mapper's spec depends only on the settings, so the output columns are known before
        // execution.
        DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

}
