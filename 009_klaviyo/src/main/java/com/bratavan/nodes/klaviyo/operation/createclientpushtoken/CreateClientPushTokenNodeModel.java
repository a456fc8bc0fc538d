/*
 * Sends a POST request to the server's client push-token path and returns the parsed reply as a
 * KNIME table. execute uses the connection spec from input port 0 if present, or the default spec
 * otherwise. It adds company_id to the query, the settings body as JSON and the revision header.
 * The call goes through a client built with the spec's interceptors and a debug logger. configure
 * validates the settings and returns the spec from the same mapper. When an input port exists, its
 * object or spec is passed through as a second output.
 */
package com.bratavan.nodes.klaviyo.operation.createclientpushtoken;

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

class CreateClientPushTokenNodeModel extends WebUINodeModel<CreateClientPushTokenNodeSettings> {

    /**
     * Target for the debug-level request and response log written by the logging interceptor.
     */
    private final static NodeLogger LOGGER = NodeLogger.getLogger(CreateClientPushTokenNodeModel.class);

    protected CreateClientPushTokenNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, CreateClientPushTokenNodeSettings.class);
    }

    /**
     * The port layout given here controls whether a connection spec is read from input 0 and
     * passed through to the second output.
     */
    protected CreateClientPushTokenNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, CreateClientPushTokenNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
                                   final CreateClientPushTokenNodeSettings modelSettings) throws Exception {

        final ConfigPortObjectSpec configPortObjectSpec;
        // With zero input ports the default spec provides the base URL and any interceptors.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }

        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/client/push-tokens";

        // Concatenates base URL and path, then appends company_id, e.g. base B and companyId abc
        // give B/client/push-tokens?company_id=abc.
        HttpUrl url = HttpUrl.parse(serverUrl + path).newBuilder()

        .addQueryParameter("company_id", String.valueOf(modelSettings.companyId))
        .build();
        RequestBody body;

        // POST needs a non-null body in OkHttp, so a missing body setting is sent as zero bytes
        // without a media type.
        body = modelSettings.body != null
                ? RequestBody.create(modelSettings.body, MediaType.parse("application/json"))
                : RequestBody.create(new byte[] {}, null); // Empty payload when no body is set

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

        // The spec's interceptors go in before the logger. Registering the logger as a network
        // interceptor makes it log the request as transmitted.
        configPortObjectSpec.addInterceptors(clientBuilder);

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // BODY level logs full headers and payloads; only the Authorization value is masked.
        loggingInterceptor.redactHeader("Authorization");

        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        
        OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();

        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("POST", body);

        requestBuilder.header("revision", String.valueOf(modelSettings.revision));

        Request request = requestBuilder.build();

        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Synchronous call. It blocks until a response arrives and throws IOException on
        // connection failure.
        Response response = call.execute();

        // A status outside 200–299 fails execution with the code, plus the reply text when there
        // is any.
        if (!response.isSuccessful()) {
            String errorMessage = "Encountered HTTP status " + response.code();
            String responseMessage = response.body().string();
            if (responseMessage != null && !responseMessage.isEmpty()) {
                errorMessage += ": " + responseMessage;
            }
            throw new IOException(errorMessage);
        }

        // Only a successful reply gets here; the mapper chosen by resultFormat turns it into the
        // output table.
        BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());

        // Returns the same number of outputs as configure for this port layout.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        }

        return new PortObject[]{responseTable, inObjects[0]};
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
            final CreateClientPushTokenNodeSettings modelSettings) throws InvalidSettingsException {

        // Fails configuration early when company id, revision or result format is missing.
        modelSettings.validateSettings();

        DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        }

        return new PortObjectSpec[]{responseSpec, inSpecs[0]};
    }
}
