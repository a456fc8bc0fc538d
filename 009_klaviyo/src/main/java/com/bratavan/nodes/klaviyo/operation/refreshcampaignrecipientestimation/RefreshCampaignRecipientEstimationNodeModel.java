package com.bratavan.nodes.klaviyo.operation.refreshcampaignrecipientestimation;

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
 * This is the model implementation of RefreshCampaignRecipientEstimation.
 * Trigger Estimated Group Size
 *
 */
class RefreshCampaignRecipientEstimationNodeModel extends WebUINodeModel<RefreshCampaignRecipientEstimationNodeSettings> {

    // sub logger of knime main logfile:
    private static final NodeLogger LOGGER = NodeLogger.getLogger(RefreshCampaignRecipientEstimationNodeModel.class);


    /**
     * Constructor for the node model.
     *
     * @param configuration The node configuration.
     */
    protected RefreshCampaignRecipientEstimationNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, RefreshCampaignRecipientEstimationNodeSettings.class);
    }

    /**
     * Constructor for a node model with custom port objects.
     * @param inPorts
     * @param outPorts
     */
    protected RefreshCampaignRecipientEstimationNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, RefreshCampaignRecipientEstimationNodeSettings.class);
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
                                   final RefreshCampaignRecipientEstimationNodeSettings modelSettings)
            throws Exception {
        //
        // HTTP Call
        //

        // Get config
        ConfigPortObjectSpec configPortObjectSpec;

        // With no input port the built-in default config is used. With a port, its spec must be a
        // ConfigPortObjectSpec, or the cast below throws ClassCastException. The output ports
        // follow the same branch.
        if (getNrInPorts() == 0) {
            // use the default config for a node without input ports
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        // Build request URL
        var servereUrl = configPortObjectSpec.getUrl();
        var pathFromSchema = "/api/campaign-recipient-estimation-jobs";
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
        // The logger is added after the config's interceptors, so it logs the request with their
        // headers applied. At BODY level, headers and bodies reach the debug log.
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
        // OkHttp rejects POST with a null body, so without a body setting an empty body without a
        // media type is sent.
        requestBuilder.method(requestMethod, requestBody);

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
        // This blocks until the response arrives. Network failures throw IOException here and fail
        // the node.
        Response response = call.execute();
        // If request was not successful
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            // string() consumes the error body and closes it. An empty body leaves only the status
            // code in the message.
            String responseBody = response.body().string();
            if (responseBody != null && !responseBody.isEmpty()) {
                message = message + ": " + responseBody;
            }
            // The message looks like "Encountered HTTP status 400: {...}". No output table is
            // produced when this is thrown.
            throw new IOException(message);
        }
        var responseMapping = modelSettings.getResponseMapper();
        // The mapper receives the response type from the settings, the same value configure used
        // to build the output spec.
        var responseTable = responseMapping.getTable(exec, response, modelSettings.getResponseType());
        // -------------------------------------------------------------

        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            // The config input is passed through unchanged as the second output, so later nodes
            // can use the same connection settings.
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
                                         final RefreshCampaignRecipientEstimationNodeSettings modelSettings) throws InvalidSettingsException {

        // Validation runs at configure time, so missing required settings stop the node before any
        // request is made.
        modelSettings.validateSettings();

        // This spec must match the table returned by execute. Both use the same mapper and
        // response type.
        var responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            // The port order must match the arrays returned by execute.
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

}
