package com.bratavan.nodes.klaviyo.operation.createcouponcode;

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

@SuppressWarnings("restriction")
class CreateCouponCodeNodeModel extends WebUINodeModel<CreateCouponCodeNodeSettings> {

    /**
     * Collects the request and response lines produced by the logging interceptor at debug level.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(CreateCouponCodeNodeModel.class);

    protected CreateCouponCodeNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, CreateCouponCodeNodeSettings.class);
    }

    protected CreateCouponCodeNodeModel(final PortType[] inPortTypes, final PortType[] outPortTypes) {
        super(inPortTypes, outPortTypes, CreateCouponCodeNodeSettings.class);
    }

    /**
     * getNrInPorts() decides both whether data[0] may be read and how many outputs are returned,
     * so the two branches below must stay in step with configure.
     */
    @Override
    protected PortObject[] execute(final PortObject[] data, final ExecutionContext exec,
            final CreateCouponCodeNodeSettings modelSettings) throws Exception {
        // Get spec. If there is no inport, use the default spec.
        final ConfigPortObjectSpec configPortObjectSpec =
            (getNrInPorts() == 0) ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec)data[0].getSpec();

        // Prepare request
        String serverUrl = configPortObjectSpec.getUrl();
        // Appended to the server URL as plain text, so the spec's URL is expected without this
        // path.
        String endpoint = "/api/coupon-codes";

        /*
         * URL
         */
        HttpUrl.Builder httpBuilder = HttpUrl.parse(serverUrl + endpoint).newBuilder();
        // HttpUrl.parse returns null for text it cannot parse, so a malformed server URL ends
        // execution at newBuilder with a NullPointerException before anything is sent.
        HttpUrl url = httpBuilder.build();
        /*
         * REQUEST BODY
         */
        RequestBody requestBody = modelSettings.body != null
                ? RequestBody.create(modelSettings.body, MediaType.parse("application/json"))
                : RequestBody.create(new byte[0], null);
        // HTTP client
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        // Interceptors from the connection spec are added earlier in the chain than the logger, so
        // the logged request already carries what they add.
        configPortObjectSpec.addInterceptors(builder);

        // Logging
        HttpLoggingInterceptor loggingInterceptor =
            new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        // BODY writes every header and full request and response bodies to the debug log.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Masks the Authorization header's value in those log lines only; the real request is
        // unchanged.
        loggingInterceptor.redactHeader("Authorization");
        // A network interceptor sees the request as it is actually sent, after any application
        // interceptors have run.
        builder.addNetworkInterceptor(loggingInterceptor);

        // A new client is built on every execution, so no connection pool or state carries over
        // between runs.
        OkHttpClient client = builder.build();
        // Request
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        // Post request body
        requestBuilder.method("POST", requestBody);
        // Set header parameters
        requestBuilder.header("accept", modelSettings.getResponseType());
        // configure's validateSettings rejects a null or empty revision before execution is
        // reached.
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));

        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the reply arrives; a connection failure throws IOException from here and
        // fails the node.
        Response response = call.execute();
        // Only status codes 200 through 299 count as success; a 422, for example, goes to the
        // error branch.
        if (response.isSuccessful()) {
            // Map body to output table
            BufferedDataTable outTable =
                modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
            if (getNrInPorts() == 0) {
                return new PortObject[]{outTable};
            } else {
                // Same order as configure: mapped table first, then the unchanged input object.
                return new PortObject[]{outTable, data[0]};
            }
        } else {

            String errorMessage = "Encountered HTTP status " + response.code();
            // Reads the whole error body into memory; it is appended only when non-empty, so a 404
            // with an empty body gives just "Encountered HTTP status 404".
            String body = response.body().string();
            if (body != null && !body.isEmpty()) {
                errorMessage += ": " + body;
            }
            throw new IOException(errorMessage);
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
            final CreateCouponCodeNodeSettings modelSettings) throws InvalidSettingsException {
        // Fails configuration early, so a node with a missing revision or result format cannot be
        // executed.
        modelSettings.validateSettings();

        // Output table spec from the selected response mapper
        DataTableSpec outTableSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{outTableSpec};
        } else {
            // The incoming spec is forwarded untouched, matching the data[0] pass-through in
            // execute.
            return new PortObjectSpec[]{outTableSpec, inSpecs[0]};
        }
    }
}
