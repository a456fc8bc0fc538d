/*
 * Deletes one coupon code by sending an HTTP DELETE to /api/coupon-codes/{id} and maps the
 * response into an output table. configure checks the settings and derives the output spec from
 * the chosen mapper. execute reads the server URL and interceptors from the config input port, or
 * from ConfigPortObjectSpec.DEFAULT when there is no input, sends the request and throws on an
 * unsuccessful status. When a config input is present, it is forwarded unchanged as the second
 * output.
 */
package com.bratavan.nodes.klaviyo.operation.deletecouponcode;

import com.bratavan.nodes.klaviyo.Utils;
import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

import java.io.IOException;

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
 * This is the model implementation of the Delete coupon code node.
 * Node that deletes a single coupon code.
 *
 */
class DeleteCouponCodeNodeModel extends WebUINodeModel<DeleteCouponCodeNodeSettings> {

    /**
     * Gets every line from the HTTP logging interceptor at debug level, so headers and bodies
     * appear only with debug logging enabled.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(DeleteCouponCodeNodeModel.class);

    /**
     * Constructor for the node model.
     * @param configuration  configuration of the node
     */
    protected DeleteCouponCodeNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, DeleteCouponCodeNodeSettings.class);
    }

    /**
     * Constructor for the node model.
     * @param inPorts the incoming port types
     * @param outPorts the outgoing port types
     */
    protected DeleteCouponCodeNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, DeleteCouponCodeNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
            final DeleteCouponCodeNodeSettings modelSettings)
            throws Exception {

        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the default spec is used; otherwise port 0 must hold a
        // ConfigPortObjectSpec, or the cast throws ClassCastException.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        final var serverUrl = configPortObjectSpec.getUrl();
        
        
        String path = "/api/coupon-codes/{id}";
        // The id goes through Utils.encodeUrlPathComponent before it replaces {id}, so base B with
        // id X gives B/api/coupon-codes/X.
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
        // If serverUrl plus path is not a valid http or https URL, HttpUrl.parse returns null and
        // newBuilder() throws NullPointerException.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        
        
        final HttpUrl url = urlBuilder.build();
        
        // The DELETE has no body, which OkHttp allows for this method.
        final RequestBody requestBody = null;

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors from the config spec are installed before the logging one; as a network
        // interceptor, the logger sees the request in the form that goes on the wire.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final var loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep credentials out of the debug log
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();

        
        final okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
        requestBuilder.url(url);
        
        
        exec.setProgress("Sending request");
        
        requestBuilder.method("DELETE", requestBody);
        
        // Sends the configured API revision in a "revision" header on each request.
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));
        final Request request = requestBuilder.build();

        
        final var call = client.newCall(request);
        
        exec.setProgress("Receiving response");
        final Response response = call.execute();
        // Any status outside 200–299 fails the node with an IOException, and the response body is
        // appended when it is non-empty, as in "Encountered HTTP status 404: …".
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            final var bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        
        // The mapper selected by resultFormat builds the table from the response, using an empty
        // response type.
        final BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());

        // Output order matches configure: response table first, then the forwarded config port
        // object when an input exists.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
        
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final DeleteCouponCodeNodeSettings modelSettings)
            throws InvalidSettingsException {

        // An empty id, revision or result format throws here, so no output spec is produced for
        // incomplete settings.
        modelSettings.validateSettings();

        // Uses the same mapper as execute, which keeps the declared spec and the produced table in
        // step.
        final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

}
