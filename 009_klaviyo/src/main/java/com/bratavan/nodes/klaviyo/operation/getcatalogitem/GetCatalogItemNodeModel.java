/*
 * Runs one HTTP GET for a single catalog item and turns the reply into a table. execute reads the
 * server URL and client interceptors from the optional config input port, or from a default spec
 * when the node has no input port. It then builds the URL from the encoded id and any enabled
 * query lists, sends the request with revision and accept headers, and hands the response to the
 * mapper chosen in the settings. configure validates the same settings and predicts the output
 * specs, so both methods must keep the same port layout: the table first, then the unchanged
 * config object when a config port exists.
 */
package com.bratavan.nodes.klaviyo.operation.getcatalogitem;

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

class GetCatalogItemNodeModel extends WebUINodeModel<GetCatalogItemNodeSettings> {
    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetCatalogItemNodeModel.class);

    protected GetCatalogItemNodeModel(
            WebUINodeConfiguration configuration) {
        super(configuration, GetCatalogItemNodeSettings.class);
    }

    protected GetCatalogItemNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts, GetCatalogItemNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec,
            GetCatalogItemNodeSettings modelSettings) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // With no input port there is nothing at index 0, so the default spec is used; otherwise
        // the spec of port 0 supplies the server URL and interceptors.
        if (getNrInPorts() == 0) { // no config port, use default
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else { // config port case
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        
        // Build base URL from Input Parameters
        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/api/catalog-items/{id}";
        // append path parameter to path
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        
        // add optional query parameters to url
        if (modelSettings.fieldsCatalogItemEnabled) {
            Arrays.stream(modelSettings.fieldsCatalogItem).forEach(x -> urlBuilder.addQueryParameter("fields[catalog-item]", x.text));
        }
        if (modelSettings.fieldsCatalogVariantEnabled) {
            Arrays.stream(modelSettings.fieldsCatalogVariant).forEach(x -> urlBuilder.addQueryParameter("fields[catalog-variant]", x.text));
        }
        if (modelSettings.includeEnabled) {
            Arrays.stream(modelSettings.include).forEach(x -> urlBuilder.addQueryParameter("include", x.text));
        }
        HttpUrl url = urlBuilder.build();
        // OkHttp rejects a request body on GET, so the body passed to method() must stay null.
        RequestBody requestBody = null;
        
        // Client setup
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Config interceptors are added first as application interceptors; the logging one is
        // added as a network interceptor, so it logs the request as actually sent after those
        // interceptors have run.
        configPortObjectSpec.addInterceptors(clientBuilder);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Body-level logging would otherwise write the Authorization header to the debug log.
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();
        
        // Request setup
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // add header parameters
        requestBuilder.header("accept", modelSettings.getResponseType());
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));
        Request request = requestBuilder.build();
        
        // Perform request. 
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // This is a blocking call on the execution thread; network failures come out of it as
        // IOException.
        Response response = call.execute();
        // Handle exceptions for unsuccessful request.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
        	throw new IOException(message);
        }
        
        // The mapper is chosen by resultFormat, and the media type passed to it is the same one
        // sent in the accept header.
        BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
        if (getNrInPorts() == 0) { // no config port
            return new PortObject[] { responseTable };
        }
        // Passing the config object through lets later nodes reuse the same connection settings.
        return new PortObject[] { responseTable, inObjects[0] }; // pass through config port object
    }
    
    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs, GetCatalogItemNodeSettings modelSettings)
            throws InvalidSettingsException {
        // An empty id, revision or result format fails the node here, before any request is made.
        modelSettings.validateSettings();
        // The spec comes from the same mapper that execute will use, so the predicted and produced
        // tables match.
        DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        }
        return new PortObjectSpec[] { responseSpec, inSpecs[0] };
    }
}
