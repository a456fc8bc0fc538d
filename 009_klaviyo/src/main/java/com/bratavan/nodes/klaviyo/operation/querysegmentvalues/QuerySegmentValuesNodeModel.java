package com.bratavan.nodes.klaviyo.operation.querysegmentvalues;

import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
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
 * This is the model implementation of QuerySegmentValues.
 * Daily Segment Values Reporting API
 *
 */
class QuerySegmentValuesNodeModel extends WebUINodeModel<QuerySegmentValuesNodeSettings> {

    // sub logger of knime main logfile:
    private static final NodeLogger LOGGER = NodeLogger.getLogger(QuerySegmentValuesNodeModel.class);


    /**
     * Constructor for the node model.
     *
     * @param configuration The node configuration.
     */
    protected QuerySegmentValuesNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, QuerySegmentValuesNodeSettings.class);
    }

    /**
     * Constructor for a node model with custom port objects.
     * @param inPorts
     * @param outPorts
     */
    protected QuerySegmentValuesNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, QuerySegmentValuesNodeSettings.class);
    }

    /**
     * Executes the node.
     *
     * @param inObjects The input objects.
     * @param exec For e.g. retrieving the execution context for progress information.
     * @param modelSettings The node model settings (obtained from current model value and loaded from node settings, if
     *            applicable).
     *
     * @return The output objects.
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
                                   final QuerySegmentValuesNodeSettings modelSettings)
            throws Exception {
        //
        // HTTP Call
        //

        // Get config
        ConfigPortObjectSpec configPortObjectSpec;

        // With no input port the built-in default config is used. With a port, its spec must be a
        // ConfigPortObjectSpec, or the cast below throws ClassCastException. The output port
        // layout at the end mirrors this branch.
        if (getNrInPorts() == 0) {
            // use the default config for a node without input ports
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        // Build request URL
        var servereUrl = configPortObjectSpec.getUrl();
        var pathFromSchema = "/api/segment-values-reports";
        HttpUrl.Builder urlBuilder = HttpUrl
            .parse(servereUrl + pathFromSchema).newBuilder();

        var url = urlBuilder.build();
        // Create request body
        RequestBody requestBody = modelSettings.body != null
                ? RequestBody.create(modelSettings.body, MediaType.parse("application/json"))
                : RequestBody.create(new byte[]{},
                null);

        // Prepare http call
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient().newBuilder();
        // Make config available
        configPortObjectSpec.addInterceptors(okHttpClientBuilder);
        // We proxy all logs from OkHTTP3 to node logger
        var okHttp3Logger = new HttpLoggingInterceptor(LOGGER::debug);
        okHttp3Logger.setLevel(HttpLoggingInterceptor.Level.BODY);
        okHttp3Logger.redactHeader("Authorization");
        // The logger is added after the config's interceptors. As a network interceptor it sees
        // the request as sent, including headers added earlier in the chain. At BODY level, full
        // headers and bodies go to the debug log.
        okHttpClientBuilder.addNetworkInterceptor(okHttp3Logger);
        // Build client
        OkHttpClient httpClient = okHttpClientBuilder.build();
        //Specify the request
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder = requestBuilder.url(url);

        // Report progress
        exec.setProgress("Sending request");

        // Prepare request -----------------------------------------------

        // Add HTTP method
        var requestMethod = "POST"; // String, mandatory
        // OkHttp rejects POST with a null body, so without a body setting an empty body with no
        // media type is sent.
        requestBuilder.method(requestMethod, requestBody);
        // Add headers (additional)

        requestBuilder.header("accept", modelSettings.getResponseType());

        // Input parameters for this endpoint
        //set header
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));
        // -------------------------------------------------------------

        // Prepare request -----------------------------------------------
        Request request = requestBuilder.build();
        // Call request
        Call call = httpClient.newCall(request);
        // Wait for response
        exec.setProgress("Receiving response");
        // This blocks until the response arrives. Connection or timeout failures surface here as
        // IOException and fail the node.
        Response response = call.execute();
        // If request was not successful
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            // string() reads the whole error body and closes it. An empty body leaves only the
            // status code in the message.
            String responseBody = response.body().string();
            if (responseBody != null && !responseBody.isEmpty()) {
                message = message + ": " + responseBody;
            }
            // The message looks like "Encountered HTTP status 404: {...}". Throwing here means no
            // output table is produced.
            throw new IOException(message);
        }
        var responseMapping = modelSettings.getResponseMapper();
        // The mapper gets the same response type that was sent as the accept header, so it parses
        // the body in that format.
        var responseTable = responseMapping.getTable(exec, response, modelSettings.getResponseType());
        // -------------------------------------------------------------

        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            // The config input is passed through unchanged as the second output. This lets later
            // nodes reuse the same connection settings.
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    /**
     * Configures the node.
     *
     * @param inSpecs The input specs.
     * @param modelSettings The node model settings (obtained from current model value and loaded from node settings, if
     *            applicable).
     *
     * @return The output specs.
     * @throws InvalidSettingsException Thrown in case the node cannot be configured, for example because necessary
     *             settings have not been specified.
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
                                         final QuerySegmentValuesNodeSettings modelSettings) throws InvalidSettingsException {

        // Validation runs at configure time, so a missing revision or format stops the node before
        // any request is sent.
        modelSettings.validateSettings();

        // This spec must match the table built in execute. Both come from getResponseMapper and
        // getResponseType, so they stay in step.
        var responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            // The port order must match the arrays returned by execute.
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

}
