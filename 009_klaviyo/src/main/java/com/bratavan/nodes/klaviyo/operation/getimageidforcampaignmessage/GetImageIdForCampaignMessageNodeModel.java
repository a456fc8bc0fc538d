/*
 * Calls the campaign-message image relationship endpoint with a GET request and turns the HTTP
 * response into a KNIME table. configure validates the settings and asks the chosen response
 * mapper for the output spec, with no network access. execute builds the URL from the optional
 * config input port and sends the request through an OkHttp client that carries that port's
 * interceptors. It then hands the response to the same mapper. When an input port exists, its
 * object is passed through as a second output, so both methods must produce the same port order.
 */
package com.bratavan.nodes.klaviyo.operation.getimageidforcampaignmessage;

import com.bratavan.nodes.klaviyo.Utils;
import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;
import org.knime.core.webui.node.impl.WebUINodeConfiguration;
import org.knime.core.webui.node.impl.WebUINodeModel;

@SuppressWarnings("restriction")
class GetImageIdForCampaignMessageNodeModel extends WebUINodeModel<GetImageIdForCampaignMessageNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetImageIdForCampaignMessageNodeModel.class);

    protected GetImageIdForCampaignMessageNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetImageIdForCampaignMessageNodeSettings.class);
    }

    protected GetImageIdForCampaignMessageNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, GetImageIdForCampaignMessageNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
            final GetImageIdForCampaignMessageNodeSettings modelSettings) throws Exception {
        // Without an input port the built-in default connection settings are used; otherwise the
        // spec of the first input supplies the server URL and the interceptors.
        var configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec) inObjects[0].getSpec();
        var serverUrl = configPortObjectSpec.getUrl();
        var path = "/api/campaign-messages/{id}/relationships/image";
        // The id goes through Utils.encodeUrlPathComponent before it replaces the placeholder, so
        // its characters stay inside the path segment; configure has already rejected a null or
        // empty id.
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
        // HttpUrl.parse returns null when the joined server URL and path are not a valid http or
        // https URL, and newBuilder then throws a NullPointerException.
        var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        var url = urlBuilder.build();
        RequestBody requestBody = null;
        var clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        // Added as a network interceptor after the port-supplied interceptors, so it runs after
        // them and logs the request as it goes onto the connection.
        var loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // BODY level writes headers and bodies to the debug log, so the Authorization header value
        // is masked there.
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        var client = clientBuilder.build();
        var requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        requestBuilder.header("accept", modelSettings.getResponseType());
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));
        var request = requestBuilder.build();
        var call = client.newCall(request);
        exec.setProgress("Receiving response");
        var response = call.execute();
        // Any status outside 200-299 aborts execution; reading the body for the message consumes
        // it, and an empty body leaves only the status, e.g. "Encountered HTTP status 404".
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            var bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        // The media type sent as the accept header is passed again so the mapper reads the body in
        // the format that was requested.
        var responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
            final GetImageIdForCampaignMessageNodeSettings modelSettings) throws InvalidSettingsException {
        modelSettings.validateSettings();
        var responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }
}
