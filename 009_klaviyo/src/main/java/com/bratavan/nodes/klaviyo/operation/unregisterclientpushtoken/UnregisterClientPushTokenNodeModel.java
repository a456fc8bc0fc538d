/*
 * Sends one POST request that unregisters a client push token and turns the reply into a table.
 * configure validates the settings and returns the table spec of the chosen response mapper.
 * execute builds the URL from the connection's base URL, a fixed path and a company_id query
 * parameter, sends the body setting, fails on any non-2xx status and hands the response to that
 * same mapper. With an input port, that port's ConfigPortObjectSpec supplies the URL and
 * interceptors and is passed through as a second output; with none, ConfigPortObjectSpec.DEFAULT
 * is used and only the table is returned.
 */
package com.bratavan.nodes.klaviyo.operation.unregisterclientpushtoken;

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

class UnregisterClientPushTokenNodeModel
        extends WebUINodeModel<UnregisterClientPushTokenNodeSettings> {

    private static final NodeLogger LOGGER =
            NodeLogger.getLogger(UnregisterClientPushTokenNodeModel.class);

    protected UnregisterClientPushTokenNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, UnregisterClientPushTokenNodeSettings.class);
    }

    protected UnregisterClientPushTokenNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts, UnregisterClientPushTokenNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
            UnregisterClientPushTokenNodeSettings modelSettings) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // The connection is read from the first input's spec, so when a port exists its spec must
        // be a ConfigPortObjectSpec or the cast below throws ClassCastException.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        // prepare request
        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/client/push-token-unregister";
        // HttpUrl.parse returns null for text it cannot parse as an http or https URL, so a
        // malformed base URL fails here with a NullPointerException.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // addQueryParameter percent-encodes the value, so characters such as spaces or an
        // ampersand in the ID cannot split the query string.
        urlBuilder.addQueryParameter("company_id", String.valueOf(modelSettings.companyId));
        HttpUrl url = urlBuilder.build();

        // The body setting is sent as JSON. OkHttp rejects a POST without a body, so an empty body
        // with no media type is sent when it is null.
        RequestBody requestBody = modelSettings.body != null
                ? RequestBody.create(modelSettings.body, MediaType.parse("application/json"))
                : RequestBody.create(new byte[0], null);

        // Interceptors from the connection spec are registered first, then the logger is added
        // below as a network interceptor.
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);

        HttpLoggingInterceptor loggingInterceptor =
                new HttpLoggingInterceptor(s -> LOGGER.debug(s));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        // As a network interceptor the logger sees the request as it goes out, after the
        // application interceptors have run. At BODY level it writes the headers and bodies of
        // both the request and the response to the debug log, with the Authorization value hidden.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        requestBuilder.method("POST", requestBody);
        // No accept header is sent; getResponseType is empty for this node, and that same empty
        // value is what the mapper receives.
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));

        okhttp3.Request request = requestBuilder.build();
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the response headers arrive; network failures surface as IOException from
        // this call.
        Response response = call.execute();
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            // The error body is read in full so the message carries it, e.g. status 400 with body
            // {"errors":[]} gives "Encountered HTTP status 400: {"errors":[]}"; with an empty body
            // only the status is reported.
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // Only a 2xx response reaches this point, and the mapper picked by resultFormat reads it
        // into the output table.
        BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response,
                modelSettings.getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        } else {
            // The input connection object is returned unchanged as the second output, so nodes
            // further on can reuse the same connection.
            return new PortObject[] {responseTable, inObjects[0]};
        }
    }

    /**
     * Mirrors execute's output layout: the mapper's spec first, plus the unchanged input spec when
     * there is an input port.
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
            UnregisterClientPushTokenNodeSettings modelSettings) throws InvalidSettingsException {
        // Throws InvalidSettingsException on an empty company ID, revision or result format, so
        // the node cannot be configured without them.
        modelSettings.validateSettings();

        DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        } else {
            return new PortObjectSpec[] {responseSpec, inSpecs[0]};
        }
    }
}
