/*
 * Fetches one campaign message over HTTP and returns it as a table. A GET URL is built from the
 * configuration's base URL, the encoded id and optional query parameters. It is sent through an
 * OkHttp client that carries the configuration's interceptors plus debug logging. A non-success
 * status becomes an IOException. Otherwise the settings' response mapper turns the body into a
 * table. When an input port exists, its configuration is passed through as a second output.
 */
package com.bratavan.nodes.klaviyo.operation.getcampaignmessage;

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

/**
 * This class implements the node model of the "Get Campaign Message" node.
 */
class GetCampaignMessageNodeModel extends WebUINodeModel<GetCampaignMessageNodeSettings> {

    /**
     * Receives the debug lines written by the HTTP logging interceptor in execute.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetCampaignMessageNodeModel.class);

    /**
     * Constructor for the node model.
     */
    protected GetCampaignMessageNodeModel(final WebUINodeConfiguration webUINodeConfiguration) {
        super(webUINodeConfiguration, GetCampaignMessageNodeSettings.class);
    }

    /**
     * The number of input ports given here (zero or one) decides whether execute and configure
     * read the configuration from port 0 or use the default.
     */
    protected GetCampaignMessageNodeModel(final PortType[] inPortTypes, final PortType[] outPortTypes) {
        super(inPortTypes, outPortTypes, GetCampaignMessageNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inData, final ExecutionContext exec, final GetCampaignMessageNodeSettings modelSettings)
            throws Exception {
        // With an input port, port 0 must carry a ConfigPortObjectSpec, which supplies the base
        // URL and the interceptors.
        var configPos = (getNrInPorts() == 0) ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec) inData[0].getSpec();

        var baseUrl = configPos.getUrl();

        var path = "/api/campaign-messages/{id}";
            // Encoding the id as a path component keeps characters such as '/' from splitting the
            // path.
            path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
        // HttpUrl.parse returns null for a malformed URL, so newBuilder would then throw a
        // NullPointerException.
        var urlBuilder = HttpUrl.parse(baseUrl + path).newBuilder();
            if (modelSettings.fieldsCampaignMessageEnabled) {

                // Each selected value adds its own repeated parameter, so values a and b give
                // fields[campaign-message]=a&fields[campaign-message]=b. A disabled flag skips the
                // array even when it holds values.
                Arrays.stream(modelSettings.fieldsCampaignMessage).forEach(v -> urlBuilder.addQueryParameter("fields[campaign-message]", v.text));
            }
            if (modelSettings.fieldsCampaignEnabled) {

                Arrays.stream(modelSettings.fieldsCampaign).forEach(v -> urlBuilder.addQueryParameter("fields[campaign]", v.text));
            }
            if (modelSettings.fieldsImageEnabled) {

                Arrays.stream(modelSettings.fieldsImage).forEach(v -> urlBuilder.addQueryParameter("fields[image]", v.text));
            }
            if (modelSettings.fieldsTemplateEnabled) {

                Arrays.stream(modelSettings.fieldsTemplate).forEach(v -> urlBuilder.addQueryParameter("fields[template]", v.text));
            }
            if (modelSettings.includeEnabled) {

                Arrays.stream(modelSettings.include).forEach(v -> urlBuilder.addQueryParameter("include", v.text));
            }
        var completeUrl = urlBuilder.build();

        // OkHttp rejects a GET that has a non-null body.
        RequestBody body = null;

        var clientBuilder = new OkHttpClient().newBuilder();
        //add auth and other interceptors
        configPos.addInterceptors(clientBuilder);
        //add debug logging interceptor
        var logging = new HttpLoggingInterceptor(l -> LOGGER.debug(l));
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        // At BODY level, headers and full bodies are logged, so the Authorization value is masked
        // in the output.
        logging.redactHeader("Authorization");
        // As a network interceptor, it logs the request as sent, after the application
        // interceptors have run.
        clientBuilder.addNetworkInterceptor(logging);
        var client = clientBuilder.build();

        var requestBuilder = new Request.Builder();
        requestBuilder.url(completeUrl);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", body);
            // The same response type is later handed to the mapper, so the parser matches the
            // format that was requested.
            requestBuilder.header("accept", modelSettings.getResponseType());
            requestBuilder.header("revision", String.valueOf(modelSettings.revision));
        var request = requestBuilder.build();
        var call = client.newCall(request);
        exec.setProgress("Receiving response");
        var response = call.execute();
        // A 404 with a body gives a message such as "Encountered HTTP status 404: <body>". An
        // empty body leaves just the status.
        if (!response.isSuccessful()) {
            var errorMsg = "Encountered HTTP status " + response.code();
            var bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                errorMsg += ": " + bodyString;
            }
            throw new IOException(errorMsg);
        }
        var resultTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
        // The output ports mirror the inputs: the configuration object is returned unchanged so it
        // can be chained downstream.
        if (getNrInPorts() == 0) {
            return new PortObject[] { resultTable };
        } else {
            return new PortObject[] { resultTable, inData[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final GetCampaignMessageNodeSettings modelSettings) throws InvalidSettingsException {
        // Invalid settings fail here, before any request is sent.
        modelSettings.validateSettings();

        // The spec uses the same mapper and response type as execute, so the configured spec and
        // the executed table agree.
        var responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }
}
