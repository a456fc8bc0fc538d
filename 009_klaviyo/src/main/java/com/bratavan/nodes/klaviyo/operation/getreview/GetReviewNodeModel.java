/*
 * Fetches a single review by id with an HTTP GET and returns the response as a table. `configure`
 * validates the settings and builds the output spec from the chosen response mapper. `execute`
 * then builds the URL from the config input, or a default spec when there is no input. It adds
 * query parameters for each enabled multi-value setting, sends the request with accept and
 * revision headers, and hands the response to the same mapper. When an input port exists, its
 * object is passed through unchanged as a second output, so both methods keep the same port
 * layout.
 */
package com.bratavan.nodes.klaviyo.operation.getreview;

import com.bratavan.nodes.klaviyo.Utils;
import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;
import org.knime.core.webui.node.impl.WebUINodeConfiguration;
import org.knime.core.webui.node.impl.WebUINodeModel;

class GetReviewNodeModel extends WebUINodeModel<GetReviewNodeSettings> {
    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetReviewNodeModel.class);

    protected GetReviewNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetReviewNodeSettings.class);
    }

    protected GetReviewNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, GetReviewNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec, final GetReviewNodeSettings modelSettings) throws Exception {
        // With no input port the default config spec supplies the server URL; otherwise the first
        // input's spec is cast to `ConfigPortObjectSpec`, so that port must carry one.
        var configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : ((ConfigPortObjectSpec)inObjects[0].getSpec());
        var serverUrl = configPortObjectSpec.getUrl();
        var pathTemplate = "/api/reviews/{id}";
        // The id goes through `Utils.encodeUrlPathComponent` before it replaces the placeholder,
        // e.g. id "abc" gives "/api/reviews/abc".
        var path = pathTemplate.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
        var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        
        // Each selected value becomes its own repeated query parameter, e.g. {"timestamp","uuid"}
        // yields fields[event]=timestamp&fields[event]=uuid. A disabled toggle sends nothing, even
        // though the array still holds its default element.
        if(modelSettings.fieldsEventEnabled) {
            Arrays.stream(modelSettings.fieldsEvent).forEach(value -> urlBuilder.addQueryParameter("fields[event]", value.text));
        }
        
        if(modelSettings.fieldsReviewEnabled) {
            Arrays.stream(modelSettings.fieldsReview).forEach(value -> urlBuilder.addQueryParameter("fields[review]", value.text));
        }
        
        if(modelSettings.includeEnabled) {
            Arrays.stream(modelSettings.include).forEach(value -> urlBuilder.addQueryParameter("include", value.text));
        }
        
        var urlComp = urlBuilder.build();
        // A GET carries no body; OkHttp rejects a non-null body for GET, so null is passed to
        // `method`.
        RequestBody body = null;
        var clientBuilder = new OkHttpClient().newBuilder();
        // The config spec registers its own interceptors on the builder before the logging
        // interceptor is added.
        configPortObjectSpec.addInterceptors(clientBuilder);
        var loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        // As a network interceptor, the logger sees the request after application interceptors
        // have changed it. Bodies are logged at debug level and the Authorization header is
        // masked.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        var client = clientBuilder.build();
        
        var requestBuilder = new Request.Builder();
        requestBuilder.url(urlComp);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", body);
        requestBuilder.header("accept", modelSettings.getResponseType());
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));
        
        var request = requestBuilder.build();
        var call = client.newCall(request);
        exec.setProgress("Receiving response");
        // `execute` blocks until the response arrives or the call fails with an exception.
        var response = call.execute();
        // A non-2xx status becomes an `IOException` carrying the code, plus the body text when it
        // is non-empty, e.g. "Encountered HTTP status 404: {...}".
        if(!response.isSuccessful()) {
            var respMsg = "Encountered HTTP status " + response.code();
            final var errorBody = response.body().string();
            if(errorBody != null && !errorBody.isEmpty()) {
                respMsg += ": " + errorBody;
            }
            throw new IOException(respMsg);
        }
        // The mapper receives the same media type that was sent in the accept header, so the table
        // matches the spec produced in `configure`.
        BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
        
        return getNrInPorts() == 0 ? new PortObject[] { responseTable } : new PortObject[] { responseTable, inObjects[0]  };
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final GetReviewNodeSettings modelSettings)
        throws InvalidSettingsException {
        // Validation runs here so that a missing id, revision or format stops the node before any
        // request is sent.
        modelSettings.validateSettings();
        
        var outSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        
        return getNrInPorts() == 0 ? new PortObjectSpec[] { outSpec } : new PortObjectSpec[] { outSpec, inSpecs[0] };
    }
}
