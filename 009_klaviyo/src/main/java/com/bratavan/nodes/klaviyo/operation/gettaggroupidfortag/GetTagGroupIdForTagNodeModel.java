/*
 * Implements a KNIME node model that reads the tag group linked to one tag through an HTTP GET and
 * returns the reply as a table. configure validates the settings and takes the output spec from
 * the chosen response mapper. execute takes the server URL and interceptors from the optional
 * configuration input, builds and sends the request, and hands a successful response to that same
 * mapper. When an input port exists, its object is passed through unchanged as a second output,
 * and both methods keep that port layout in step.
 */
package com.bratavan.nodes.klaviyo.operation.gettaggroupidfortag;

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
class GetTagGroupIdForTagNodeModel extends WebUINodeModel<GetTagGroupIdForTagNodeSettings> {

    private final static NodeLogger LOGGER = NodeLogger.getLogger(GetTagGroupIdForTagNodeModel.class);

    protected GetTagGroupIdForTagNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetTagGroupIdForTagNodeSettings.class);
    }

    protected GetTagGroupIdForTagNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, GetTagGroupIdForTagNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec, final GetTagGroupIdForTagNodeSettings modelSettings) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // With no input port there is no configuration object to read, so the shared default spec
        // supplies the URL and interceptors; otherwise the first input's spec is cast and used.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        var serverUrl = configPortObjectSpec.getUrl();
        var path = "/api/tags/{id}/relationships/tag-group";
        // The tag id replaces the single {id} placeholder after going through
        // Utils.encodeUrlPathComponent; String.valueOf would turn a null id into the text "null".
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
        var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        var url = urlBuilder.build();
        // OkHttp rejects a GET that carries a body, so the body stays null.
        RequestBody requestBody = null;

        var clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        var loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        // As a network interceptor it runs after the application interceptors, so it logs the
        // request as sent, with headers and bodies at debug level and the Authorization value
        // redacted.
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
        // isSuccessful covers only 2xx codes; a 404 with body {"errors":[]} becomes "Encountered
        // HTTP status 404: {"errors":[]}", and an empty body leaves just the status.
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            var bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        var responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
        // This output layout must match the one configure returns.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final GetTagGroupIdForTagNodeSettings modelSettings)
            throws InvalidSettingsException {
        modelSettings.validateSettings();
        var responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }
}
