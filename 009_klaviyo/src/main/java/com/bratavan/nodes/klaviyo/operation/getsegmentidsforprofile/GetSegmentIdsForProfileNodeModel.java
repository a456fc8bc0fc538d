/*
 * Sends one HTTP GET for the segments related to a single profile and turns the reply into a KNIME
 * table. configure validates the settings and derives the output spec from the chosen response
 * mapper. execute builds the URL from the connection spec's base URL and the encoded id, sends the
 * request through OkHttp with body logging, and hands a successful response to that same mapper.
 * Both methods pick ports the same way: with no input port the default connection spec is used and
 * only the table is output; otherwise the input connection object is also passed through as a
 * second output.
 */
package com.bratavan.nodes.klaviyo.operation.getsegmentidsforprofile;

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

@SuppressWarnings("restriction")
class GetSegmentIdsForProfileNodeModel
        extends WebUINodeModel<GetSegmentIdsForProfileNodeSettings> {
    /**
     * Receives the HTTP logging interceptor's output at debug level.
     */
    private static final NodeLogger LOGGER =
            NodeLogger.getLogger(GetSegmentIdsForProfileNodeModel.class);
    
    /**
     * Both constructors pass the settings class to the base class, which supplies the loaded
     * settings instance to execute and configure.
     */
    protected GetSegmentIdsForProfileNodeModel(WebUINodeConfiguration configuration) {
        super(configuration, GetSegmentIdsForProfileNodeSettings.class);
    }
    
    protected GetSegmentIdsForProfileNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts, GetSegmentIdsForProfileNodeSettings.class);
    }
    
    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec,
            GetSegmentIdsForProfileNodeSettings modelSettings)
            throws Exception {
        
        // The connection spec supplies the base URL and any extra interceptors. With no input
        // port, the shared default spec is used instead of reading inObjects, which would then be
        // empty.
        ConfigPortObjectSpec configPortObjectSpec;
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        String serverUrl = configPortObjectSpec.getUrl();
        // The id is encoded with Utils.encodeUrlPathComponent before it replaces the placeholder.
        // String.valueOf would turn a null id into the text "null", but configure's validation
        // rejects a null id.
        String path = "/api/profiles/{id}/relationships/segments";
        
        // path parameters
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
        
        // create URL builder
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        
        // HttpUrl.parse returns null for text it cannot read as an absolute http or https URL, so
        // the spec's URL plus path must form one. No query parameters are added before the URL is
        // built.
        HttpUrl url = urlBuilder.build();
        
        // create HTTP client builder, add interceptor for logging and add interceptors
        RequestBody requestBody = null;
        // A new client is built on every execution, so interceptors from the current spec always
        // apply.
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        
        configPortObjectSpec.addInterceptors(clientBuilder);
        
        // BODY level writes full headers and bodies to the node log at debug. The Authorization
        // header is redacted so its value does not reach the log.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        
        OkHttpClient client = clientBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        
        // set URL and method
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        // The body stays null because OkHttp rejects a request body for GET.
        requestBuilder.method("GET", requestBody);
        
        // add default headers
        requestBuilder.header("accept", modelSettings.getResponseType());
        // Carries the configured API revision, 2025-07-15 unless changed in the dialog.
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));
        
        // build request
        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks the execution thread until the response arrives or the call fails with an
        // IOException.
        Response response = call.execute();
        // Any non-2xx status fails the node. The message holds the status and, when non-empty, the
        // body text, for example "Encountered HTTP status 404: " followed by the server's error
        // body.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String responseBody = response.body().string();
            if (responseBody != null && !responseBody.isEmpty()) {
                message += ": " + responseBody;
            }
            
            throw new IOException(message);
        }
        
        // The mapper chosen in the settings turns the successful response into the output table,
        // matching the spec configure produced.
        BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response,
                modelSettings.getResponseType());
        
        // The array must line up with the specs from configure: the table first, then the
        // unchanged input connection when an input port exists.
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }
    
    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs,
            GetSegmentIdsForProfileNodeSettings modelSettings)
            throws InvalidSettingsException {
        // Rejects a missing id, revision or format before any spec is computed.
        modelSettings.validateSettings();
        
        // Derived from the mapper alone, so the spec is known without contacting the server.
        DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }
    
}
