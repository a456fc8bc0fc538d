/*
 * Sends a single POST request to the coupon code bulk create jobs path on the server named by the
 * connection settings, and turns the reply into a KNIME table. configure and execute follow the
 * same port rule. With no input port, the default connection spec is used and only the result
 * table is produced. With an input port, its connection object supplies the URL and interceptors
 * and is passed on unchanged as a second output. A non-2xx reply fails the node; a successful one
 * goes to the mapper chosen by the result format setting.
 */
package com.bratavan.nodes.klaviyo.operation.bulkcreatecouponcodes;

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

/**
 * Node model that sends a POST request to the coupon code bulk create jobs endpoint
 * and maps the response to an output table.
 */
 class BulkCreateCouponCodesNodeModel extends WebUINodeModel<BulkCreateCouponCodesNodeSettings> {

    /**
     * The logging interceptor in execute writes request and response traffic to this logger at
     * debug level.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(BulkCreateCouponCodesNodeModel.class);

    /**
     * Constructor for the node model.
     */
    protected BulkCreateCouponCodesNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, BulkCreateCouponCodesNodeSettings.class);
    }
    
    /**
     * Constructor for the node model.
     */
    protected BulkCreateCouponCodesNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        
        // The caller chooses the port layout; execute and configure check getNrInPorts to see
        // whether a connection input exists.
        super(inPorts, outPorts, BulkCreateCouponCodesNodeSettings.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
            final BulkCreateCouponCodesNodeSettings modelSettings) throws Exception {
        
        // With an input port, its spec must be a ConfigPortObjectSpec, otherwise the cast throws
        // ClassCastException.
        final ConfigPortObjectSpec configPortObjectSpec =
                getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec) inObjects[0].getSpec();
        
        final String serverUrl = configPortObjectSpec.getUrl();
        final String path = "/api/coupon-code-bulk-create-jobs";
        
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        final HttpUrl url = urlBuilder.build();
        // The body setting is sent as JSON. Without one, OkHttp still rejects a POST without a body,
        // so an empty body with no media type is sent.
        final RequestBody requestBody = modelSettings.body != null
                ? RequestBody.create(modelSettings.body, MediaType.parse("application/json"))
                : RequestBody.create(new byte[] {}, null);
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

        // The connection spec registers its interceptors here, before build, because a built
        // OkHttpClient cannot be changed.
        configPortObjectSpec.addInterceptors(clientBuilder);

        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // BODY level logs every header, so the Authorization value is masked in the debug output.
        loggingInterceptor.redactHeader("Authorization");
        // As a network interceptor it sees the request as sent, including headers added by
        // application interceptors.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("POST", requestBody);
        // configure rejects a null or empty revision before the node can run.
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));

        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        Response response = call.execute();

        // Only 2xx codes pass. For a 400 reply with body {"error":1}, the message becomes
        // "Encountered HTTP status 400: {"error":1}"; an empty body leaves only the status.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String responseString = response.body().string();
            if (responseString != null && !responseString.isEmpty()) {
                message += ": " + responseString;
            }
            throw new IOException(message);
        }

        // Uses the same mapper and response type as configure, so the table matches the declared
        // spec.
        BufferedDataTable output = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
        
        // The number of outputs must equal the spec array configure returns.
        if(getNrInPorts() == 0) {
            return new PortObject[] {output};
        } else {
            return new PortObject[] {output, inObjects[0]};
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
            final BulkCreateCouponCodesNodeSettings modelSettings) throws InvalidSettingsException {

        // An InvalidSettingsException here keeps the node from executing.
        modelSettings.validateSettings();
        
        // If the result format matches no mapper, getResponseMapper throws NoSuchElementException
        // at this point.
        final DataTableSpec spec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if(getNrInPorts() == 0) {
            return new PortObjectSpec[] {spec};
        } else {
            return new PortObjectSpec[] {spec, inSpecs[0]};
        }
    }

}
