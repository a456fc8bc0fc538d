/*
 * Sends one POST request to the client subscriptions endpoint and maps the reply to a KNIME table.
 * configure validates the settings and gets the output spec from the selected response mapper.
 * execute builds the URL from the configuration port's base URL and a company_id query parameter,
 * and attaches the optional JSON body and a revision header. It sends the call through an OkHttp
 * client carrying the port's interceptors plus a debug logger, then gives a successful response to
 * the same mapper. With an input port, the incoming configuration object is also passed through as
 * a second output.
 */
package com.bratavan.nodes.klaviyo.operation.createclientsubscription;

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
 * Model class for the node logic and execution
 */
class CreateClientSubscriptionNodeModel extends WebUINodeModel<CreateClientSubscriptionNodeSettings> {

    /**
     * Target of the logging interceptor's request and response trace, at debug level.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(CreateClientSubscriptionNodeModel.class);

    /**
     * Ports are taken from the configuration; settings bind to
     * CreateClientSubscriptionNodeSettings.
     */
    protected CreateClientSubscriptionNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, CreateClientSubscriptionNodeSettings.class);
    }

    /**
     * With zero input ports, the default configuration spec is used and only the response table is
     * produced.
     */
    protected CreateClientSubscriptionNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, CreateClientSubscriptionNodeSettings.class);
    }

    /**
     * One HTTP call per run; any unsuccessful status fails the node with an IOException and no
     * table.
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec, final CreateClientSubscriptionNodeSettings modelSettings) throws Exception {
        // get configuration (base url and interceptors for auth etc.)
        final ConfigPortObjectSpec configPortObjectSpec = getNrInPorts() == 0 ?
                ConfigPortObjectSpec.DEFAULT :
                (ConfigPortObjectSpec) inObjects[0].getSpec();
        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/client/subscriptions";
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        // company_id travels in the query string; configure has already rejected a null or empty
        // value.
        urlBuilder.addQueryParameter("company_id", String.valueOf(modelSettings.companyId));

        HttpUrl url = urlBuilder.build();

        // The body setting is sent as JSON. Without one, OkHttp still requires a non-null body for
        // POST, hence an empty byte array with no media type.
        final byte[] requestBody = new byte[0];
        RequestBody reqBody = modelSettings.body != null
                ? RequestBody.create(modelSettings.body, MediaType.parse("application/json"))
                : RequestBody.create(requestBody, null);

        // The port adds its interceptors first; the logger is added as a network interceptor, so
        // it sees the request after application interceptors have changed it.
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor logging = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        // BODY level logs full payloads, while the Authorization header value is masked.
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        logging.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(logging);
        OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();

        requestBuilder.url(url);

        exec.setProgress("Sending request");
        // header() on the next line replaces any earlier revision value instead of adding a second
        // one.
        requestBuilder.method("POST", reqBody);

        // set any header parameters
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));

        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the reply arrives; network errors are thrown from here as IOException.
        Response response = call.execute();

        // For example, status 409 with body {"errors":[]} gives "Encountered HTTP status 409:
        // {"errors":[]}"; with an empty body the message is just the status part.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String body = response.body().string();
            if (body != null && !body.isEmpty()) {
                message += ": " + body;
            }
            throw new IOException(message);
        }

        // Uses the same mapper and response type as configure, so the produced table fits the spec
        // announced earlier.
        BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());

        // Output order must match configure: response table, then the unchanged configuration
        // object.
        return getNrInPorts() == 0 ? new PortObject[]{ responseTable } : new PortObject[]{ responseTable, inObjects[0] };
    }

    /**
     * Called before execute; missing required values throw InvalidSettingsException and block
     * execution.
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final CreateClientSubscriptionNodeSettings modelSettings) throws InvalidSettingsException {
        // Validate settings before execution
        modelSettings.validateSettings();

        DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());

        // Forwards the input spec as the second output spec for downstream nodes sharing the
        // connection.
        return getNrInPorts() == 0 ? new PortObjectSpec[]{ responseSpec } : new PortObjectSpec[]{ responseSpec, inSpecs[0] };
    }

}
