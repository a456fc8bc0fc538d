/*
 * Fetches one bulk-create coupon-code job by id as a KNIME node and turns the HTTP response into
 * an output table. The model takes a server URL and interceptors from an optional configuration
 * input port, or from ConfigPortObjectSpec.DEFAULT when there is no input port. It builds a GET
 * URL from the job id and the enabled query lists in the settings, then sends it through an OkHttp
 * client that logs the traffic. The settings' response mapper converts the body into a table.
 * configure and execute must produce the same port layout: the table first, then the configuration
 * passed through when an input port exists.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkcreatecouponcodesjob;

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

class GetBulkCreateCouponCodesJobNodeModel extends WebUINodeModel<GetBulkCreateCouponCodesJobNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetBulkCreateCouponCodesJobNodeModel.class);
    
    protected GetBulkCreateCouponCodesJobNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetBulkCreateCouponCodesJobNodeSettings.class);
    }

    protected GetBulkCreateCouponCodesJobNodeModel(final PortType[] inPortTypes, final PortType[] outPortTypes) {
        super(inPortTypes, outPortTypes, GetBulkCreateCouponCodesJobNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
            final GetBulkCreateCouponCodesJobNodeSettings modelSettings) throws Exception {

        // Retrieve the configuration object
        final ConfigPortObjectSpec configPortObjectSpec;
        // Without an input port the built-in default configuration supplies the URL and
        // interceptors, and the node has one output only.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        
        // Construct the request URL
        final String serverUrl = configPortObjectSpec.getUrl();
        String path = "/api/coupon-code-bulk-create-jobs/{job_id}";
        // The job id fills the {job_id} placeholder only after path encoding, so characters such
        // as '/' in the id cannot add extra path segments.
        path = path.replace("{job_id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.jobId)));
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // addQueryParameter appends rather than replaces, so each selected value becomes its own
        // repeat of the key. For example, choosing status and errors yields
        // ?fields[coupon-code-bulk-create-job]=status&fields[coupon-code-bulk-create-job]=errors.
        // When a toggle is off, its list is left out entirely, even if values are still stored.
        if (modelSettings.fieldsCouponCodeBulkCreateJobEnabled) {
            Arrays.stream(modelSettings.fieldsCouponCodeBulkCreateJob).forEach(value ->
            urlBuilder.addQueryParameter("fields[coupon-code-bulk-create-job]", value.text)); 
        }
        if (modelSettings.fieldsCouponCodeEnabled) {
            Arrays.stream(modelSettings.fieldsCouponCode).forEach(value ->
            urlBuilder.addQueryParameter("fields[coupon-code]", value.text)); 
        }
        if (modelSettings.includeEnabled) {
            Arrays.stream(modelSettings.include).forEach(value ->
            urlBuilder.addQueryParameter("include", value.text)); 
        }
        final HttpUrl url = urlBuilder.build();

        // Construct the request body
        RequestBody requestBody = null;

        // Initialize the HTTP client
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The configuration's interceptors go on the builder first, so whatever they set up
        // applies to every call made by this client.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        // As a network interceptor, the logger sees the request as it goes out after
        // application-level interceptors have run. BODY level writes full request and response
        // bodies to the debug log, but the Authorization header value is masked.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();

        // Construct the request
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        final String httpMethod = "GET";
        // GET carries no body, so the request body stays null.
        requestBuilder.method(httpMethod, requestBody);
        requestBuilder.header("accept", modelSettings.getResponseType());
        // The revision setting is sent as a header, which selects the API version the server
        // should answer with.
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));
        final Request request = requestBuilder.build();

        // Send the request
        final Call call = client.newCall(request);
        
        // Throw an exception if the request was not successful
        exec.setProgress("Receiving response");
        final Response response = call.execute();
        // Any non-2xx status fails the node, and the body text is appended when present. A 404
        // with body {"errors":[]} gives "Encountered HTTP status 404: {"errors":[]}".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        
        // Convert response to table
        final BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }
    
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
            final GetBulkCreateCouponCodesJobNodeSettings modelSettings) throws InvalidSettingsException {

        // Check if all required parameters are set
        modelSettings.validateSettings();

        // Define response table spec
        final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());

        // The specs must mirror the port layout that execute returns, in the same order.
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }
}
