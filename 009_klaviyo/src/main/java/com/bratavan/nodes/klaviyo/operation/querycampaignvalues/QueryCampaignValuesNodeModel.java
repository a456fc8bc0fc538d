/*
 * Sends one POST request to the campaign-values-reports endpoint and turns the reply into a KNIME
 * table. The server URL and extra interceptors come from the optional config input port, or from
 * ConfigPortObjectSpec.DEFAULT when there is none. Settings supply the optional page_cursor query
 * parameter, the JSON body, the revision header and the result format. configure and execute agree
 * on the outputs: the response table, followed by the unchanged config port when an input port
 * exists.
 */
package com.bratavan.nodes.klaviyo.operation.querycampaignvalues;

import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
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
 * The settings class is passed to the WebUINodeModel constructors so the framework can create and
 * load QueryCampaignValuesNodeSettings, and then hand them to execute and configure.
 */
class QueryCampaignValuesNodeModel extends WebUINodeModel<QueryCampaignValuesNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(
            QueryCampaignValuesNodeModel.class);

    protected QueryCampaignValuesNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, QueryCampaignValuesNodeSettings.class);
    }

    protected QueryCampaignValuesNodeModel(final PortType[] inPorts,
            final PortType[] outPorts) {
        super(inPorts, outPorts, QueryCampaignValuesNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects,
            final ExecutionContext exec,
            final QueryCampaignValuesNodeSettings modelSettings) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // Nodes without an input port fall back to the default connection config; otherwise the
        // first input must hold a ConfigPortObjectSpec, or the cast fails.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        final String serverUrl = configPortObjectSpec.getUrl();
        final String path = "/api/campaign-values-reports";

        // The endpoint path is joined to the configured server URL by string concatenation before
        // any query parameters are added.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path)
                .newBuilder();

        // The cursor is added only when the checkbox is set, so when it is unset the dialog value
        // is ignored even if it is filled in; OkHttp URL-encodes the value.
        if(modelSettings.pageCursorEnabled) {
        	urlBuilder.addQueryParameter("page_cursor", String.valueOf(modelSettings.pageCursor));
        }

        final HttpUrl url = urlBuilder.build();
        // The body setting is sent as JSON. OkHttp rejects a POST without a request body, so an
        // empty one with a null media type (no Content-Type header) is sent when it is null.
        final var requestBody = modelSettings.body != null
                ? RequestBody.create(modelSettings.body, MediaType.parse("application/json"))
                : RequestBody.create(new byte[0], null);

        final OkHttpClient.Builder clientBuilder = new OkHttpClient()
                .newBuilder();
        // Config-supplied interceptors go in first, as application interceptors, so the network
        // logger below sees the request as they leave it.
        configPortObjectSpec.addInterceptors(clientBuilder);

        // Logs headers and bodies at debug level, and redactHeader hides the Authorization value
        // in those logs.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
                logMessage -> LOGGER.debug(logMessage));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final var client = clientBuilder.build();

        final var requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        requestBuilder.method("POST", requestBody);

        // The accept header asks for the media type that the mapper will be told to parse.
        requestBuilder.header("accept", modelSettings.getResponseType());

        // The revision setting picks the API version and is sent unchanged as a header.
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));

        final var request = requestBuilder.build();

        final var call = client.newCall(request);

        exec.setProgress("Receiving response");

        final var response = call.execute();

        // Non-2xx replies abort the node; for example, a 429 with body "slow down" becomes
        // "Encountered HTTP status 429: slow down", and an empty body leaves just the status.
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            final var bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The selected mapper converts the body and status into a table whose columns must match
        // the spec that configure reports.
        final var responseTable = modelSettings.getResponseMapper().getTable(exec,
                response, modelSettings.getResponseType());

        // Output count follows the port layout: the table alone, or the table plus the config
        // input passed through for chaining.
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        }
        return new PortObject[] { responseTable, inObjects[0] };
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
            final QueryCampaignValuesNodeSettings modelSettings) throws InvalidSettingsException {
        // Validation comes first, so a blank Result Format yields a settings error before the
        // mapper lookup can fail.
        modelSettings.validateSettings();
        final var responseSpec = modelSettings.getResponseMapper().getSpec(
                modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        }
        return new PortObjectSpec[] { responseSpec, inSpecs[0] };
    }
}
