/*
 * Sends a GET request to the coupon-code bulk-create jobs endpoint of the server named by the
 * configuration, then turns the response into a KNIME table. The query string is built from
 * whichever optional settings are enabled. configure checks the settings and takes the output spec
 * from the same response mapper that execute later uses to build the table, so the two agree. With
 * no input port the default configuration is used and there is one output. With an input port, its
 * configuration supplies the URL and interceptors and is passed through unchanged as a second
 * output. A non-2xx status ends execution with an IOException.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkcreatecouponcodejobs;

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

class GetBulkCreateCouponCodeJobsNodeModel extends WebUINodeModel<GetBulkCreateCouponCodeJobsNodeSettings> {

    /**
     * Receives OkHttp's request and response logging, which is written only at debug level.
     */
    private static final NodeLogger LOGGER = NodeLogger
            .getLogger(GetBulkCreateCouponCodeJobsNodeModel.class);

    /**
     * Passing the settings class lets the framework create, load and save
     * GetBulkCreateCouponCodeJobsNodeSettings for this node.
     */
    protected GetBulkCreateCouponCodeJobsNodeModel(
            WebUINodeConfiguration configuration) {
        super(configuration, GetBulkCreateCouponCodeJobsNodeSettings.class);
    }

    /**
     * The number of in ports set here decides later whether the configuration comes from a port or
     * from ConfigPortObjectSpec.DEFAULT.
     */
    protected GetBulkCreateCouponCodeJobsNodeModel(PortType[] inPorts,
            PortType[] outPorts) {
        super(inPorts, outPorts, GetBulkCreateCouponCodeJobsNodeSettings.class);
    }

    /**
     * The steps run in a fixed order: build the URL, build the client with its interceptors, build
     * the request, call the server, check the status, then map the body.
     */
    @Override
    protected PortObject[] execute(PortObject[] inObjects,
            ExecutionContext exec, GetBulkCreateCouponCodeJobsNodeSettings modelSettings)
            throws Exception {
        // retrieve configuration from the input port or the fallback default configuration
        final ConfigPortObjectSpec configPortObjectSpec = (getNrInPorts() == 0) ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec) inObjects[0].getSpec();

        // prepare url
        final String serverUrl = configPortObjectSpec.getUrl();
        // The path is joined to the server URL as plain strings, with no separator handling.
        final String path = "/api/coupon-code-bulk-create-jobs";
        final HttpUrl urlParsed = HttpUrl.parse(serverUrl + path);
        final HttpUrl.Builder urlBuilder = urlParsed.newBuilder();
        // Each selected field adds another parameter with the same name. For example,
        // ["status","errors"] adds fields[coupon-code-bulk-create-job] twice, once with each
        // value.
        if (modelSettings.fieldsCouponCodeBulkCreateJobEnabled) {
            Arrays.stream(modelSettings.fieldsCouponCodeBulkCreateJob).forEach(value -> {
                urlBuilder.addQueryParameter("fields[coupon-code-bulk-create-job]", value.text);
            });
        }
        // The filter text is sent as written and is not parsed or checked here.
        if (modelSettings.filterEnabled) {
            urlBuilder.addQueryParameter("filter", String.valueOf(modelSettings.filter));
        }
        if (modelSettings.pageCursorEnabled) {
            urlBuilder.addQueryParameter("page[cursor]", String.valueOf(modelSettings.pageCursor));
        }
        HttpUrl url = urlBuilder.build();

        // prepare body
        final RequestBody body = null;

        // prepare http client
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

        // add the interceptors of the configuration
        configPortObjectSpec.addInterceptors(clientBuilder);
        
        // log requests and responses at debug level
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
                message -> LOGGER.debug(message));
        // BODY level logs the headers and the full bodies. The Authorization value is redacted
        // because configuration interceptors may add credentials. As a network interceptor, it
        // sees the request after the configuration interceptors added earlier have run.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder
        .build();

        // prepare request
        final Request.Builder requestBuilder = new Request.Builder();

        // add url
        requestBuilder.url(url);

        // add method and body
        exec.setProgress("Sending request");
        // OkHttp requires a null body for GET, which is why body stays null.
        requestBuilder.method("GET", body);

        // add type header
        String type = modelSettings.getResponseType();
        // This type is always the JSON:API media type. The same string is later passed to the
        // mapper so that it parses the body in that format.
        requestBuilder.header("accept", type);

        // add revision header
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));

        final Request request = requestBuilder.build();

        // create a new call
        final Call call = client.newCall(request);

        // execute the call
        exec.setProgress("Receiving response");
        // This is a synchronous call that blocks until the response arrives and throws IOException
        // on network failure.
        final Response response = call.execute();

        // throw an exception in case of unsuccessful reponse
        if (!response.isSuccessful()) {
            // The error message carries the status code and, when present, the response body. For
            // example, a 400 with a body B gives "Encountered HTTP status 400: B".
            String message = "Encountered HTTP status " + response.code();
            final String errorBody = response.body().string();
            if (errorBody != null && !errorBody.isEmpty()) {
                message += ": " + errorBody;
            }
            throw new IOException(message);
        }

        // map the response to a knime table
        BufferedDataTable responseTable = modelSettings.getResponseMapper()
                .getTable(exec, response, type);

        // return table and optional configuration
        return (getNrInPorts() == 0) ? new PortObject[] { responseTable } : new PortObject[] { responseTable, inObjects[0] };

    }

    /**
     * Runs before execute. Settings that fail validateSettings stop the node here, before any
     * request is sent.
     */
    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs, GetBulkCreateCouponCodeJobsNodeSettings modelSettings)
            throws InvalidSettingsException {
        modelSettings.validateSettings();
        DataTableSpec responseSpec = modelSettings.getResponseMapper()
                .getSpec(modelSettings.getResponseType());
        // The order of output specs matches the order of port objects returned by execute, with
        // the input spec passed through unchanged.
        return (getNrInPorts() == 0) ? new PortObjectSpec[] { responseSpec } : new PortObjectSpec[] { responseSpec, inSpecs[0] };
    }

}
