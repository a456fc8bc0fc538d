/*
 * Sends one POST to the client events path and maps the answer into an output table. The server
 * URL and any interceptors come from the config input port, or from the default configuration when
 * the node has no input ports. The company id becomes a query parameter, the revision becomes a
 * header and the body setting becomes the JSON payload. configure and execute branch on the same
 * input port count, so the response table always comes first, followed by the unchanged config
 * port when there is one.
 */
package com.bratavan.nodes.klaviyo.operation.createclientevent;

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
class CreateClientEventNodeModel extends WebUINodeModel<CreateClientEventNodeSettings> {

    /**
     * Target for the HTTP logging interceptor's debug output.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(CreateClientEventNodeModel.class);

    protected CreateClientEventNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, CreateClientEventNodeSettings.class);
    }

    /**
     * With explicit port types, an empty inPorts array makes both methods use the default config
     * and return a single port.
     */
    protected CreateClientEventNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, CreateClientEventNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec, final CreateClientEventNodeSettings modelSettings) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // Without a config input port, the default connection configuration is used
        if ((getNrInPorts() == 0)) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            // Reads the server URL and interceptors from port 0's spec.
            configPortObjectSpec = (ConfigPortObjectSpec) (inObjects[0].getSpec());
        }
        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/client/events";
        // The base URL and path are concatenated as text; HttpUrl.parse needs an absolute http or
        // https URL.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // Query values are percent-encoded by the builder; an empty or null companyId never gets
        // this far because configure rejects it.
        urlBuilder.addQueryParameter("company_id", String.valueOf(modelSettings.companyId));
        HttpUrl url = urlBuilder.build();
        // The body setting is sent as JSON. Without one, OkHttp still requires a body for POST, hence
        // an empty byte array with no media type.
        RequestBody requestBody = modelSettings.body != null
                ? RequestBody.create(modelSettings.body, MediaType.parse("application/json"))
                : RequestBody.create(new byte[0], (MediaType) null);
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config spec adds its own interceptors first.
        configPortObjectSpec.addInterceptors(clientBuilder);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor((message) -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        // At BODY level, the network logger records headers and payloads of the request actually
        // sent, hiding the Authorization value.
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
        // Synchronous call; network errors are thrown from here as IOException.
        Response response = call.execute();
        // Any status from 200 to 299 counts as success; for example, a 400 with an empty body
        // produces just Encountered HTTP status 400.
        if ((!response.isSuccessful())) {
            String message = "Encountered HTTP status " + response.code();
            // Consumes and closes the error body so its text can be appended to the message.
            String bodyString = response.body().string();
            if (((bodyString != null) && (!bodyString.isEmpty()))) {
                message = message + ": " + bodyString;
            }
            throw new IOException(message);
        }
        // Only a successful response reaches the mapper selected by resultFormat.
        BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
        if ((getNrInPorts() == 0)) {
            return new PortObject[] { responseTable };
        } else {
            // The config port is passed along unchanged for downstream nodes.
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final CreateClientEventNodeSettings modelSettings) throws InvalidSettingsException {
        // Fails fast on empty required settings before the output spec is computed.
        modelSettings.validateSettings();
        // Uses the same mapper and response type as execute, so the spec matches the table
        // produced there.
        DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if ((getNrInPorts() == 0)) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }
}
