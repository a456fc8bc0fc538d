/*
 * Sends one GET request for the image of a campaign message and turns the response into a KNIME
 * table. configure validates the settings and gets the output spec from the chosen response
 * mapper. execute builds the URL from the server URL of the optional config input port, adds
 * interceptors and headers, and gives a successful response to the same mapper. With a config
 * input port, that port's spec or object is passed through as a second output, so both methods
 * must keep the same port layout.
 */
package com.bratavan.nodes.klaviyo.operation.getimageforcampaignmessage;

import com.bratavan.nodes.klaviyo.Utils;
import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

import java.io.IOException;
import java.util.Arrays;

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

class GetImageForCampaignMessageNodeModel extends WebUINodeModel<GetImageForCampaignMessageNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetImageForCampaignMessageNodeModel.class);

    protected GetImageForCampaignMessageNodeModel(WebUINodeConfiguration configuration) {
        super(configuration, GetImageForCampaignMessageNodeSettings.class);
    }

    protected GetImageForCampaignMessageNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts, GetImageForCampaignMessageNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec, final GetImageForCampaignMessageNodeSettings modelSettings)
            throws Exception {
        // Without input ports the default config is used; otherwise the spec of the first input
        // supplies the server URL and the interceptors.
        var configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec) inObjects[0].getSpec();
        var serverUrl = configPortObjectSpec.getUrl();
        var path = "/api/campaign-messages/{id}/image";
        { // parameters
            // The placeholder is replaced by the Id after Utils.encodeUrlPathComponent, so Id abc
            // gives /api/campaign-messages/abc/image, which is appended to the server URL.
            path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
        }
        var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        if (modelSettings.fieldsImageEnabled) {
            {
                // Each list entry adds its own fields[image] parameter. Choosing name and size
                // sends the parameter twice, and a repeated entry is sent again.
                Arrays.stream(modelSettings.fieldsImage).forEach(v -> urlBuilder.addQueryParameter("fields[image]", v.text));
            }
        }
        var url = urlBuilder.build();
        RequestBody requestBody = null; // GET request without body

        var clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        // Log HTTP traffic at debug level
        var logginInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        logginInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        logginInterceptor.redactHeader("Authorization");
        // As a network interceptor the logger writes headers and bodies at debug level, with the
        // Authorization value masked.
        clientBuilder.addNetworkInterceptor(logginInterceptor);

        var client = clientBuilder.build();
        var requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        requestBuilder.header("accept", modelSettings.getResponseType());
        // The revision header carries the Revision setting unchanged.
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));

        var call = client.newCall(requestBuilder.build());
        exec.setProgress("Receiving response");
        var response = call.execute();

        // Any non-2xx status fails the node with an IOException holding the code and the body if
        // it has one, e.g. Encountered HTTP status 404 followed by the error JSON.
        if (!response.isSuccessful()) {
            var error = "Encountered HTTP status " + response.code();
            var body = response.body().string();
            if (body != null && !body.isEmpty()) {
                error += ": " + body;
            }
            throw new IOException(error);
        }

        var responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
        if (getNrInPorts() == 0) { // no config input port
            return new PortObject[]{responseTable};
        }
        // The config input is returned unchanged as the second output, matching the second spec
        // from configure.
        return new PortObject[]{responseTable, inObjects[0]};
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs, GetImageForCampaignMessageNodeSettings modelSettings) throws InvalidSettingsException {
        // Empty Id, Revision or Result Format fail here, before any request can be sent.
        modelSettings.validateSettings();
        var responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if (getNrInPorts() == 0) { // no config input port
            return new PortObjectSpec[]{responseSpec};
        }
        return new PortObjectSpec[]{responseSpec, inSpecs[0]};
    }
}
