/*
 * Sends one POST request to the client reviews endpoint and turns the reply into a KNIME table.
 * configure validates the settings and asks the selected response mapper for the output spec.
 * execute builds the URL from the configuration port's base URL plus a company_id query parameter,
 * adds the body and revision header, and sends the call through an OkHttp client that carries the
 * port's interceptors and a debug logger. It then hands a successful response to that same mapper.
 * With an input port, the connection object is passed through unchanged as a second output, so
 * configure and execute must keep the same port layout.
 */
package com.bratavan.nodes.klaviyo.operation.createclientreview;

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
class CreateClientReviewNodeModel extends WebUINodeModel<CreateClientReviewNodeSettings> {

    /**
     * Receives the request and response trace from the logging interceptor at debug level.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(CreateClientReviewNodeModel.class);

    /**
     * Ports come from the configuration; settings are bound to CreateClientReviewNodeSettings.
     */
    protected CreateClientReviewNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, CreateClientReviewNodeSettings.class);
    }

    /**
     * With zero input ports, execute and configure fall back to the default configuration spec and
     * a single output.
     */
    protected CreateClientReviewNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, CreateClientReviewNodeSettings.class);
    }

    /**
     * Makes exactly one HTTP call per execution; any unsuccessful status aborts the node with an
     * IOException instead of producing a table.
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec, final CreateClientReviewNodeSettings modelSettings) throws Exception {
        // get configuration (base url and interceptors for auth etc.)
        final ConfigPortObjectSpec configPortObjectSpec = getNrInPorts() == 0 ?
                ConfigPortObjectSpec.DEFAULT :
                (ConfigPortObjectSpec) inObjects[0].getSpec();
        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/client/reviews";
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        // company_id goes in the query string, not the body; configure has already rejected a null
        // or empty value before execute runs.
        urlBuilder.addQueryParameter("company_id", String.valueOf(modelSettings.companyId));

        HttpUrl url = urlBuilder.build();

        // The body setting is sent as JSON. Without one, OkHttp still rejects a POST without a body,
        // so a zero-length body with no content type is sent.
        final byte[] requestBody = new byte[0];
        RequestBody reqBody = modelSettings.body != null
                ? RequestBody.create(modelSettings.body, MediaType.parse("application/json"))
                : RequestBody.create(requestBody, null);

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Port interceptors (auth etc.) are registered as given; the logger below is a network
        // interceptor, so it runs after application interceptors and logs the request as actually
        // sent.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor logging = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        // Level.BODY logs full request and response bodies; only the Authorization header value is
        // masked.
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        logging.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(logging);
        OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();

        requestBuilder.url(url);

        exec.setProgress("Sending request");
        // The revision header is set next, and header() replaces any earlier value of that name,
        // such as one added while building.
        requestBuilder.method("POST", reqBody);

        // set any header parameters
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));

        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocking call on the node's thread; connection failures surface here as IOException.
        Response response = call.execute();

        // For example, a 400 reply with body {"errors":[]} becomes "Encountered HTTP status 400:
        // {"errors":[]}"; with an empty body the message ends after the code.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String body = response.body().string();
            if (body != null && !body.isEmpty()) {
                message += ": " + body;
            }
            throw new IOException(message);
        }

        // The same mapper and response type were used for getSpec in configure, so the table
        // matches the spec announced there.
        BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());

        // Output order is response table first, then the incoming configuration object, mirroring
        // configure.
        return getNrInPorts() == 0 ? new PortObject[]{ responseTable } : new PortObject[]{ responseTable, inObjects[0] };
    }

    /**
     * Runs before execute; an InvalidSettingsException here keeps the node from being executed
     * with missing required values.
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final CreateClientReviewNodeSettings modelSettings) throws InvalidSettingsException {
        // Validate settings before execution
        modelSettings.validateSettings();

        DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());

        // The input spec is forwarded as the second output spec so downstream nodes can reuse the
        // same connection.
        return getNrInPorts() == 0 ? new PortObjectSpec[]{ responseSpec } : new PortObjectSpec[]{ responseSpec, inSpecs[0] };
    }
}
