/*
 * Fetches the template of one campaign message with a single HTTP GET and turns the response into
 * a KNIME table. configure validates the settings and asks the selected response mapper for the
 * output spec. execute builds the URL from the config port, sends the request through OkHttp and
 * hands the response to that same mapper. When an input port exists, its config object is passed
 * through unchanged as a second output, so configure and execute must keep the same port layout.
 */
package com.bratavan.nodes.klaviyo.operation.gettemplateforcampaignmessage;

import com.bratavan.nodes.klaviyo.Utils;
import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

class GetTemplateForCampaignMessageNodeModel
    extends org.knime.core.webui.node.impl.WebUINodeModel<GetTemplateForCampaignMessageNodeSettings> {

    private static final org.knime.core.node.NodeLogger LOGGER = org.knime.core.node.NodeLogger.getLogger(GetTemplateForCampaignMessageNodeModel.class);

    protected GetTemplateForCampaignMessageNodeModel(
        org.knime.core.webui.node.impl.WebUINodeConfiguration nodeConfig) {

        super(nodeConfig, GetTemplateForCampaignMessageNodeSettings.class);
    }

    protected GetTemplateForCampaignMessageNodeModel(
        org.knime.core.node.port.PortType[] inPorts,
        org.knime.core.node.port.PortType[] outPorts) {

        super(inPorts, outPorts, GetTemplateForCampaignMessageNodeSettings.class);
    }

    @Override
    protected org.knime.core.node.port.PortObject[] execute(
        org.knime.core.node.port.PortObject[] inObjects,
        org.knime.core.node.ExecutionContext exec,
        GetTemplateForCampaignMessageNodeSettings modelSettings)
        throws Exception {
        // With no input port, the default config supplies the server URL and interceptors;
        // otherwise port 0 must carry a ConfigPortObjectSpec, or the cast fails.
        ConfigPortObjectSpec configPortObjectSpec = (getNrInPorts() == 0) ? ConfigPortObjectSpec.DEFAULT :
            (ConfigPortObjectSpec)inObjects[0].getSpec();
        var serverUrl = configPortObjectSpec.getUrl();

        var path = "/api/campaign-messages/{id}/template";
        // The id is encoded as a single path component before it replaces the placeholder, so its
        // characters cannot change the path's structure.
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
        var urlBuilder = okhttp3.HttpUrl.parse(serverUrl + path).newBuilder();
        if (modelSettings.fieldsTemplateEnabled) {
            // Each selected field adds its own repeated fields[template] parameter, so choosing
            // name and html sends two parameters; when the flag is off, none are sent.
            java.util.Arrays.stream(modelSettings.fieldsTemplate).forEach(v -> urlBuilder.addQueryParameter("fields[template]", v.text));
        }
        var url = urlBuilder.build();

        okhttp3.RequestBody requestBody = null;

        var clientBuilder = new okhttp3.OkHttpClient().newBuilder();
        // Interceptors from the config port are registered on the builder before the logging
        // interceptor, so every call made by this client passes through them.
        configPortObjectSpec.addInterceptors(clientBuilder);
	var loggingInterceptor = new okhttp3.logging.HttpLoggingInterceptor(msg -> { LOGGER.debug(msg); });
	loggingInterceptor.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.BODY);
	loggingInterceptor.redactHeader("Authorization");
	// As a network interceptor it logs the request as sent, after the interceptors added above;
	// BODY level writes headers (with the Authorization value redacted) and full bodies to the debug log.
	clientBuilder.addNetworkInterceptor(loggingInterceptor);
        var client = clientBuilder.build();
        var requestBuilder = new okhttp3.Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");

        // GET is sent with a null body.
        requestBuilder.method("GET", requestBody);
        requestBuilder.header("accept", modelSettings.getResponseType());
        // The revision value is sent verbatim as a header.
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));

        var request = requestBuilder.build();
        var call = client.newCall(request);

        exec.setProgress("Receiving response");
        var response = call.execute();

        // Any non-2xx status aborts the node, and the body is read into the message, giving for
        // example "Encountered HTTP status 404: {...}".
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            var body = response.body().string();
            if (body != null && !body.isEmpty()) {
                message += ": " + body;
            }
            throw new java.io.IOException(message);
        }
        // The mapper chosen by resultFormat reads the response and builds the table with the same
        // media type that configure used for the spec.
        var table = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
        if(getNrInPorts() == 0) {
            return new org.knime.core.node.port.PortObject[]{table};
        }

        return new org.knime.core.node.port.PortObject[]{table, inObjects[0]};

    }

    @Override
    protected org.knime.core.node.port.PortObjectSpec[] configure(
        org.knime.core.node.port.PortObjectSpec[] portObjectSpecs,
        GetTemplateForCampaignMessageNodeSettings modelSettings)
        throws org.knime.core.node.InvalidSettingsException {
        // Validating here stops a node with a missing id, revision or format before it runs.
        modelSettings.validateSettings();

        var spec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if(getNrInPorts() == 0) {
            return new org.knime.core.node.port.PortObjectSpec[]{spec};
        }

        // The upstream spec is forwarded so the pass-through port matches what execute returns.
        return new org.knime.core.node.port.PortObjectSpec[]{spec, portObjectSpecs[0]};

    }
}
