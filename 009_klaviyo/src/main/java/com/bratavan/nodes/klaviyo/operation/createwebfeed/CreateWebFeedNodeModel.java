/*
 * Sends one POST request to the server's web-feeds endpoint and turns the response into a KNIME
 * table. Connection data comes from the first input port's spec, or from a default when the node
 * has no input port. That spec supplies the base URL and client interceptors. execute sends the
 * JSON body with accept and revision headers, fails on any non-success status, and passes the
 * response to the mapper chosen in the settings. configure validates the settings and derives the
 * same table spec ahead of time. When an input port exists, it is passed through unchanged as a
 * second output.
 */
package com.bratavan.nodes.klaviyo.operation.createwebfeed;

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

class CreateWebFeedNodeModel extends WebUINodeModel<CreateWebFeedNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(CreateWebFeedNodeModel.class);

    protected CreateWebFeedNodeModel(WebUINodeConfiguration configuration) {
        super(configuration, CreateWebFeedNodeSettings.class);
    }

    protected CreateWebFeedNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts, CreateWebFeedNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec, CreateWebFeedNodeSettings modelSettings) throws Exception {

        // With no input ports the default spec is used. Otherwise the first input's spec is cast,
        // so a spec of any other type fails here with ClassCastException.
        var configPortObjectSpec = 0 == getNrInPorts()
            ? ConfigPortObjectSpec.DEFAULT
            : (ConfigPortObjectSpec)inObjects[0].getSpec();

        // Create request URL
        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/api/web-feeds";
        // The path is joined by plain concatenation, so a base URL ending in "/" gives
        // "//api/web-feeds". HttpUrl.parse returns null for an unparsable string, which makes
        // newBuilder throw NullPointerException.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        HttpUrl url = urlBuilder.build();

        // The body setting is sent as JSON. Without one, OkHttp still rejects a POST without a body,
        // so an empty body with no media type is passed.
        RequestBody requestBody = modelSettings.body != null
                ? RequestBody.create(modelSettings.body, MediaType.parse("application/json"))
                : RequestBody.create(new byte[0], null);

        // initialize the client & request
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep credentials out of the debug log
        loggingInterceptor.redactHeader("Authorization");
        // Registered as a network interceptor, which OkHttp runs after application interceptors.
        // It therefore logs headers added by the config spec's interceptors, with Authorization
        // masked.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        OkHttpClient client = clientBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        // Kick off request
        exec.setProgress("Sending request");

        requestBuilder.method("POST", requestBody);

        // * Accept Header ;; Specifies which content types the client is able to understand.
        requestBuilder.header("accept", modelSettings.getResponseType());

        // * Revision ;; API endpoint revision (format: YYYY-MM-DD[.suffix])
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));

        // build request
        Request request = requestBuilder.build();
        Call call = client.newCall(request);

        exec.setProgress("Receiving response");

        // execute request
        Response response = call.execute();

        // isSuccessful covers codes 200 to 299. Any other code aborts the node with an
        // IOException, for example "Encountered HTTP status 404: {...}", or just the status when
        // the body is empty.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            // string() reads the whole body into memory and closes it.
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // map response to output table
        BufferedDataTable table = modelSettings
                .getResponseMapper()
                .getTable(exec, response, modelSettings.getResponseType());

        // The port count here must match configure, which returns one spec, or two when an input
        // port exists.
        if(getNrInPorts() == 0) {
            return new PortObject[]{table};
        } else {
            return new PortObject[]{table, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs, CreateWebFeedNodeSettings modelSettings) throws InvalidSettingsException {
        modelSettings.validateSettings();

        // The spec comes from the same mapper and response type that execute uses, so the spec
        // announced at configure time matches the table execute produces.
        DataTableSpec responseSpec = modelSettings.getResponseMapper()
                .getSpec(modelSettings.getResponseType());

        if(getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }
}
