/*
 * Fetches one tag by its id from a REST endpoint and turns the reply into a KNIME table. The base
 * URL and request interceptors come from a configuration port when the node has one, or from
 * ConfigPortObjectSpec.DEFAULT otherwise. The path, optional query arrays, revision header and
 * result format all come from GetTagNodeSettings. configure validates those settings and predicts
 * the output spec with the same response mapper that execute later uses to build the table, so
 * both agree on the port layout. A non-2xx status stops execution with an IOException.
 */
package com.bratavan.nodes.klaviyo.operation.gettag;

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

class GetTagNodeModel extends WebUINodeModel<GetTagNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetTagNodeModel.class);

    protected GetTagNodeModel(final WebUINodeConfiguration config) {
        super(config, GetTagNodeSettings.class);
    }

    protected GetTagNodeModel(final PortType[] inPortTypes, final PortType[] outPortTypes) {
        super(inPortTypes, outPortTypes, GetTagNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
            final GetTagNodeSettings modelSettings) throws Exception { // NOSONAR
        // With no input port the default spec supplies the server URL and interceptors; otherwise
        // inObjects[0] must carry a ConfigPortObjectSpec or the cast fails.
        var configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT
                : (ConfigPortObjectSpec) inObjects[0].getSpec();

        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/api/tags/{id}";
        // The id goes through Utils.encodeUrlPathComponent before replacing the {id} placeholder;
        // configure has already rejected a null or empty id, so String.valueOf does not turn a
        // missing id into the text null here.
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));

        var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // Each enabled array adds one query parameter per element and repeats the key, so choosing
        // name and exclusive gives fields[tag-group]=name&fields[tag-group]=exclusive. A disabled
        // flag sends nothing even though the array keeps its values, and an enabled but empty
        // array also sends nothing.
        if (modelSettings.fieldsTagGroupEnabled) {
            Arrays.stream(modelSettings.fieldsTagGroup).forEach(value -> urlBuilder.addQueryParameter("fields[tag-group]", value.text));
        }
        if (modelSettings.fieldsTagEnabled) {
            Arrays.stream(modelSettings.fieldsTag).forEach(value -> urlBuilder.addQueryParameter("fields[tag]", value.text));
        }
        if (modelSettings.includeEnabled) {
            Arrays.stream(modelSettings.include).forEach(value -> urlBuilder.addQueryParameter("include", value.text));
        }
        HttpUrl url = urlBuilder.build();

        RequestBody requestBody = null;

        // Port-supplied interceptors are registered first. Logging is added as a network
        // interceptor, so it records requests as sent on the wire, at BODY level through the
        // logger's debug channel, with the Authorization header value redacted.
        var clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        HttpLoggingInterceptor loggingInterceptor =
                new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();

        var requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        // A GET carries no body, which is why requestBody stays null.
        requestBuilder.method("GET", requestBody);
        // The accept header uses the same media type later handed to the mapper, and the revision
        // setting selects the API revision on every request.
        requestBuilder.header("accept", modelSettings.getResponseType());
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));
        Request request = requestBuilder.build();

        Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        Response response = call.execute();
        // Any non-2xx status aborts with the status code in the message, plus the body text when
        // it is non-empty; no table is produced.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        BufferedDataTable responseTable = modelSettings.getResponseMapper()
                .getTable(exec, response, modelSettings.getResponseType());

        // The outputs mirror configure: the result table alone, or the table followed by the
        // unchanged input config object passed through.
        if (getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        } else {
            return new PortObject[] {responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
            final GetTagNodeSettings modelSettings) throws InvalidSettingsException {
        // Rejects an empty Id, Revision or Result Format before any spec is computed, so execute
        // can rely on them being set.
        modelSettings.validateSettings();

        DataTableSpec resultSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {resultSpec};
        } else {
            return new PortObjectSpec[] {resultSpec, inSpecs[0]};
        }
    }
}
