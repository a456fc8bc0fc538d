/*
 * Fetches one account by id with an HTTP GET and maps the response into a table. configure
 * validates the settings and returns the spec of the selected response mapper. execute builds the
 * URL, adding fields[account] query parameters only when enabled, and sends the request through an
 * OkHttp client with the connection's interceptors and a debug logger. It raises an IOException on
 * a non-success status. With an input port, the connection object is forwarded as a second output,
 * a layout that configure and execute must keep identical.
 */
package com.bratavan.nodes.klaviyo.operation.getaccount;

import com.bratavan.nodes.klaviyo.Utils;
import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

import java.io.IOException;
import java.util.Arrays;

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

class GetAccountNodeModel extends WebUINodeModel<GetAccountNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetAccountNodeModel.class);

    protected GetAccountNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetAccountNodeSettings.class);
    }

    protected GetAccountNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, GetAccountNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
            final GetAccountNodeSettings modelSettings) throws Exception {
        // Without an input port the node uses ConfigPortObjectSpec.DEFAULT; with one, port 0 must
        // carry a ConfigPortObjectSpec or the cast fails.
        final ConfigPortObjectSpec configPortObjectSpec = getNrInPorts() == 0 ? // NOSONAR
                ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec)inObjects[0].getSpec();
        final String serverUrl = configPortObjectSpec.getUrl();
        String path = "/api/accounts/{id}";
        // The id goes through Utils.encodeUrlPathComponent before it replaces the placeholder, so
        // an id "abc" gives "/api/accounts/abc", which is appended to the server URL.
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // Each array element adds its own repeated fields[account] parameter. For example,
        // elements "industry" and "timezone" give two parameters in that order, while an empty
        // array adds none even when the option is enabled.
        if (modelSettings.fieldsAccountEnabled) {
            Arrays.stream(modelSettings.fieldsAccount).forEach(
                    value -> urlBuilder.addQueryParameter("fields[account]", value.text));
        }
        final HttpUrl url = urlBuilder.build();

        RequestBody requestBody = null;
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        // At BODY level the logger writes headers and bodies to the debug log. The Authorization
        // value is redacted there, and as a network interceptor it also sees headers the
        // connection's interceptors attach.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        // GET has no body, so the null requestBody is passed.
        requestBuilder.method("GET", requestBody);
        // The accept header uses the same media type that is later handed to the mapper, so what
        // is requested matches what the mapper expects to parse.
        requestBuilder.header("accept", modelSettings.getResponseType());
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

        // The mapper chosen by resultFormat turns the successful response into the output table.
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
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final GetAccountNodeSettings modelSettings)
            throws InvalidSettingsException {
        // Rejects an empty Id, Revision or Result Format before the mapper spec is built; the
        // field list is not checked here.
        modelSettings.validateSettings();
        final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if(getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

}
