/*
 * Sends an HTTP DELETE for one webhook, using the id from the node settings, and turns the
 * response into a table. configure validates the settings and returns the table spec of the
 * selected response mapper. execute builds the URL from the connection spec and assembles an
 * OkHttp client with the connection's interceptors plus a debug logger. It then sends the request
 * and fails on any non-success status. With an input port, the connection object also goes out
 * unchanged as a second output, so configure and execute must keep the same port layout.
 */
package com.bratavan.nodes.klaviyo.operation.deletewebhook;

import com.bratavan.nodes.klaviyo.Utils;
import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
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

class DeleteWebhookNodeModel extends WebUINodeModel<DeleteWebhookNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(DeleteWebhookNodeModel.class);

    protected DeleteWebhookNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, DeleteWebhookNodeSettings.class);
    }

    protected DeleteWebhookNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, DeleteWebhookNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
            final DeleteWebhookNodeSettings modelSettings) throws Exception {
        // Without an input port the node uses ConfigPortObjectSpec.DEFAULT; with one, port 0 must
        // carry a ConfigPortObjectSpec or this cast fails.
        final ConfigPortObjectSpec configPortObjectSpec = getNrInPorts() == 0 ? // NOSONAR
                ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec)inObjects[0].getSpec();
        final String serverUrl = configPortObjectSpec.getUrl();
        String path = "/api/webhooks/{id}";
        // The id goes through Utils.encodeUrlPathComponent before it replaces the placeholder, so
        // an id "abc" gives "/api/webhooks/abc", which is appended to the server URL.
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        final HttpUrl url = urlBuilder.build();

        // A DELETE here carries no body, so null is passed as the request body below.
        RequestBody requestBody = null;
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        // At BODY level the logger writes request and response headers and bodies to the debug
        // log. The Authorization value is redacted there, and as a network interceptor the logger
        // also sees headers the connection's interceptors attach.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("DELETE", requestBody);
        // The revision setting goes out verbatim as the revision header; no accept header is sent
        // for this request.
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        final Response response = call.execute();

        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            // The response body text is appended when present, e.g. "Encountered HTTP status 404:
            // {...}"; an empty body leaves only the status in the message.
            final String bodyString = response.body().string();
            if (bodyString!=null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper chosen by resultFormat builds the table from the response; the response type
        // passed here is empty.
        final BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());

        // This must match configure: the response table first, then the unchanged input connection
        // object when an input port exists.
        if(getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final DeleteWebhookNodeSettings modelSettings)
            throws InvalidSettingsException {
        // Rejects an empty Id, Revision or Result Format, so incomplete settings fail at configure
        // instead of when the request is sent.
        modelSettings.validateSettings();
        final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if(getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

}
