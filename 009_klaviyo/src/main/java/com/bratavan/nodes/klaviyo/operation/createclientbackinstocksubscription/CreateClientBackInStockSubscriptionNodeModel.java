/*
 * Sends one POST to the client back-in-stock-subscriptions path and turns the response into a
 * table. Connection details come from an optional config input port or the built-in default, and
 * the settings supply the company_id query parameter, the revision header and the JSON body.
 * configure validates the settings and announces the output specs, and execute must return ports
 * in the same order: the response table, then the config port passed through only when one exists.
 * A status outside 200 to 299 ends execution with an IOException.
 */
package com.bratavan.nodes.klaviyo.operation.createclientbackinstocksubscription;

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
class CreateClientBackInStockSubscriptionNodeModel extends WebUINodeModel<CreateClientBackInStockSubscriptionNodeSettings> {

    /**
     * Receives the logging interceptor's lines at debug level.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(CreateClientBackInStockSubscriptionNodeModel.class);

    protected CreateClientBackInStockSubscriptionNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, CreateClientBackInStockSubscriptionNodeSettings.class);
    }

    /**
     * The input port count fixed here decides, in both execute and configure, whether a config
     * port is read and passed through.
     */
    protected CreateClientBackInStockSubscriptionNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, CreateClientBackInStockSubscriptionNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec, final CreateClientBackInStockSubscriptionNodeSettings modelSettings) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // Without a config input port, the default connection configuration is used
        if ((getNrInPorts() == 0)) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            // The connection data lives on the port's spec, not on the port object itself.
            configPortObjectSpec = (ConfigPortObjectSpec) (inObjects[0].getSpec());
        }
        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/client/back-in-stock-subscriptions";
        // The path is joined by plain concatenation, and HttpUrl.parse accepts only an absolute
        // http or https URL, so getUrl must return such a base.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // addQueryParameter percent-encodes the value; configure has already rejected a null or
        // empty companyId.
        urlBuilder.addQueryParameter("company_id", String.valueOf(modelSettings.companyId));
        HttpUrl url = urlBuilder.build();
        // The body setting is sent as JSON. Without one, OkHttp still rejects a POST without a body,
        // so an empty byte array with no content type is sent instead.
        RequestBody requestBody = modelSettings.body != null
                ? RequestBody.create(modelSettings.body, MediaType.parse("application/json"))
                : RequestBody.create(new byte[0], (MediaType) null);
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Connection-specific interceptors go on the builder before the logger is added.
        configPortObjectSpec.addInterceptors(clientBuilder);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor((message) -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        // As a network interceptor at BODY level, the logger writes the request as sent, with
        // headers and bodies, but masks the Authorization value.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("POST", requestBody);
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));
        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the response arrives; connection failures surface here as an IOException.
        Response response = call.execute();
        // For example, a 404 whose body reads {"errors":[]} becomes the message Encountered HTTP
        // status 404: {"errors":[]}.
        if ((!response.isSuccessful())) {
            String message = "Encountered HTTP status " + response.code();
            // string() reads the whole error body and closes it; an empty body leaves only the
            // status in the message.
            String bodyString = response.body().string();
            if (((bodyString != null) && (!bodyString.isEmpty()))) {
                message = message + ": " + bodyString;
            }
            throw new IOException(message);
        }
        // The mapper chosen by the result format setting builds the table from the successful
        // response.
        BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
        // This branch mirrors configure, so the returned ports match the specs announced there.
        if ((getNrInPorts() == 0)) {
            return new PortObject[] { responseTable };
        } else {
            // Passing the config port through lets downstream nodes reuse the same connection.
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final CreateClientBackInStockSubscriptionNodeSettings modelSettings) throws InvalidSettingsException {
        // A missing company id, revision or result format stops the node here, before any request
        // is sent.
        modelSettings.validateSettings();
        // The same mapper and response type as in execute give the spec that the built table will
        // match.
        DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if ((getNrInPorts() == 0)) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }
}
