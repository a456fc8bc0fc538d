/*
 * Sends one POST to the form values reports endpoint and turns the HTTP reply into a KNIME table.
 * execute takes the connection config from the optional first input port, or a built-in default
 * when the node has no inputs. It builds an OkHttp client with that config's interceptors plus
 * debug logging, then sends the settings' JSON body with accept and revision headers. A non-2xx
 * status becomes an IOException; otherwise the chosen response mapper builds the output table.
 * configure validates the settings and announces the same output layout up front, passing the
 * config port through as a second output when one is connected.
 */
package com.bratavan.nodes.klaviyo.operation.queryformvalues;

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

class QueryFormValuesNodeModel extends WebUINodeModel<QueryFormValuesNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(QueryFormValuesNodeModel.class);

    protected QueryFormValuesNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, QueryFormValuesNodeSettings.class);
    }

    protected QueryFormValuesNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, QueryFormValuesNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
                                   final QueryFormValuesNodeSettings modelSettings)
        throws Exception {
        // Read config port or default if empty
        ConfigPortObjectSpec configPortObjectSpec;
        // With no input port there is nothing to read, so the default config supplies the server
        // URL and interceptors. Otherwise the first port's spec must be a ConfigPortObjectSpec or
        // the cast fails.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }
        // Parse server url and operation endpoint
        String serverUrl = configPortObjectSpec.getUrl();
        // Joined to the config URL by plain string concatenation before parsing. No query
        // parameters are added, so the builder only serves to produce the HttpUrl.
        String path = "/api/form-values-reports";
        // Build request url
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        HttpUrl url = urlBuilder.build();
        // Build request body
        RequestBody requestBody;
        // The body setting is sent as JSON. When it is null, the POST is sent with an empty body and
        // no media type, so the body adds no Content-Type header.
        byte[] bodyBytes = new byte[0];
        requestBody = modelSettings.body != null
                ? RequestBody.create(modelSettings.body, MediaType.parse("application/json"))
                : RequestBody.create(bodyBytes, null);
        // Build client based on config
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config's interceptors go onto the builder first, before the logging interceptor
        // below.
        configPortObjectSpec.addInterceptors(clientBuilder);
        // At BODY level, request and response lines, headers and bodies are written to the node
        // logger at debug level, with the Authorization header's value redacted. As a network
        // interceptor it logs the request as it goes on the wire, after any application
        // interceptors have changed it.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> {
            LOGGER.debug(message);
        });
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();
        // Build request
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        // The body chosen above goes with the POST: JSON text, or zero bytes with no media type.
        requestBuilder.method("POST", requestBody);
        // "Accept" parameter in header for resulting table
        requestBuilder.header("accept", modelSettings.getResponseType());
        // Set parameter: revision
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));
        // Parse request and execute
        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        // Parse resulting table based on HTTP response
        exec.setProgress("Receiving response");
        // Runs synchronously on the node's thread and blocks until the response arrives or an IO
        // error is thrown.
        Response response = call.execute();
        // isSuccessful holds only for codes 200 to 299. For any other code the error body is read
        // as text and appended, e.g. a 403 with body {"errors":[]} gives "Encountered HTTP status
        // 403: {"errors":[]}". An empty body leaves only the status part.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String responseBody = response.body().string();
            if (responseBody != null && !responseBody.isEmpty()) {
                message = message + ": " + responseBody;
            }
            throw new IOException(message);
        }
        // The mapper selected by resultFormat reads the successful response and writes rows
        // through exec. It gets the same response type as in configure, so the table matches the
        // spec announced there.
        BufferedDataTable responseTable =
            modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
        // Output based on in port availability
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            // The config port object is forwarded unchanged as a second output, matching the spec
            // passed through in configure.
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    /**
     * KNIME calls this before execute. validateSettings throws InvalidSettingsException for an
     * empty revision or result format, which keeps the node from executing. getResponseMapper then
     * throws if no mapper matches the stored format.
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
                                         final QueryFormValuesNodeSettings modelSettings)
        throws InvalidSettingsException {
        // Validate settings
        modelSettings.validateSettings();
        // Get output table spec
        DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        // Output based on in port availability
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            // inSpecs[0] is passed through so the second output's spec equals the incoming config
            // spec.
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }
}
