/*
 * Sends a POST request to the server's client profiles path and turns a successful reply into a
 * KNIME table. execute takes the connection spec from input port 0 when one exists, or the default
 * spec otherwise. It builds the URL with a company_id query parameter, the JSON body and the
 * revision header. The call runs on a client that carries the spec's interceptors plus a debug
 * logging interceptor. configure validates the settings and derives the output spec from the same
 * response mapper; with an input port, both methods also forward that port's object or spec as a
 * second output.
 */
package com.bratavan.nodes.klaviyo.operation.createclientprofile;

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

class CreateClientProfileNodeModel extends WebUINodeModel<CreateClientProfileNodeSettings> {

    /**
     * Receives the wire log of each call at debug level through the logging interceptor built in
     * execute.
     */
    private final static NodeLogger LOGGER = NodeLogger.getLogger(CreateClientProfileNodeModel.class);

    protected CreateClientProfileNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, CreateClientProfileNodeSettings.class);
    }

    /**
     * The number of input ports chosen here decides whether execute and configure read a
     * connection spec from port 0 and forward it.
     */
    protected CreateClientProfileNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, CreateClientProfileNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
                                   final CreateClientProfileNodeSettings modelSettings) throws Exception {

        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port there is no upstream connection, so the default spec supplies the
        // base URL and interceptors.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }

        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/client/profiles";

        // The path is joined to the base URL by plain concatenation and company_id is added as a
        // query parameter, e.g. base B with companyId abc gives B/client/profiles?company_id=abc.
        HttpUrl url = HttpUrl.parse(serverUrl + path).newBuilder()

        .addQueryParameter("company_id", String.valueOf(modelSettings.companyId))
        .build();
        RequestBody body;

        // OkHttp requires a body for POST, so a null body setting becomes a zero-length payload
        // with no content type.
        body = modelSettings.body != null
                ? RequestBody.create(modelSettings.body, MediaType.parse("application/json"))
                : RequestBody.create(new byte[] {}, null); // Empty payload when no body is set

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

        // The spec's interceptors are registered first. The logger is added as a network
        // interceptor, so it records the request as it goes on the wire.
        configPortObjectSpec.addInterceptors(clientBuilder);

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // At BODY level, headers and bodies are logged in full except for the Authorization value,
        // which is masked.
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
        // Blocks until the server answers; network failures surface as an IOException from this
        // call.
        Response response = call.execute();

        // Any status outside 200–299 fails the node. The reply text is appended when it is
        // non-empty, e.g. "Encountered HTTP status 400: {...}".
        if (!response.isSuccessful()) {
            String errorMessage = "Encountered HTTP status " + response.code();
            String responseMessage = response.body().string();
            if (responseMessage != null && !responseMessage.isEmpty()) {
                errorMessage += ": " + responseMessage;
            }
            throw new IOException(errorMessage);
        }

        // Only successful replies reach the mapper selected by resultFormat.
        BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());

        // The number of outputs mirrors the port layout and matches what configure returns.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        }

        return new PortObject[]{responseTable, inObjects[0]};
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
            final CreateClientProfileNodeSettings modelSettings) throws InvalidSettingsException {

        // Running validation here stops the node before execute whenever a required setting is
        // missing.
        modelSettings.validateSettings();

        DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        }

        return new PortObjectSpec[]{responseSpec, inSpecs[0]};
    }
}
